package com.ralnoro.iquery.dataretrieval;

/**
 * Stand-in for the query server's offline result sets: whether a result is copied to the client in blocks of
 * memory, and the block size. The stand-in hands results over whole, so offline result sets are off.
 */
public class OfflineResultSetConfiguration {

    private final boolean enabled;
    private final int memoryBlockSize;

    public OfflineResultSetConfiguration(boolean enabled, int memoryBlockSize) {
        this.enabled = enabled;
        this.memoryBlockSize = memoryBlockSize;
    }

    public boolean isOfflineResultSetsEnabled() {
        return enabled;
    }

    public int getMemoryBlockSize() {
        return memoryBlockSize;
    }
}
