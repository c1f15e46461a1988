/*
 * Keeps an attribute's description in fields and three maps that callers fill through the setters,
 * and nothing is checked against the type. Labels are keyed by language only, and the null key
 * holds the default label. So getLabel tries the locale's language first, then the default label,
 * then the attribute's name.
 */
package com.ralnoro.entities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** An attribute descriptor held in memory. Attributes are visible and optional until set otherwise. */
public class AttributeDescriptor implements AttributeDescriptorInterface {

    private final String _name;
    private AttributeTypeInterface _type;
    private Object _default;
    /**
     * This is kept apart from _default so that setDefault(null) still counts as a default having
     * been set.
     */
    private boolean _defaultSet;
    private boolean _required;
    /**
     * Attributes start visible, and since _required starts false they start optional.
     */
    private boolean _visible = true;
    private String _configurationXML;
    private final Map _labels = new HashMap();
    private final Map _editors = new HashMap();
    private final Map _properties = new HashMap();

    public AttributeDescriptor(String name, AttributeTypeInterface type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public String getLabel(Locale locale) {
        // A null locale goes straight to the default label; for fr_CA the lookup uses "fr".
        String label = locale == null ? null : (String) _labels.get(locale.getLanguage());
        if (label == null) {
            label = (String) _labels.get(null);
        }
        return label == null ? _name : label;
    }

    /**
     * @param locale the locale whose language the label is in, or null for the default label.
     */
    public void setLabel(Locale locale, String label) {
        // Only the language is kept, so labels set for en_US and en_GB replace each other; HashMap
        // accepts the null key that holds the default label.
        _labels.put(locale == null ? null : locale.getLanguage(), label);
    }

    public AttributeTypeInterface getType() {
        return _type;
    }

    public void setType(AttributeTypeInterface type) {
        _type = type;
    }

    public Object getDefault() {
        return _default;
    }

    public String getStringDefault() {
        return _default == null ? null : _default.toString();
    }

    public void setDefault(Object value) {
        _default = value;
        _defaultSet = true;
    }

    public boolean isDefaultValueHasBeenSet() {
        return _defaultSet;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        _required = required;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public String getEditor(String context) {
        return (String) _editors.get(context);
    }

    public void setEditor(String context, String editorClassName) {
        _editors.put(context, editorClassName);
    }

    public String getConfigurationXML() {
        return _configurationXML;
    }

    public void setConfigurationXML(String xml) {
        _configurationXML = xml;
    }

    public Object getSupplementalProperty(String name) {
        return _properties.get(name);
    }

    public void setSupplementalProperty(String name, Object value) {
        _properties.put(name, value);
    }
}
