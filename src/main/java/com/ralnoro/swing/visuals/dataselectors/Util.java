package com.ralnoro.swing.visuals.dataselectors;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.text.Message;

import java.util.Locale;

/** Texts of the data selector panels. */
public final class Util {

    private Util() {
    }

    /**
     * Describes a rank: "Top 3 by Revenue, ties included".
     *
     * @param order "T" top or "B" bottom.
     * @param value how many (a percent for the type "P").
     * @param type "C" count, "P" percent or "S" sum.
     * @param ties "1" when ties are kept.
     * @param qualifierText what the rank is by, or null when it ranks the item's own values.
     */
    public static String getLocalizedRankStatus(Object order, Object value, String type, Object ties, Object qualifierText,
            Locale locale) {
        String orderText = RB.getStringResource("Util.", "T".equals(order) ? "Rank.Top.txt" : "Rank.Bottom.txt", locale);
        String amount = value == null ? "" : value.toString() + ("P".equals(type) ? "%" : "");
        boolean withTies = "1".equals(ties);
        String key;
        if (qualifierText == null) {
            key = withTies ? "rankNoQualifierWithTiesFormat.txt.fmt" : "rankNoQualifierWithoutTiesFormat.txt.fmt";
            return Message.format(RB.getStringResource("Util.", key, locale), null, orderText, amount);
        }
        if ("S".equals(type)) {
            key = withTies ? "rankSumWithTiesFormat_NoLabel.txt.fmt" : "rankSumWithoutTiesFormat_NoLabel.txt.fmt";
        } else {
            key = withTies ? "rankWithTiesFormat_NoLabel.txt.fmt" : "rankWithoutTiesFormat_NoLabel.txt.fmt";
        }
        return Message.format(RB.getStringResource("AppliedFiltersUtil.", key, locale), null, orderText, amount, qualifierText);
    }
}
