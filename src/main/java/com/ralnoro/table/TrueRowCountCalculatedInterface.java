package com.ralnoro.table;

/**
 * A table model that either counts all its rows at once (the true row count) or reads them in blocks, counting
 * only the rows read so far.
 */
public interface TrueRowCountCalculatedInterface {

    void setTrueRowCountCalculated(boolean calculated);

    boolean isTrueRowCountCalculated();

    /** @return true when the row count given is the number of all rows. */
    boolean isAccurateRowCountAvailable();
}
