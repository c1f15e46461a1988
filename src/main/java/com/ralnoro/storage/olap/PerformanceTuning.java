package com.ralnoro.storage.olap;

import java.util.HashMap;
import java.util.Map;

/**
 * How an OLAP result reads the tuples of an axis: the buffer size, and the size and number of the pages
 * fetched at a time, per axis type.
 */
public class PerformanceTuning {

    public static final String COLUMNS_AXIS_TYPE = "COLUMNS";
    public static final String ROWS_AXIS_TYPE = "ROWS";

    private final Map bufferSizes = new HashMap();
    private final Map pageSizes = new HashMap();
    private final Map pageCounts = new HashMap();

    public void setBufferSize(String axisType, int size) {
        bufferSizes.put(axisType, Integer.valueOf(size));
    }

    public void setPageSize(String axisType, int size) {
        pageSizes.put(axisType, Integer.valueOf(size));
    }

    public void setPageCount(String axisType, int count) {
        pageCounts.put(axisType, Integer.valueOf(count));
    }

    /** @return the value set for the axis type, or -1 (no limit). */
    private static int get(Map m, String axisType) {
        Integer v = (Integer) m.get(axisType);
        return v == null ? -1 : v.intValue();
    }
}
