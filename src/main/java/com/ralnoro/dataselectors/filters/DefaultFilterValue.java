package com.ralnoro.dataselectors.filters;

/**
 * A filter value: the native data, its text as shown, its type, the class or format it came with,
 * its unformatted value and an optional MessageFormat for showing it.
 */
public class DefaultFilterValue implements FilterValueInterface {

    /** Prefix of this class's keys in the resource bundle. */
    public static final String RB_KEY = "DefaultFilterValue.";

    private final Object _data;
    private final String _formattedValue;
    private final int _dataType;
    private final Object _format;
    private final Object _unformattedValue;
    private final String _messageFormat;

    public DefaultFilterValue(Object data, String formattedValue, int dataType, Object format, Object unformattedValue) {
        this(data, formattedValue, dataType, format, unformattedValue, null);
    }

    public DefaultFilterValue(Object data, String formattedValue, int dataType, Object format, Object unformattedValue,
            String messageFormat) {
        _data = data;
        _formattedValue = formattedValue;
        _dataType = dataType;
        _format = format;
        _unformattedValue = unformattedValue;
        _messageFormat = messageFormat;
    }

    public Object getData() {
        return _data;
    }

    public String getFormattedValue() {
        return _formattedValue;
    }

    public Object getUnformattedValue() {
        return _unformattedValue;
    }

    public int getDataType() {
        return _dataType;
    }

    /** @return the class of the data or the format the value was made with, or null. */
    public Object getFormat() {
        return _format;
    }

    /** @return the text as shown, else the unformatted value's text, else "". */
    public String toString() {
        if (_formattedValue != null) {
            return _formattedValue;
        }
        return _unformattedValue == null ? "" : _unformattedValue.toString();
    }
}
