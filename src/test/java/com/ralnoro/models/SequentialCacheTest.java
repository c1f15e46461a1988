package com.ralnoro.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SequentialCacheTest {

    /** Ten numbered items; records each read. */
    static class Numbers implements SequentialCache.Source {
        final List reads = new ArrayList();

        public List read(int start, int count) {
            reads.add(start + "+" + count);
            List l = new ArrayList();
            for (int i = start; i < 10 && (count < 0 || i < start + count); i++) {
                l.add(Integer.valueOf(i));
            }
            return l;
        }
    }

    @Test
    public void itemsReadAheadAreServedWithoutReadingAgain() throws Exception {
        Numbers source = new Numbers();
        SequentialCache cache = new SequentialCache(source);
        cache.configureCache(5, 2, -1, -1, -1);
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(0), Integer.valueOf(1)}), cache.get(0, 2));
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(2), Integer.valueOf(3)}), cache.get(2, 2));
        assertEquals(Arrays.asList(new Object[] {"0+4"}), source.reads);
        // past what is held: read on; the cache keeps at most five items
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(4), Integer.valueOf(5)}), cache.get(4, 2));
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(8), Integer.valueOf(9)}), cache.get(8, -1));
        assertEquals(0, cache.get(10, 3).size());
        assertEquals(3, source.reads.size());
    }

    @Test
    public void aWrongConfigurationIsRefused() throws Exception {
        SequentialCache cache = new SequentialCache(new Numbers());
        try {
            cache.configureCache(0, 2, -1, -1, -1);
            fail("empty cache");
        } catch (CacheException expected) {
        }
        try {
            cache.get(-1, 2);
            fail("negative index");
        } catch (CacheException expected) {
        }
        cache.configureCache(-1, -1, -1, -1, 3);
        assertEquals(3, cache.get(0, -1).size());
    }
}
