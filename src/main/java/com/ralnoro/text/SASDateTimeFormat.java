/*
 * Turns a java.util.Date, or a number in the numeric form, into text chosen by the format's name
 * and width, and parses text back to a Date. The base class's factory creates it only for a name
 * that knows accepts, and kind sorts that name into date, time or datetime. format and
 * formatToCharacterIterator first go through toDate, which reads a number as days or seconds by
 * kind. After that, numbers are shown in GMT and Dates in timeZone, and dateFormat builds a fresh
 * SimpleDateFormat on each call.
 */
package com.ralnoro.text;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date, time or datetime format. It formats a java.util.Date, or a number in the numeric form of such values:
 * a date as days since 1 January 1960, a datetime as seconds since midnight of that day, a time as seconds
 * since midnight, read in GMT. A Date is shown in the format's time zone, the default zone unless set. Parsing
 * gives a java.util.Date.
 */
public class SASDateTimeFormat extends SASFormat {

    private static final long serialVersionUID = 1L;

    /** Milliseconds from 1 January 1960 to 1 January 1970, GMT. */
    private static final long EPOCH_1960 = -315619200000L;

    private static final long DAY = 86400000L;

    private static final String[] DATE_NAMES = { "DATE", "DDMMYY", "MMDDYY", "YYMMDD", "MONYY", "YEAR", "QTR", "YYQ",
            "MONTH", "MONNAME", "WEEKDATE", "WORDDATE", "DAY", "WEEKDAY" };

    private static final String[] TIME_NAMES = { "TIME", "HHMM", "HOUR", "TOD" };

    private static final String[] DATETIME_NAMES = { "DATETIME", "DATEAMPM" };

    /**
     * The only mutable state; applied to Date values and to parsing, while numbers are always
     * shown in GMT.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    SASDateTimeFormat(String name, int width, int decimals, Locale locale) {
        super(name, width, decimals, locale);
    }

    static boolean knows(String name) {
        return kind(name) != 0;
    }

    /** @return 1 for a date name, 2 for a time name, 3 for a datetime name, 0 for none. */
    private static int kind(String name) {
        for (int i = 0; i < DATETIME_NAMES.length; i++) {
            if (DATETIME_NAMES[i].equals(name)) {
                return 3;
            }
        }
        for (int i = 0; i < DATE_NAMES.length; i++) {
            if (DATE_NAMES[i].equals(name)) {
                return 1;
            }
        }
        for (int i = 0; i < TIME_NAMES.length; i++) {
            if (TIME_NAMES[i].equals(name)) {
                return 2;
            }
        }
        return 0;
    }

    /** @return Java milliseconds (GMT) of a date given as days since 1 January 1960. */
    public static long SASDateToJavaDate(double sasDate) {
        // Rounds to the nearest millisecond. 3653 days gives 0, the Java epoch, since EPOCH_1960
        // is exactly -3653 days of milliseconds.
        return EPOCH_1960 + Math.round(sasDate * DAY);
    }

    /** @return Java milliseconds (GMT) of a datetime given as seconds since 1 January 1960. */
    public static long SASDateTimeToJavaDate(double sasDateTime) {
        return EPOCH_1960 + Math.round(sasDateTime * 1000);
    }

    /** @return Java milliseconds (GMT, on 1 January 1970) of a time given as seconds since midnight. */
    public static long SASTimeToJavaDate(double sasTime) {
        // No origin is added, so the result lies on the Java epoch day in GMT. For example, 3600
        // seconds gives 3,600,000 ms, which the TIME pattern shows in GMT as 1:00:00.
        return Math.round(sasTime * 1000);
    }

    public boolean isDateFormat() {
        return kind(name) == 1;
    }

    public boolean isTimeFormat() {
        return kind(name) == 2;
    }

    public boolean isDateTimeFormat() {
        return kind(name) == 3;
    }

    /** @return the zone dates are shown in; the default zone unless set. */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone zone) {
        this.timeZone = zone == null ? TimeZone.getDefault() : zone;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        Date date = toDate(obj);
        if (date == null) {
            // null shows as "."; any other value that gives no date, such as a string, is appended
            // as its toString.
            return toAppendTo.append(obj == null ? "." : obj.toString());
        }
        // Numbers convert to GMT milliseconds, so they must be shown in GMT; in a zone five hours
        // behind, the time 3600 would otherwise show as 20:00:00.
        TimeZone zone = obj instanceof Number ? TimeZone.getTimeZone("GMT") : timeZone;
        if (name.equals("QTR") || name.equals("YYQ")) {
            Calendar c = Calendar.getInstance(zone, locale);
            c.setTime(date);
            // Calendar.MONTH counts from 0, so October (9) gives 9 / 3 + 1 = 4; QTR shows "4" and
            // YYQ the year followed by "Q4".
            int q = c.get(Calendar.MONTH) / 3 + 1;
            return toAppendTo.append(name.equals("QTR") ? String.valueOf(q) : c.get(Calendar.YEAR) + "Q" + q);
        }
        SimpleDateFormat df = dateFormat();
        df.setTimeZone(zone);
        String text = df.format(date);
        if (name.equals("DATE") || name.equals("MONYY") || name.equals("DATETIME")) {
            // Uppercased in the format's locale so a month abbreviation such as Jan reads JAN.
            text = text.toUpperCase(locale);
        }
        return toAppendTo.append(text);
    }

    public Object parseObject(String source, ParsePosition pos) {
        SimpleDateFormat df = dateFormat();
        // Lenient, so out-of-range fields such as a 13th month roll over instead of failing.
        df.setLenient(true);
        String text = source.substring(pos.getIndex()).trim();
        ParsePosition p = new ParsePosition(0);
        // The trimmed rest is parsed from its own start. On success the whole source counts as
        // consumed, and the Date is read in timeZone, as set by dateFormat.
        Date d = df.parse(text, p);
        if (d == null) {
            // Marks failure at the start position and returns null, which makes
            // Format.parseObject(String) throw ParseException.
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        pos.setIndex(source.length());
        return d;
    }

    public AttributedCharacterIterator formatToCharacterIterator(Object obj) {
        Date date = toDate(obj);
        if (date == null) {
            return super.formatToCharacterIterator(obj == null ? "." : obj.toString());
        }
        SimpleDateFormat df = dateFormat();
        df.setTimeZone(obj instanceof Number ? TimeZone.getTimeZone("GMT") : timeZone);
        return df.formatToCharacterIterator(date);
    }

    private Date toDate(Object obj) {
        if (obj instanceof Date) {
            return (Date) obj;
        }
        // kind picks the reading. The default branch covers datetime names, since the factory
        // creates one only for a name knows accepts.
        if (obj instanceof Number) {
            double v = ((Number) obj).doubleValue();
            if (Double.isNaN(v)) {
                return null;
            }
            switch (kind(name)) {
            case 1: return new Date(SASDateToJavaDate(v));
            case 2: return new Date(SASTimeToJavaDate(v));
            default: return new Date(SASDateTimeToJavaDate(v));
            }
        }
        return null;
    }

    private SimpleDateFormat dateFormat() {
        String pattern;
        if (name.equals("DATE")) {
            // A width from 1 to 8 picks a two-digit year: DATE7. gives ddMMMyy, while DATE9., or
            // no width (0), gives ddMMMyyyy.
            pattern = width > 0 && width < 9 ? "ddMMMyy" : "ddMMMyyyy";
        } else if (name.equals("DDMMYY")) {
            pattern = width > 0 && width < 10 ? "dd/MM/yy" : "dd/MM/yyyy";
        } else if (name.equals("MMDDYY")) {
            pattern = width > 0 && width < 10 ? "MM/dd/yy" : "MM/dd/yyyy";
        } else if (name.equals("YYMMDD")) {
            pattern = width > 0 && width < 10 ? "yy-MM-dd" : "yyyy-MM-dd";
        } else if (name.equals("MONYY")) {
            pattern = width > 0 && width < 7 ? "MMMyy" : "MMMyyyy";
        } else if (name.equals("YEAR")) {
            pattern = width == 2 ? "yy" : "yyyy";
        } else if (name.equals("MONTH")) {
            pattern = "M";
        } else if (name.equals("MONNAME")) {
            pattern = "MMMM";
        } else if (name.equals("DAY")) {
            pattern = "d";
        } else if (name.equals("WEEKDAY")) {
            // SimpleDateFormat's u is the day number of the week, 1 for Monday through 7 for
            // Sunday.
            pattern = "u";
        } else if (name.equals("WEEKDATE")) {
            pattern = "EEEE, MMMM d, yyyy";
        } else if (name.equals("WORDDATE")) {
            pattern = "MMMM d, yyyy";
        } else if (name.equals("HHMM")) {
            pattern = "H:mm";
        } else if (name.equals("HOUR")) {
            pattern = "H";
        } else if (name.equals("TIME") || name.equals("TOD")) {
            pattern = "H:mm:ss";
        } else if (name.equals("DATEAMPM")) {
            pattern = "ddMMMyyyy:hh:mm:ss a";
        } else {
            // Reached by DATETIME and by any name not listed above. Widths 1 to 17 drop to a
            // two-digit year without seconds, so DATETIME16. gives ddMMMyy:HH:mm.
            pattern = width > 0 && width < 18 ? "ddMMMyy:HH:mm" : "ddMMMyyyy:HH:mm:ss";
        }
        // A new formatter per call, so no SimpleDateFormat is shared between calls or threads.
        SimpleDateFormat df = new SimpleDateFormat(pattern, locale);
        df.setTimeZone(timeZone);
        return df;
    }
}
