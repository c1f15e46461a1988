package com.ralnoro.beans;

/**
 * Property-change support for the library's beans.
 */
public class PropertyChangeSupport extends java.beans.PropertyChangeSupport {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the bean whose properties change.
     */
    public PropertyChangeSupport(Object source) {
        super(source);
    }
}
