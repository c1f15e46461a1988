package com.ralnoro.dataselectors.filters;

import java.util.TimeZone;

/** Date and time helpers of the filter model: dates and times of filters are shown and read in GMT. */
public final class DateAndTimeUtil {

    /** The zone filter dates and times are formatted in, so they read the same for every user. */
    public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    private DateAndTimeUtil() {
    }
}
