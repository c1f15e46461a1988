package com.ralnoro.dataselectors.filters;

/** A filter logic tree: its root node and whether it may be edited. */
public class DefaultFilterLogicTree implements FilterLogicTreeInterface {

    private final FilterLogicBaseNodeInterface _root;
    private final boolean _modifiable;

    public DefaultFilterLogicTree(FilterLogicBaseNodeInterface root, boolean modifiable) {
        _root = root;
        _modifiable = modifiable;
    }

    public Object getRoot() {
        return _root;
    }
}
