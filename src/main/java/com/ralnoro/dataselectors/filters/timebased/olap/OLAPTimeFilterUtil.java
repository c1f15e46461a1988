package com.ralnoro.dataselectors.filters.timebased.olap;

import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterValueFormatter;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Reads the time levels that OLAP time filters name, from the cube's metadata. */
public final class OLAPTimeFilterUtil {

    private OLAPTimeFilterUtil() {
    }

    /**
     * @param levelName the level's unique name, or null to take the level of the member.
     * @param memberName a member's unique name, used when no level name is given.
     * @return the level, or null when the metadata has none.
     */
    public static LevelInterface getLevel(Object model, MetadataInterface metadata, String cubeName, Object levelName,
            Object memberName) {
        if (metadata == null) {
            return null;
        }
        try {
            Filter f = new Filter();
            f.setCubeName(cubeName);
            if (levelName != null) {
                f.setUniqueLevelName(levelName.toString());
                return metadata.getLevel(f);
            }
            if (memberName != null) {
                f.setUniqueMemberName(memberName.toString());
                MemberInterface[] m = metadata.getMembers(f, 0, 1);
                return m == null || m.length == 0 ? null : m[0].getLevel();
            }
        } catch (OLAPException e) {
            return null;
        }
        return null;
    }

    /**
     * @return the singular and plural words for the periods of the level ("year", "years"), or null when
     *         the level is not found.
     */
    public static List getReadableTextForTimeLevel(Object model, MetadataInterface metadata, String cubeName, Object levelName,
            Object memberName, Locale locale) {
        LevelInterface level = getLevel(model, metadata, cubeName, levelName, memberName);
        if (level == null) {
            return null;
        }
        int type;
        try {
            type = level.getType();
        } catch (OLAPException e) {
            return null;
        }
        String key = RelativeTimeFilterValueFormatter.periodKey(type);
        return Arrays.asList(new String[] { RB.getStringResource("RelativeTimeFilterValueFormatter.", key, locale),
                RB.getStringResource("RelativeTimeFilterValueFormatter.", key.replace(".txt", "s.txt"), locale) });
    }
}
