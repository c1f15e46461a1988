package com.ralnoro.storage.valueprovider;

import java.util.Locale;

/**
 * A value provider whose list of values can be searched.
 */
public interface ListSearchInterface {

    /** @return the values that meet the criteria, from index on, at most count (negative: all). */
    Object getValues(Locale locale, SearchCriteria criteria, int index, int count) throws ValueProviderException;
}
