/*
 * Rebuilds an editable DefaultFilterLogicTree from a step model, or from the filter step of a
 * DataItem. CompoundSteps become LogicalConditionNodes, wrapped in a NotNode when the step is
 * negated. Every other step becomes a test node built by the factory from the current dataItem and
 * filterItemList. dataItem is shared state: it is set through setDataItem or when transform
 * receives a DataItem, and it stays set for later calls. Compound steps with no usable children
 * yield no node, and their parent skips them.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.BaseFilterObjectFactory;
import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTree;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transforms a {@link StepInterface} filter, or the filter step of a
 * {@link DataItem}, to a {@link DefaultFilterLogicTree}.
 * <p>
 * 
 */
public class StepModelToLogicTreeTransform implements
    TransformInterface
{
    FilterObjectFactoryInterface factory;

    /**
     * Passed unchanged to the factory each time a test node is built.
     */
    FilterItemListInterface filterItemList;

    /**
     * Read by the factory when it builds test nodes. It is not cleared between transforms.
     */
    DataItem dataItem;

    public StepModelToLogicTreeTransform()
    {
        this( null, null );
    }

    public StepModelToLogicTreeTransform( FilterObjectFactoryInterface factory )
    {
        this( factory, null );
    }

    public StepModelToLogicTreeTransform( FilterObjectFactoryInterface factory,
        FilterItemListInterface filterItemList )
    {
        this.factory = factory;
        this.filterItemList = filterItemList;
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
    public void setFactory( FilterObjectFactoryInterface factory )
    {
        this.factory = factory;
    }

    /**
     * Get the {@link DataItem} for this tree, if any.
     * 
     * @return Returns the DataItem.
     */
    public DataItem getDataItem()
    {
        return dataItem;
    }

    /**
     * Set the {@link DataItem} for this tree.
     * 
     * @param dataItem
     *            The DataItem to set.
     */
    public void setDataItem( DataItem dataItem )
    {
        this.dataItem = dataItem;
    }

    /**
     * A null input gives null. A DataItem is stored and replaced by its filter step; if that step
     * is null, the check below passes and the tree gets a null root. Any other non-step input
     * throws IllegalArgumentException.
     */
    public Object transform( Object o ) throws TransformException
    {
        DefaultFilterLogicTree tree = null;

        if ( o != null )
        {
            if ( o instanceof DataItem )
            {
                setDataItem( (DataItem) o );
                // Requires the factory to be a BaseFilterObjectFactory. Otherwise the cast throws
                // ClassCastException.
                o = ( (BaseFilterObjectFactory) factory )
                    .getFilterStep( (DataItem) o );
            }

            if ( o != null && !( o instanceof StepInterface ) )
            {
                throw new IllegalArgumentException(
                    "Invalid class type! You must specify a StepInterface." );
            }

            StepInterface item = (StepInterface) o;
            Logger.debug( "_DEBUG_: Beginning transform of StepInterface",
                this.getClass() );

            FilterLogicBaseNodeInterface root = transformStep( item );

            Logger.debug(
                "_DEBUG_: Transform complete, constructing tree...",
                this.getClass() );

            boolean modifiable = true;

            // The tree is always built as modifiable.
            tree = new DefaultFilterLogicTree( root, modifiable );
        }

        return tree;
    }

    /**
     * The explicit cast to CompoundStep selects the other overload instead of recursing into this
     * one. A null step gives null.
     */
    protected AbstractFilterLogicBaseNode transformStep( StepInterface step )
    {
        AbstractFilterLogicBaseNode newNode = null;

        if ( step instanceof CompoundStep )
        {
            newNode = transformStep( (CompoundStep) step );
        }
        else
        {
            if ( step != null )
            {
                // The test node uses whatever dataItem is set at this moment, so setDataItem must
                // come before transform when the input is a plain step.
                FilterLogicTestNodeInterface testNode = 
                    factory.newTestNode(dataItem, step, filterItemList);

                DefaultFilterLogicTestNode node = new DefaultFilterLogicTestNode(testNode);
                newNode = node;
            }
        }

        return newNode;
    }

    
    protected AbstractFilterLogicBaseNode transformStep( CompoundStep step )
    {
    	//Logic nodes created here are not marked as explicitly created.
        return transformStep( step, false );
    }
    
    /**
     * Only the first entry of getStepsConditions is read, and its text goes to findType. If the
     * list is null or empty, the relation defaults to AND.
     */
    protected AbstractFilterLogicBaseNode transformStep( CompoundStep step, boolean explicitlyCreated )
    {
        Object o = null;

        if ( step != null )
        {
            boolean isNegated = step.isNegated();

            List stepRelationTypes = step.getStepsConditions();
            List steps = step.getSteps();

            ConditionalRelationType condType = ConditionalRelationType.AND;
            if ( stepRelationTypes != null && stepRelationTypes.size() > 0 )
            {
                String typeText = stepRelationTypes.get( 0 ).toString();
                condType = ConditionalRelationType.findType( typeText );
            }

            List children;
            if ( steps != null && steps.size() > 0 )
            {
                children = new ArrayList( steps.size() );

                for ( Iterator i = steps.iterator(); i.hasNext(); )
                {
                    StepInterface childStep = (StepInterface) i.next();
                    // Each child is dispatched through the StepInterface overload, so nested
                    // CompoundSteps recurse. A null result is skipped.
                    AbstractFilterLogicBaseNode child = transformStep( childStep );

                    if ( child != null )
                    {
                        children.add( child );
                    }
                }

            }
            else
            {
                children = null;
            }

            // If no child produced a node, the result is null, even when the step is negated.
            if ( children != null && children.size() > 0 )
            {
                LogicalConditionNode lcn = newLogicalConditionNode( step,
                    condType, explicitlyCreated );
                
         
                for ( Iterator i = children.iterator(); i.hasNext(); )
                {
                    AbstractFilterLogicBaseNode child = (AbstractFilterLogicBaseNode) i.next();
                    lcn.add(child);
                }

                if (isNegated)
                {
                    // The NotNode and the LogicalConditionNode both hold the same step as their
                    // user object. The negation moves from the step's flag to the NotNode, and
                    // LogicTreeToStepModelTransform turns it back into the flag by negating the
                    // CompoundStep in place.
                    o = new NotNode(step);
                    ((AbstractFilterLogicBaseNode)o).add(lcn);
                }
                else
                {
                    o = lcn;
                }
            }
        }

        return (AbstractFilterLogicBaseNode)o;
    }

    /**
     * Creation hook that passes the explicitlyCreated flag through to the node.
     */
    protected LogicalConditionNode newLogicalConditionNode(
                                                           Object userObject,
                                                           ConditionalRelationType lc, boolean explicitlyCreated )
    {
        LogicalConditionNode node = new LogicalConditionNode(lc, explicitlyCreated,
            userObject);

        return node;
    }

    /**
     * Creation hook for a NotNode that holds the given user object.
     */
    protected NotNode newNotNode( Object userObject )
    {
        NotNode node = new NotNode(userObject);

        return node;
    }
}
