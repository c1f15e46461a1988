package com.ralnoro.actionprovider;

/**
 * A command that tells whether it applies to what the host describes.
 */
public interface CommandSupportedInterface {

    boolean isSupported(ActionSupportFilter filter);
}
