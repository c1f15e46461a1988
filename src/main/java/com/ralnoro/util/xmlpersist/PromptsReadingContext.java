package com.ralnoro.util.xmlpersist;

import java.util.Map;

/**
 * The context prompts are read in: the enclosing document's context (optional), options such as the user
 * context ("USER_CONTEXT") the read prompts reach servers with, and the metadata server.
 */
public class PromptsReadingContext {

    private final IntegratedReadingContext outer;
    private final Map options;
    private final Object server;

    /**
     * @param outer the enclosing document's context, or null.
     * @param options options by name, or null.
     * @param server the metadata server (a services.information.ServerInterface), or null.
     */
    public PromptsReadingContext(IntegratedReadingContext outer, Map options, Object server) {
        this.outer = outer;
        this.options = options;
        this.server = server;
    }

    public IntegratedReadingContext getReadingContext() {
        return outer;
    }

    /** @return the object the enclosing document holds under the reference ID, or null. */
    public Object getObject(String referenceId) {
        return outer == null ? null : outer.getObject(referenceId);
    }

    public Map getOptionsMap() {
        return options;
    }

    public Object getServer() {
        return server;
    }
}
