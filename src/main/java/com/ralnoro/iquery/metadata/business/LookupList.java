package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

/**
 * The values offered for the data item are a fixed list of LookupValue.
 */
public class LookupList extends Lookup {

    private final List valuesList;

    public LookupList(List valuesList) {
        this.valuesList = valuesList == null ? new ArrayList() : valuesList;
    }

    /** @return the values, LookupValue, in order. */
    public List getValuesList() {
        return valuesList;
    }
}
