package com.ralnoro.dataselectors.filters;

import java.util.List;

/** The qualifiers offered for a filter item. */
public interface FilterQualifierListInterface {

    /** @return the FilterQualifierInterface objects. */
    List getFilterQualifierList();
}
