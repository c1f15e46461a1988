package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/**
 * Stand-in for a logical server the metadata server holds: a named server of a type ("Workspace" for the
 * servers that run code on libraries).
 */
public interface LogicalServerInterface extends MetadataInterface {

    String getServerType() throws RemoteException;
}
