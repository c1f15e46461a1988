package com.ralnoro.iom.SASMDX;

import com.ralnoro.iquery.metadata.physical.Cube;

/**
 * Stand-in for an OLAP server session: the server's side of a connection to one cube, whose structure the
 * metadata stand-in built from the map and whose cells it aggregates from the cube's table.
 */
public class ISession extends org.omg.CORBA.LocalObject {

    private static final long serialVersionUID = 1L;

    private final Cube cube;
    private final boolean drillThroughAllowed;

    /**
     * @param cube the cube the session reads.
     * @param drillThroughAllowed whether the detail rows behind cells may be read.
     */
    public ISession(Cube cube, boolean drillThroughAllowed) {
        this.cube = cube;
        this.drillThroughAllowed = drillThroughAllowed;
    }

    public Cube getCube() {
        return cube;
    }

    public boolean isDrillThroughAllowed() {
        return drillThroughAllowed;
    }
}
