package com.ralnoro.dataselectors.filters;

import java.util.List;

/** A list of filter values that may be fetched from data the first time it is read. */
public interface FilterValuesInterface {

    /**
     * @param max the most values wanted, or 0 for all.
     * @return the first values (FilterValueInterface objects).
     * @throws DataRetrievalError when the values cannot be read from the data.
     */
    List getFirstValues(int max) throws DataRetrievalError;
}
