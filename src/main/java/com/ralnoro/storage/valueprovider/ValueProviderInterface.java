package com.ralnoro.storage.valueprovider;

import java.util.Locale;

/**
 * Gives the values a prompt may take.
 */
public interface ValueProviderInterface {

    /** @return the values as a list, at most the provider's threshold of them. */
    Object getValues(Locale locale) throws ValueProviderException;

    /**
     * @param index the first value wanted, from 0.
     * @param count how many are wanted; negative for all.
     */
    Object getValues(Locale locale, ValueType returnType, int index, int count) throws ValueProviderException;
}
