package com.ralnoro.swing.models;

import java.util.List;

/**
 * Tells which data items are slicers (in the background of a result) and which are hidden.
 */
public interface DataItemRoleProvider {

    /** @return the slicer data items, possibly none. */
    List getSlicerDataItems();

    /** @return the hidden data items, possibly none. */
    List getHiddenDataItems();
}
