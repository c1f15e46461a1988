package com.ralnoro.iquery.metadata.impl;

import com.ralnoro.iquery.metadata.business.BusinessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over business models.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @param model the model to look in; null gives an empty list.
     * @param includeParents whether the objects of the models it is built on are included.
     * @param type the class of the objects wanted.
     * @return the model's objects of that class, in order.
     */
    public static List filterObjects(BusinessModel model, boolean includeParents, Class type) {
        return model == null ? new ArrayList() : model.getObjects(includeParents, type);
    }

    /** @return an object's text for a log line: its class and what it says of itself. */
    public static String toString(Object object) {
        return object == null ? "null" : object.getClass().getName() + "[" + object + "]";
    }
}
