/*
 * Registers calculated items in a business query: the base factory creates each business object,
 * and any resulting DataItem is added to the query's result items. Items from the query's own
 * business model are added directly; items from another model first get a DataItemReference in the
 * query's model. Removal undoes these steps in reverse: the result item, a result reference, then
 * a model reference, and finally the base factory's own removal. For OLAP queries, addResultItem
 * also picks the axis for a new item from the measures already in the query. The print methods
 * dump the query and calculated item state to standard error.
 */
package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Object factory which creates CalculatedItemInterface objects by creating a business model column based on an
 * expression and adding it to the business query containing results. This factory creates BQCalculatedItems.
 *
 */
public class BusinessQueryCalculatedObjectFactory extends BaseCalculatedObjectFactory
{
	/**
	 * Query that receives every created item. The same object is cast to BusinessModel and passed
	 * to the base factory, so the base factory builds its objects against this query.
	 */
	BusinessQuery _businessQuery = null;
    private CommonLoggerInterface log = null;
    

	/**
	 * Constructor: Any calculated items created would be added to the business query.
	 * @param businessQuery The business query.
	 */
	public BusinessQueryCalculatedObjectFactory(BusinessQuery businessQuery)
	{
		super((BusinessModel)businessQuery, ResourceScope.BUSINESS_SCOPE);
		_businessQuery = businessQuery;
		log = LoggerRepository2.getLogger(BusinessQueryCalculatedObjectFactory.class.getName(), null);
	}

	public BusinessQueryCalculatedObjectFactory(BusinessQuery businessQuery, Locale locale)
	{
		super((BusinessModel)businessQuery, ResourceScope.BUSINESS_SCOPE, locale);
		_businessQuery = businessQuery;
		super.setLocale(locale);
		log = LoggerRepository2.getLogger(BusinessQueryCalculatedObjectFactory.class.getName(), null);
	}

    /**
     *
     * @param businessQuery  The business query.
     * @param imageIconFactory The image icon factory.
     */
    public BusinessQueryCalculatedObjectFactory(BusinessQuery businessQuery, CalculatedObjectFactoryInterface.ImageIconFactoryInterface imageIconFactory)
    {
        // Delegates to the single-argument constructor first, so the query, scope and logger are
        // set before the icon factory is installed.
        this(businessQuery);
        setImageIconFactory(imageIconFactory);
    }
	
    @Override
    public CalculatedItemInterface newCalculatedItemFromBusinessObject(Object bmObject)
    {
        // Wraps an existing business object in an adapter bound to this factory, so edits made
        // through the adapter go back through this factory's create and remove methods.
        return new BusinessQueryToCalculatedItemAdapter(this, bmObject);
    }
    
    /**
     * Create the business object. Add that object to the model column list.
     * @param item The calculated item to create the business object for.
     */
    @Override
    public Object newBusinessModelCalculatedItemObject(CalculatedItemInterface item)
    {
        Object bmObject = super.newBusinessModelCalculatedItemObject(item);
        
        if (bmObject instanceof DataItem) 
        {
            DataItem dataItem = (DataItem)bmObject;
            //If this dataItem object is ot in the same business model as the businessQuery, we
            //need to add a reference to the businessItem.
            try
            {
                // The models are compared by identity (==), so an item counts as local only when
                // it belongs to the very same model instance as the query.
                BusinessModel queryBusinessModel = _businessQuery.getBusinessModel();
                BusinessModel itemBusinessModel = dataItem.getBusinessModel();
                if(itemBusinessModel == queryBusinessModel)
                {
                    addResultItem(dataItem);
                }
                else
                {
                    addBusinessItemRef(dataItem);
                }
            }
            catch(MetadataException e)
            {
                // This calls the base removal directly, so this class's override, with its
                // query-side deletions, is not run. addBusinessItemRef and addResultItem roll back
                // their own additions in their catch blocks before they rethrow.
                log.error("", e);
                //Cleanup...
                super.removeBusinessModelCalculatedItemObject(dataItem);
                return null;
            }
        }
        return bmObject;
    }
    
    /**
     * Creates a reference to an item from a foreign model inside the query's model, gives it a
     * format, adds it to the model and then to the result items. For example, if the reference has
     * format "" and the item has null, getFormatFromResources is asked. If that also returns null,
     * no format is set.
     */
    protected void addBusinessItemRef(DataItem dataItem)
        throws MetadataException
    {
        //Get the bm 
        BusinessModel queryBusinessModel = _businessQuery.getBusinessModel();
        DataItem dataItemRef = queryBusinessModel.newDataItemReference(dataItem);
        String format = dataItem.getFormat();

        // If the dataItemRef doesn't already have a format then give it the data item's format, or one taken from the resources.
        String dirFormat = dataItemRef.getFormat();
        if (dirFormat == null || dirFormat.length()==0) {
            if (format == null || format.length() == 0) {
                format = getFormatFromResources(dataItem);
            }
            
            if (format != null) {
                setFormat(dataItemRef, format);
            }
        }
        
        // The reference joins the model before it becomes a result item. If the result step fails,
        // it is taken out of the model again, so the model keeps no reference that the query does
        // not use.
        queryBusinessModel.addBusinessItem(dataItemRef);
        try
        {
            addResultItem(dataItemRef);
        }
        catch(MetadataException e)
        {
            queryBusinessModel.removeBusinessItem(dataItemRef);
            throw e;
        }
    }

	@Override
    public void removeBusinessModelCalculatedItemObject(Object bmObject)
    {
    	// Only DataItems have query-side entries to undo. Each of the three deletions logs its own
    	// failure and does not stop the next, and every object is then passed to the base removal.
    	if(bmObject instanceof DataItem)
    	{
    		DataItem deleteItem = (DataItem)bmObject;
    		deleteAddedResultItem(deleteItem);
    		deleteAddedResultItemRef(deleteItem);
    		deleteAddedBusinessItemRef(deleteItem);
    	}
    	super.removeBusinessModelCalculatedItemObject(bmObject);
    }
    
    void deleteAddedResultItem(DataItem dataItem)
    {
    	try
    	{
    		_businessQuery.removeResultItem(dataItem);
    	}
    	catch(MetadataException e)
    	{
    		log.error("", e);
    	}
    }
    
    /**
     * Removes only the first result item that is a DataItemReference whose base item equals the
     * given item.
     */
    void deleteAddedResultItemRef(DataItem dataItem)
    {
    	DataItem deleteItem = null;
    	List resultItems = _businessQuery.getResultItems();
    	Iterator iterResultItems = resultItems.iterator();
        while (iterResultItems.hasNext()) 
        {
            Object resultItem = iterResultItems.next();
            
            if(!(resultItem instanceof DataItemReference)) continue;
        	{
        		DataItemReference dataItemRef = (DataItemReference)resultItem;
        		DataItem baseDataItem = dataItemRef.getBaseDataItem();
        		if(baseDataItem.equals(dataItem))
        		{
        			deleteItem = dataItemRef;
        			break;
        		}
        	}
        }
        
        // The removal happens after the loop ends, so the result list is not changed while its
        // iterator is in use.
        if(deleteItem == null) return;
    	
    	try
    	{
    		_businessQuery.removeResultItem(deleteItem);
    	}
    	catch(MetadataException e)
    	{
    		log.error("", e);
    	}
    }
    
    /**
     * Removes only the first DataItemReference in the query's model whose base item equals the
     * given item. The removal is done after the scan, for the same reason as in
     * deleteAddedResultItemRef.
     */
    void deleteAddedBusinessItemRef(DataItem dataItem)
    {
    	DataItem deleteItem = null;
    	//Get the bm 
    	BusinessModel queryBusinessModel = _businessQuery.getBusinessModel();
    	List dataItemRefs = queryBusinessModel.getObjects(0, DataItemReference.class);
    	Iterator iterDataItemRefs = dataItemRefs.iterator();
    	while (iterDataItemRefs.hasNext()) 
    	{
    		DataItemReference dataItemRef = (DataItemReference) iterDataItemRefs.next();
    		DataItem baseDataItem = dataItemRef.getBaseDataItem();
    		if(baseDataItem.equals(dataItem))
    		{
    			deleteItem = dataItemRef;
    			break;
    		}
    	}
    	
    	if(deleteItem == null) return;
    	
    	try
    	{
    		queryBusinessModel.removeBusinessItem(deleteItem);
    	}
    	catch(MetadataException e)
    	{
    		log.error("", e);
    	}
    }
    
    /**
     * Starting role for new OLAP items; relational queries always force COLUMN. If it is set to
     * null, a null role can reach the query when no measure in the query decides the axis.
     */
    Role _defaultRole = Role.COLUMN;
    
    public Role getDefaultRoleForNewItems()
    {
    	return _defaultRole;
    }
    
    public void setDefaultRoleForNewItems(Role role)
    {
    	_defaultRole = role;
    }
    
    /**
     * Makes the item's result set ID unique among the DataItem result items, picks its role, adds
     * it, and for OLAP queries runs the null-role cleanup.
     */
    void addResultItem(DataItem dataItem)
    	throws MetadataException
    {
    	BusinessModel queryBusinessModel = _businessQuery.getBusinessModel();
    	
    	List resultSetIDs = new ArrayList();
        List resultItems = _businessQuery.getResultItems();

        if (resultItems != null) 
        {
            Iterator iterResultItems = resultItems.iterator();
            while (iterResultItems.hasNext()) 
            {
            	Object resultItem = iterResultItems.next();
            	if(resultItem instanceof DataItem)
	        	{
		        	DataItem resultDataItem = (DataItem)resultItem;
		            String resultSetID = resultDataItem.getResultSetID();
		            resultSetIDs.add(resultSetID);
	        	}
            }
        }
    	
        String newResultSetID = dataItem.getResultSetID();
        
        boolean updateResultSetID = false;
        // For example, if the existing IDs are X and Y and the new item also has X, newDataItem()
        // is called again and again until the ID it yields is in neither. Only then is the item's
        // ID replaced.
        if(resultSetIDs.contains(newResultSetID))
        {
        	//Generate fresh result set IDs until one is not used in the query yet
        	while(resultSetIDs.contains(newResultSetID))
        	{
        		newResultSetID = queryBusinessModel.newDataItem().getResultSetID();
        	}
        	updateResultSetID = true;
        }
		
		if(updateResultSetID) dataItem.setResultSetID(newResultSetID);
		
        //The calculated member is put on columns or rows if any first item is there. 
        Role role = getDefaultRoleForNewItems();
        // The first measure result item with a non-null role decides the axis. COLUMN or ROW
        // becomes the new item's role. BACKGROUND keeps the default role and marks that measure to
        // be moved.
        if(_businessQuery.getInputStructure().isOLAP()) 
        {
        	//If any first item is there. We put the calculated member on the
        	//same axis as the first item.
         	DataItem fixupOldBackgroundMeasure = null;
         	Iterator iterResultItems = resultItems.iterator();
            while (iterResultItems.hasNext()) 
            {
            	Object resultItem = iterResultItems.next();
            	if(!(resultItem instanceof DataItem)) continue;
                DataItem resultDataItem = (DataItem)resultItem;
                StructureOfDataItem structure = resultDataItem.getStructure();
                // Non-measures, and measures whose role is null, are skipped, so the loop can end
                // with no measure found and the default role unchanged.
                if(!structure.equals(StructureOfDataItem.STRUCTURE_MEASURE))continue;
                Role dataItemRole = _businessQuery.getResultItemRole(resultDataItem);
                if(dataItemRole == null)
                	continue;
                if(dataItemRole.equals(Role.COLUMN))
                {
                	role = Role.COLUMN;
                	break;
                }
                else if(dataItemRole.equals(Role.ROW))
                {
                	role = Role.ROW;
                	break;
                }
                else if(dataItemRole.equals(Role.BACKGROUND))
                {
                	//Fixup the role of the measure FYI
                	fixupOldBackgroundMeasure = resultDataItem;
                	break;
                }
            }
            // The background measure is moved onto the new item's axis. For example, with the
            // default COLUMN it moves to COLUMN, and with a null default it is also put on COLUMN.
            if(fixupOldBackgroundMeasure != null)
            {
            	//Move the background measure to the new item's axis, columns if no role is set.
            	if(role == null)
            		role = Role.COLUMN;
            	_businessQuery.setResultItemRole(fixupOldBackgroundMeasure, role);
            }
        }
        else
        {
        	//For relational queries the role is always column.
        	if(role != Role.COLUMN)
        		role = Role.COLUMN;
        }
		_businessQuery.addResultItem(dataItem, role);  
        
		if(_businessQuery.getInputStructure().isOLAP())
		{
			try
	    	{
	    		// If the cleanup fails, the item just added is taken out again and the exception
	    		// is passed on to the caller.
	    		BusinessQueryOLAPUtil.cleanUpNullRolesInQuery(_businessQuery);
	    	}
	    	catch(MetadataException e)
	    	{
	    		_businessQuery.removeResultItem(dataItem);
	    		throw e;
	    	}
		}
    }
    
    //TEST CODE
    protected void printResultItems()
    {
    	// Counter i is incremented only for result items that are not DataItems. A role that
    	// cannot be read is printed as null.
    	List resultItems = _businessQuery.getResultItems();
    	if(resultItems == null)
    		System.err.println("no result items");
    	else
    	{
    		System.err.println("# result items = " + resultItems.size());
    		int i = 0;
         	Iterator iterResultItems = resultItems.iterator();
            while (iterResultItems.hasNext()) 
            {
            	Object resultItem = iterResultItems.next();
            	System.err.println("Result item: " + i + " " + resultItem.toString() + ", " + resultItem.getClass().getName() + ", HashCode=" + resultItem.hashCode());
            	
            	if(resultItem instanceof DataItem)
            	{
            		DataItem dataItem = (DataItem)resultItem;
            		Role role = null;
            		try
            		{
            		    role = _businessQuery.getResultItemRole(dataItem);
            		}
            		catch(MetadataException e)
            		{};
            		System.err.println("                role=" + role);
            		printDataItem("                ", dataItem);
            	}
            	else
            		i++;
            }
    	}
    }

    protected void printCalcItems()
    {
    	// Lists the base factory's calculated objects, printing the data item details for each
    	// DataItem.
    	List calcItems = getBusinessModelCalculatedItemObjects(false);
    	if(calcItems == null)
    		System.err.println("no calc items");
    	else
    	{
    		System.err.println("# calc items = " + calcItems.size());
    		for(int k = 0; k < calcItems.size(); k++)
         	{
         		Object calcItem = calcItems.get(k);
         		System.err.println("Calc item: " + k + " " + calcItem.toString() + ", " + calcItem.getClass().getName() + ", HashCode=" + calcItem.hashCode());
         		
         		if(calcItem instanceof DataItem)
            	{
            		DataItem dataItem = (DataItem)calcItem;
            		printDataItem("              ", dataItem);
            	}
         	}
    	}
    }

    /**
     * For a reference, prints both the reference and the base item it points to.
     */
    protected void printDataItem(String tag, DataItem dataItem)
    {
		System.err.println(tag + "id=" + dataItem.getIntraModelID() + " (" + dataItem.getLabel() +"), " + dataItem.getExpression()+", resultid="+dataItem.getResultSetID());
        if (dataItem instanceof DataItemReference) 
        {
            DataItemReference diRefer = (DataItemReference) dataItem;
            DataItem referencedDataItem = diRefer.getBaseDataItem();
            System.err.println(tag + "Reference To: " + referencedDataItem.toString() + ", " + referencedDataItem.getClass().getName() + ", HashCode=" + referencedDataItem.hashCode());
            System.err.println(tag + "id=" + referencedDataItem.getIntraModelID() + " (" + referencedDataItem.getLabel() +"), " + referencedDataItem.getExpression()+", resultid="+referencedDataItem.getResultSetID());
        }
    }    
    //END TEST CODE
	
	@Override
	public boolean canRemoveAllCalculatedItems()
	{
		// Allows removing all calculated items only if the base factory agrees and the plain items
		// that remain still fill the axes: one COLUMN item, and one ROW item unless
		// getLevelHasMembers is false. For example, a query where getLevelHasMembers is false,
		// with one plain column and one calculated column, returns true. If its only column is
		// calculated, it returns false.
		boolean isOk = super.canRemoveAllCalculatedItems();
		if(!isOk) return false;
		
		List resultItems = _businessQuery.getResultItems();
		// Without a result list, nothing can be shown to remain, so removal is refused.
		if(resultItems == null) return false;
		boolean isRowsOk = !getLevelHasMembers(); //if we cannot have any axis 0 levels with members in them...
		boolean isColumnsOk = false;
		//Calculated items in the query are skipped; only the remaining items
		//count toward having something on rows and columns.
		List calcItems = getBusinessModelCalculatedItemObjects(false);
		
    	Iterator iterResultItems = resultItems.iterator();
       	while (iterResultItems.hasNext())
       	{
       		Object resultItem = iterResultItems.next();
			if(!(resultItem instanceof DataItem))
				continue;		
			
       		DataItem dataItem = (DataItem)resultItem;
       		Role role = null;
       		try
       		{
       			role = _businessQuery.getResultItemRole(dataItem);
       		}
       		catch(MetadataException e){}; //We should be ok using null if something is invalid
       		DataItem referencedDataItem = null; //We want to check the reference and the original
       		if(resultItem instanceof DataItemReference)
       		{
       			DataItemReference diRefer = (DataItemReference) resultItem;
       			referencedDataItem = diRefer.getBaseDataItem();
       		}
       		
       		// Skips a result item if it, or the base item it references, is a calculated item,
       		// because it would be removed too.
       		if(calcItems.contains(dataItem) || (referencedDataItem != null && calcItems.contains(referencedDataItem)))
           		continue;
       		
       		if(Role.COLUMN.equals(role))
       			isColumnsOk = true;
       		else if(Role.ROW.equals(role))
       			isRowsOk = true;
       		if(isColumnsOk && isRowsOk)
       			break;
       	}
       	
       	isOk = isColumnsOk && isRowsOk; 
		return isOk;
	}
}
