/*
 * Checks that a logger made by LoggerRepository2 with ServicesLogFactory writes through the
 * java.util.logging logger of the same name. A Collect handler catches the records: debug becomes
 * FINE with its two arguments joined by a space, and error becomes SEVERE carrying the thrown
 * exception.
 */
package com.ralnoro.util.log.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ServicesLogFactoryTest {

    /** Collects what a JDK logger writes. */
    static class Collect extends Handler {
        /**
         * Records in publish order, so index 0 is the debug call and index 1 the error call.
         */
        final List records = new ArrayList();
        public void publish(LogRecord r) { records.add(r); }
        public void flush() { }
        public void close() { }
    }

    @Test
    public void loggerFromTheFactoryWritesMessages() {
        String name = "services.test.Logger1";
        Collect sink = new Collect();
        Logger jdk = Logger.getLogger(name);
        jdk.addHandler(sink);
        // ALL lets FINE records through, which the logger's default level would drop.
        jdk.setLevel(Level.ALL);
        // Parent handlers off so records go only to the sink, not to the console as well.
        jdk.setUseParentHandlers(false);
        try {
            CommonLoggerInterface log = LoggerRepository2.getLogger(name, new ServicesLogFactory());
            log.debug("Entity key is:", "A5.B6");
            IllegalStateException problem = new IllegalStateException("boom");
            log.error("Exception", problem);

            assertEquals(2, sink.records.size());
            LogRecord first = (LogRecord) sink.records.get(0);
            assertEquals(Level.FINE, first.getLevel());
            assertEquals("Entity key is: A5.B6", first.getMessage());
            LogRecord second = (LogRecord) sink.records.get(1);
            assertEquals(Level.SEVERE, second.getLevel());
            assertSame(problem, second.getThrown());
            // the repository hands out one logger per name
            assertSame(log, LoggerRepository2.getLogger(name, null));
        } finally {
            // Removed in finally because Logger.getLogger keeps the named logger for the life of
            // the JVM, and a leftover handler would collect records from later tests.
            jdk.removeHandler(sink);
        }
    }
}
