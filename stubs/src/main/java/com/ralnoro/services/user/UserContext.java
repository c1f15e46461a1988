/*
 * Keeps one fixed session and a DatabaseRepository under FOUNDATION_ID; path lookups try each held
 * repository in insertion order and return the first match, or null.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.DatabaseRepository;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a user logged on to the servers: a session and the foundation repository (DatabaseRepository
 * over the database, ID FOUNDATION_ID).
 */
public class UserContext implements UserContextInterface {

    /** The ID of the foundation repository. */
    public static final String FOUNDATION_ID = "FOUNDATION";

    private final String userName;
    private final SessionContextInterface session = new SessionContextInterface() {
    };
    private final Map repositories = new LinkedHashMap();

    public UserContext(String userName) {
        this.userName = userName;
        repositories.put(FOUNDATION_ID, new DatabaseRepository(FOUNDATION_ID));
    }

    public SessionContextInterface getSessionContext() {
        return session;
    }

    public RepositoryInterface getRepository(String repositoryId) {
        return (RepositoryInterface) repositories.get(repositoryId);
    }

    public MetadataInterface getEntityByPath(String path) throws ServiceException, RemoteException {
        for (Iterator it = repositories.values().iterator(); it.hasNext();) {
            MetadataInterface m = ((DatabaseRepository) it.next()).fetchByPath(path);
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
