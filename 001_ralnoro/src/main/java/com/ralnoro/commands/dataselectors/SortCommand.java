/*
 * Turns up to three sort choices held as strings into a sort order on the model's business query
 * and on the adapter that backs the sort selector. show gets the adapter from SortSelectorFactory
 * and hands it to both the command and the selector. The setters store choice indexes and
 * directions. commit then reads them, resolves each index to a SortedItem, and adds any missing
 * data item to the result set as hidden. It builds parallel key and direction lists, drops the
 * hidden role from keys no longer chosen, sorts a sortable model, and refreshes the business
 * query. getCommandStatus and isSupported answer action filters from their "model" attribute.
 */
package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.dataselectors.sort.SortSelectorFactory;
import com.ralnoro.dataselectors.sort.SortSelectorInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.swing.visuals.dataselectors.sort.SortedItem;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * This command allows a user to specify multiple options for how to sort 
 * specific items from the columns panel.
 */
public class SortCommand 
	extends BaseSelectorCommand 
    implements CommandSupportedInterface, CommandStatusInterface 
{

	/**
	 * Sort selector model, set in show and replaced at the start of commit; commit casts it to
	 * SortSelectorInterface when writing the result back.
	 */
	private Object adapter = null;
	
    /**
     * Index into the adapter's getAllItems array as a decimal string. Null, empty or "None" (any
     * case) means no primary key; other non-numeric text makes new Integer throw
     * NumberFormatException in commit.
     */
    private String sortByChoiceBox;

    private String thenByChoiceBox1;
   
    private String thenByChoiceBox2;

    /**
     * Only "DESCENDING" (any case) gives direction 1; null or any other text gives 0.
     */
    private String sortByRadioBox;

    private String thenByRadioBox1;
    
    private String thenByRadioBox2;
    
    /**
     * Rebuilt on every commit; holds the chosen SortedItems in priority order, primary key first.
     */
    private DefaultListModel sortedListModel;
    
    /**
     * Integer directions, one per entry of sortedListModel at the same position.
     */
    private DefaultListModel sortedDirections;
    
    private DefaultListModel choiceBoxLocations;
    
    /**
     * Set true by initializeFlags and checked in commit before updateAdapter.
     */
    private boolean isJSP;
    
    /**
     * Constructs a SortCommand 
     */
	public SortCommand() 
    { 
		super(); 
		initializeFlags();
	}

	/**
	 * 
	 * @param name Specifies a name that qualifies this command object.
	 */
	public SortCommand(String name) 
	{
		super(name);
		
		initializeFlags();
	}

	/**
	 * 
	 * @param name Specifies a name that qualifies this command object.
	 * @param actionClass Specifies a fully qualified class name that implements the com.ralnoro.actionprovider.actions.Action interface to query the action supported for the command.
	 */
	public SortCommand(String name, String actionClass) 
    {
		this(name);
		this.actionClass = actionClass;
	}

    /**
     *  This method will initializes flags that are used to flag various states of this command. 
     */
    private void initializeFlags() 
    {
    	// Also called after a successful refresh in commit, so each commit starts from the same
    	// flag state.
    	isJSP          = true;
    }

    /**
     * This method will be called before a selector UI element is shown to a user.
     */
	protected void show(Object o) 
	{
		getDataModel(model);
		adapter = SortSelectorFactory.getAdapter(model);
		// The adapter goes to both the command and the selector, so commit can find it through
		// selectorModel or, if that is null, through getSelector().
		setSelectorModel(adapter);
		selector.setSelectorModel(adapter);
		super.show(o);
	}

	/**
	 * This method will be called when the OK button is clicked. This allows the codebehind
	 * to update the sort option of the data model.
	 * @param o the selector's user interface object
	 */
	protected void commit(Object o) throws IOException 
	{
		if (selectorModel != null)
			adapter = selectorModel; 
		else
			adapter = getSelector().getSelectorModel();
		if (isJSP)
			updateAdapter();
		BusinessQuery dataModel = getDataModel(model);
		// Duplicates are judged on the raw strings, so later keys give way to earlier ones. For
		// example, sortBy "2", thenBy1 "2", thenBy2 "3" clears thenBy1 and keeps thenBy2.
		if ((thenByChoiceBox1 != null) && (thenByChoiceBox1.equals(sortByChoiceBox)))
			thenByChoiceBox1 = null;
		// Checked after thenBy1 may have been cleared, so sortBy "1", thenBy1 "1", thenBy2 "1"
		// ends with only the primary key.
		if ((thenByChoiceBox2 != null) && 
			((thenByChoiceBox2.equals(sortByChoiceBox)) || (thenByChoiceBox2.equals(thenByChoiceBox1))))
			thenByChoiceBox2 = null;
		Object items[] = null;
		int dirs[] = null;
		// Fresh models each time, so keys from an earlier commit never leak into this one.
		sortedListModel = new DefaultListModel();
		sortedDirections = new DefaultListModel();
		if (adapter instanceof SortSelectorInterface) 
        {
			// allCols is what the choice indexes point into; sortedCols is the adapter's previous
			// sort list, used later to find keys that were dropped.
			Object allCols[] = ((SortSelectorInterface) adapter).getAllItems();
			Object sortedCols[] = ((SortSelectorInterface) adapter).getSortedItems();
			List allItems = new ArrayList();
			// The DataItem class is looked up once and cached in the static dataItemClass for
			// later commits.
			allItems = Utils.filterObjects(
					dataModel.getBusinessModel(), false, (dataItemClass == null)? (dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem")) : dataItemClass);
			if ((sortByChoiceBox != null) && (sortByChoiceBox.length() > 0) && (!sortByChoiceBox.equalsIgnoreCase("None"))) 
            {
				Integer sortByIndex = new Integer(sortByChoiceBox);
				// An index outside allCols throws ArrayIndexOutOfBoundsException before anything
				// is added.
				SortedItem dataItem = (SortedItem) allCols[sortByIndex.intValue()];
				for (int i=0;i<allItems.size();i++) 
                {
					// Business items are matched to the chosen column by comparing toString with
					// the SortedItem's name.
					if ((allItems.get(i).toString().equals(dataItem.getName())) &&
						(allItems.get(i) instanceof DataItem)) 
                    {
	                    try 
                        {
	                        // -1 means the item is not in the result set. Only then is a reference
	                        // registered in the business model and added with Role.HIDDEN; items
	                        // already present are left as they are.
	                        if (dataModel.getResultSetIndex(((DataItem) allItems.get(i)).getID()) == -1) 
                            {
								try 
                                {
									DataItemReference referenceItem = null;
									// An item that is already a reference is reused instead of
									// being wrapped again.
									if (allItems.get(i) instanceof DataItemReference)
										referenceItem = (DataItemReference)allItems.get(i);
									else
										referenceItem = 
											dataModel.getBusinessModel().newDataItemReference(
												(DataItem) allItems.get(i));
									// A MetadataException or InvalidIDException below is
									// swallowed, leaving the result set unchanged. The key is
									// still appended to sortedListModel.
									dataModel.getBusinessModel().addBusinessItem(referenceItem);
	                        		dataModel.addResultItem(referenceItem, Role.HIDDEN);
                                } 
                                catch (MetadataException me) {}
	                        }
                        }
	                    catch (InvalidIDException ie) {}
					}
				}
  				sortedListModel.addElement(allCols[sortByIndex.intValue()]);
				if ((sortByRadioBox != null) && (sortByRadioBox.equalsIgnoreCase("DESCENDING")))
					sortedDirections.addElement(new Integer(1));
				else
					sortedDirections.addElement(new Integer(0));
			}
			// Same steps as the primary key; the order of the three blocks sets sort priority.
			if ((thenByChoiceBox1 != null) && (thenByChoiceBox1.length() > 0) && (!thenByChoiceBox1.equalsIgnoreCase("None"))) 
            {
				Integer thenByIndex1 = new Integer(thenByChoiceBox1);
				SortedItem dataItem = (SortedItem) allCols[thenByIndex1.intValue()];
				for (int i=0;i<allItems.size();i++) 
                {
					if ((allItems.get(i).toString().equals(dataItem.getName())) &&
						(allItems.get(i) instanceof DataItem)) 
                    {
	                    try 
                        {
	                        if (dataModel.getResultSetIndex(((DataItem) allItems.get(i)).getID()) == -1) 
                            {
								try 
								{
									DataItemReference referenceItem = null;
									if (allItems.get(i) instanceof DataItemReference)
										referenceItem = (DataItemReference)allItems.get(i);
									else
										referenceItem = 
											dataModel.getBusinessModel().newDataItemReference(
												(DataItem) allItems.get(i));
									dataModel.getBusinessModel().addBusinessItem(referenceItem);
									dataModel.addResultItem(referenceItem, Role.HIDDEN);
								} 
                            	catch (MetadataException me) {}
	                        }
                        }
	                    catch (InvalidIDException ie) {}
					}
				}
  				sortedListModel.addElement(allCols[thenByIndex1.intValue()]);
				if ((thenByRadioBox1 != null) && (thenByRadioBox1.equalsIgnoreCase("DESCENDING")))
					sortedDirections.addElement(new Integer(1));
				else
					sortedDirections.addElement(new Integer(0));
			}
			// Third and lowest-priority key, handled like the two above.
			if ((thenByChoiceBox2 != null) && (thenByChoiceBox2.length() > 0) && (!thenByChoiceBox2.equalsIgnoreCase("None"))) 
            {
				Integer thenByIndex2 = new Integer(thenByChoiceBox2);
				SortedItem dataItem = (SortedItem) allCols[thenByIndex2.intValue()];
				for (int i=0;i<allItems.size();i++) 
                {
					if ((allItems.get(i).toString().equals(dataItem.getName())) &&
						(allItems.get(i) instanceof DataItem)) 
                    {
	                    try 
                        {
	                        if (dataModel.getResultSetIndex(((DataItem) allItems.get(i)).getID()) == -1) 
                            {
								try 
								{
									DataItemReference referenceItem = null;
									if (allItems.get(i) instanceof DataItemReference)
										referenceItem = (DataItemReference)allItems.get(i);
									else
										referenceItem = 
											dataModel.getBusinessModel().newDataItemReference(
												(DataItem) allItems.get(i));
									dataModel.getBusinessModel().addBusinessItem(referenceItem);
									dataModel.addResultItem(referenceItem, Role.HIDDEN);
								} 
                            	catch (MetadataException me) {}
	                        }
                        }
	                    catch (InvalidIDException ie) {}
					}
				}
  				sortedListModel.addElement(allCols[thenByIndex2.intValue()]);
				if ((thenByRadioBox2 != null) && (thenByRadioBox2.equalsIgnoreCase("DESCENDING")))
					sortedDirections.addElement(new Integer(1));
				else
					sortedDirections.addElement(new Integer(0));
			}
			// A previously sorted column counts as still sorted when its toString matches any key
			// chosen in this commit.
			for (int l=0;l<sortedCols.length;l++) 
            {
				boolean found = false;
				for (int k=0;k<sortedListModel.getSize();k++) 
                {
					if (sortedCols[l].toString().equals(sortedListModel.get(k).toString()))
						found = true;
					if (found == true)
						break;
				}
				if (found == false) 
                {
					// Previously sorted items that are no longer sorted lose their hidden result role
					for (int m=0;m<allItems.size();m++) 
                    {
						if (allItems.get(m).toString().equals(sortedCols[l].toString())) 
    	                {
    	                    try 
                            {
    	                    	// Only HIDDEN items are removed, so a column the user shows in the
    	                    	// result stays even after it stops being a sort key.
    	                    	if ((allItems.get(m) instanceof DataItem) &&
    	                    		(dataModel.getResultItemRole((DataItem) allItems.get(m))==Role.HIDDEN))
    	                    		dataModel.removeResultItem((DataItem) allItems.get(m));
    	                    } 
                        	catch (MetadataException me) {}
    	                }
					}
				}
			}
		}
		items = sortedListModel.toArray();
		// Example: sortBy "3" DESCENDING and thenBy1 "0" ascending give items [allCols[3],
		// allCols[0]] and dirs [1, 0]. Any slot without a direction would stay 0.
		dirs = new int[sortedListModel.size()];
		String[] columnNames = new String[items.length];
		for (int i=0;i< items.length;i++) 
        {
			// The model sorts by SortedItem IDs. Any other element falls back to its string form.
			if (items[i] instanceof SortedItem)
				columnNames[i] = (String) ((SortedItem) items[i]).getID();
			else
				columnNames[i] = items[i].toString();
			if (i < sortedDirections.size())
				dirs[i] = ((Integer) sortedDirections.get(i)).intValue();
		}
		((SortSelectorInterface) adapter).setSortedItems(items);
		((SortSelectorInterface) adapter).setSortedDirections(dirs);
		// Models that can sort themselves are sorted at once. A SortException is rethrown
		// unchecked with only its message.
		if (model instanceof SortableInterface) 
        {
			try 
            {
				((SortableInterface) model).sort(columnNames, dirs);
			} 
            catch (SortException se) 
            {
				throw new IllegalStateException(se.getMessage());
			}
		}
        try 
        {
			// An IntelligentQueryException from the refresh is rethrown unchecked, keeping only
			// its message.
			if (model instanceof BusinessQueryProviderInterface) 
            {
        		((BusinessQueryProviderInterface) model).refreshBusinessQuery(dataModel);
        		// Flags are reset and event data recorded only after the refresh succeeds.
        		initializeFlags();
        		eventSource = model;
				contentsChanged = true;
				// The event name serves as both key and value, so listeners only need to test for
				// the key.
				eventInfo.put(SORT_SELECTOR_COMMAND_COMMITTED, SORT_SELECTOR_COMMAND_COMMITTED);
			}
		} 
        catch (IntelligentQueryException iqe) 
        {
			throw new IllegalStateException(iqe.getMessage());
		}
		// Called last, after the model, adapter and event data are updated.
		super.commit(o);
	}

	
	/**
	 * Returns 2 when the model's business query is an OLAP data selection, otherwise 0.
	 * @param actionFilter
	 * @return the command status
	 */
	public int getCommandStatus(ActionSupportFilter actionFilter) 
    {
		Object model = actionFilter.getAttribute("model");
		if (model instanceof BusinessQueryProviderInterface) 
        {
			BusinessQueryProviderInterface bqProvider = (BusinessQueryProviderInterface) model;
			// A model without a business query, a query that is not a DataSelection, or a
			// relational input structure all fall through to 0.
			if (bqProvider.getBusinessQuery() instanceof DataSelection) 
            {
				DataSelection ds = (DataSelection) bqProvider.getBusinessQuery();
				boolean isOLAP = ds.getInputStructure().isOLAP();
				
				if (isOLAP) 
				{
					return 2;
				}
            }
        }
		return 0;
	}

    /**
     * Returns the business query of the given model, or null if the model does not provide one. 
     * @param model the data model
     * @return the business query
     */
	private BusinessQuery getDataModel(Object model) 
    {
		BusinessQuery dataModel = null;
        if (model instanceof BusinessQueryProviderInterface)
        	dataModel = ((BusinessQueryProviderInterface) model).getBusinessQuery();
        return dataModel;
	}

	/**
	 * Updates the adapter from the user's selection; currently does nothing.
	 */
	private void updateAdapter() 
    {
	if (adapter != null) {}
	}

	/**
	 * This method will be called when the cancel button is clicked for the Sort UI.
	 */
	public void cancel() 
    {
		super.cancel();
	}
    
    /**
     *  Specifies whether or not the action is supported.
     * @param actionFilter
     * @return
     */
	public boolean isSupported(ActionSupportFilter actionFilter) 
    {
        Object dataModel = actionFilter.getAttribute("model");
		if(dataModel instanceof BusinessQueryProviderInterface) 
        {
			BusinessQuery bq = ((BusinessQueryProviderInterface) dataModel).getBusinessQuery();
			// A provider whose business query is null reports unsupported.
			if (bq != null)
				return bq.isActionSupported(BusinessQueryActionType.TOTAL);
		}
        return false;
	}

    /**
     * The value is stored unchecked; it is parsed and checked against the other choices only in
     * commit.
     */
    public void setSortByChoiceBox(String value) 
    {
        sortByChoiceBox = value;
    }

    public String getSortByChoiceBox() 
    {
        return sortByChoiceBox;
    }
    
    public void setThenByChoiceBox1(String value) 
    {
        thenByChoiceBox1 = value;
    }

    public String getThenByChoiceBox1() 
    {
        return thenByChoiceBox1;
    }
    
    public void setThenByChoiceBox2(String value) 
    {
        thenByChoiceBox2 = value;
    }

    public String getThenByChoiceBox2() 
    {
        return thenByChoiceBox2;
    }

    public void setSortByRadioBox(String value) 
    {
        sortByRadioBox = value;
    }

    public String getSortByRadioBox() 
    {
        return sortByRadioBox;
    }
    
    public void setThenByRadioBox1(String value) 
    {
        thenByRadioBox1 = value;
    }

    public String getThenByRadioBox1() 
    {
        return thenByRadioBox1;
    }
    
    public void setThenByRadioBox2(String value) 
    {
        thenByRadioBox2 = value;
    }

    public String getThenByRadioBox2() 
    {
        return thenByRadioBox2;
    }

	/**
	 * Key placed in eventInfo when a commit refreshes a business query model.
	 */
	public static final String SORT_SELECTOR_COMMAND_COMMITTED = "SORT_SELECTOR_COMMAND_COMMITTED";
	static Class dataItemClass;

	/**
	 * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class classForName(String className) 
	{
		try 
		{
			// Uses the class loader of this class; a missing class becomes an Error rather than a
			// checked exception.
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
