package com.ralnoro.iom.SASMDX;

/**
 * Stand-in for the remote-object helper of OLAP sessions.
 */
public final class ISessionHelper {

    private ISessionHelper() {
    }

    /**
     * @return the object as a session, or null when it is none.
     */
    public static ISession narrow(org.omg.CORBA.Object object) {
        return object instanceof ISession ? (ISession) object : null;
    }
}
