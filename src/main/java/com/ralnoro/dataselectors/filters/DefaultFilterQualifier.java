package com.ralnoro.dataselectors.filters;

/**
 * A qualifier: a label and the native object it stands for. Two qualifiers are equal when they
 * stand for equal objects, whatever their labels.
 */
public class DefaultFilterQualifier implements FilterQualifierInterface {

    private final Object _label;
    private final Object _qualifier;

    public DefaultFilterQualifier(Object label, Object qualifier) {
        _label = label;
        _qualifier = qualifier;
    }

    public String getQualifierLabel() {
        return _label == null ? null : _label.toString();
    }

    public Object getQualifier() {
        return _qualifier;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DefaultFilterQualifier)) {
            return false;
        }
        Object other = ((DefaultFilterQualifier) o)._qualifier;
        return _qualifier == null ? other == null && String.valueOf(_label).equals(String.valueOf(((DefaultFilterQualifier) o)._label))
                : _qualifier.equals(other);
    }

    public int hashCode() {
        return _qualifier == null ? String.valueOf(_label).hashCode() : _qualifier.hashCode();
    }

    public String toString() {
        return getQualifierLabel();
    }
}
