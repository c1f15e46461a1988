package com.ralnoro.swing.visuals.dataselectors.sort;

/**
 * An item a sort selector offers: the ID a model sorts it by (a data item's result-set ID) and the name the
 * user sees (the data item's label), which is also its text.
 */
public class SortedItem {

    private final Object id;
    private final String name;

    public SortedItem(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    public Object getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
