package com.ralnoro.storage.olap;

/**
 * A member property of a level, such as a country's code.
 */
public interface PropertyInterface {

    String getName() throws OLAPException;

    String getLabel() throws OLAPException;

    /** @return the expression type of its values (2 numeric, 3 character ...). */
    int getDataType() throws OLAPException;

    LevelInterface getLevel() throws OLAPException;
}
