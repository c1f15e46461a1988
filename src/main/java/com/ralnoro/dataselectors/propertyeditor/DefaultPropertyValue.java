package com.ralnoro.dataselectors.propertyeditor;

import com.ralnoro.swing.visuals.dataselectors.propertyeditor.PropertyValueInterface;

/** A value offered or selected in a property editor, with its label. */
public class DefaultPropertyValue implements PropertyValueInterface {

    private final String _label;
    private final Object _value;

    public DefaultPropertyValue(String label, Object value) {
        _label = label;
        _value = value;
    }

    public String getFormattedValue() {
        return _label;
    }

    public Object getUnformattedValue() {
        return _value;
    }
}
