package com.ralnoro.dataselectors.qualifiers;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The qualifier editor of a page: the members that qualify a measure in an OLAP filter test, one of each other
 * hierarchy of the query, by index. The page shows the choice itself and hands in the members picked.
 */
public class QualifiersSelectorAdapter implements QualifiersEditorInterface {

    protected final BusinessQuery query;
    /** The dimension the filtered item is on, which offers no qualifier. */
    protected String skippedItem;
    protected String itemName;
    protected Map values = new HashMap();
    protected String resourcePrefix;
    protected Locale locale;
    private boolean editOK;

    public QualifiersSelectorAdapter(BusinessQuery query) {
        this.query = query;
    }

    public void skipItem(String itemID) {
        skippedItem = itemID;
    }

    public void initialValues(Map initial) {
        values = new HashMap(initial);
        editOK = false;
    }

    public void itemName(String name) {
        itemName = name;
    }

    public Map selectedValues() {
        return values;
    }

    /** @param userData the members the user picked: a Map of index to member unique name. */
    public void showEditor(Object userData) {
        if (userData instanceof Map) {
            values = new HashMap((Map) userData);
            editOK = true;
        }
    }

    public boolean isEditOK() {
        return editOK;
    }
}
