package com.ralnoro.swing.dataselectors.editors;

import java.util.Map;

/** Picks the members qualifying an OLAP filter test. */
public interface QualifiersEditorInterface extends EditorInterface {

    /** Sets the item (dimension) the editor does not offer. */
    void skipItem(String itemID);

    /** Sets the members picked already: index -> member unique name. */
    void initialValues(Map values);

    /** Sets the name of the primary qualifier. */
    void itemName(String name);

    /** @return the members picked: index -> member unique name. */
    Map selectedValues();
}
