package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/**
 * Stand-in for an entity the metadata server holds: known by its entity key (see
 * com.ralnoro.services.information.util.ISEntityKey) and its name.
 */
public interface MetadataInterface {

    String getEntityKey() throws RemoteException;

    String getName() throws RemoteException;
}
