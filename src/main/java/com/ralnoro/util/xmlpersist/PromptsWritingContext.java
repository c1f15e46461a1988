package com.ralnoro.util.xmlpersist;

import java.util.ArrayList;
import java.util.List;

/**
 * The context prompts are written in: the enclosing document's context (optional), and the descriptors of the
 * metadata the written prompts need, collected for the document.
 */
public class PromptsWritingContext {

    private final IntegratedWritingContext outer;
    private final List descriptors = new ArrayList();

    /** @param outer the enclosing document's context, or null. */
    public PromptsWritingContext(IntegratedWritingContext outer) {
        this.outer = outer;
    }

    public IntegratedWritingContext getOuterContext() {
        return outer;
    }

    public void addMetadataDescriptor(MetadataDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    /** @return the descriptors added, in order. */
    public List getMetadataDescriptors() {
        return new ArrayList(descriptors);
    }
}
