package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * Stand-in for a metadata server as a source of objects: it fetches them by their entity keys.
 */
public interface ServerInterface {

    /**
     * @param entityKey the object's key.
     * @return the object, or null when the server has none with that key.
     */
    Object fetch(String entityKey) throws ServiceException, RemoteException;
}
