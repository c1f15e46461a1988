package com.ralnoro.dataselectors.exceptionhighlighting;

/**
 * A highlighting rule on OLAP data, which also says at which levels the measure is tested.
 */
public interface ExceptionHighlightingOLAPRuleInterface extends ExceptionHighlightingRuleInterface {

    /** @return which cells the rule applies to, as the index of the choice made in the editor. */
    String getApplyToSelectedIndex();

    void setApplyToSelectedIndex(String applyToSelectedIndex);

    /** @return the unique names of the levels the measure is tested at, or null. */
    String[] getSelectedLevels();

    void setSelectedLevels(String[] selectedLevels);
}
