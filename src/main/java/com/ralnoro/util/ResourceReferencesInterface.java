package com.ralnoro.util;

import java.util.List;

/**
 * Implemented by objects that need other objects (resources) in order to work, so that a caller can collect
 * them, for example before saving.
 */
public interface ResourceReferencesInterface {

    /**
     * @param type only objects of this type are listed; null lists all.
     * @param recursive whether the referenced objects that implement this interface are asked too.
     * @return the referenced objects, possibly none.
     */
    List getReferencedResources(Class type, boolean recursive);
}
