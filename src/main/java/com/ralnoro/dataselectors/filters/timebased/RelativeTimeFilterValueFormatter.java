package com.ralnoro.dataselectors.filters.timebased;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.text.Message;

import java.util.Locale;

/** Words for time periods relative to today, as relative time filters use them. */
public final class RelativeTimeFilterValueFormatter {

    private RelativeTimeFilterValueFormatter() {
    }

    /**
     * @param levelType the type of a time level (LevelInterface.TYPE_TIME_...).
     * @param end 0 for the start of the relative range, 1 for its end.
     * @return "the current year" and the like; the level's period word comes from its type.
     */
    public static String getReadableTextForTimeLevel(int levelType, int end, Locale locale) {
        String period = RB.getStringResource("RelativeTimeFilterValueFormatter.", periodKey(levelType), locale);
        return Message.format(RB.getStringResource("RelativeTimeFilterValueFormatter.", "current.fmt.txt", locale), period);
    }

    /** @return the key of the period word of a time level type. */
    public static String periodKey(int levelType) {
        switch (levelType) {
        case LevelInterface.TYPE_TIME_YEARS:
            return "year.txt";
        case LevelInterface.TYPE_TIME_QUARTERS:
            return "quarter.txt";
        case LevelInterface.TYPE_TIME_MONTHS:
            return "month.txt";
        case LevelInterface.TYPE_TIME_DAYS:
            return "day.txt";
        default:
            return "period.txt";
        }
    }
}
