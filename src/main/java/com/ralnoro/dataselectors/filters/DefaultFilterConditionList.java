/*
 * Keeps the list it is given by reference rather than copying it, so changes made to the returned
 * list show in this object.
 */
package com.ralnoro.dataselectors.filters;

import java.util.ArrayList;
import java.util.List;

/** A list of filter conditions. */
public class DefaultFilterConditionList implements FilterConditionListInterface {

    private List _conditions;

    public DefaultFilterConditionList() {
        // A list made without conditions starts as an empty, growable ArrayList.
        this(new ArrayList());
    }

    public DefaultFilterConditionList(List conditions) {
        _conditions = conditions;
    }

    public List getConditionList() {
        return _conditions;
    }

    public void setConditionList(List conditions) {
        _conditions = conditions;
    }
}
