package com.ralnoro.iquery.dataservices;

import com.ralnoro.dataselectors.format.RB;

/**
 * The texts of the data services, such as the messages of the show-detail convenience.
 */
public final class IQDataServicesResourceBundle {

    private IQDataServicesResourceBundle() {
    }

    /** @return the text of the key for the default locale, or the key when there is none. */
    public static String getStringResource(String key) {
        return RB.getStringResource(key);
    }
}
