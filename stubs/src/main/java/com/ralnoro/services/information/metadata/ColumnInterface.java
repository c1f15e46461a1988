package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * Stand-in for a table column the metadata server holds.
 */
public interface ColumnInterface extends MetadataInterface {

    /** @return the column's description, or null. */
    String getDescription() throws RemoteException;

    ColumnAttributes getColumnAttributes() throws ServiceException, RemoteException;
}
