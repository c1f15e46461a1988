package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.iquery.metadata.business.Role;

/** The axis of an OLAP query a filter or rank applies to. */
public final class FilterAxisEnum {

    public static final FilterAxisEnum COLUMNS = new FilterAxisEnum("COLUMNS", Role.COLUMN, 0);
    public static final FilterAxisEnum ROWS = new FilterAxisEnum("ROWS", Role.ROW, 1);

    private final String _name;
    private final Role _role;
    private final int _axisNumber;

    private FilterAxisEnum(String name, Role role, int axisNumber) {
        _name = name;
        _role = role;
        _axisNumber = axisNumber;
    }

    /** @return the role of the query's items on the axis. */
    public Role getRole() {
        return _role;
    }

    /** @return the number of the axis in a result: 0 columns, 1 rows. */
    public int getAxisNumber() {
        return _axisNumber;
    }

    public String toString() {
        return _name;
    }
}
