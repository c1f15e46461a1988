package com.ralnoro.actionprovider;

/**
 * A command that tells the state it would be shown in for what the host describes: 0 enabled; other values
 * (1, 2, 4, 8, 16) are reasons it is disabled or hidden, as each command documents.
 */
public interface CommandStatusInterface {

    int getCommandStatus(ActionSupportFilter filter);
}
