package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;

/**
 * An editor of a calculated item's name, description, type and expression.
 */
public interface AdvancedCalculatedItemEditorInterface {

    /** Return value after the edit was accepted. */
    int OK = 1;
    /** Return value after the edit was cancelled, or while it goes on. */
    int CANCEL = 0;

    /** @return OK or CANCEL. */
    int getReturnValue();

    /** @return the item, with the accepted edits. */
    CalculatedItemInterface getCalculatedItem();

    /** @param max the most values a list of members or values in the editor gives. */
    void setMaxOutputObservations(int max);

    /** @param enabled false to refuse accepting an expression the item refuses. */
    void setSaveInvalidExpressionsEnabled(boolean enabled);

    void setTypeEnabled(boolean enabled);
}
