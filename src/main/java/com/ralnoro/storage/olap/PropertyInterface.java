package com.ralnoro.storage.olap;

/**
 * A member property of a level, such as a country's code.
 */
public interface PropertyInterface {

    String getName() throws OLAPException;

    String getLabel() throws OLAPException;

    /** @return the class of its values, e.g. String.class. */
    Class getDataType() throws OLAPException;

    LevelInterface getLevel() throws OLAPException;
}
