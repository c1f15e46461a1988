package com.ralnoro.services.connection;

/**
 * Stand-in for a connection the connection factories hand out to a server: the server's remote object, and
 * closing.
 */
public interface ConnectionInterface {

    /** @return the server's object behind the connection. */
    org.omg.CORBA.Object getObject();

    /** Closes the connection; the stand-in keeps nothing open, so it only forgets the object. */
    void close();
}
