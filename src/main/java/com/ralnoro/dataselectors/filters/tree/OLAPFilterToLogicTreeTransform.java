package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

/**
 * Transforms FilterItem or anything that implements StepInterface to the
 * appropriate filter logic tree representation.
 * <p>
 * Expects to implicitly know what to do with the given model object. Transforms
 * FilterItem, with the assumption that it is a standard FilterItem, and anything
 * else is treated like a StepInterface, with the assumption that anything other
 * than a FilterItem is treated like a StepInterface. Somewhat flawed if passed
 * in Objects do not fit type constraints.
 * 
 * 
 */
public class OLAPFilterToLogicTreeTransform implements
    TransformInterface
{
    FilterItemToLogicTreeTransform filterItemTransform;

    StepModelToLogicTreeTransform stepItemTransform;

    FilterObjectFactoryInterface factory;

    FilterItemListInterface filterItemList;
    
    DataItem dataItem;

    public OLAPFilterToLogicTreeTransform()
    {
        this( null, null );
    }

    public OLAPFilterToLogicTreeTransform( FilterObjectFactoryInterface factory )
    {
        this( factory, null );
    }

    /**
     * Both delegates get the same factory and list when they are built here.
     */
    public OLAPFilterToLogicTreeTransform( FilterObjectFactoryInterface factory, FilterItemListInterface filterItemList )
    {
        this.factory = factory;
        this.filterItemList = filterItemList;

        filterItemTransform = new FilterItemToLogicTreeTransform( factory,
            filterItemList );
        
        stepItemTransform = new StepModelToLogicTreeTransform( factory, filterItemList );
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
        // The factory is pushed to both delegates so they never build with a different one.
        this.factory = factory;

        filterItemTransform.setFactory( factory );
        stepItemTransform.setFactory( factory );
    }

    /**
     * @return Returns the filterItemList.
     */
    public FilterItemListInterface getFilterItemList()
    {
        return filterItemList;
    }

    /**
     * @param filterItemList
     *            The filterItemList to set.
     */
    public void setFilterItemList( FilterItemListInterface filterItemList )
    {
        // The list is pushed to both delegates, as the factory is.
        this.filterItemList = filterItemList;

        filterItemTransform.filterItemList = filterItemList;
        stepItemTransform.filterItemList = filterItemList;
    }
    
    public DataItem getDataItem(){
      return dataItem;
    }
    
    public void setDataItem( DataItem dataItem ){
      this.dataItem = dataItem;
      // Only the step delegate uses the DataItem.
      stepItemTransform.setDataItem( dataItem );
    }

    /**
     * Any object that is not a FilterItem, including null, goes to the step delegate. That
     * delegate returns null for null and throws IllegalArgumentException for anything that is
     * neither a step nor a DataItem.
     */
    public Object transform( Object o ) throws TransformException
    {
        FilterLogicTreeInterface tree = null;
        if ( o instanceof FilterItem )
        {            
            Logger.debug( "_DEBUG_: Transforming item as FilterItem", this.getClass() );
            tree = (FilterLogicTreeInterface) filterItemTransform.transform( o );
        }
        else
        {
            Logger.debug( "_DEBUG_: Transforming item as StepInterface", this.getClass() );
            tree = (FilterLogicTreeInterface) stepItemTransform.transform( o );
        }
        return tree;
    }
}
