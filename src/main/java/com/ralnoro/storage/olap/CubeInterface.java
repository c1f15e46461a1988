package com.ralnoro.storage.olap;

/**
 * A cube, as an OLAP server describes it.
 */
public interface CubeInterface {

    String getName() throws OLAPException;

    /** @return true when the detail rows behind the cube's cells may be read. */
    boolean isDrillThroughEnabled() throws OLAPException;
}
