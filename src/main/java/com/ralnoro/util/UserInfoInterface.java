package com.ralnoro.util;

/**
 * Free-form markers that an application attaches to an object, such as "IDENTITYDRIVEN" on a prompt.
 */
public interface UserInfoInterface {

    /**
     * @param key the marker.
     * @return true when the marker is present.
     */
    boolean contains(String key);
}
