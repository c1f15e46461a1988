package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a value into display text for a locale: null into an empty string, numbers and dates by the locale's
 * conventions, anything else by its toString.
 */
public class ObjectToStringTransform implements TransformInterface {

    /** An instance for the default locale. */
    public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform(null);

    private final Locale locale;

    /**
     * @param locale the locale, or null for the default locale.
     */
    public ObjectToStringTransform(Locale locale) {
        this.locale = locale;
    }

    public Object transform(Object input) {
        if (input == null) {
            return "";
        }
        Locale l = locale == null ? Locale.getDefault() : locale;
        if (input instanceof Number) {
            NumberFormat nf = NumberFormat.getNumberInstance(l);
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(15);
            return nf.format(input);
        }
        if (input instanceof Date) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l).format((Date) input);
        }
        return input.toString();
    }
}
