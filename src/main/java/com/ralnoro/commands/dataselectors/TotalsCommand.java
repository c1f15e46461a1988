package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.dataselectors.totals.OLAPTotalsSelectorInterface;
import com.ralnoro.dataselectors.totals.RelationalTotalsSelectorInterface;
import com.ralnoro.dataselectors.totals.TotalsSelectorAdapterFactory;
import com.ralnoro.dataselectors.totals.TotalsSelectorInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This command allows a user to specify different total and subtotal options. 
 */
public class TotalsCommand
	extends BaseSelectorCommand
    implements CommandSupportedInterface
{

	private Object adapter = null;
	/**
	 * Holds row total value
	 */
	public String rowTotals;
	/**
	 * Holds row subtotals value
	 */
	public String rowSubtotals;
	/**
	 * Holds column total value
	 */
	public String columnTotals;
	/**
	 * Holds column subtotal value
	 */
	public String columnSubtotals;
    /**
     * This flag will be set to true when using a JSP interface. 
     */
    private boolean isJSP;

	
    /**
     * Creates and initializes a new instance of the TotalsCommand class.
     */
    public TotalsCommand()
    { 
        initializeFlags(true);
    }

	/**
	 * This constructor allows you to initializes isJSP flag, which indicates
	 * if the design time UI interface is a JSP or not.
	 * @param isJSP
	 */
	public TotalsCommand(boolean isJSP)
	{
		// With isJSP false, commit skips updateAdapter, so the adapter keeps the values the
		// selector UI set.
		initializeFlags(isJSP);
	}

	/**
	 * This constructor will initiates isJSP flag to true.
	 * @param name is the name that uniquely identifies this command object.
	 */
	public TotalsCommand(String name)
    {
        super(name);
        initializeFlags(true);
    }

	/**
	 * This constructor allows you to set the action class for this command. By default
	 * isJSP flag is set to true. 
	 * @param name
	 * @param actionClass
	 */
	public TotalsCommand(String name, String actionClass)
	{
		this(name);
		// Sets the action class to use.
		this.actionClass = actionClass;
	}

	/**
	 * Used to initializes flags during the object's life time. 
	 * @param isJSP when true setup the commands for JSP interface. 
	 */
    private void initializeFlags(boolean isJSP)
    {
    	// Initialize flags
    	this.isJSP = isJSP;
    	// The flags are "1" for on and anything else for off, as read by updateAdapter. They are
    	// reset to "0" at construction and after each successful commit.
    	rowTotals = "0";
        rowSubtotals = "0"; 
        columnTotals = "0";
        columnSubtotals = "0";
    }

    /**
     * This method will be called before the selector UI object is shown to the user.
     */
    protected void show(Object o)
    {
        BusinessQuery dataModel = getDataModel(model);
        // The relational adapter is used only when the input structure is not OLAP and the model
        // is not an OLAPDataSetInterface. If either is OLAP, the OLAP adapter is used. show fails
        // with a NullPointerException if the model supplies no business query.
        if (!dataModel.getInputStructure().isOLAP() && !(model instanceof OLAPDataSetInterface)) 
            adapter = TotalsSelectorAdapterFactory.getRelationalAdapter(dataModel);
        else
            adapter = TotalsSelectorAdapterFactory.getOLAPAdapter(dataModel);
        ((TotalsSelectorInterface) adapter).valuesFromDataModel(true);
        setSelectorModel(adapter);
        selector.setSelectorModel(adapter);
        super.show(o);
    }    

    /**
     * This method will be called when the OK button is clicked, which allows the code-behind
     * to update the settings for the total/subtotal settings.
     */
    protected void commit(Object o) throws IOException 
    {
    // The command's own selector model takes precedence; the selector's model is used only when it
    // is null.
    if (selectorModel != null)
        adapter = selectorModel; 
    else
    	adapter = getSelector().getSelectorModel();
    ((TotalsSelectorInterface) adapter).valuesFromDataModel(false);

    // Write jsp setting to the adapter (nothing will happen if not JSP)
    if (isJSP)
        updateAdapter();

    // Update the business query
    BusinessQuery dataModel = getDataModel(model);
    try 
    {
        // When validating the cell sorts, check to be sure that any sort 
        // attributes are legal.
        	if (adapter instanceof OLAPTotalsSelectorInterface) 
        	{
        		// Row options are written to the COLUMN total type and column options to the ROW
        		// total type, so the row sort check looks at the COLUMN total type. It runs before
        		// the total types are reset below, while they still hold the previous settings.
        		if ((!((OLAPTotalsSelectorInterface)adapter).rowTotals()
        				|| !((OLAPTotalsSelectorInterface)adapter).rowSubtotals())
        				&& dataModel.getTotalType(Role.COLUMN) != BusinessQuery.TOTAL_NONE)
        		{
                    validateCellSorts(Role.ROW, dataModel);
        		}
        		if ((!((OLAPTotalsSelectorInterface)adapter).columnTotals()
        				|| !((OLAPTotalsSelectorInterface)adapter).columnSubtotals())
        				&& dataModel.getTotalType(Role.ROW) != BusinessQuery.TOTAL_NONE)
        		{
                    validateCellSorts(Role.COLUMN, dataModel);
        		}
        	}

        	// Both total types are reset first, so when totals and subtotals are both off for an
        	// axis, that axis stays at TOTAL_NONE.
        	dataModel.setTotalType(BusinessQuery.TOTAL_NONE, Role.ROW);
            dataModel.setTotalType(BusinessQuery.TOTAL_NONE, Role.COLUMN);
            // A relational adapter uses only columnTotals, which gives GRANDTOTAL on COLUMN; the
            // row and subtotal options are ignored.
            if (adapter instanceof RelationalTotalsSelectorInterface) 
            {
            	if (((TotalsSelectorInterface) adapter).columnTotals()) 
            	{
            		dataModel.setTotalType("GRANDTOTAL", Role.COLUMN); 
            	}  
            } 
            else
            {
            	// Mapping per axis: totals only gives GRANDTOTAL, subtotals only gives SUBTOTAL,
            	// and both give ALLTOTAL. Row options set Role.COLUMN and column options set
            	// Role.ROW.
            	if (((OLAPTotalsSelectorInterface) adapter).rowTotals() 
                		&& !((OLAPTotalsSelectorInterface) adapter).rowSubtotals()) 
                {
            		dataModel.setTotalType("GRANDTOTAL", Role.COLUMN);
            	} 
                else if (!((OLAPTotalsSelectorInterface) adapter).rowTotals() 
                		&& ((OLAPTotalsSelectorInterface) adapter).rowSubtotals()) 
                {
            		dataModel.setTotalType("SUBTOTAL", Role.COLUMN);
            	}  
                else if (((OLAPTotalsSelectorInterface) adapter).rowTotals() 
                		&& ((OLAPTotalsSelectorInterface) adapter).rowSubtotals()) 
                {
            		dataModel.setTotalType("ALLTOTAL", Role.COLUMN);
            	}
                if (((OLAPTotalsSelectorInterface) adapter).columnTotals() 
                		&& !((OLAPTotalsSelectorInterface) adapter).columnSubtotals()) 
                {
            		dataModel.setTotalType("GRANDTOTAL", Role.ROW);
            	} 
                else if (!((OLAPTotalsSelectorInterface) adapter).columnTotals() 
                		&& ((OLAPTotalsSelectorInterface) adapter).columnSubtotals()) 
                {
            		dataModel.setTotalType("SUBTOTAL", Role.ROW);
            	} 
                else if (((OLAPTotalsSelectorInterface) adapter).columnTotals() 
                		&& ((OLAPTotalsSelectorInterface) adapter).columnSubtotals()) 
                {
            		dataModel.setTotalType("ALLTOTAL", Role.ROW);
            	}
            }
    } 
    catch (MetadataException me) 
    {
        // Unable to set the model
        throw (IOException) new IOException(me.getMessage()).initCause(me);
    }
		try 
		{
			if (model instanceof BusinessQueryProviderInterface )
			{
                ((BusinessQueryProviderInterface) model).refreshBusinessQuery(dataModel);
                // Clears the four string flags back to "0" but keeps the current isJSP value.
                initializeFlags(isJSP);
                eventSource = model;
                contentsChanged = true;
				// Listeners receive both a ROW_COLUMN initialization entry and the committed
				// marker, whose key and value are the same constant.
				eventInfo.put("ROW_COLUMN", "INITIALIZE");
				eventInfo.put(TOTALS_SELECTOR_COMMAND_COMMITTED, TOTALS_SELECTOR_COMMAND_COMMITTED);
			}
		} 
		catch (IntelligentQueryException iqe) { throw (IOException) new IOException(iqe.getMessage()).initCause(iqe); }
        super.commit(o);
    }

	/**
	 * During a totals/subtotals operation, confirm that each member named in the sort
	 * criteria of the given role can still be found in the cube.
	 * 
	 * If a cell includes a faulty sort criterion, remove the sort.
	 */
	private void validateCellSorts(Role role, BusinessQuery businessQuery)
	{
	    // Verify each sort item
	    List sortCriteria = businessQuery.getSortCriteria(role);
	    // Sort criteria entries are either a single member name (String) or several names
	    // (String[]); entries of any other type are skipped. Checks happen only when the model is
	    // an OLAPDataSetInterface with non-null metadata.
	    Iterator iterator = sortCriteria.iterator();
	    while (iterator.hasNext())
	    {
	        Object member = iterator.next();
	        if (member instanceof String) 
	        {
	            // Attempt to get members from the OLAP server using the member string.
	            if (model instanceof OLAPDataSetInterface) 
	            {
	                try {
	                    MetadataInterface metadata = null;
	                    
                            metadata = ((OLAPDataSetInterface) model).getDatabaseMetadata();                        
	                    if (metadata != null) {	                        
	                        Filter filter = new Filter();
	                        filter.setCubeName(((OLAPDataSetInterface) model).getCubeName());
	                        filter.setUniqueMemberName((String) member);
	                        try 
	                        {
	                            // A failed member lookup clears the sort direction and criteria
	                            // for the whole role, not just the bad entry. Iteration continues
	                            // over the list fetched before the clear.
	                            metadata.getMembers(filter, 0, -1);
	                        }
	                        catch (OLAPException ex) 
	                        {
                            // Invalid member found! Clear Sorting!
	                            businessQuery.setSortDirection(BusinessQueryActionType.SORT_NONE, role);
	                            businessQuery.setSortCriteria(null, role);
	                        }
	                    }
	                } 
	                catch (OLAPException ex) 
	                {
	                	// trouble finding members
	                } 
	                catch (MetadataException ex) 
	                {
					// Metadata could not be created
	                }
	            }
            }
		    else if (member instanceof String[]) 
		    {
		        // Each name in the array is checked on its own; any one failing clears the role's
		        // sort.
		        int arraySize = ((String[])member).length;
    	        	    for (int i = 0; i < arraySize; i++) 
    	        	    {
    	        	        String memberString = ((String[])member)[i];
    
    	        	        // Attempt to get members from the OLAP server using the member string.
    	        	        if (model instanceof OLAPDataSetInterface) 
    	        	        {
    	        	            try {
    	        	                MetadataInterface metadata = ((OLAPDataSetInterface) model).getDatabaseMetadata();                            
    	        	                if (metadata != null) {	                            	                                
    	        	                    Filter filter = new Filter();
    	        	                    filter.setCubeName(((OLAPDataSetInterface) model).getCubeName());
    	        	                    filter.setUniqueMemberName(memberString);
    	        	                    try 
    	        	                    {
    	        	                        metadata.getMembers(filter, 0, -1);
    	        	                    } 
    	        	                    catch (OLAPException ex) 
    	        	                    {
    		                            // Invalid member found! Clear Sorting!
    	                                businessQuery.setSortDirection(BusinessQueryActionType.SORT_NONE, role);
    	                                businessQuery.setSortCriteria(null, role);
	        	                        }
    	        	                }
    	        	            } 
    	        	            catch (OLAPException ex) 
    	        	            {
    	        	                // trouble finding members
    	        	            } 
    	        	            catch (MetadataException ex) 
    	        	            {
    	        				// Metadata could not be created
    	        	            }
	        	        }	        	                    
			    }	        
	    	    }
	    }
	}

	/**
	 * This method returns the underlying data model for this command. 
         * @param model The object from which to get the business query.
	 * @return the BusinessQuery data model for this command, or null if the model does not provide one.
	 */
	private BusinessQuery getDataModel(Object model)
    {
        BusinessQuery dataModel = null;
        if (model instanceof BusinessQueryProviderInterface)
	        dataModel = ((BusinessQueryProviderInterface) model).getBusinessQuery();
        return dataModel;
    }

	/**
	 *  Based on the user's selection, the adapter should be updated accordingly. 
	 */
	private void updateAdapter()
    {
        // columnTotals applies to every adapter, while row totals, row subtotals and column
        // subtotals apply only to OLAP adapters. The string fields must be non-null here. A null
        // adapter makes this a no-op.
        if (adapter != null)
        {
        	((TotalsSelectorInterface) adapter).columnTotals(columnTotals.equalsIgnoreCase("1"));
        	if (adapter instanceof OLAPTotalsSelectorInterface) 
        	{
	        	((OLAPTotalsSelectorInterface) adapter).rowSubtotals(rowSubtotals.equalsIgnoreCase("1"));
	            ((OLAPTotalsSelectorInterface) adapter).rowTotals(rowTotals.equalsIgnoreCase("1"));
	            ((OLAPTotalsSelectorInterface) adapter).columnSubtotals(columnSubtotals.equalsIgnoreCase("1"));
        	}
        }
    }

    /**
     * This method will be called when the cancel button is clicked.
     */
    public void cancel() 
    {
        super.cancel();
    }
    
    /**
     * Specifies whether or not the action is supported.
     * @param actionFilter The ActionSupportFilter that specifies the environment under which the command is executed (typically includes the model).
     * @return True if the command is supported; otherwise false.  
     */
	public boolean isSupported(ActionSupportFilter actionFilter) 
    {        
        Object dataModel = actionFilter.getAttribute("model");

        // Returns false unless the model provides a non-null business query that supports the
        // TOTAL action.
        if(dataModel instanceof BusinessQueryProviderInterface) 
        {
            BusinessQuery bq = ((BusinessQueryProviderInterface) dataModel).getBusinessQuery();
			if (bq != null)
				return bq.isActionSupported(BusinessQueryActionType.TOTAL);
		}
        return false;
	}

    /**
     * Returns row total value.
     * @return a String value rowTotals.
     */
	public String getRowTotals() 
    {
        return rowTotals;
    }

    /**
     * Object to support viewing and updating row totals.
     * @param value 
     */
    public void setRowTotals(String value) 
    {
        rowTotals = value;
    }
    
    /**
     * Returns row subtotal value.
     * @return 
     */
	public String getRowSubtotals() 
    {
        return rowSubtotals;
    }

    /**
     * Object to support viewing and updating row subtotals.
     * @param value 
     */
    public void setRowSubtotals(String value) 
    {
        rowSubtotals = value;
    } 

    /**
     * Returns column total value.
     * @return 
     */
	public String getColumnTotals() 
    {
        return columnTotals;
    }

    /**
     * Object to support viewing and updating column totals.
     * @param value 
     */
    public void setColumnTotals(String value) 
    {
        columnTotals = value;
    }

    /**
     * Returns column subtotal value.
     * @return 
     */
	public String getColumnSubtotals() 
    {
        return columnSubtotals;
    }

    /**
     * Object to support viewing and updating column subtotals.
     * @param value 
     */
    public void setColumnSubtotals(String value) 
    {
        columnSubtotals = value;
    }

    /** 
     * TOTALS_SELECTOR_COMMAND_COMMITTED event name. 
     **/    
	public static final String TOTALS_SELECTOR_COMMAND_COMMITTED = "TOTALS_SELECTOR_COMMAND_COMMITTED";
}
