package com.ralnoro.prompts;

import com.ralnoro.storage.olap.MetadataInterface;

/**
 * A prompt view on OLAP data that holds the metadata its members are read from.
 */
public interface OLAPPromptViewInterface extends PromptViewInterface {

    /** @return the OLAP metadata, or null. */
    MetadataInterface getMetadata();
}
