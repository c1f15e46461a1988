package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the error a workspace server reports.
 */
public class GenericError extends org.omg.CORBA.UserException {

    private static final long serialVersionUID = 1L;

    public GenericError(String message) {
        super(message);
    }
}
