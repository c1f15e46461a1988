package com.ralnoro.iom.SAS;

/**
 * Stand-in for the remote-object helper of workspace sessions.
 */
public final class IWorkspaceHelper {

    private IWorkspaceHelper() {
    }

    /**
     * @return the object as a workspace session.
     * @throws org.omg.CORBA.BAD_PARAM when it is none.
     */
    public static IWorkspace narrow(org.omg.CORBA.Object object) {
        if (object != null && !(object instanceof IWorkspace)) {
            throw new org.omg.CORBA.BAD_PARAM("Not a workspace: " + object);
        }
        return (IWorkspace) object;
    }
}
