package com.ralnoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the lists the library hands out.
 */
public final class ListFactory {

    private ListFactory() {
    }

    /**
     * @param initialCapacity the expected size.
     * @return a new, empty, modifiable list.
     */
    public static List newList(int initialCapacity) {
        return new ArrayList(Math.max(0, initialCapacity));
    }
}
