package com.ralnoro.util;

/**
 * General helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * @return true when both are null or equal.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return true when the two strings differ, null counting as a value of its own.
     */
    public static boolean unequal(String a, String b) {
        return !equal(a, b);
    }
}
