package com.ralnoro.entities;

import java.rmi.RemoteException;

/**
 * An entity that may live in another process: described attributes with values, read and written by name.
 */
public interface RemoteEntityInterface {

    /**
     * @return the attribute's value, its default when none was set.
     * @throws java.util.NoSuchElementException when the entity has no such attribute.
     */
    Object getAttribute(String name) throws RemoteException;

    /**
     * @return the attribute's value as text, or defaultValue when the attribute has no value.
     * @throws java.util.NoSuchElementException when the entity has no such attribute.
     */
    String getStringAttribute(String name, String defaultValue) throws RemoteException;

    /**
     * Sets an attribute's value after checking it against the attribute's descriptor.
     * 
     * @throws IllegalArgumentException when the value does not fit the attribute.
     * @throws java.util.NoSuchElementException when the entity has no such attribute.
     */
    void setAttribute(String name, Object value) throws RemoteException;

    /**
     * @return the descriptor of the attribute.
     * @throws java.util.NoSuchElementException when the entity has no such attribute.
     */
    AttributeDescriptorInterface getAttributeDescriptor(String name) throws RemoteException;

    /** @return the descriptors of all attributes, in the order they were added. */
    AttributeDescriptorInterface[] getAttributeDescriptors() throws RemoteException;
}
