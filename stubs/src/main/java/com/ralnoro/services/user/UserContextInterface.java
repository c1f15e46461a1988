package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

/**
 * Stand-in for a user's context on the servers: the user's session, the metadata repositories the user reaches,
 * and entities found by their path.
 */
public interface UserContextInterface {

    SessionContextInterface getSessionContext();

    /** @return the repository with the ID, or null when the user reaches none. */
    RepositoryInterface getRepository(String repositoryId) throws ServiceException, RemoteException;

    /**
     * @param path an SBIP path such as "SBIP://METASERVER/PUBLIC/ORDERS(Table)".
     * @return the entity at the path, or null.
     */
    MetadataInterface getEntityByPath(String path) throws ServiceException, RemoteException;
}
