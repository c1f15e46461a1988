package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * Stand-in for a metadata repository reached through the metadata server's object interface, as the source of the user's
 * identity-driven properties.
 */
public interface OMIRepositoryInterface {

    /**
     * @param request "getIdentityDrivenPropertyNames" (rows: name, description, case-insensitive flag) or
     *        "getIdentityDrivenPropertyValues" (rows: name, description, value, null flag "1" or "0").
     * @param objectKey not used by these requests; "".
     * @param names for the values request, the property names wanted, separated by commas.
     * @param options not used by these requests; "".
     * @return the rows.
     */
    String[][] getAuthorizations(String request, String objectKey, String names, String options)
            throws ServiceException, RemoteException;
}
