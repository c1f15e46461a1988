package com.ralnoro.metadata.remote;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

/**
 * Stand-in for the metadata server's model helpers for a user: libname statements of the form
 * "LIBNAME libref engine SCHEMA=schema;".
 */
public final class MdModelUtil implements MdLibGenInterface {

    private MdModelUtil() {
    }

    /**
     * @throws ServiceException when there is no user context.
     */
    public static MdLibGenInterface getInstance(UserContextInterface userContext) throws ServiceException {
        if (userContext == null) {
            throw new ServiceException("No user context to reach the metadata server with");
        }
        return new MdModelUtil();
    }

    public String genLibname(SASLibrary library) throws MdException {
        if (library == null || isEmpty(library.getLibref()) || isEmpty(library.getEngine()) || isEmpty(library.getSchema())) {
            throw new MdException("The library " + (library == null ? null : library.getName())
                    + " lacks a libref, an engine or a schema");
        }
        return "LIBNAME " + library.getLibref() + " " + library.getEngine() + " SCHEMA=" + library.getSchema() + ";";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
