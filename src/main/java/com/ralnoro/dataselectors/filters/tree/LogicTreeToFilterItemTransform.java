/*
 * Converts a filter logic tree, or a single node of one, into the metadata filter model. transform
 * picks the root node and hands it to processNode, which recurses by node type. Test nodes become
 * expressions built by the factory. NOT nodes negate their one child. Logical condition nodes
 * either merge all-expression children into one MultipleConditionalExpression or chain mixed
 * children left to right into CompoundFilters. A bare expression left at the top is wrapped in a
 * FilterItem. Every FilterItem and CompoundFilter is created hidden, and only the outermost one is
 * made visible again.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.BaseAdvancedFilterObjectFactory;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transforms filter logic tree to a {@link FilterItem}.
 * <p>
 * Expects passed in tree object to implement {@link FilterLogicTreeInterface},
 * or simply {@link FilterLogicBaseNodeInterface}.
 * 
 */
public class LogicTreeToFilterItemTransform implements TransformInterface
{
	/**
	 * Shared by every creation helper below. The no-argument constructor leaves it null, so it
	 * must be set before transform reaches a node that creates objects.
	 */
	FilterObjectFactoryInterface factory;

	public LogicTreeToFilterItemTransform()
	{
		this(null);
	}

	public LogicTreeToFilterItemTransform(FilterObjectFactoryInterface factory)
	{
		this.factory = factory;
	}

	/**
	 * @return Returns the factory.
	 */
	public FilterObjectFactoryInterface getFactory()
	{
		return factory;
	}

	/**
	 * @param factory
	 *            The factory to set.
	 */
	public void setFactory(FilterObjectFactoryInterface factory)
	{
		this.factory = factory;
	}

	/**
	 * A null source gives null. A source that is neither a tree nor a node throws
	 * IllegalArgumentException rather than TransformException.
	 */
	public Object transform(Object source) throws TransformException
	{
		Object result = null;
		if (source != null)
		{
			FilterLogicBaseNodeInterface root;
			if (source instanceof FilterLogicTreeInterface)
			{
				FilterLogicTreeInterface tree = (FilterLogicTreeInterface) source;
				root = (FilterLogicBaseNodeInterface) tree.getRoot();
			}
			else if (source instanceof FilterLogicBaseNodeInterface)
			{
				root = (FilterLogicBaseNodeInterface) source;
			}
			else
			{
				throw new IllegalArgumentException("Invalid class type! You must specify a FilterLogicTreeInterface.");
			}

			Logger.debug("_DEBUG_: Beginning transform of FilterLogicTree: " + source + " (id=" + source.hashCode() + ")",
					this.getClass());

			// Process the root node
			if (result == null)
			{
				result = processNode(root);
			}

			// Check to see if it is just a trivial case, and convert if necessary
			if (result instanceof ExpressionInterface)
			{
				// This happens when the root is a single test node, or a condition node whose
				// children are all expressions. The wrapper takes its label and description from
				// the root node.
				result = createFilterItem(root, (ExpressionInterface) result);
			}

			// The top-level FilterItem is made visible
			if (result instanceof FilterItem)
			{
				FilterItem newItem = (FilterItem) result;
				// Results that are null, or not a FilterItem, are returned unchanged.
				newItem.setIsHidden(false);
			}
			Logger.debug("_DEBUG_: Transform complete.", this.getClass());
		}

		return result;
	}

	/**
	 * The FilterReferenceNode check comes first, so such a node is never treated as any other kind
	 * of node. A null node yields null instead of an exception.
	 */
	protected Object processNode(FilterLogicBaseNodeInterface root) throws TransformException
	{	
		Logger.debug("_DEBUG_: Processing root logic node: " + root, this.getClass());		
		Object result = null;

		// A reference node stands for its user object
		if (root instanceof FilterReferenceNode)
		{
			result = root.getUserObject();
		}
		else if (root instanceof FilterLogicTestNodeInterface)
		{
			result = processTestNode((FilterLogicTestNodeInterface) root);
		}
		else if (root instanceof LogicalConditionNodeInterface)
		{
			result = processLogicalConditionNode((LogicalConditionNodeInterface) root);
		}
		else if (root instanceof NotNodeInterface)
		{
			result = processNotNode((NotNodeInterface) root);
		}
		else if (root != null)
		{
			throw new TransformException("Illegal FilterLogicTreeInterface tree structure!");
		}

		return result;
	}

	/**
	 * Only the first child is read. A CompoundFilter is negated in place, unless it came from a
	 * nested NOT. Any other FilterItem, or an expression, is wrapped in a one-sided negated holder
	 * with no relation and a null right side.
	 * Any other child, including null, gives null.
	 */
	protected Object processNotNode(NotNodeInterface root) throws TransformException
	{
		Object result = null;

		// Should always and only have 1 child
		Object child = processNode(root.getChildLogicNodeAt(0));

		// This check must stay ahead of the FilterItem branch, or a compound child would be
		// wrapped again instead of being negated in place.
		// A compound child that came from a nested NOT is already negated, so it is wrapped in a
		// new negated holder instead.
		if (child instanceof CompoundFilter && !(root.getChildLogicNodeAt(0) instanceof NotNodeInterface))
		{
			((CompoundFilter) child).setIsNegated(true);
			result = child;
		}
		else if (child instanceof FilterItem)
		{
			CompoundFilter notFilter = newCompoundFilter();
			notFilter.setIsNegated(true);
			notFilter.setRelationType(null);
			notFilter.setLeftFilter((FilterItem) child);
			notFilter.setRightFilter(null);
			result = notFilter;
		}
		else if (child instanceof ExpressionInterface)
		{
			Logger.debug("_DEBUG_: Creating CompoundConditionalExpression!", this.getClass());
			CompoundConditionalExpression expr = new CompoundConditionalExpression();
			expr.setRelationType(null);
			expr.setLeftExpression((ExpressionInterface) child);
			expr.setRightExpression(null);
			expr.setIsNegated(true);
			result = expr;
		}

		return result;
	}
	
	
	/**
	 * Flattens nested lists that use the same relation type, recursing to any depth. For example,
	 * AND(a, AND(b, c)) becomes one AND list [a, b, c], while an OR child stays nested as a single
	 * entry. Relation types are compared by identity.
	 */
	private void addExpressions( MultipleConditionalExpression mce , List expressions ){
	    for( Iterator i = expressions.iterator() ; i.hasNext(); ){
	        ExpressionInterface expr = (ExpressionInterface) i.next();
	        if( expr instanceof MultipleConditionalExpression 
	            && ((MultipleConditionalExpression)expr).getRelationType() == mce.getRelationType()){
	            //combine
	            addExpressions( mce, ((MultipleConditionalExpression)expr).getExpressionList() );
	        }
	        else {
	            mce.addExpression(expr);
	        }
	    }
	}

	/**
	 * A node with no children gives null. For mixed children [F1, e2, e3] under AND, step one
	 * wraps e2 in a FilterItem and makes Compound(F1, item2). Step two wraps e3 and makes
	 * Compound(Compound(F1, item2), item3).
	 */
	protected Object processLogicalConditionNode(LogicalConditionNodeInterface root) throws TransformException
	{
		Object result = null;

		int count = root.getChildCount();
		if (count > 0)
		{
			List childFilters = new ArrayList(count);

			// Loop through children and build a quick list, and build
			// them as well, if necessary.
			boolean includesNonExpression = false;
			for (int i = 0; i < count; i++)
			{
				FilterLogicBaseNodeInterface childNode = root.getChildLogicNodeAt(i);
				Object child = processNode(childNode);
				// A null child, for example from an empty condition node, also counts as a
				// non-expression and forces the chained path.
				if (!(child instanceof ExpressionInterface))
				{
					includesNonExpression = true;
				}
				childFilters.add(child);
			}

			// If all of the children are expressions, then we
			// make one Multiple Expression.
			if (!includesNonExpression)
			{
				MultipleConditionalExpression mce = newMultipleConditionalExpression(root.getLogicalCondition());
				addExpressions(mce, childFilters);

				result = mce;
			}
			else
			{
				// Otherwise, loop through the list and make it
				// hierarchical, using Compoud Filters and Expressions,
				// chaining the children from left to right.
				Object curr = childFilters.get(0);
				for (int j = 1; j < count; j++)
				{
					Object prev = curr;
					Object child = childFilters.get(j);

					// Adjacent expressions stay as expressions, so [e1, e2, F3] first becomes
					// CCE(e1, e2). Once a CompoundFilter has been built, prev is never an
					// expression again.
					if ((prev instanceof ExpressionInterface) && (child instanceof ExpressionInterface))
					{
						Logger.debug("_DEBUG_: Creating CompoundConditionalExpression!", this.getClass());
						CompoundConditionalExpression parent = new CompoundConditionalExpression();
						parent.setRelationType(convertLogicalCondition(root.getLogicalCondition()));
						parent.setLeftExpression((ExpressionInterface) prev);
						parent.setRightExpression((ExpressionInterface) child);

						curr = parent;
					}
					else
					{
						if (prev instanceof ExpressionInterface)
						{
							// The label and description come from the node at j-1, even when prev
							// is a compound expression that covers several earlier children.
							prev = createFilterItem(root.getChildLogicNodeAt(j - 1), (ExpressionInterface) prev);
						}
						if (child instanceof ExpressionInterface)
						{
							child = createFilterItem(root.getChildLogicNodeAt(j), (ExpressionInterface) child);
						}

						// The relation type is copied from the condition node, and the new filter
						// starts hidden.
						CompoundFilter parent = createCompoundFilter(root);
						parent.setLeftFilter((FilterItem) prev);
						parent.setRightFilter((FilterItem) child);

						curr = parent;
					}
				}

				result = curr;
			}
		}

		return result;
	}

	/**
	 * A MetadataException from the setters is rethrown as a TransformException carrying it as the
	 * cause.
	 */
	protected FilterItem createFilterItem(FilterLogicBaseNodeInterface node, ExpressionInterface expr) throws TransformException
	{
		FilterItem filter = newFilterItem();
		try
		{
			updateFilterItem(filter, node.getFilterLabel(), node.getFilterDescription(), expr);
		}
		catch (MetadataException e)
		{
			TransformException t = new TransformException();
			t.initCause(e);
			throw t;
		}

		return filter;
	}

	protected CompoundFilter createCompoundFilter(LogicalConditionNodeInterface node)
	{
		CompoundFilter filter = newCompoundFilter(node.getLogicalCondition());
		return filter;
	}

	/**
	 * A null test node gives null, which callers treat as a non-expression.
	 */
	protected Object processTestNode(FilterLogicTestNodeInterface testNode)
	{
		Object result = null;

		if (testNode != null)
		{
			result = newFilterExpression(testNode);
		}

		return result;
	}

	/**
	 * Maps the tree's relation enum onto the expression enum by identity. Any other value,
	 * including null, gives null.
	 */
	protected ConditionalRelationType convertLogicalCondition(com.ralnoro.dataselectors.filters.ConditionalRelationType type)
	{
		ConditionalRelationType nativeType = null;

		if (type == com.ralnoro.dataselectors.filters.ConditionalRelationType.AND)
		{
			nativeType = ConditionalRelationType.AND;
		}
		else if (type == com.ralnoro.dataselectors.filters.ConditionalRelationType.OR)
		{
			nativeType = ConditionalRelationType.OR;
		}
		return nativeType;
	}

	/**
	 * Returns true only when the item is non-null, the factory builds an expression and the update
	 * completes. A MetadataException is swallowed and reported as false.
	 */
	protected boolean updateFilterItem(FilterItem filterItem, FilterLogicTestNodeInterface testNode)
	{
		if (filterItem != null)
		{
			String name = testNode.getFilterLabel();
			String description = testNode.getFilterDescription();
			ExpressionInterface result = newFilterExpression(testNode);
			if (result != null)
			{
				try
				{
					updateFilterItem(filterItem, name, description, result);
					return true;
				}
				catch (MetadataException e)
				{
				}
			}
		}

		return false;
	}

	/**
	 * The three values are set in order, so a MetadataException from a later setter leaves the
	 * earlier values already applied.
	 */
	protected void updateFilterItem(FilterItem filterItem, String name, String description, ExpressionInterface expr) throws MetadataException
	{
		filterItem.setLabel(name);
		filterItem.setDescription(description);
		filterItem.setExpression(expr);
	}

	/**
	 * Items start hidden. transform unhides only the outermost one.
	 */
	protected FilterItem newFilterItem()
	{
		FilterItem filter = factory.newFilterItem();
		filter.setIsHidden(true);
		return filter;
	}

	protected CompoundFilter newCompoundFilter()
	{
		return newCompoundFilter(null);
	}

	/**
	 * A null relationship leaves the filter's relation type null, which is how a NOT wrapper is
	 * built.
	 */
	protected CompoundFilter newCompoundFilter(com.ralnoro.dataselectors.filters.ConditionalRelationType relationship)
	{
		CompoundFilter filter = factory.newCompoundFilter();
		filter.setIsHidden(true);
		filter.setRelationType(convertLogicalCondition(relationship));
		return filter;
	}

	protected MultipleConditionalExpression newMultipleConditionalExpression()
	{
		MultipleConditionalExpression mce = new MultipleConditionalExpression();
		return mce;
	}

	protected MultipleConditionalExpression newMultipleConditionalExpression(com.ralnoro.dataselectors.filters.ConditionalRelationType relationship)
	{
		MultipleConditionalExpression mce = newMultipleConditionalExpression();
		mce.setRelationType(convertLogicalCondition(relationship));
		return mce;
	}

	/**
	 * The factory must be a BaseAdvancedFilterObjectFactory. Otherwise the cast throws
	 * ClassCastException.
	 */
	protected ExpressionInterface newFilterExpression(FilterLogicTestNodeInterface testNode)
	{
		ExpressionInterface expression = null;

		if (testNode != null)
		{
			expression = ((BaseAdvancedFilterObjectFactory) factory).newFilterExpression(testNode);
		}

		return expression;
	}

}
