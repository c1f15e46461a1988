package com.ralnoro.dataselectors.exceptionhighlighting;

import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeModel;

/**
 * The model of an exception-highlighting selector: the rules by ID, and what a rule editor offers (measures,
 * conditions, colours, fonts, images, and on OLAP data the levels).
 */
public interface ExceptionHighlightingSelectorInterface {

    /** @return the measures a rule may test: their names mapped to their labels. */
    Map getMeasureNames();

    /** @return the condition operators mapped to their labels, in the order offered. */
    Map getSupportedConditions();

    /** @return the rules by ID. */
    Map getRules();

    void addRule(ExceptionHighlightingRuleInterface rule);

    void removeRule(String ruleId);

    List getColors();

    /** @return the dimensions and their levels, or null without OLAP data. */
    TreeModel getLevelTreeModel();

    List getFontSizes();

    List getFonts();

    List getImages();

    boolean isOLAP();

    /** @return true when getImages gives full paths rather than file names. */
    boolean isCompleteImagePath();
}
