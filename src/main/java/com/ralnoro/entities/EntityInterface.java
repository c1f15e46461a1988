package com.ralnoro.entities;

import java.rmi.RemoteException;

/** An entity: named attribute values (such as the values given to a query's prompts). */
public interface EntityInterface {

    /**
     * @return the attribute's value.
     * @throws java.util.NoSuchElementException when the entity has no such attribute.
     */
    Object getAttribute(String name) throws RemoteException;
}
