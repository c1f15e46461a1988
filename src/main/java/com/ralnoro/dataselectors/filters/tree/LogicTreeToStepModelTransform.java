/*
 * Converts a filter logic tree, or a single node of one, into a step model. processNode recurses
 * by node type. Test nodes become factory-built filter steps. Logical condition nodes become one
 * CompoundStep holding their children's steps in order, with no flattening or chaining. NOT nodes
 * mark their child step as negated. Child results that are not steps are dropped, and the factory
 * must be set before transform creates any step.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

/**
 * Transforms filter logic tree to a {@link StepInterface}.
 * <p>
 * Expects passed in tree object to implement {@link FilterLogicTreeInterface},
 * or simply {@link FilterLogicBaseNodeInterface}.
 * 
 */
public class LogicTreeToStepModelTransform implements
		TransformInterface {
	private static final boolean DEBUG = false;

	FilterObjectFactoryInterface factory;

	public LogicTreeToStepModelTransform() {
		this(null);
	}

	public LogicTreeToStepModelTransform(
			FilterObjectFactoryInterface factory) {
		this.factory = factory;
	}

	/**
	 * @return Returns the factory.
	 */
	public FilterObjectFactoryInterface getFactory() {
		return factory;
	}

	/**
	 * @param factory
	 *            The factory to set.
	 */
	public void setFactory(FilterObjectFactoryInterface factory) {
		this.factory = factory;
	}

	/**
	 * A null source gives null. A wrong type throws IllegalArgumentException. A null root, or a
	 * tree that yields no step, also gives null.
	 */
	public Object transform(Object source) throws TransformException {
		Object result = null;
		if (source != null) {
			FilterLogicBaseNodeInterface root;
			if (source instanceof FilterLogicTreeInterface) {
				FilterLogicTreeInterface tree = (FilterLogicTreeInterface) source;
				root = (FilterLogicBaseNodeInterface) tree.getRoot();
			} else if (source instanceof FilterLogicBaseNodeInterface) {
				root = (FilterLogicBaseNodeInterface) source;
			} else {
				throw new IllegalArgumentException(
								"Invalid class type! You must specify a FilterLogicTreeInterface.");
			}

			// Process the root node
			if (result == null) {
				result = processNode(root);
			}

		}

		return result;
	}

	protected Object processNode(
			FilterLogicBaseNodeInterface root) throws TransformException {
		Object result = null;

		// A reference node stands for its user object
		if (root instanceof FilterReferenceNode) {
			result = root.getUserObject();
		} else if (root instanceof FilterLogicTestNodeInterface) {
			result = processTestNode((FilterLogicTestNodeInterface) root);
		} else if (root instanceof LogicalConditionNodeInterface) {
			result = processLogicalConditionNode((LogicalConditionNodeInterface) root);
		} else if (root instanceof NotNodeInterface) {
			result = processNotNode((NotNodeInterface) root);
		} else if (root != null) {
			throw new TransformException( "Illegal FilterLogicTreeInterface tree structure!" );
		}

		return result;
	}

	/**
	 * A CompoundStep child is negated in place, whatever kind of node it came from. A child that
	 * is not a step, including null, gives null.
	 */
	protected Object processNotNode(NotNodeInterface root)
			throws TransformException {
		Object result = null;

		// Should always and only have 1 child
		Object child = processNode(root.getChildLogicNodeAt(0));

		if (child instanceof CompoundStep) {
			((CompoundStep) child).setNegated(true);
			result = child;
		} else if (child instanceof StepInterface) {
			//Special case for OLAP
			if (child instanceof DataItemMemberFilter) {
				DataItemMemberFilter step = (DataItemMemberFilter) child;
				step.setIsNegated(true);
				result = step;
			} else {

				// The wrapper has no condition type and holds only the one negated step.
				CompoundStep step = newCompoundStep();
				step.setNegated(true);
				step.addStep((StepInterface) child);
				result = step;
			}
		}

		return result;
	}

	/**
	 * The CompoundStep is created before any child is processed, but result stays null unless at
	 * least one child yields a step. For example, [test a, empty node, test b] gives
	 * CompoundStep(a, b), while [empty node] gives null.
	 */
	protected Object processLogicalConditionNode(LogicalConditionNodeInterface root)
			throws TransformException {
		Object result = null;

		int count = root.getChildCount();
		if (count > 0) {
			CompoundStep step = createCompoundStep(root);

			// Loop through children and build a quick list, and build
			// them as well, if necessary.

			for (int i = 0; i < count; i++) {
				FilterLogicBaseNodeInterface childNode = root
						.getChildLogicNodeAt(i);
				Object child = processNode(childNode);
				if (child instanceof StepInterface) {
					step.addStep((StepInterface)child);
					result = step;
				}
			}
		}

		return result;
	}

	/**
	 * The factory builds a step and then fills it from the node. If the fill returns false, null
	 * is returned and the parent drops this child.
	 */
	protected Object processTestNode(
			FilterLogicTestNodeInterface testNode) throws TransformException {
		Object result = null;

		if (testNode != null) {
			StepInterface step = newStep(testNode);
			if (factory.updateSimpleFilterFromTestNode(step, testNode)) {
				result = step;
			}
		}

		return result;
	}

	protected CompoundStep createCompoundStep(
			LogicalConditionNodeInterface node) {
		CompoundStep filter = newCompoundStep(node.getLogicalCondition());
		return filter;
	}

	protected CompoundStep newCompoundStep() {
		return newCompoundStep(null);
	}

	/**
	 * The condition type is stored as the enum's toString text. StepModelToLogicTreeTransform
	 * reads it back by passing that text to findType. A null relationship leaves the condition
	 * type unset.
	 */
	protected CompoundStep newCompoundStep(
			ConditionalRelationType relationship) {
		CompoundStep filter = factory.newCompoundStep();
		if (relationship != null) {
			filter.setConditionType(relationship.toString());
		}
		return filter;
	}

	protected StepInterface newStep(FilterLogicTestNodeInterface testNode) {
		return factory.newFilterStep(testNode);
	}

}
