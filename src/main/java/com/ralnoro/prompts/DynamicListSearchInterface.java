package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;

import java.util.Locale;

/**
 * A dynamic value provider whose list of values can be searched.
 */
public interface DynamicListSearchInterface {

    /**
     * @return the values that meet the criteria, from index on, at most count of them (negative: all).
     */
    Object getValues(Locale locale, DynamicPromptValueContextInterface context, SearchCriteria criteria, int index,
            int count) throws ValueProviderException;
}
