package com.ralnoro.dataselectors.filters;

import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;

import java.util.Locale;

/**
 * What a member-property qualifier stands for: an OLAP member property, the level it belongs to
 * and the data item (or other item) whose members it qualifies.
 */
public class MemberPropertyQualifierData {

    private final Object _item;
    private final LevelInterface _level;
    private final PropertyInterface _property;

    public MemberPropertyQualifierData(Object item, PropertyInterface property) {
        this(item, null, property);
    }

    public MemberPropertyQualifierData(Object item, LevelInterface level, PropertyInterface property) {
        _item = item;
        _level = level;
        _property = property;
    }

    public Object getItem() {
        return _item;
    }

    /** @return the level given, else the property's own level. */
    public LevelInterface getLevel() throws OLAPException {
        return _level != null || _property == null ? _level : _property.getLevel();
    }

    public PropertyInterface getProperty() {
        return _property;
    }

    /** @return "level: property" in labels, or the property's label when it has no level. */
    public String createLabel(Locale locale) throws OLAPException {
        LevelInterface level = getLevel();
        String label = _property == null ? "" : _property.getLabel();
        return level == null ? label : level.getLabel() + ": " + label;
    }

    public boolean equals(Object o) {
        return o instanceof MemberPropertyQualifierData && _property != null
                && _property.equals(((MemberPropertyQualifierData) o)._property);
    }

    public int hashCode() {
        return _property == null ? 0 : _property.hashCode();
    }
}
