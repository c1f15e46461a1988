package com.ralnoro.swing.dataselectors.editors;

/** An editor a filter or calculated item dialog opens for one value; it shows itself and tells whether it was confirmed. */
public interface EditorInterface {

    /** Shows the editor on the data given. */
    void showEditor(Object userData);

    /** @return true when the user confirmed the edit. */
    boolean isEditOK();
}
