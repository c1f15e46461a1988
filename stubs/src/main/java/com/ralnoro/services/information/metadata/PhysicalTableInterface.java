package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for a table the metadata server holds: its columns and the library it is in.
 */
public interface PhysicalTableInterface extends MetadataInterface {

    /** @return the name of the table in its library. */
    String getTableName() throws RemoteException;

    /** @return the columns (ColumnInterface), in table order. */
    List getColumns() throws ServiceException, RemoteException;

    PhysicalTableAttributes getPhysicalTableAttributes() throws ServiceException, RemoteException;

    SASLibraryInterface getLibrary() throws ServiceException, RemoteException;
}
