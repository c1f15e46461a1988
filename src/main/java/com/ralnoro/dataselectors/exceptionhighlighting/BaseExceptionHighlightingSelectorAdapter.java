/*
 * Supplies the fixed choice lists that an exception-highlighting editor offers: conditions, font
 * sizes, installed fonts and image file names. It also keeps the adapter's rules in a map keyed by
 * rule id. Every list method builds a new collection on each call, so a caller can change what it
 * gets without affecting later calls. The rule map is the one piece of shared state. addRule and
 * removeRule change it, and getRules hands back that same map object, which
 * ExceptionHighlightingRemoteScriptingHandler reads to look up rules by id.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.dataselectors.format.RB;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeModel;

/**
 * This class implementation implements some base functionality shared by
 * all ExceptionHighlightingSelectorInterface implementations
 */
abstract public class BaseExceptionHighlightingSelectorAdapter implements ExceptionHighlightingSelectorInterface {


    /**
     * Prefix passed together with each suffix key to RB.getStringResource in
     * getSupportedConditions; a subclass that reassigns it changes which text is looked up for
     * every condition.
     */
    protected String RB_KEY = "ExceptionHighlightingAdapter.";
    protected boolean isOLAP = false;

    /**
     * Rules keyed by their getId() value; adding a rule whose id is already present replaces the
     * earlier one, and a HashMap keeps no order, so iterating getRules does not follow the order
     * of adding.
     */
    protected Map rules = new HashMap();

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getSupportedConditions()
     */
    public Map getSupportedConditions() {
        // A LinkedHashMap keeps the order of the puts, so the eight conditions come back in this
        // order. Keys are the operator tokens stored on rules, and values are the looked-up text.
        // "between" and "==missing" are the two keys that
        // ExceptionHighlightingOLAPRule.getExpression handles specially.
        LinkedHashMap conditions = new LinkedHashMap();

        conditions.put("==", RB.getStringResource(RB_KEY, "Condition.Equal.txt"));
        conditions.put("!=", RB.getStringResource(RB_KEY, "Condition.NotEqual.txt"));
        conditions.put("<", RB.getStringResource(RB_KEY, "Condition.LessThan.txt"));
        conditions.put("<=", RB.getStringResource(RB_KEY, "Condition.LessThanOrEqual.txt"));
        conditions.put(">", RB.getStringResource(RB_KEY, "Condition.GreaterThan.txt"));
        conditions.put(">=", RB.getStringResource(RB_KEY, "Condition.GreaterThanOrEqual.txt"));
        conditions.put("between", RB.getStringResource(RB_KEY, "Condition.Between.txt"));
        conditions.put("==missing", RB.getStringResource(RB_KEY, "Condition.IsMissingValue.txt"));

        return conditions;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getRules()
     */
    public Map getRules() {
        // Returns the live map rather than a copy, so changes made through it alter this adapter's
        // rules directly.
        return rules;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#addRule(com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRuleInterface)
     */
    public void addRule(ExceptionHighlightingRuleInterface rule) {
        rules.put(rule.getId(), rule);
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#removeRule(String)
     */
    public void removeRule(String ruleId) {
        // Removing an id that is not in the map leaves the map unchanged.
        rules.remove(ruleId);
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getColors()
     */
    public List getColors() {
        ArrayList colors = new ArrayList();

        // returns an empty list; sub-classes can override this to supply color names

        return colors;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getLevelTreeModel()
     */
    public TreeModel getLevelTreeModel() {
        return null;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getFontSizes()
     */
    public List getFontSizes() {

        // Entries are strings with a " pt" suffix, not numbers, so a caller needing the size as a
        // number must parse it, e.g. "12 pt" to 12.
        ArrayList fontSizes = new ArrayList();

        fontSizes.add("8 pt");
        fontSizes.add("9 pt");
        fontSizes.add("10 pt");
        fontSizes.add("12 pt");
        fontSizes.add("14 pt");
        fontSizes.add("16 pt");
        fontSizes.add("18 pt");
        fontSizes.add("20 pt");
        fontSizes.add("22 pt");
        fontSizes.add("24 pt");

        return fontSizes;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getFonts()
     */
    public List getFonts() {
        LinkedList fonts = new LinkedList();

        // Family names come from the fonts installed where this JVM runs, so the list can differ
        // between machines; the order follows the array the platform returns.
        String[] fontArray = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (int i = 0; i < fontArray.length; i++) {
            fonts.add(fontArray[i]);
        }
        return fonts;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#getImages()
     */
    public List getImages() {

        // Entries are bare file names without a directory, in line with isCompleteImagePath
        // returning false.
        ArrayList images = new ArrayList();

        images.add("YellowSmiley.gif");
        images.add("YellowNeutral.gif");
        images.add("YellowFrown.gif");
        images.add("BlueSmiley.gif");
        images.add("BlueNeutral.gif");
        images.add("BlueFrown.gif");
        images.add("GreenSmiley.gif");
        images.add("GreenNeutral.gif");
        images.add("GreenFrown.gif");
        images.add("RedSmiley.gif");
        images.add("RedNeutral.gif");
        images.add("RedFrown.gif");
        images.add("GreenDiamond.gif");
        images.add("YellowDiamond.gif");
        images.add("RedDiamond.gif");
        images.add("GreenCheck.gif");
        images.add("YellowCheck.gif");
        images.add("RedCheck.gif");
        images.add("GreenBall.gif");
        images.add("YellowBall.gif");
        images.add("RedBall.gif");
        images.add("GreenUp.gif");
        images.add("YellowSideways.gif");
        images.add("RedDown.gif");
        images.add("GreenStar.gif");
        images.add("YellowStar.gif");
        images.add("RedStar.gif");
        images.add("GreenSquare.gif");
        images.add("YellowSquare.gif");
        images.add("RedSquare.gif");
        images.add("ThumbsUp1.gif");
        images.add("ThumbsDown1.gif");
        images.add("ThumbsUp2.gif");
        images.add("ThumbsDown2.gif");
        images.add("Critical.gif");
        images.add("Warning.gif");
        images.add("Frown.gif");
        images.add("Smiley.gif");
        images.add("WeatherPartiallyCloudy.gif");
        images.add("WeatherStormy.gif");
        images.add("WeatherSunny.gif");


        return images;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#isOLAP()
     */
    public boolean isOLAP() {
        // Returning false makes ExceptionHighlightingRemoteScriptingHandler create plain
        // ExceptionHighlightingRule objects and skip the level and apply-to fields.
        return false;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface#isCompleteImagePath()
     */
    public boolean isCompleteImagePath() {
        return false;
    }


}
