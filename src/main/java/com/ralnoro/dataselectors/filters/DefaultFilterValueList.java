package com.ralnoro.dataselectors.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter values over a list; a list that fetches its values on first access (as the factories
 * make) is read only when the values are asked for.
 */
public class DefaultFilterValueList implements FilterValuesInterface {

    private final List _values;
    private String _listLabel;

    public DefaultFilterValueList(List values) {
        _values = values == null ? new ArrayList() : values;
    }

    public List getFirstValues(int max) throws DataRetrievalError {
        if (max > 0 && _values.size() > max) {
            return _values.subList(0, max);
        }
        return _values;
    }

    public void setListLabel(String label) {
        _listLabel = label;
    }
}
