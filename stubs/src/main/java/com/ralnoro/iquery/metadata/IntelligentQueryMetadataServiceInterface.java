package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.InformationMap;

/**
 * Stand-in for the metadata server's information-map service: it hands out the information maps that the
 * map definitions name, built over the sample database.
 */
public interface IntelligentQueryMetadataServiceInterface {

    /**
     * @param name a map's name.
     * @return the map, built anew on each call.
     * @throws MetadataException when no map has the name or the data cannot be read.
     */
    InformationMap getInformationMap(String name) throws MetadataException;
}
