package com.ralnoro.dataselectors.filters;

import java.util.List;

/** A model offering the filters saved in its map for import into the filter being edited. */
public interface PersistentFilterProviderModelInterface {

    /** @return the PersistentFilterInterface objects, or null. */
    List getPersistentFilterList();

    /** @return a tree of the saved filter, to add to the tree being edited. */
    SimpleFilterLogicTreeInterface getSelectionTree(PersistentFilterInterface filter);
}
