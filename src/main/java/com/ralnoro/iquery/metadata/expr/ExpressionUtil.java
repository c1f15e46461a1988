/*
 * Maps expression types to JDBC types, and walks expression trees. getOperands picks a node's
 * direct children by testing its class against a fixed set of expression and filter classes. It
 * flattens collections and drops nulls. collect builds on getOperands with a depth-first walk that
 * gathers nodes of a wanted class and stops at each match. A node whose class is not listed in
 * getOperands is treated as a leaf, so the walk never looks inside it.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression_Between;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for expressions: the JDBC types of an expression type, and the walk over an expression's parts.
 */
public final class ExpressionUtil {

    /**
     * Only static helpers; no instances are made.
     */
    private ExpressionUtil() {
    }

    /**
     * @param expressionType an ExpressionInterface TYPE_ constant.
     * @return the JDBC types (java.sql.Types) that hold values of the type, the best last; null for an unknown
     *         type.
     */
    public static List getJdbcTypes(int expressionType) {
        // Each case builds a fixed-size list from Arrays.asList, so callers cannot add or remove
        // entries. For example, TYPE_NUMERIC gives [INTEGER, DOUBLE], with DOUBLE last as the
        // preferred type. TYPE_UNKNOWN and any other value fall to default and return null, so
        // callers must check for null before iterating.
        switch (expressionType) {
        case ExpressionInterface.TYPE_BINARY: return Arrays.asList(new Integer[] { Integer.valueOf(Types.BINARY) });
        case ExpressionInterface.TYPE_BOOLEAN: return Arrays.asList(new Integer[] { Integer.valueOf(Types.BOOLEAN) });
        case ExpressionInterface.TYPE_NUMERIC: return Arrays.asList(new Integer[] { Integer.valueOf(Types.INTEGER), Integer.valueOf(Types.DOUBLE) });
        case ExpressionInterface.TYPE_CHARACTER: return Arrays.asList(new Integer[] { Integer.valueOf(Types.CHAR), Integer.valueOf(Types.VARCHAR) });
        case ExpressionInterface.TYPE_DATE: return Arrays.asList(new Integer[] { Integer.valueOf(Types.DATE) });
        case ExpressionInterface.TYPE_TIME: return Arrays.asList(new Integer[] { Integer.valueOf(Types.TIME) });
        case ExpressionInterface.TYPE_DATETIME: return Arrays.asList(new Integer[] { Integer.valueOf(Types.TIMESTAMP) });
        default: return null;
        }
    }

    /**
     * @return the direct parts of an expression (operands, arguments, values), in order; none for a leaf.
     */
    public static List getOperands(Object expression) {
        // A new list on every call, so callers may edit it freely.
        List parts = new ArrayList();
        // Only the first matching branch runs, so a class tested here must come before any class
        // it extends; otherwise it would be read with the superclass's getters.
        if (expression instanceof CompoundConditionalExpression) {
            add(parts, ((CompoundConditionalExpression) expression).getLeftExpression());
            add(parts, ((CompoundConditionalExpression) expression).getRightExpression());
        } else if (expression instanceof MultipleConditionalExpression) {
            // The whole condition list is passed in, and add spreads it into single parts.
            add(parts, ((MultipleConditionalExpression) expression).getExpressionList());
        } else if (expression instanceof SimpleConditionalExpression_Comparison) {
            add(parts, ((SimpleConditionalExpression_Comparison) expression).getLeftExpression());
            add(parts, ((SimpleConditionalExpression_Comparison) expression).getRightExpression());
        } else if (expression instanceof SimpleConditionalExpression_Between) {
            add(parts, ((SimpleConditionalExpression_Between) expression).getWhatToCompare());
            add(parts, ((SimpleConditionalExpression_Between) expression).getLeftExpression());
            add(parts, ((SimpleConditionalExpression_Between) expression).getRightExpression());
        } else if (expression instanceof SimpleConditionalExpression_In) {
            add(parts, ((SimpleConditionalExpression_In) expression).getWhatToCompare());
            // The comparison list is flattened, so each value in the IN list becomes its own part
            // after the compared item.
            add(parts, ((SimpleConditionalExpression_In) expression).getComparisonList());
        } else if (expression instanceof SimpleConditionalExpression_Like) {
            add(parts, ((SimpleConditionalExpression_Like) expression).getWhatToCompare());
            add(parts, ((SimpleConditionalExpression_Like) expression).getPatternExpression());
        } else if (expression instanceof SimpleConditionalExpression_Contains) {
            add(parts, ((SimpleConditionalExpression_Contains) expression).getWhatToCompare());
            add(parts, ((SimpleConditionalExpression_Contains) expression).getWhatToContain());
        } else if (expression instanceof SimpleConditionalExpression_TestForNull) {
            add(parts, ((SimpleConditionalExpression_TestForNull) expression).getWhatToCompare());
        } else if (expression instanceof MemberFilterExpression) {
            add(parts, ((MemberFilterExpression) expression).getWhatToCompare());
            add(parts, ((MemberFilterExpression) expression).getMemberNames());
        } else if (expression instanceof DataBasedFilterExpression) {
            add(parts, ((DataBasedFilterExpression) expression).getWhatToFilter());
            add(parts, ((DataBasedFilterExpression) expression).getLeftExpression());
            add(parts, ((DataBasedFilterExpression) expression).getRightExpression());
        } else if (expression instanceof DataBasedFilterExpression_Between) {
            add(parts, ((DataBasedFilterExpression_Between) expression).getWhatToFilter());
            add(parts, ((DataBasedFilterExpression_Between) expression).getWhatToCompare());
            add(parts, ((DataBasedFilterExpression_Between) expression).getLowerBound());
            add(parts, ((DataBasedFilterExpression_Between) expression).getUpperBound());
        } else if (expression instanceof FunctionCall) {
            // Arguments are flattened in call order.
            add(parts, ((FunctionCall) expression).getArguments());
        } else if (expression instanceof FractionOfTotalExpression) {
            // The denominator is null for the total-based types, so it is dropped and only the
            // numerator is returned.
            add(parts, ((FractionOfTotalExpression) expression).getNumerator());
            add(parts, ((FractionOfTotalExpression) expression).getDenominator());
        } else if (expression instanceof CompoundFilter) {
            add(parts, ((CompoundFilter) expression).getLeftFilter());
            add(parts, ((CompoundFilter) expression).getRightFilter());
        } else if (expression instanceof FilterItem) {
            add(parts, ((FilterItem) expression).getExpression());
        }
        // Empty for leaves such as constants, and for any unknown object or null.
        return parts;
    }

    /**
     * Recurses into nested collections, and drops nulls at any level, including null elements
     * inside lists.
     */
    private static void add(List parts, Object part) {
        if (part instanceof Collection) {
            for (Iterator it = ((Collection) part).iterator(); it.hasNext();) {
                add(parts, it.next());
            }
        } else if (part != null) {
            parts.add(part);
        }
    }

    /**
     * @param root an expression, or null.
     * @param type the class of the parts wanted.
     * @return every part of the expression, at any depth, of that class, each once, in the order met. The
     *         walk does not descend into the parts it collects.
     */
    public static List collect(Object root, Class type) {
        List found = new ArrayList();
        // A null root gives an empty list.
        collect(root, type, found);
        return found;
    }

    /**
     * Pre-order and left to right, following the part order getOperands gives, so the result lists
     * matches in reading order.
     */
    private static void collect(Object node, Class type, List found) {
        if (node == null) {
            return;
        }
        // A matching node is not descended into. For example, collecting ConditionalExpression
        // from a compound condition returns just the root, not the conditions nested inside it.
        if (type.isInstance(node)) {
            // The duplicate check uses equals, so two ConstantExpression objects with the same
            // text and type are collected once.
            if (!found.contains(node)) {
                found.add(node);
            }
            return;
        }
        for (Iterator it = getOperands(node).iterator(); it.hasNext();) {
            collect(it.next(), type, found);
        }
    }
}
