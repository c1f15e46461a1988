package com.ralnoro.iquery.metadata.business;

/**
 * A value offered for a data item: its raw value and the text shown for it.
 */
public class LookupValue {

    private final String unformattedValue;
    private final String formattedValue;

    public LookupValue(String unformattedValue, String formattedValue) {
        this.unformattedValue = unformattedValue;
        this.formattedValue = formattedValue == null ? unformattedValue : formattedValue;
    }

    public String getUnformattedValue() {
        return unformattedValue;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public String toString() {
        return formattedValue;
    }
}
