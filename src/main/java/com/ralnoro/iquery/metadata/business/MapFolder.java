package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of an information map: it groups business items and holds subfolders.
 */
public class MapFolder {

    private final String label;
    private final List subfolders = new ArrayList();
    private final List items = new ArrayList();

    public MapFolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** @return the subfolders, in order (the list itself). */
    public List getSubfolders() {
        return subfolders;
    }

    public MapFolder addSubfolder(MapFolder folder) {
        subfolders.add(folder);
        return folder;
    }

    public void addBusinessItem(Object item) throws MetadataException {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void removeBusinessItem(Object item) throws MetadataException {
        items.remove(item);
    }

    /**
     * @return this folder or the subfolder, at any depth, that holds the item, or null.
     */
    MapFolder findFolderContaining(Object item) {
        if (items.contains(item)) {
            return this;
        }
        for (int i = 0; i < subfolders.size(); i++) {
            MapFolder f = ((MapFolder) subfolders.get(i)).findFolderContaining(item);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public String toString() {
        return label;
    }
}
