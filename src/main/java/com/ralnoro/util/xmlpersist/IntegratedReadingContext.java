package com.ralnoro.util.xmlpersist;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the document that holds prompts being read: it gives the objects it read itself by their
 * reference IDs.
 */
public class IntegratedReadingContext {

    private final Map objects = new HashMap();

    /** Registers the object read under the reference ID. */
    public void addObject(String referenceId, Object object) {
        objects.put(referenceId, object);
    }

    /** @return the object with the reference ID, or null. */
    public Object getObject(String referenceId) {
        return objects.get(referenceId);
    }
}
