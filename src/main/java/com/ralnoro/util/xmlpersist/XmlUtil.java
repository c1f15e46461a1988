package com.ralnoro.util.xmlpersist;

import org.w3c.dom.Element;

/**
 * Writes attributes of definition elements. A null value, or a value equal to the default given, is not
 * written, so reading it back with the same default gives the same value.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    public static void setAttr(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    public static void setIntAttr(Element element, String name, int value) {
        element.setAttribute(name, Integer.toString(value));
    }

    public static void setIntAttr(Element element, String name, int value, int defaultValue) {
        if (value != defaultValue) {
            setIntAttr(element, name, value);
        }
    }

    public static void setBooleanAttr(Element element, String name, boolean value, boolean defaultValue) {
        if (value != defaultValue) {
            element.setAttribute(name, String.valueOf(value));
        }
    }
}
