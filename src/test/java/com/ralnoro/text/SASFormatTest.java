package com.ralnoro.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.MissingValues;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class SASFormatTest {

    @Test
    public void numericFormatsRoundGroupAndMarkTheirValues() {
        assertEquals("1,234.57", SASFormat.getInstance("COMMA12.2", Locale.US).format(1234.567));
        assertEquals("$1,234.50", SASFormat.getInstance("DOLLAR10.2", Locale.US).format(1234.5));
        assertEquals("12.5%", SASFormat.getInstance("PERCENT8.1", Locale.US).format(0.125));
        assertEquals("3", SASFormat.getInstance("8.", Locale.US).format(3.0));
        assertEquals(".", SASFormat.getInstance("COMMA12.2", Locale.US).format(MissingValues.Dot));
        assertEquals(Double.valueOf(1234.5), SASFormat.getInstance("DOLLAR10.2", Locale.US).parseObject("$1,234.50", new java.text.ParsePosition(0)));
        assertNull(SASFormat.getInstance("NOSUCH9.", Locale.US));
    }

    @Test
    public void dateFormatsReadNumbersAsDaysSince1960() {
        SASFormat date = SASFormat.getInstance("DATE9.", Locale.US);
        assertTrue(date instanceof SASDateTimeFormat);
        assertTrue(date.isDateFormat());
        assertFalse(date.isTimeFormat());
        // day 0 is 1 January 1960; 3653 days later is 1 January 1970
        assertEquals("01JAN1960", date.format(0));
        assertEquals("01JAN1970", date.format(3653));
        assertEquals("01JAN1970", date.format(java.sql.Date.valueOf("1970-01-01")));
        assertEquals(0L, SASDateTimeFormat.SASDateToJavaDate(3653));
        assertEquals("1:01:01", SASFormat.getInstance("TIME8.", Locale.US).format(3661));
        assertTrue(SASFormat.getInstance("DATETIME20.", Locale.US).isDateTimeFormat());
        assertEquals("2020Q3", SASFormat.getInstance("YYQ6.", Locale.US).format(new Date(1596240000000L)));
    }
}
