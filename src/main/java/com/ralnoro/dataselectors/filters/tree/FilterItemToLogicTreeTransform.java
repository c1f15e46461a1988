/*
 * Converts a FilterItem into a DefaultFilterLogicTree of logical, negation and test nodes.
 * transform sends a CompoundFilter through the recursive transform(CompoundFilter, boolean), which
 * walks left/right children, merges left-nested hidden groups that share a relation into one
 * logical node and wraps negated groups in a NotNode. Any other item is converted from its
 * expression by transformFilter. Multiple and compound conditional expressions become logical
 * subtrees, and leaf conditions become test nodes built by the shared factory with the shared
 * filterItemList. The factory must be set before any transform reaches a leaf, because it is used
 * without a null check.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTree;
import com.ralnoro.dataselectors.filters.FilterConditionInterface;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Transforms a given FilterItem into a DefaultFilterLogicTree.
 * 
 * @see com.ralnoro.dataselectors.filters.FilterItemInterface
 */
public class FilterItemToLogicTreeTransform implements TransformInterface
{
    /**
     * Builds every leaf test node and, for unrecognised conditional expressions, a new FilterItem
     * to carry the expression; set it through the constructor or setFactory before transforming.
     */
    FilterObjectFactoryInterface factory;
    /**
     * Handed unchanged to every factory.newTestNode call; the no-argument and one-argument
     * constructors leave it null.
     */
    FilterItemListInterface filterItemList;

    /**
     * Constructor
     */
    public FilterItemToLogicTreeTransform()
    {
        // Leaves both factory and filterItemList null, so setFactory must be called before a
        // transform creates any test node.
        this(null, null);
    }

    /**
     * Constructor
     * 
     * @param factory
     */
    public FilterItemToLogicTreeTransform(FilterObjectFactoryInterface factory)
    {
        this(factory, null);
    }

    /**
     * Constructor
     * 
     * @param factory
     * @param filterItemList
     */
    public FilterItemToLogicTreeTransform(FilterObjectFactoryInterface factory,
            FilterItemListInterface filterItemList)
    {
        this.factory = factory;
        this.filterItemList = filterItemList;
    }

    public FilterObjectFactoryInterface getFactory()
    {
        return factory;
    }

    public void setFactory(FilterObjectFactoryInterface factory)
    {
        this.factory = factory;
    }

    /**
     * A null input returns null rather than an empty tree, and a non-FilterItem input raises
     * IllegalArgumentException rather than TransformException.
     */
    public Object transform(Object obj) throws TransformException
    {
        DefaultFilterLogicTree tree = null;

        if (obj != null)
        {
            // Transform only from a FilterItem object, nothing else.
            if (!(obj instanceof FilterItem))
            {
                throw new IllegalArgumentException(
                        "Invalid class type! You must specify a FilterItem.");
            }

            FilterItem item = (FilterItem) obj;

            Logger.debug("_DEBUG_: Beginning transform of FilterItem "
                    + item.getLabel(), getClass());

            FilterLogicBaseNodeInterface root = null;

            // Compound filters take the child-walking path; every other item is converted from its
            // own expression.
            if (item instanceof CompoundFilter)
            {
                root = transformFilter((CompoundFilter) item);
            }
            else
            {
                root = transformFilter((FilterItem) item);
            }

            Logger.debug("_DEBUG_: Transform complete, constructing tree...",
                    getClass());

            // A read-only source item yields a tree that is marked not modifiable.
            boolean modifiable = !item.isReadOnly();
            tree = new DefaultFilterLogicTree(root, modifiable);
        }

        return tree;
    }

    /**
     * Multiple and compound expressions are expanded into logic subtrees; any other expression,
     * including null, is not inspected here and becomes one test node built from the whole item.
     */
    private AbstractFilterLogicBaseNode transformFilter(FilterItem fi)
            throws TransformException
    {
        AbstractFilterLogicBaseNode newNode = null;
        ExpressionInterface expr = fi.getExpression();

        Logger.debug("_DEBUG_: Transforming FilterItem: "
                + Utils.toString(expr), getClass());

        if (expr instanceof MultipleConditionalExpression)
        {

            MultipleConditionalExpression mcExpr = (MultipleConditionalExpression) expr;
            newNode = transformMultipleConditionalExpression(mcExpr);
        }
        else if (expr instanceof CompoundConditionalExpression)
        {

            newNode = transformCompoundConditionalExpression((CompoundConditionalExpression) expr);
        }
        else
        {

            // The factory gets the item itself rather than its expression, so the item keeps its
            // own label and settings in the leaf.
            FilterLogicTestNodeInterface testNode = factory.newTestNode(fi,
                    filterItemList);
            DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                    testNode);

            // Set the test node..
            newNode = node;
        }

        return newNode;
    }

    /**
     * Dispatches a nested sub-expression by type; unlike transformFilter, an unknown type, or a
     * null expression (instanceof is false for null), throws TransformException.
     */
    private AbstractFilterLogicBaseNode transformExpression(
            ExpressionInterface expr) throws TransformException
    {
        AbstractFilterLogicBaseNode node = null;

        if (expr instanceof MultipleConditionalExpression)
        {
            node = transformMultipleConditionalExpression((MultipleConditionalExpression) expr);
        }
        else if (expr instanceof CompoundConditionalExpression)
        {
            node = transformCompoundConditionalExpression((CompoundConditionalExpression) expr);
        }
        else if (expr instanceof ConditionalExpression)
        {
            node = transformSingularConditionalExpression((ConditionalExpression) expr);
        }
        else if (expr instanceof FunctionCall)
        {
            node = transformFunctionCall((FunctionCall) expr);
        }
        else
        {
            throw new TransformException("Unhandled expression type!!");
        }

        return node;
    }

    /**
     * A null call yields null instead of a node.
     */
    private AbstractFilterLogicBaseNode transformFunctionCall(FunctionCall call)
    {
        DefaultFilterLogicTestNode node;
        AbstractFilterLogicBaseNode result = null;

        if (call != null)
        {
            // Uses the factory overload that takes the function call as the tested expression.
            FilterLogicTestNodeInterface testNode = factory.newTestNode(null,
                    null, call, filterItemList);
            node = new DefaultFilterLogicTestNode(testNode);
            result = node;
        }

        return result;
    }

    /**
     * Each of the four simple relational kinds goes to its own typed factory overload; any other
     * conditional expression is wrapped in a fresh FilterItem and handed to the item-based
     * overload. A null expression yields null.
     */
    private AbstractFilterLogicBaseNode transformSingularConditionalExpression(
            ConditionalExpression expr)
    {

        AbstractFilterLogicBaseNode result = null;

        if (expr != null)
        {

            if (expr instanceof SimpleConditionalExpression_Comparison)
            {
                FilterLogicTestNodeInterface testNode = factory.newTestNode(
                        null,
                        null,
                        (SimpleConditionalExpression_Comparison) expr,
                        filterItemList);
                DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                        testNode);
                result = node;
            }
            else if (expr instanceof SimpleConditionalExpression_In)
            {
                FilterLogicTestNodeInterface testNode = factory.newTestNode(
                        null,
                        null,
                        (SimpleConditionalExpression_In) expr,
                        filterItemList);
                DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                        testNode);
                result = node;
            }
            else if (expr instanceof SimpleConditionalExpression_Between)
            {
                FilterLogicTestNodeInterface testNode = factory.newTestNode(
                        null,
                        null,
                        (SimpleConditionalExpression_Between) expr,
                        filterItemList);
                DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                        testNode);
                result = node;
            }
            else if (expr instanceof SimpleConditionalExpression_TestForNull)
            {
                FilterLogicTestNodeInterface testNode = factory.newTestNode(
                        null,
                        null,
                        (SimpleConditionalExpression_TestForNull) expr,
                        filterItemList);
                DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                        testNode);
                result = node;
            }
            else
            {
                // Fallback: the expression is attached to a new factory-made item so the
                // item-based factory overload can build the leaf.
                FilterItem fi = factory.newFilterItem();
                try
                {
                    fi.setExpression(expr);

                    FilterLogicTestNodeInterface testNode = factory.newTestNode(
                            fi,
                            filterItemList);
                    DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                            testNode);
                    result = node;
                }
                catch (MetadataException e)
                {
                    // On failure the error is logged and null is returned; the compound-expression
                    // and compound-filter loops skip null children, so the condition then
                    // disappears from the tree.
                    Logger.error(
                            "_DEBUG_:Error setting FilterItem expression!",
                            getClass(), e);
                }
            }
        }

        return result;
    }

    /**
     * Builds one logical node whose relation comes from the expression and adds one child per
     * sub-expression, in array order. When negated, the NotNode is returned with the logical node
     * as its only child, e.g. NOT (a AND b AND c) becomes NOT → AND[a, b, c].
     */
    private AbstractFilterLogicBaseNode transformMultipleConditionalExpression(
            MultipleConditionalExpression expr) throws TransformException
    {
        LogicalConditionNode node;
        Object result = null;

        if (expr != null)
        {
            ConditionalRelationType relationship = expr.getRelationType();
            // Logical nodes built from expressions are never flagged as explicitly created here.
            node = newLogicalConditionNode(expr, relationship, false);
            ExpressionInterface[] expressions = expr.getExpressions();
            // The expressions array is read without a null check, so getExpressions must return an
            // array, empty at least.
            int count = expressions.length;

            for (int i = 0; i < count; i++)
            {
                AbstractFilterLogicBaseNode child = transformExpression(expressions[i]);
                node.add(child);
            }

            if (expr.isNegated())
            {
                result = this.newNotNode(expr);
                ((AbstractFilterLogicBaseNode) result).add(node);
            }
            else
            {
                result = node;
            }
        }

        return (AbstractFilterLogicBaseNode) result;
    }

    /**
     * A binary left/right expression. With a relation it becomes a logical node over the two
     * sides. Without one it is treated as a grouping around a single operand and returns that
     * operand's node, wrapped in a NotNode when negated.
     */
    private AbstractFilterLogicBaseNode transformCompoundConditionalExpression(
            CompoundConditionalExpression expr) throws TransformException
    {
        Object result = null;

        if (expr != null)
        {
            CompoundConditionalExpression ccExpr = (CompoundConditionalExpression) expr;
            ConditionalRelationType relationship = ccExpr.getRelationType();

            // Both sides go into one array so that the with-relation loop and the single-operand
            // branch read the same slots.
            ExpressionInterface[] expressions = new ExpressionInterface[2];
            expressions[0] = ccExpr.getLeftExpression();
            expressions[1] = ccExpr.getRightExpression();

            // A null relation means there is no binary operator, so no logical node is created for
            // this level.
            if (relationship != null)
            {
                LogicalConditionNode node;
                node = newLogicalConditionNode(ccExpr, relationship, false);

                for (int i = 0; i < expressions.length; i++)
                {
                    AbstractFilterLogicBaseNode child = transformExpression(expressions[i]);

                    // A null side becomes no child, so the node may hold zero, one or two
                    // children.
                    if (child != null)
                    {
                        node.add(child);
                    }
                }

                if (ccExpr.isNegated())
                {
                    result = this.newNotNode(ccExpr);
                    ((AbstractFilterLogicBaseNode) result).add(node);
                }
                else
                {
                    result = node;
                }
            }
            else
            {
                // Moves a lone right operand into slot 0, so the one operand is transformed
                // whichever side it was on. If both sides are null, transformExpression(null)
                // throws TransformException.
                if (expressions[1] != null && expressions[0] == null)
                {
                    expressions[0] = expressions[1];
                }

                AbstractFilterLogicBaseNode child = transformExpression(expressions[0]);

                // Marks a logical child as explicitly created, the same flag
                // transform(CompoundFilter, true) sets for nested compound filters.
                if (child instanceof LogicalConditionNode)
                {
                    ((LogicalConditionNode) child).setExplicitlyCreated(true);
                }

                if (ccExpr.isNegated())
                {

                    // The NotNode takes the single operand's node directly, with no logical node
                    // between them.
                    result = this.newNotNode(ccExpr);
                    ((AbstractFilterLogicBaseNode) result).add(child);
                }
                else
                {

                    result = child;
                }
            }
        }

        return (AbstractFilterLogicBaseNode) result;
    }

    private AbstractFilterLogicBaseNode transformFilter(CompoundFilter cf)
            throws TransformException
    {
        return transform(cf, false);
    }

    /**
     * The number of non-null sides decides the shape. One child requires a null relation and two
     * children require a non-null relation, or TransformException is thrown. With zero children
     * the result is null. The explicit flag is false at the top level and true for nested compound
     * filters.
     */
    private AbstractFilterLogicBaseNode transform(CompoundFilter cf,
            boolean explicit) throws TransformException
    {
        int count;
        AbstractFilterLogicBaseNode result = null;
        LogicalConditionNode node;
        ConditionalRelationType relationship = cf.getRelationType();

        Logger.debug("_DEBUG_: Transforming CompoundFilter[" + relationship
                + "]: " + Utils.toString(cf), getClass());

        // Null sides are not counted, so a filter with only a right child counts as a single
        // child.
        count = this.getChildCount(cf);

        if (count == 1)
        {

            if (relationship != null)
            {
                throw new TransformException("Invalid filter model structure!");
            }

            result = processSingleChild(cf);
        }
        else if (count == 2)
        {

            if (relationship == null)
            {
                throw new TransformException("Invalid filter model structure!");
            }

            List childrenToProcess = new ArrayList();

            // A negated filter gets its NotNode first; the logical node is added beneath it after
            // the children are built.
            if (cf.isNegated())
            {
                result = newNotNode(cf);
            }

            // Flatten left-nested hidden groups with the same relation
            // iteratively instead of recursing into each of them
            Stack groupParents = new Stack();
            // The stack collects cf and each left descendant that is hidden, not negated, has two
            // children and shares cf's relation. The walk stops at the first left child that fails
            // any test or is not a CompoundFilter.
            groupParents.push(cf);

            FilterItem currCF = cf.getLeftFilter();

            while (currCF instanceof CompoundFilter)
            {
                CompoundFilter temp = (CompoundFilter) currCF;

                if (temp.isNegated() || temp.getRelationType() != relationship
                        || getChildCount(temp) < 2 || !temp.isHidden())
                {
                    break;
                }

                groupParents.push(currCF);
                currCF = temp.getLeftFilter();
            }

            // The deepest left item that was not merged becomes the first child.
            if (currCF != null)
            {
                childrenToProcess.add(currCF);
            }

            // Popping innermost-first appends the right children in left-to-right order. Example:
            // cf = ((a OR b) OR c), where the inner group is hidden. The stack holds [cf, inner]
            // and currCF is a, giving children a, then b from inner, then c from cf: OR[a, b, c].
            while (!groupParents.isEmpty())
            {
                CompoundFilter parent = (CompoundFilter) groupParents.pop();

                if (parent.getRightFilter() != null)
                {
                    childrenToProcess.add(parent.getRightFilter());
                }
            }

            // The explicit flag comes from the caller, so merged groups get no nodes of their own
            // and only this outer level is flagged.
            node = newLogicalConditionNode(cf, relationship, explicit);

            count = childrenToProcess.size();

            for (int i = 0; i < count; i++)
            {
                AbstractFilterLogicBaseNode child;
                FilterItem item = (FilterItem) childrenToProcess.get(i);

                // A compound child that stopped the merge, by being visible, negated, of another
                // relation or single-child, is recursed into as its own explicitly created group.
                if (item instanceof CompoundFilter)
                {
                    child = transform((CompoundFilter) item, true);
                }
                else
                {
                    child = transformFilter(item);
                }

                if (child != null)
                {
                    node.add(child);
                }
            }

            // Without negation the logical node is the result; otherwise it becomes the NotNode's
            // only child.
            if (null == result)
            {
                result = node;
            }
            else
            {
                if (node != null)
                {
                    result.add(node);
                }
            }
        }

        return result;
    }

    /**
     * Handles a compound filter with exactly one non-null side. The caller has already rejected a
     * non-null relation for this case. The group adds no logical node; it returns the child's
     * node, under a NotNode if the filter is negated.
     */
    private AbstractFilterLogicBaseNode processSingleChild(CompoundFilter cf)
            throws TransformException
    {
        AbstractFilterLogicBaseNode root = null;

        // Of course we assume that a negation only applies to the sole
        // operand...
        if (cf.isNegated())
        {

            root = this.newNotNode(cf);
        }

        // Only one child exists here, whichever side it is on
        FilterItem child = children(cf)[0];

        // children(cf)[0] is whichever side is non-null, left or right. A compound child is
        // recursed into with explicit set to true.
        AbstractFilterLogicBaseNode childNode = null;

        // It is possible that the child is a compound filter..
        if (child instanceof CompoundFilter)
        {
            childNode = transform((CompoundFilter) child, true);
        }
        else
        {
            childNode = transformFilter((FilterItem) child);
        }

        // Set the node into the tree
        if (null == root)
        {
            // Without negation the child's node is returned directly, and it may be null.
            root = childNode;
        }
        else
        {
            if (childNode != null)
            {
                // assign as child of not node
                root.add(childNode);
            }
        }

        return root;
    }

    /**
     * True when exactly one of the two sides is non-null.
     */
    private boolean hasOnlyOneChild(CompoundFilter filter)
    {
        return (1 == getChildCount(filter));
    }

    /**
     * Counts the non-null sides, from 0 to 2; transform uses this count to decide which structure
     * to build.
     */
    private int getChildCount(CompoundFilter filter)
    {
        int count = 0;
        if (filter.getLeftFilter() != null)
        {
            count++;
        }

        if (filter.getRightFilter() != null)
        {
            count++;
        }

        return count;
    }

    /**
     * Returns the non-null sides, left first. Its length always equals getChildCount, so index 0
     * is the only child when just one side exists.
     */
    private FilterItem[] children(CompoundFilter filter)
    {
        List list = new ArrayList(2);

        if (filter.getLeftFilter() != null)
        {
            list.add(filter.getLeftFilter());
        }

        if (filter.getRightFilter() != null)
        {
            list.add(filter.getRightFilter());
        }

        // Passing a zero-length FilterItem array makes toArray allocate a FilterItem array of the
        // right size, so the cast succeeds.
        return (FilterItem[]) list.toArray(new FilterItem[0]);
    }

    private boolean hasOnlyOneChild(CompoundConditionalExpression ccExpr)
    {
        return (1 == getChildCount(ccExpr));
    }

    /**
     * Counts the non-null operands of a binary expression, from 0 to 2.
     */
    private int getChildCount(CompoundConditionalExpression ccExpr)
    {
        int count = 0;
        if (ccExpr.getLeftExpression() != null)
        {
            count++;
        }

        if (ccExpr.getRightExpression() != null)
        {
            count++;
        }

        return count;
    }

    /**
     * Maps the metadata relation type to the filters package's type: only AND maps to AND, and
     * every other value, null included, maps to OR.
     */
    protected LogicalConditionNode newLogicalConditionNode(Object userObject,
            ConditionalRelationType relationship, boolean explicit)
    {
        LogicalConditionNode node;

        if (ConditionalRelationType.AND == relationship)
        {
            node = newLogicalConditionNode(userObject,
                    com.ralnoro.dataselectors.filters.ConditionalRelationType.AND, explicit);
        }
        else
        {
            node = newLogicalConditionNode(userObject,
                    com.ralnoro.dataselectors.filters.ConditionalRelationType.OR, explicit);
        }

        return node;
    }

    /**
     * An overridable point where every logical node is created, keeping the source object as its
     * user object.
     */
    protected LogicalConditionNode newLogicalConditionNode(Object userObject,
            com.ralnoro.dataselectors.filters.ConditionalRelationType lc,
            boolean explicitlyCreated)
    {
        LogicalConditionNode node = null;

        node = new LogicalConditionNode(lc, explicitlyCreated, userObject);

        return node;
    }

    /**
     * Creates and returns a new NotNode.
     * 
     * Override this method to use a different NotNode implementation.
     * 
     * @param userObject
     * @return NotNode
     */
    protected NotNode newNotNode(Object userObject)
    {
        NotNode node = new NotNode(userObject);
        return node;
    }

    /**
     * Creates and returns a new FilterReferenceNode.
     * 
     * Override this method to use a different FilterReferenceNode
     * implementation.
     * 
     * @param userObject
     * @return FilterReferenceNode
     */
    protected FilterReferenceNode newFilterReferenceNode(Object userObject)
    {
        FilterReferenceNode node = new FilterReferenceNode(userObject);
        return node;
    }

    /**
     * Creates and returns a new FilterLogicTestNodeInterface.
     * 
     * Override this method to use a different TestNodeInterface implementation.
     */
    protected FilterLogicTestNodeInterface newTestNode(Object userObject,
            FilterItemInterface item, List qualifiers,
            FilterConditionInterface condition, List values)
    {

        // Every supplied value, null included, is set on the node without checks.
        DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(
                userObject);
        node.setFilterItem(item);
        node.setFilterItemQualifiers(qualifiers);
        node.setCondition(condition);
        node.setTestValuesList(values);

        return node;
    }
}
