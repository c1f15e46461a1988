package com.ralnoro.swing.dataselectors.editors;

/** Edits the item a filter tests, as a filter value whose data is the item's expression. */
public interface FilterItemEditorInterface extends EditorInterface {

    void setFilterItemData(Object data);

    /** @return the edited item, as a filter value. */
    Object getFilterItemData();
}
