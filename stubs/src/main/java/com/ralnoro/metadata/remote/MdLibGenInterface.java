package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's generator of libname statements.
 */
public interface MdLibGenInterface {

    /**
     * @return the statement that assigns the library's libref on a workspace server.
     * @throws MdException when the library lacks a libref, an engine or a schema.
     */
    String genLibname(SASLibrary library) throws MdException, RemoteException;
}
