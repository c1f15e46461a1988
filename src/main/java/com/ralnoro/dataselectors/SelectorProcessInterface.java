package com.ralnoro.dataselectors;

import java.util.Map;

/**
 * A selector model that carries out the action its user asked for (the model's action and data) without
 * changing the query yet.
 */
public interface SelectorProcessInterface {

    /**
     * @return what was done: "action" and "data", and what the action adds.
     */
    Map process();
}
