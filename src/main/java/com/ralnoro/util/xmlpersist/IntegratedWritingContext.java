package com.ralnoro.util.xmlpersist;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The context of the document that holds written prompts: it knows the objects it writes itself (such as the
 * data items and filters of a report) by reference IDs, so prompts write the IDs instead of the objects.
 */
public class IntegratedWritingContext {

    private final Map references = new IdentityHashMap();

    /** Registers the object's reference ID. */
    public void addReference(Object object, String referenceId) {
        references.put(object, referenceId);
    }

    /** @return the object's reference ID, or null when the document does not hold it. */
    public String getReference(Object object) {
        return (String) references.get(object);
    }
}
