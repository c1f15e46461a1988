package com.ralnoro.dataselectors.filterandrank;

/** What a rank counts: a number of members, a percent of them, or the members making a sum. */
public final class RankTypeEnum {

    public static final RankTypeEnum COUNT = new RankTypeEnum("COUNT", 0);
    public static final RankTypeEnum PERCENT = new RankTypeEnum("PERCENT", 1);
    public static final RankTypeEnum SUM = new RankTypeEnum("SUM", 2);

    private static final RankTypeEnum[] ALL = { COUNT, PERCENT, SUM };

    private final String _name;
    private final int _value;

    private RankTypeEnum(String name, int value) {
        _name = name;
        _value = value;
    }

    /** @return the type for the name (any case), or null. */
    public static RankTypeEnum findType(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i]._name.equalsIgnoreCase(name)) {
                return ALL[i];
            }
        }
        return null;
    }

    /** @return the type for a rank step's code (0 count, 1 percent, 2 sum), or null. */
    static RankTypeEnum forValue(int value) {
        return value >= 0 && value < ALL.length ? ALL[value] : null;
    }

    /** @return the rank type code of a step: 0 count, 1 percent, 2 sum. */
    public int getValue() {
        return _value;
    }

    public String toString() {
        return _name;
    }
}
