package com.ralnoro.text;

import com.ralnoro.MissingValues;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A format named the way data items name theirs: a name, a width and decimals, as in COMMA12.2, DOLLAR10.2,
 * PERCENT8.1, BEST12., 8.2 or $20. (text). Date, time and datetime names (DATE9., MMDDYY10., DATETIME20.,
 * TIME8. ...) give a {@link SASDateTimeFormat}. Missing numbers show as ".".
 */
public class SASFormat extends Format {

    private static final long serialVersionUID = 1L;

    /** NAMEw.d: an optional $, a name, an optional width, a dot, optional decimals. */
    private static final Pattern FORMAT_TEXT = Pattern.compile("(\\$?)([A-Za-z_]*?)(\\d*)\\.(\\d*)");

    protected final String name;
    protected final int width;
    protected final int decimals;
    protected final Locale locale;

    protected SASFormat(String name, int width, int decimals, Locale locale) {
        this.name = name;
        this.width = width;
        this.decimals = decimals;
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * @param formatText the format's text, such as "COMMA12.2" or "DATE9.".
     * @param locale the locale of the text produced.
     * @return the format, or null when the text names no format this class knows.
     */
    public static SASFormat getInstance(String formatText, Locale locale) {
        if (formatText == null) {
            return null;
        }
        Matcher m = FORMAT_TEXT.matcher(formatText.trim());
        if (!m.matches()) {
            return null;
        }
        String name = (m.group(1) + m.group(2)).toUpperCase();
        int width = m.group(3).length() == 0 ? 0 : Integer.parseInt(m.group(3));
        int decimals = m.group(4).length() == 0 ? 0 : Integer.parseInt(m.group(4));
        if (SASDateTimeFormat.knows(name)) {
            return new SASDateTimeFormat(name, width, decimals, locale);
        }
        if (name.startsWith("$") || name.equals("") || name.equals("BEST") || name.equals("COMMA")
                || name.equals("DOLLAR") || name.equals("PERCENT") || name.equals("F") || name.equals("NLNUM")) {
            return new SASFormat(name, width, decimals, locale);
        }
        return null;
    }

    /** @return the format's text, such as "COMMA12.2". */
    public String getFormatText() {
        return name + (width > 0 ? String.valueOf(width) : "") + "." + (decimals > 0 ? String.valueOf(decimals) : "");
    }

    public boolean isDateFormat() {
        return false;
    }

    public boolean isTimeFormat() {
        return false;
    }

    public boolean isDateTimeFormat() {
        return false;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (name.startsWith("$")) {
            return toAppendTo.append(obj == null ? "" : obj.toString());
        }
        if (obj == null || obj instanceof MissingValues) {
            return toAppendTo.append(obj == null ? "." : obj.toString());
        }
        if (!(obj instanceof Number)) {
            return toAppendTo.append(obj.toString());
        }
        double d = ((Number) obj).doubleValue();
        if (Double.isNaN(d)) {
            return toAppendTo.append('.');
        }
        return toAppendTo.append(numberFormat().format(name.equals("PERCENT") ? d * 100 : d))
                .append(name.equals("PERCENT") ? "%" : "");
    }

    /**
     * Parses the text of a number in this format; $, grouping and % are accepted.
     */
    public Object parseObject(String source, ParsePosition pos) {
        if (name.startsWith("$")) {
            String s = source.substring(pos.getIndex());
            pos.setIndex(source.length());
            return s;
        }
        String s = source.substring(pos.getIndex()).trim();
        boolean percent = s.endsWith("%");
        String digits = s.replace("$", "").replace("%", "").trim();
        if (digits.equals(".")) {
            pos.setIndex(source.length());
            return MissingValues.Dot;
        }
        ParsePosition p = new ParsePosition(0);
        Number n = NumberFormat.getNumberInstance(locale).parse(digits, p);
        if (n == null || p.getIndex() != digits.length()) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        pos.setIndex(source.length());
        return Double.valueOf(percent ? n.doubleValue() / 100 : n.doubleValue());
    }

    private NumberFormat numberFormat() {
        DecimalFormat df = new DecimalFormat("", DecimalFormatSymbols.getInstance(locale));
        boolean grouping = name.equals("COMMA") || name.equals("DOLLAR") || name.equals("NLNUM");
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(grouping);
        if (grouping) {
            df.setGroupingSize(3);
        }
        if (name.equals("BEST")) {
            df.setMinimumFractionDigits(0);
            df.setMaximumFractionDigits(Math.max(0, (width == 0 ? 12 : width) - 2));
        } else {
            df.setMinimumFractionDigits(decimals);
            df.setMaximumFractionDigits(decimals);
        }
        if (name.equals("DOLLAR")) {
            df.setPositivePrefix("$");
            df.setNegativePrefix("-$");
        }
        return df;
    }

    public String toString() {
        return getFormatText();
    }
}
