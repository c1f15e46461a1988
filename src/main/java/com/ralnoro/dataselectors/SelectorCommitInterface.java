package com.ralnoro.dataselectors;

import java.util.Map;

/**
 * A selector model that applies its changes to the query.
 */
public interface SelectorCommitInterface {

    /**
     * @return what was done: "action", and "data" or "EXCEPTION_OCCURRED" when the change could not be made.
     */
    Map commit();
}
