/*
 * Keeps the caller's qualifier list by reference, without copying; the getter returns that same
 * list, null included.
 */
package com.ralnoro.dataselectors.filters;

import java.util.List;

/** A list of filter qualifiers. */
public class DefaultFilterQualifierList implements FilterQualifierListInterface {

    private final List _qualifiers;

    public DefaultFilterQualifierList(List qualifiers) {
        _qualifiers = qualifiers;
    }

    public List getFilterQualifierList() {
        return _qualifiers;
    }
}
