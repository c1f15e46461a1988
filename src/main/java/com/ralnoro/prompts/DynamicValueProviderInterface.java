package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;

import java.util.Collection;
import java.util.Locale;

/**
 * A value provider whose values depend on the state of a dynamic prompt value context (other prompts' values,
 * the servers reached through the context's data provider).
 */
public interface DynamicValueProviderInterface {

    /**
     * @param index the first value wanted, from 0.
     * @param count how many values are wanted; negative for all.
     * @return the values, as a list for ValueType.LIST.
     */
    Object getValues(Locale locale, DynamicPromptValueContextInterface context, ValueType returnType, int index,
            int count) throws ValueProviderException;

    /** @return the prompt definitions (or prompt names) whose values this provider's values depend on. */
    Collection getDependentPrompts(Locale locale, DynamicPromptValueContextInterface context);

    /** @return true when the values can be searched with search criteria. */
    boolean isSearchable(Locale locale, DynamicPromptValueContextInterface context) throws ValueProviderException;
}
