package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;

/**
 * Stand-in for a metadata repository: it fetches the objects it keeps by their entity keys.
 */
public interface RepositoryInterface {

    /**
     * @param entityKey the object's key.
     * @return the object, or null when the repository has none with that key.
     */
    Object fetch(String entityKey) throws ServiceException, RemoteException;

    /**
     * @param entityKey the entity's key.
     * @param refresh true to read the repository anew first.
     * @return the metadata entity, or null when the repository has none with that key.
     */
    MetadataInterface fetch(String entityKey, boolean refresh) throws ServiceException, RemoteException;
}
