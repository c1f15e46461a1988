package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An information map: the business view of a table or of a cube. Its data items stand on columns, or on
 * measures, levels and hierarchies; its folders group its items for the user.
 */
public class InformationMap extends BusinessModel {

    private final MapFolder rootMapFolder = new MapFolder("");

    public InformationMap(String name) {
        super(null);
        setName(name);
    }

    /** @return the folder that holds all others. */
    public MapFolder getRootMapFolder() throws MetadataException {
        return rootMapFolder;
    }

    /**
     * @return the folder that holds the item, or null when no folder does.
     */
    public MapFolder getMapFolderContaining(Object item) throws MetadataException {
        return rootMapFolder.findFolderContaining(item);
    }

    /**
     * @return the data items and filters of the map that no folder holds.
     */
    public List getBusinessItemsNotInMapFolders() throws MetadataException {
        List result = new ArrayList();
        for (Iterator it = getObjects(0, BusinessItem.class).iterator(); it.hasNext();) {
            Object item = it.next();
            if ((item instanceof DataItem || item instanceof FilterItem) && rootMapFolder.findFolderContaining(item) == null) {
                result.add(item);
            }
        }
        return result;
    }
}
