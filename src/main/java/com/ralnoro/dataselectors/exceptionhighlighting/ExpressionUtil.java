package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.rpf.data.Level;
import com.ralnoro.rpf.expr.ExpressionBuilderFactory;
import com.ralnoro.rpf.expr.ExpressionBuilderInterface;
import com.ralnoro.rpf.expr.ExpressionElementInterface;
import com.ralnoro.rpf.expr.ExpressionInterface;
import com.ralnoro.rpf.expr.ExpressionUtilInterface;
import com.ralnoro.rpf.expr.PrimitiveInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper utility class for Expressions.
 */
public class ExpressionUtil {

    /**
     * Builds sample expressions from bracketed level names and prints the parts read back from
     * each, showing how the builders and the getters match up.
     */
    public static void main(String[] args) {

        // Grouped by dimension and hierarchy these form four groups of 2, 1, 3 and 1 levels,
        // giving 2*1*3*1 = 6 level combinations, so the expressions built from them are 'or'
        // chains of six branches.
        java.util.ArrayList<String> levels = new java.util.ArrayList();
        levels.add("[D].[H].[L]");
        levels.add("[D].[H].[L2]");
        levels.add("[D2].[H2].[L2]");
        levels.add("[D3].[H].[L1]");
        levels.add("[D3].[H].[L2]");
        levels.add("[D3].[H].[L3]");
        levels.add("[D4].[H].[L1]");

        // Two groups of one level each give a single combination, so no 'or' chain is built and
        // one comparison carries both levels.
        java.util.ArrayList<String> simpleLevels = new java.util.ArrayList();
        simpleLevels.add("[D].[H].[L]");
        simpleLevels.add("[D2].[H2].[L]");

        com.ralnoro.rpf.expr.ExpressionInterface simple = ExpressionUtil.simpleExpression("$w", "<=",

        "555");
        printExpression(simple);

        com.ralnoro.rpf.expr.ExpressionInterface simpleWithSimpleLevels = ExpressionUtil.simpleExpression("$w",
                "<=", "40", simpleLevels);
        printExpression(simpleWithSimpleLevels);

        com.ralnoro.rpf.expr.ExpressionInterface simpleWithLevels = ExpressionUtil.simpleExpression("$w", "<=",
                "40", levels);
        printExpression(simpleWithLevels);

        com.ralnoro.rpf.expr.ExpressionInterface between = ExpressionUtil.betweenExpression("$w", "10", "555");
        printExpression(between);

        com.ralnoro.rpf.expr.ExpressionInterface betweenWithLevels = ExpressionUtil.betweenExpression("$w",
                "10", "555", levels);
        printExpression(betweenWithLevels);

        System.exit(1);
    }

    /**
     * For an 'or' chain every getter below reads the first branch only, because simplifyExpression
     * reduces the chain to its leftmost branch.
     */
    private static void printExpression(com.ralnoro.rpf.expr.ExpressionInterface expression) {
        try {
            String expressionString = null;
            expressionString = expression.getExpressionString();

            System.out.println("");
            System.out.println("---------------------------------------");
            System.out.println("Expression=" + expressionString);
            System.out.println("SimplifiedExpression=" + ExpressionUtil.simplifyExpression(expressionString));
            System.out.println("Measure=" + ExpressionUtil.getMeasure(expressionString));
            if (ExpressionUtil.isBetweenCondition(expressionString)) {
                System.out.println("Condition=Between");
                System.out.println("MinValue=" + ExpressionUtil.getMinValue(expressionString));
                System.out.println("MaxValue=" + ExpressionUtil.getMaxValue(expressionString));
            } else {
                System.out.println("Condition=" + ExpressionUtil.getCondition(expressionString));
                System.out.println("Value=" + ExpressionUtil.getValue(expressionString));
            }
            System.out.println("Levels=" + ExpressionUtil.getLevels(expressionString));
            System.out.println("---------------------------------------");
            System.out.println("");
        } catch (com.ralnoro.rpf.expr.SerializationException e) {
            e.printStackTrace();
        } catch (com.ralnoro.rpf.exception.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a 'between' expression object with the given parameters and
     * returns it.
     * 
     * @param varName The name of the 'measure' variable
     * @param minValue The minimum value
     * @param maxValue The maximum value
     * @return ExpressionInterface
     */
    public static ExpressionInterface betweenExpression(String varName, String minValue, String maxValue) {
        return ExpressionUtil.betweenExpression(varName, minValue, maxValue, null);
    }

    /**
     * Creates a 'between' expression object with the given parameters and
     * returns it.
     * 
     * @param varName The name of the 'measure' variable
     * @param minValue The minimum value
     * @param maxValue The maximum value
     * @param levels The levels used in this expression
     * @return ExpressionInterface
     */
    public static ExpressionInterface betweenExpression(String varName, String minValue, String maxValue,
            List levels) {
        ExpressionInterface expression = null;

        ExpressionBuilderInterface expressionBuilder = ExpressionBuilderFactory.getExpressionBuilder();

        // Stays empty when levels is null or empty; levelCombo then stays null and the variables
        // are created with no levels.
        java.util.ArrayList levelCombinations = new java.util.ArrayList();
        if ((levels != null) && (levels.size() > 0)) {
            levelCombinations = (ArrayList) ExpressionUtil.generateCombinations(ExpressionUtil.getLevelMap(levels));
        }

        java.util.ArrayList levelCombo = null;

        PrimitiveInterface leftVar1;
        PrimitiveInterface leftVar2;
        PrimitiveInterface minVal;
        PrimitiveInterface maxVal;

        // If we have more than one set of levels
        // then we need to create a seed 'or' expression
        // to iterate with.
        if (levelCombinations.size() > 1) {
            java.util.Iterator levelComboIterator = levelCombinations.iterator();
            int i = 0;

            ExpressionInterface[] initialExpressions = new ExpressionInterface[2];

            // For each set of levels we generate an 'or' expression
            // depending on where we are in the iteration.
            while (levelComboIterator.hasNext()) {
                i += 1;

                levelCombo = (java.util.ArrayList) levelComboIterator.next();

                // Generate the un-rooted parts of the query
                // we'll use them later in the expression tree
                leftVar1 = expressionBuilder.newVariable(ExpressionUtil.getVarName(varName), levelCombo);
                // Each comparison gets its own variable primitive for the measure rather than both
                // sides of the 'and' sharing one node.
                leftVar2 = expressionBuilder.newVariable(ExpressionUtil.getVarName(varName), levelCombo);

                minVal = null;
                // A '$' prefix marks a variable reference; anything else must parse as a Double,
                // so "" or a non-numeric string throws NumberFormatException and null throws
                // NullPointerException in getVarName.
                if (ExpressionUtil.getVarName(minValue) != null) {
                    minVal = expressionBuilder.newVariable(ExpressionUtil.getVarName(minValue), levelCombo);
                } else {
                    minVal = expressionBuilder.newNumber(new Double(minValue));
                }

                maxVal = null;
                if (ExpressionUtil.getVarName(maxValue) != null) {
                    maxVal = expressionBuilder.newVariable(ExpressionUtil.getVarName(maxValue), levelCombo);
                } else {
                    maxVal = expressionBuilder.newNumber(new Double(maxValue));
                }

                // Each branch is wrapped in parentheses so the '&&' pair stays grouped inside the
                // 'or' chain; the private getLevels descends through the "(" operator for this
                // shape.
                ExpressionInterface tempExpression = expressionBuilder
                        .paren(expressionBuilder.and(ExpressionUtil.simpleExpression(leftVar1, ">=", minVal),
                                ExpressionUtil.simpleExpression(leftVar2, "<=", maxVal)));

                // Keep the first two expressions to build the seed
                if ((i == 1) || (i == 2)) {
                    initialExpressions[(i - 1)] = tempExpression;
                }

                // Once we have two sets we can build the seed
                if (i == 2) {
                    // The chain is folded to the left, ((b1 || b2) || b3) || ..., so the first
                    // combination is always the leftmost leaf, which is what simplifyExpression
                    // returns.
                    expression = expressionBuilder.or(initialExpressions[0], initialExpressions[1]);
                }

                // Otherwise we are on the 3+ set of levels so we can add more branches
                if (i > 2) {
                    expression = expressionBuilder.or(expression, tempExpression);
                }
            }
            // Never null here, because more than one combination means i reaches 2 and the seed is
            // built.
            return expression;
        }
        // Else we only have one set of levels so our expression is simply
        // this one set of levels
        else if (levelCombinations.size() == 1) {
            levelCombo = (java.util.ArrayList) levelCombinations.get(0);
        }

        // Here we build the regular expression if
        // we only have one set of levels
        leftVar1 = expressionBuilder.newVariable(ExpressionUtil.getVarName(varName), levelCombo);
        leftVar2 = expressionBuilder.newVariable(ExpressionUtil.getVarName(varName), levelCombo);

        minVal = null;
        if (ExpressionUtil.getVarName(minValue) != null) {
            minVal = expressionBuilder.newVariable(ExpressionUtil.getVarName(minValue), levelCombo);
        } else {
            minVal = expressionBuilder.newNumber(new Double(minValue));
        }

        maxVal = null;
        if (ExpressionUtil.getVarName(maxValue) != null) {
            maxVal = expressionBuilder.newVariable(ExpressionUtil.getVarName(maxValue), levelCombo);
        } else {
            maxVal = expressionBuilder.newNumber(new Double(maxValue));
        }

        // Not parenthesized: getMinValue and getMaxValue rely on a top-level '&&' with the '>='
        // comparison on the left and the '<=' comparison on the right.
        expression = expressionBuilder.and(ExpressionUtil.simpleExpression(leftVar1, ">=", minVal),
                ExpressionUtil.simpleExpression(leftVar2, "<=", maxVal));

        return expression;
    }

    /**
     * Creates the 'simple' expression object with the given parameters and
     * returns it.
     * 
     * @param leftVarName The name of the left side of the query [measure]
     * @param condition The comparison operator (e.g. equals, greater than, less
     *            than) '<', '>', '<=', '>=', '=='
     * @param rightVarName Either the name of a measure or a numeric constant
     * @return ExpressionInterface
     */
    public static ExpressionInterface simpleExpression(String leftVarName, String condition,
            String rightVarName) {
        return ExpressionUtil.simpleExpression(leftVarName, condition, rightVarName, null);
    }

    /**
     * Creates the 'simple' expression object with the given parameters and
     * returns it.
     * 
     * @param leftVarName The name of the left side of the query
     * @param condition The comparison operator (e.g. '<', '>', '<=', '>=', '==')
     * @param rightVarName Either the name of a measure or a numeric constant
     * @param levels The levels contained in this query
     * @return ExpressionInterface
     */
    public static ExpressionInterface simpleExpression(String leftVarName, String condition,
            String rightVarName, List levels) {
        ExpressionInterface expression = null;

        ExpressionBuilderInterface expressionBuilder = ExpressionBuilderFactory.getExpressionBuilder();

        java.util.ArrayList levelCombinations = new java.util.ArrayList();
        if ((levels != null) && (levels.size() > 0)) {
            levelCombinations = (ArrayList) ExpressionUtil.generateCombinations(ExpressionUtil.getLevelMap(levels));
        }

        java.util.ArrayList levelCombo = null;

        PrimitiveInterface leftVar;
        PrimitiveInterface rightVar;

        // If we have more than one set of levels
        // then we need to create a seed 'or' expression
        // to iterate with.
        if (levelCombinations.size() > 1) {
            java.util.Iterator levelComboIterator = levelCombinations.iterator();
            int i = 0;

            ExpressionInterface[] initialExpressions = new ExpressionInterface[2];

            // For each set of levels we generate an 'or' expression
            // depending on where we are in the iteration.
            while (levelComboIterator.hasNext()) {
                i += 1;
                levelCombo = (java.util.ArrayList) levelComboIterator.next();

                // Generate the un-rooted parts of the query
                // we'll use them later in the expression tree
                leftVar = expressionBuilder.newVariable(ExpressionUtil.getVarName(leftVarName), levelCombo);

                rightVar = null;
                // With "==missing" the right side is ignored and compared against a missing value
                // instead, so rightVarName is never read and may hold anything.
                if (!condition.equals("==missing")) {
                    if (ExpressionUtil.getVarName(rightVarName) != null) {
                        rightVar = expressionBuilder.newVariable(ExpressionUtil.getVarName(rightVarName),
                                levelCombo);
                    } else {
                        rightVar = expressionBuilder.newNumber(new Double(rightVarName));
                    }
                }

                // An unrecognised condition makes this null.
                ExpressionInterface tempExpression = ExpressionUtil.simpleExpression(leftVar, condition,
                        rightVar);

                // Keep the first two expressions to build the seed
                if ((i == 1) || (i == 2)) {
                    initialExpressions[(i - 1)] = tempExpression;
                }

                // Once we have two sets we can build the seed
                if (i == 2) {
                    expression = expressionBuilder.or(initialExpressions[0], initialExpressions[1]);
                }

                // Otherwise we are on the 3+ set of levels so we can add more branches
                if (i > 2) {
                    // The same left fold as in betweenExpression keeps the first combination
                    // leftmost.
                    expression = expressionBuilder.or(expression, tempExpression);
                }
            }
            return expression;
        }
        // Else we only have one set of levels so our expression is simply
        // this one set of levels
        else if (levelCombinations.size() == 1) {
            levelCombo = (java.util.ArrayList) levelCombinations.get(0);
        }

        // Here we build the regular expression if
        // we only have one set of levels
        leftVar = expressionBuilder.newVariable(ExpressionUtil.getVarName(leftVarName), levelCombo);
        rightVar = null;
        if (!condition.equals("==missing")) {
            if (ExpressionUtil.getVarName(rightVarName) != null) {
                rightVar = expressionBuilder.newVariable(ExpressionUtil.getVarName(rightVarName), levelCombo);
            } else {
                rightVar = expressionBuilder.newNumber(new Double(rightVarName));
            }
        }
        expression = ExpressionUtil.simpleExpression(leftVar, condition, rightVar);

        return expression;
    }

    /**
     * Creates the 'simple' expression object with the given parameters and
     * returns it.
     * 
     * @param left First argument of the expression
     * @param condition The comparison operator (e.g. '<', '>', '<=', '>=', '==')
     * @param right Second argument of the expression
     * @return ExpressionInterface
     */
    public static ExpressionInterface simpleExpression(PrimitiveInterface left, String condition,
            PrimitiveInterface right) {
        ExpressionInterface expression = null;
        ExpressionBuilderInterface expressionBuilder = ExpressionBuilderFactory.getExpressionBuilder();

        // Operators are matched exactly; any other string, including one with spaces, falls
        // through and null is returned.
        if (condition.equals("==")) {
            expression = expressionBuilder.eq(left, right);
        } else if (condition.equals(">")) {
            expression = expressionBuilder.gt(left, right);
        } else if (condition.equals(">=")) {
            expression = expressionBuilder.ge(left, right);
        } else if (condition.equals("<")) {
            expression = expressionBuilder.lt(left, right);
        } else if (condition.equals("<=")) {
            expression = expressionBuilder.le(left, right);
        } else if (condition.equals("!=")) {
            expression = expressionBuilder.ne(left, right);
        } else if (condition.equals("==missing")) {
            expression = expressionBuilder.eq(left, expressionBuilder.newMissing());
        }
        return expression;
    }

    /**
     * Returns the variable name minus the '$', or null.
     * 
     * @param varName The variable name to test
     * @return String, or null
     */
    private static String getVarName(String varName) {
        // "$w" gives "w"; "40" and "" give null, which callers read as a numeric constant; a null
        // argument throws NullPointerException.
        if (varName.length() > 0 && varName.charAt(0) == '$') {
            return varName.substring(1);
        }
        return null;
    }

    /**
     * Generates all possible combinations of set of elements of provided levels.
     * 
     * @param levelMap A map of dimension/hierarchy names and their respective
     *            levels (i.e. List of: [D1,H1][L1,L2], [D2,H1][L1,L2], ...)
     * @return List A list of combinations of levels per dimension
     */
    private static List generateCombinations(Map levelMap) {
        // Requires a non-empty map, since levelLists[0] is read directly; both callers only get
        // here with at least one level. Groups keep the insertion order of the LinkedHashMap from
        // getLevelMap.
        Object[] levelLists = levelMap.values().toArray();

        List result = new ArrayList();

        // For the first level of the first dimension, create a new list
        List levels = (List) levelLists[0];
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            List prefix = new ArrayList();
            prefix.add(level);

            generateCombinations(1, levelLists, prefix, result);
        }

        return result;
    }

    /**
     * i is the index of the next group to append; prefix holds one level from each earlier group.
     */
    private static void generateCombinations(int i, Object[] levelLists, List prefix, List result) {
        // If there is only one level list, there are no combinations for us to find!
        if (levelLists.length == 1) {
            // With a single group each combination is just the one-element prefix built by the
            // caller.
            result.add(prefix);
            return;
        }
        // If we are on the last level,
        // combine the prefix list with each of the levels
        else if (i == (levelLists.length - 1)) {
            List levels = (List) levelLists[i];
            for (int levelIdx = 0; levelIdx < levels.size(); levelIdx++) {
                // A fresh copy per level is needed because the same prefix is shared by every
                // sibling; appending to it directly would pile all levels into one list.
                List current = new ArrayList(prefix);
                current.add(levels.get(levelIdx));
                result.add(current);
            }
            return;
        }
        // Otherwise, for each level of the current dimension,
        // generate combinations with the rest of the dimensions
        else {
            List levels = (List) levelLists[i];
            for (int levelIdx = 0; levelIdx < levels.size(); levelIdx++) {
                Level level = (Level) levels.get(levelIdx);

                // Copied for the same reason as above, so each recursive branch extends its own
                // list.
                List current = new ArrayList(prefix);
                current.add(level);

                generateCombinations(i + 1, levelLists, current, result);
            }
        }
    }

    /**
     * Create a map of dimension/hierarchy names as the key and a List of levels
     * associated with that dimension/hierarchy.
     * 
     * @param levels A list of levels of the form: List of: [D1].[H1].[L1],
     *            [D1].[H1].[L2], [D2].[H1].[L1], ...
     * @return Map The map of levels by dimension & hierarchy name.
     */

    public static Map getLevelMap(List levels) {
        // Keys join dimension and hierarchy with "_". First-seen group order and input order
        // within a group are kept, which fixes the branch order of the generated 'or' chain.
        // Duplicate names are not removed and add duplicate combinations.
        Map levelMap = new LinkedHashMap();

        java.util.Iterator levelIterator;
        levelIterator = levels.iterator();
        while (levelIterator.hasNext()) {
            String uniqueLevelName = (String) levelIterator.next();

            String dimensionName = ExceptionHighlightingUtil.getDimensionName(uniqueLevelName);
            String hierarchyName = ExceptionHighlightingUtil.getHierarchyName(uniqueLevelName);
            String levelName = ExceptionHighlightingUtil.getLevelName(uniqueLevelName);

            Level level = new Level(dimensionName, hierarchyName, levelName);

            Object key = (new StringBuffer()).append(dimensionName).append("_").append(hierarchyName)
                    .toString();

            List levelsInMap = (List) levelMap.get(key);
            if (levelsInMap == null) {
                levelsInMap = new ArrayList();
                levelMap.put(key, levelsInMap);
            }

            levelsInMap.add(level);
        }

        return levelMap;
    }

    /**
     * Tests if an expression is a between condition.
     * 
     * @param exprString The expression
     * @return boolean
     */
    public static boolean isBetweenCondition(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));
        // Only a between condition has a compound left side (the '>=' comparison); a simple
        // comparison has the measure variable there.
        return expression.getLeftExpression().hasChildren();
    }

    /**
     * Returns the condition of an expression
     * 
     * @param exprString The expression
     * @return String The condition
     */
    public static String getCondition(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));

        // For a between condition this is "&&".
        return expression.getOperator();
    }

    /**
     * Returns the measure of an expression
     * 
     * @param exprString The expression
     * @return String The measure
     */
    public static String getMeasure(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));
        ExpressionElementInterface expressionElt = expression.getLeftExpression();

        // For a between condition the measure is the left side of the '>=' comparison.
        if (expressionElt.hasChildren()) {
            expressionElt = ((ExpressionInterface) expressionElt).getLeftExpression();
        }

        return ExpressionUtil.getElementValue(expressionElt);
    }

    /**
     * Returns the next-evaluate value of a 'simple' expression. In the case of
     * between, see getMinValue().
     * 
     * @param exprString The expression
     * @return String The 'next-evaluate' value
     */
    public static String getValue(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));
        ExpressionElementInterface expressionElt = expression.getLeftExpression();

        // For a between condition this yields the minimum, the right side of the '>=' comparison.
        if (expressionElt.hasChildren()) {
            // between
            expressionElt = ((ExpressionInterface) expressionElt).getRightExpression();
        } else {
            expressionElt = expression.getRightExpression();
        }

        return ExpressionUtil.getElementValue(expressionElt);
    }

    /**
     * Returns the minimum value of a 'between' expression.
     * 
     * @param exprString The expression
     * @return String The minimum value
     */
    public static String getMinValue(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));
        // Assumes a between condition; for a simple comparison the left side is not an
        // ExpressionInterface and the cast fails.
        ExpressionElementInterface expressionElt = expression.getLeftExpression();

        // min is in the 'right' expression
        expressionElt = ((ExpressionInterface) expressionElt).getRightExpression();

        return ExpressionUtil.getElementValue(expressionElt);
    }

    /**
     * Returns the maximum value of a 'between' expression.
     * 
     * @param exprString The expression
     * @return String The maximum value
     */
    public static String getMaxValue(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(simplifyExpression(exprString));
        // The '<=' comparison on the right of the '&&'; assumes a between condition like
        // getMinValue.
        ExpressionElementInterface expressionElt = expression.getRightExpression();

        // max is in the 'right' expression
        expressionElt = ((ExpressionInterface) expressionElt).getRightExpression();

        return ExpressionUtil.getElementValue(expressionElt);
    }

    /**
     * Returns the levels used in the given expression
     * 
     * @param exprString The expression to evaluate
     * @return List A list of levels of the form: [D1].[H1].[L5],[D1].[H1].[L6],
     *         ...
     */
    public static List getLevels(String exprString) throws com.ralnoro.rpf.exception.ParseException {
        java.util.ArrayList levels = new java.util.ArrayList();
        // Parsed unsimplified so that every branch of an 'or' chain can be walked.
        ExpressionInterface expression = ExpressionBuilderFactory.createExpression(exprString);

        // simple expression
        if (exprString.equals(ExpressionUtil.simplifyExpression(exprString))) {
            ExpressionElementInterface expressionElt = expression.getLeftExpression();
            if (expressionElt.hasChildren()) {
                // between
                expressionElt = ((ExpressionInterface) expressionElt).getLeftExpression();
            }
            // Only the measure-side variable's levels are collected; a variable on the value side
            // is not read.
            java.util.Iterator levelIterator = ExpressionBuilderFactory.getExpressionUtil().getLevels(
                    expressionElt).iterator();
            while (levelIterator.hasNext()) {
                Level lev = (Level) levelIterator.next();

                levels.add("[" + lev.getDimension() + "].[" + lev.getHierarchy() + "].[" + lev.getLevel()
                        + "]");
            }

            return levels;
        }

        // Keyed by unique level name, so a level used in several branches appears once; the result
        // order follows HashMap iteration, not branch order.
        java.util.HashMap levelMap = new java.util.HashMap();

        ExpressionUtil.getLevels(expression, levelMap);

        levels.addAll(levelMap.values());

        return levels;
    }

    /**
     * Populates the 'levels' map of the levels used in the given expression and
     * its sub-expressions.
     * 
     * @param expression The expression
     * @param levels The map of levels used
     */
    private static void getLevels(ExpressionInterface expression, Map levels) {
        // "(" wraps one between branch built by betweenExpression; its single child is on the
        // left.
        if (expression.getOperator().equals("(")) {
            ExpressionUtil.getLevels((ExpressionInterface) expression.getLeftExpression(), levels);
        } else if (expression.getOperator().equals("||")) {
            ExpressionInterface leftExpression = (ExpressionInterface) expression.getLeftExpression();
            ExpressionUtil.getLevels(leftExpression, levels);

            ExpressionInterface rightExpression = (ExpressionInterface) expression.getRightExpression();
            ExpressionUtil.getLevels(rightExpression, levels);
        } else {
            // A leaf is either a comparison or a '&&' between pair; in both cases the measure
            // variable is reached through the left side.
            ExpressionElementInterface expressionElt = expression.getLeftExpression();
            if (expressionElt.hasChildren()) {
                // between
                expressionElt = ((ExpressionInterface) expressionElt).getLeftExpression();
            }
            java.util.Iterator levelIterator = ExpressionBuilderFactory.getExpressionUtil().getLevels(
                    expressionElt).iterator();
            while (levelIterator.hasNext()) {
                Level lev = (Level) levelIterator.next();

                String uniqueLevelName = "[" + lev.getDimension() + "].[" + lev.getHierarchy() + "].["
                        + lev.getLevel() + "]";

                levels.put(uniqueLevelName, uniqueLevelName);
            }
        }
    }

    /**
     * Returns the value of a ExpressionElement. If the given element is a
     * variable, it is returned with a '$' character in front of it.
     * 
     * @param expressionElt The ExpressionElement
     * @return value A String representing the element's value
     */
    public static String getElementValue(ExpressionElementInterface expressionElt) {
        String value = null;
        ExpressionUtilInterface expressionUtil = ExpressionBuilderFactory.getExpressionUtil();

        // type TYPE_VARIABLE is a variable element
        if (expressionElt.getType() == ExpressionElementInterface.TYPE_VARIABLE) {
            // The '$' prefix matches the input convention of simpleExpression and
            // betweenExpression, so a value read back here can be passed to them again.
            value = "$" + expressionUtil.getVariable(expressionElt).getName();
        } else {
            try {
                value = expressionElt.getExpressionString();
            } catch (com.ralnoro.rpf.expr.SerializationException e) {
                // On a serialization failure null is returned.
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns a simplified expression string for the query expression 'or'ed
     * levels.
     * 
     * @param exprString The query expression
     * @return String The simplifed expression
     */
    private static String simplifyExpression(String exprString) {
        // Returned unchanged when the input does not parse or is not an 'or' chain.
        String simplifiedExpression = exprString;
        ExpressionInterface expression = null;
        try {
            expression = ExpressionBuilderFactory.createExpression(exprString);

            // Descends along the left edge of the chain to the first branch: a simple comparison
            // stops when its left side is a plain variable.
            if ((expression != null) && (expression.getOperator().equals("||"))) {
                while (expression.getLeftExpression().hasChildren()) {
                    // Stops at a between branch so the getters see the whole '&&' pair rather than
                    // only its '>=' comparison.
                    if (expression.getOperator() == "&&") {
                        // expression is a 'between' condition
                        break;
                    }
                    expression = (ExpressionInterface) expression.getLeftExpression();
                }
                simplifiedExpression = expression.getExpressionString();
            }
        } catch (com.ralnoro.rpf.exception.ParseException e) {
            e.printStackTrace();
        } catch (com.ralnoro.rpf.expr.SerializationException e) {
            e.printStackTrace();
        }

        return simplifiedExpression;
    }

}
