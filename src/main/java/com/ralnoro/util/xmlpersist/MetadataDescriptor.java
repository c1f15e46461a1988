package com.ralnoro.util.xmlpersist;

import java.util.Map;

/**
 * Describes a metadata object written prompts need (such as the information map of a data item, or a table):
 * its type, the object when known, and more about it by name (such as its "SBIP_URL").
 */
public class MetadataDescriptor {

    private final Object metadata;
    private String type;
    private Map additionalInfo;

    public MetadataDescriptor(Object metadata) {
        this.metadata = metadata;
    }

    public Object getMetadata() {
        return metadata;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Map additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
