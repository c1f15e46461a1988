package com.ralnoro.actionprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * What a host tells a command when it asks whether the command applies: named attributes such as "model" (the
 * model the host holds), "tupleElement", "uniqueLevelName" or "dataItem".
 */
public class ActionSupportFilter {

    private final Map attributes = new HashMap();

    /** @return the attribute's value, or null when it is not set. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
