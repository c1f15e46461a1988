package com.ralnoro.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps items read in order from a source (such as the rows of a query), so that asking again for items
 * already read does not read the source again. A read asks the source for the items wanted plus a look-ahead
 * (and at least a minimum number); the cache then holds at most its maximum size, keeping a look-behind of items
 * before those asked for and dropping the farthest ones.
 */
public class SequentialCache {

    /** Where the items come from. */
    public interface Source {
        /**
         * @param count how many items; negative for all from start.
         * @return the items from start on, fewer than count when the source ends.
         */
        List read(int start, int count) throws CacheException;
    }

    private final Source source;
    private int maxCacheSize = 1000;
    private int lookAhead = 100;
    private int lookBehind = 0;
    private int minimumRead = 1;
    private int maximumItems = 0;

    /** Index of the first item held. */
    private int first;
    private final List items = new ArrayList();
    /** Whether the source has no items after the ones held. */
    private boolean atEnd;

    public SequentialCache(Source source) {
        this.source = source;
    }

    /**
     * Sets how the cache reads and keeps items; -1 for an argument keeps its current value. Clears the cache.
     *
     * @param maxCacheSize the most items held (at least 1).
     * @param bufferLookAhead items read beyond those asked for.
     * @param bufferLookBehind items kept before those asked for when the cache is trimmed.
     * @param minimumRead the fewest items read from the source at once (at least 1).
     * @param maximumItems the most items given from the source, 0 for no limit.
     * @throws CacheException when a value is out of range.
     */
    public void configureCache(int maxCacheSize, int bufferLookAhead, int bufferLookBehind, int minimumRead,
            int maximumItems) throws CacheException {
        if (maxCacheSize == 0 || minimumRead == 0 || maxCacheSize < -1 || bufferLookAhead < -1 || bufferLookBehind < -1
                || minimumRead < -1 || maximumItems < -1) {
            throw new CacheException("Invalid cache configuration: " + maxCacheSize + ", " + bufferLookAhead + ", "
                    + bufferLookBehind + ", " + minimumRead + ", " + maximumItems);
        }
        this.maxCacheSize = maxCacheSize == -1 ? this.maxCacheSize : maxCacheSize;
        this.lookAhead = bufferLookAhead == -1 ? this.lookAhead : bufferLookAhead;
        this.lookBehind = bufferLookBehind == -1 ? this.lookBehind : bufferLookBehind;
        this.minimumRead = minimumRead == -1 ? this.minimumRead : minimumRead;
        this.maximumItems = maximumItems == -1 ? this.maximumItems : maximumItems;
        clear();
    }

    /** Forgets the items held. */
    public void clear() {
        items.clear();
        first = 0;
        atEnd = false;
    }

    /**
     * @param count how many items; negative for all from index on.
     * @return the items from index on; fewer when the source (or the maximum number of items) ends.
     */
    public List get(int index, int count) throws CacheException {
        if (index < 0) {
            throw new CacheException("Invalid index " + index);
        }
        int end = count < 0 ? Integer.MAX_VALUE : index + count;
        if (maximumItems > 0) {
            end = Math.min(end, maximumItems);
        }
        if (index >= end) {
            return new ArrayList();
        }
        int held = first + items.size();
        boolean covered = index >= first && (end <= held || atEnd);
        if (!covered) {
            if (items.isEmpty() || index < first || index > held) {
                clear();
                first = index;
            }
            int start = first + items.size();
            int n = end == Integer.MAX_VALUE ? -1 : Math.max(end - start + lookAhead, minimumRead);
            if (n > 0 && maximumItems > 0) {
                n = Math.min(n, maximumItems - start);
            }
            List read = source.read(start, n);
            items.addAll(read);
            atEnd = n < 0 || read.size() < n;
        }
        int from = Math.min(index - first, items.size());
        int to = Math.max(from, Math.min(end, first + items.size()) - first);
        List result = new ArrayList(items.subList(from, to));
        trim(index);
        return result;
    }

    /** Drops items so that at most maxCacheSize are held: first those before index less lookBehind, then the last. */
    private void trim(int index) {
        int excess = items.size() - maxCacheSize;
        if (excess <= 0) {
            return;
        }
        int drop = Math.min(excess, Math.max(0, index - lookBehind - first));
        items.subList(0, drop).clear();
        first += drop;
        excess -= drop;
        if (excess > 0) {
            items.subList(items.size() - excess, items.size()).clear();
            atEnd = false;
        }
    }
}
