package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * Stand-in for a library the metadata server holds: the libref tables are named with, whether servers assign
 * it themselves, the logical server that serves it, and its remote entity.
 */
public interface SASLibraryInterface extends MetadataInterface {

    String getLibref() throws RemoteException;

    /** @return true when servers assign the library themselves, so no libname statement is needed. */
    boolean isPreassigned() throws RemoteException;

    LogicalServerInterface getLogicalServer() throws ServiceException, RemoteException;

    /** @return the library's entity in the metadata server's model (a metadata.remote.SASLibrary). */
    Object getRepositoryEntity() throws ServiceException, RemoteException;
}
