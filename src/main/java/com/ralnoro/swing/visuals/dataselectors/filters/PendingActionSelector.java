package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.dataselectors.DataSelectorInterface;

/**
 * A selector, such as a web filter page, that remembers the action the user asked for until the command that
 * shows it has carried it out.
 */
public interface PendingActionSelector extends DataSelectorInterface {

    /** @return the action asked for, or null. */
    String getPendingAction();

    void setPendingAction(String action);
}
