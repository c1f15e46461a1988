/*
 * Decides the status of a cell sort on an OLAP tuple element. Both constructors fix the sort
 * category to CELL_SORT and isSortable always returns true, so getSortableStatus does the
 * checking. It blocks the last element of a tuple when its data item is not a measure, and handles
 * the no-sort type by checking whether any sort exists. When the query gives cell sorting
 * precedence, it compares the tuple with the sort criteria of the opposite axis. isIQSupported
 * needs only a business query provider and reads the data item straight from the filter.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;
import java.util.List;

/**
 * This command is a highly specialized command.  It is used to prevent someone from submitting a Sort of a cell (e.g. ascending) when the 
 * cell is in the last row/column tuple and is not a measure.
 */
public class PreventLastTupleCellSortCommand extends SortCommand {

	/**
	 * Constructor.
	 *
	 * @param name	The command name.
	 */
	public PreventLastTupleCellSortCommand(String name) {
		// Every branch in getSortableStatus tests sortCategory == CELL_SORT, so both constructors must
		// set it.
		super(name);
        // cell sort
        sortCategory = CELL_SORT;		
	}

	/**
	 * Constructor.
	 *
	 * @param name	The command name.
	 * @param swing	Passed on to the superclass constructor.
	 */
	public PreventLastTupleCellSortCommand(String name,
			boolean swing) {
		// sortCategory is assigned after the super call, so this is the value in place once the
		// object is built.
		super(name, swing);
        // cell sort
        sortCategory = CELL_SORT;		
	}
	
	/**
	 * Are we able to Sort on this row tuple.
     * 
     * @param  tupleElement 
     * @return True if we can sort.
	 */
	@Override
	protected boolean isSortable(TupleElementInterface tupleElement) {
		// Always true; the checks for this command are in getSortableStatus.
		return true;
	}
	
	
    /**
     * Are we able to Sort on the last cell.
     * 
     * @param  tupleElement
     * @param  model 
     * @return The command status for the sort.
     */
    @Override
    protected int getSortableStatus(TupleElementInterface tupleElement,
            Object model) {
        DataItem dataItem = null; 
        // Any model that is not a business query provider gives 1 before the query is read.
        if (!(model instanceof BusinessQueryProviderInterface)) {
            return 1;
        }
        BusinessQuery bq = ((BusinessQueryProviderInterface) model)
                .getBusinessQuery();

        // Last-element check: the element counts as last when its index is one below the tuple
        // depth (example: depth 3, index 2). A non-measure item there gives 4, and so does a null
        // data item at any index.
        if (sortCategory == CELL_SORT
                && (tupleElement != null)) {
            int index;
            try {
                index = tupleElement.getTupleElementIndex();
                int size = tupleElement.getTuple().getTupleDepth();
                dataItem =  getDataItem();
            
                if (dataItem != null) { 
                    if (index == size - 1) {
                        if (!isMeasure(dataItem)) {
                            return 4;
                        }
                    }
                } else {
                    return 4;
                }
            } catch (OLAPException e) {
                // The OLAPException is logged and the checks below still run.
                LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
            }
           
        }

        // For the no-sort type (sortType 10), the result depends only on whether any sort exists
        // on the query: 0 if one does, 8 if none does.
        if (sortCategory == CELL_SORT
                && (getSortQueryActionType(bq) == BusinessQueryActionType.SORT_NONE)) {
            if (isSortPresent(bq)) {
                return 0;
            } else {
                return 8;
            }
        }
  
        try {
            // With a null tupleElement this block is skipped and the result is 16. With a
            // tupleElement, every path that does not return 8 returns 0.
            if (tupleElement != null) {
                // The precedence property must be true for a match to be possible; false falls
                // through to 0.
                boolean isCellSortingPriority = bq
                        .getQueryProperty(BusinessQueryProperty.BUSINESS_QUERY_OLAP_SORT_PRECEDENCE);
                if (isCellSortingPriority) {
                    dataItem =  getDataItem(); 
                  
                    if (dataItem != null) {
                        if (sortCategory == CELL_SORT) {
                        	// The sort role is the axis opposite the item's own; a role other than
                        	// ROW or COLUMN leaves it null.
                        	Role currentRole = bq.getResultItemRole(dataItem);
                        	Role sortRole = null;
                        	if (currentRole == Role.ROW) {
                        		sortRole = Role.COLUMN;                        
                        	}
                        	else if (currentRole == Role.COLUMN) {
                        		sortRole = Role.ROW;
                        	}
                   
                        	
                            BusinessQueryActionType bqActionType = bq
                                    .getSortDirection(sortRole);
                            // The direction stored for the opposite axis must equal the direction
                            // this command applies; otherwise the result is 0.
                            BusinessQueryActionType currentType = getSortQueryActionType(bq); 
   
                            // compare this tuple with the sort criteria of the opposite axis
                            if (bqActionType == currentType) {                             	
                            	TupleInterface tuple = tupleElement.getTuple();                             
                            	// Each tuple element becomes one entry: non-measure elements by
                            	// name and measure elements by the DataItem found for them. The
                            	// list is then compared with the stored criteria position by
                            	// position. Example: elements [2020, Sales] give the name of 2020
                            	// and the Sales item.
                            	TupleElementInterface[] elements = tuple.getElements(0, -1);
                            	    List itemList = new ArrayList();
                            	    for (int i = 0; i < elements.length; i++ ) {
                            	    	DataItem di = null;
                            	    	if (elements[i].getType() != TupleElementType.MEASURE) {
                            	    		itemList.add(elements[i].getName()); 
                            	    	}
                            	    	else {
                            	    		di = findDataItem((BusinessQueryProviderInterface) model, elements[i]);
                            	    		itemList.add(di);
                            	    	}
                            	    }
                          
                            	     // These are the criteria stored for the opposite axis, the
                            	     // same role whose direction was checked above.
                            	     List list = bq.getSortCriteria(sortRole);
                        
                            	if (itemList != null && list != null) {
                            	int itemSize = itemList.size();   
                            	int listSize = list.size();
                            	// A match needs equal sizes and equal pairs at every position. A
                            	// null entry, an unequal pair or a size mismatch gives 0, and a
                            	// full match gives 8. Arrays of length one are compared by their
                            	// only element, and arrays of any other length count as no match.
                            	// Example: [2020, Sales] against [2020, Sales] gives 8, against
                            	// [2021, Sales] gives 0 at position 0.
                            	if (itemSize == listSize) {	
                            		for (int i = 0; i < itemSize; i++) {                             	        
                            			Object st1 = itemList.get(i);
                            			Object st2 = list.get(i);
                              
                                		if (st1 == null || st2 == null) {
                                			return 0;
                                		}
                                		if (st1 instanceof Object[] && st2 instanceof Object[]) {
                                			if (((Object[])st1).length == 1 && ((Object[])st2).length == 1) {
                                				if (!((Object[])st1)[0].equals(((Object[])st2)[0])) {
                                					return 0;
                                				}
                                			}
                                			else {
                                				return 0;
                                			}
                                		}
                                		else if (!st1.equals(st2)) {
                                			return 0;
                                		}
                              
                                	}
                            		return 8;   
                            	}
                            	else {                                                                	 
                            		return 0;
                            	}   
                            	}
                            }
                            
                        }
                    }
                }
                return 0;
            }
           
        } catch (MetadataException e) {
            // Metadata or OLAP failures in this block are logged and give 0.
            LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
            return 0;
        }
        catch (OLAPException e) {
             LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
             return 0;
		}
        return 16;
         
    }
	
    /**
     * True when either axis has stored sort criteria, or when any result item on either axis has a
     * sort direction other than SORT_NONE. The ROW items are appended to the list returned for
     * COLUMN before the scan. A null query gives false, and so does a MetadataException after it
     * is logged.
     */
    private boolean isSortPresent(BusinessQuery businessQuery) {

        if (businessQuery != null) {
            try {
                List list = businessQuery.getSortCriteria(Role.COLUMN);

                if (list != null && list.size() > 0) {
                    return true;
                }

                list = businessQuery.getSortCriteria(Role.ROW);

                if (list != null && list.size() > 0) {
                    return true;
                }
                list = businessQuery.getResultItems(Role.COLUMN);
                list.addAll(businessQuery.getResultItems(Role.ROW));
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    DataItem resultItem = (DataItem) list.get(i);
                    if (resultItem.getSortDirection() != DataItemActionType.SORT_NONE) {
                        return true;
                    }
                }
                return false;
            } catch (MetadataException e) {
                LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
            }
        }
        return false;
    }
	
    
    /**
     * Maps sortType 0, 1, 2, 3 and 10 to ascending, descending, hierarchical ascending,
     * hierarchical descending and no sort; any other value falls back to ascending.
     */
    private BusinessQueryActionType getSortQueryActionType(BusinessQuery model) {

        switch (sortType) {

        case 0:
            
            return BusinessQueryActionType.SORT_ASCENDING;
        case 1:

            return BusinessQueryActionType.SORT_DESCENDING;
        case 2:
            return BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING;

        case 3:
            return BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING;

        case 10:
            return BusinessQueryActionType.SORT_NONE;
        }
        return BusinessQueryActionType.SORT_ASCENDING;
    }
	
	 @Override
	 public boolean isIQSupported(ActionSupportFilter actionFilter,
				BusinessQueryActionType type) {

			// No level name or tuple element is needed here. _dataItem is taken straight from the
			// dataItem attribute and may be null, and the result depends only on whether the query
			// supports the action type.
			Object model = actionFilter.getAttribute("model");
			if (model instanceof BusinessQueryProviderInterface) {
				BusinessQueryProviderInterface iq = ((BusinessQueryProviderInterface) model);
				BusinessQuery businessQuery = iq.getBusinessQuery();
				_dataItem = (DataItem) actionFilter.getAttribute("dataItem");

				return businessQuery.isActionSupported(type);
			}
			return false;
		}
	
}
