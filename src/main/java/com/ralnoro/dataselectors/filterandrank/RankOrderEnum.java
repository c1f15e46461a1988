package com.ralnoro.dataselectors.filterandrank;

/** Whether a rank keeps the top or the bottom values. */
public final class RankOrderEnum {

    public static final RankOrderEnum TOP = new RankOrderEnum("TOP", 0);
    public static final RankOrderEnum BOTTOM = new RankOrderEnum("BOTTOM", 1);

    private final String _name;
    private final int _value;

    private RankOrderEnum(String name, int value) {
        _name = name;
        _value = value;
    }

    /** @return TOP or BOTTOM for the name (any case), or null. */
    public static RankOrderEnum findType(String name) {
        return TOP._name.equalsIgnoreCase(name) ? TOP : BOTTOM._name.equalsIgnoreCase(name) ? BOTTOM : null;
    }

    /** @return the rank order code of a step: 0 top, 1 bottom. */
    public int getValue() {
        return _value;
    }

    public String toString() {
        return _name;
    }
}
