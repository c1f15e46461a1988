package com.ralnoro.util.xmlpersist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lists of objects read from the child elements of a definition element, by list name. Each list is
 * consumed once.
 */
public class RelatedObjectListsHolder {

    private final Map lists;
    private final Object readingContext;

    /** @param lists list name to the List of objects read. */
    public RelatedObjectListsHolder(Map lists, Object readingContext) {
        this.lists = lists;
        this.readingContext = readingContext;
    }

    /** @return the objects of the list, or an empty list when there is none (or it was consumed). */
    public List consumeObjects(String listName) {
        List l = (List) lists.remove(listName);
        return l == null ? new ArrayList() : l;
    }

    /** @return the context the objects are read in (a PromptsReadingContext), or null. */
    public Object getReadingContext() {
        return readingContext;
    }
}
