package com.ralnoro.util.xmlpersist;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of a definition element being read. Each attribute is consumed once: a second request for it
 * gives what an absent attribute gives.
 */
public class AttributesProvider {

    private final Map attributes = new HashMap();
    private final Object readingContext;

    public AttributesProvider(Element element, Object readingContext) {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            attributes.put(a.getNodeName(), a.getNodeValue());
        }
        this.readingContext = readingContext;
    }

    /** @return the attribute's value, or null when it is absent. */
    public String consumeAttr(String name) {
        return (String) attributes.remove(name);
    }

    /**
     * @return the attribute's value, or the default when it is absent.
     * @throws NumberFormatException when the value is not a whole number.
     */
    public int consumeIntAttr(String name, int defaultValue) {
        String v = consumeAttr(name);
        return v == null ? defaultValue : Integer.parseInt(v.trim());
    }

    /** @return true for "true" (any case), false for another value, the default when absent. */
    public boolean consumeBooleanAttr(String name, boolean defaultValue) {
        String v = consumeAttr(name);
        return v == null ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
    }

    /** @return the context the element is read in (a PromptsReadingContext), or null. */
    public Object getReadingContext() {
        return readingContext;
    }
}
