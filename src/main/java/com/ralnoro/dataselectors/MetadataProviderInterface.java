package com.ralnoro.dataselectors;

import com.ralnoro.storage.olap.MetadataInterface;

/**
 * Gives the OLAP metadata of a model: a business model, a data selection, or anything a provider knows how
 * to read.
 */
public interface MetadataProviderInterface {

    void setModel(Object model);

    Object getModel();

    /** @return the metadata of the model's cube, or null when there is none. */
    MetadataInterface getMetadata();
}
