/*
 * Narrows a shift command so that measure items cannot be shifted. isSupported and
 * getCommandStatus find a level name in the filter and pass it, with the filter, to overloads.
 * These first ask the superclass isMoveable or getMoveableStatus with the model and the name.
 * Further checks run only when the superclass allows the move: the item must not be a measure, and
 * for MOVE_IN the next item on the same axis must not be a measure either.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.List;

public class PreventMeasureMoveShiftCommand extends ShiftCommand {

    public PreventMeasureMoveShiftCommand(String name) {
        super(name);
    }

    public PreventMeasureMoveShiftCommand(String name, boolean swing) {
        super(name, swing);
    }

    /**
     * Is the Shift action supported
     * 
     * @param actionFilter The parameters for filtering
     * @return true if supported
     */
    @Override
    public boolean isSupported(ActionSupportFilter actionFilter) {
        // A failed query check returns false before any level name is read.
        if (!isIQSupported(actionFilter, BusinessQueryActionType.RESULT_ITEM)) {
            return false;
        }
        String uniqueLevelName = (String) actionFilter.getAttribute("uniqueLevelName");

        // Without a uniqueLevelName attribute, the name comes from the tupleElement attribute; an
        // OLAPException is ignored and leaves the name null.
        if (uniqueLevelName == null) {
            try {
                TupleElementInterface tuple = 
                    (TupleElementInterface) actionFilter.getAttribute("tupleElement");
                uniqueLevelName = tuple.getUniqueLevelName();
            } catch (OLAPException e1) {
            }
        }
        
        return isMoveable(uniqueLevelName, actionFilter); 
    }

    @Override
    public int getCommandStatus(ActionSupportFilter actionFilter) {
        // A failed query check gives 1; otherwise the name is resolved as in isSupported and
        // passed on with the filter.
        if (!isIQSupported(actionFilter, BusinessQueryActionType.RESULT_ITEM)) {
            return 1;
        }
        String uniqueLevelName = (String) actionFilter.getAttribute("uniqueLevelName");

        if (uniqueLevelName == null) {
            try {
                TupleElementInterface tuple = (TupleElementInterface) 
                    actionFilter.getAttribute("tupleElement");
                uniqueLevelName = tuple.getUniqueLevelName();
            } catch (OLAPException e1) {
            }
        }
        return getMoveableStatus(uniqueLevelName, actionFilter);
    }
    
    protected boolean isMoveable(String uniqueLevelName, ActionSupportFilter filter) {
        // The model attribute is cast to OLAPDataSetInterface for the superclass check, and is
        // tested below for being a business query provider as well.
        OLAPDataSetInterface model = (OLAPDataSetInterface) filter.getAttribute("model");
        boolean moveable = isMoveable(model, uniqueLevelName);
        // Further checks run only when the superclass allows the move; a false result is returned
        // unchanged.
        if (moveable)
        {
            // check for measure, if measure show disabled. 
            try {
                if (!(model instanceof BusinessQueryProviderInterface)) {
                    return false;
                }
                BusinessQuery bq = ((BusinessQueryProviderInterface) model)
                        .getBusinessQuery();
                DataItem itemToCheck = getDataItem();
                Role currentRole = bq.getResultItemRole(itemToCheck);
                List resultItems = bq.getResultItems(currentRole);
                // If the item is not on the axis, indexOf gives -1 and the MOVE_IN check looks at
                // the first item on the axis.
                int indexToChange = resultItems.indexOf(itemToCheck);
                
             	if (isMeasure(itemToCheck)) {
                    return false;
                }
             	// For MOVE_IN, the item right after this one must not be a measure. Example: axis
             	// [Region, Sales] with Region at index 0 gives 0 + 1 < 2, and Sales is a measure,
             	// so the result is false.
             	if (getMoveType() == MOVE_IN)
             	{
             		if (indexToChange + 1 < resultItems.size()) 
             		{
             			DataItem itemToCheck2 = (DataItem) resultItems.get(indexToChange+1);
             			if (itemToCheck2 != null) { 
		             		if (isMeasure(itemToCheck2)) {
		                         return false;
		             		}
             			}
             		}
             	}
         
            }
            
            catch (Exception exc) {
            	// Squelch the exception
            }
        }
        
        // Reached when the checks pass or when one of them throws, so the superclass result stands
        // in both cases.
        return moveable;
    }

    protected int getMoveableStatus(String uniqueLevelName, ActionSupportFilter filter) {
        OLAPDataSetInterface model = (OLAPDataSetInterface) filter.getAttribute("model");
        int status = getMoveableStatus(model, uniqueLevelName);
        
        // Only a base status of 0 is refined; any other status is returned unchanged. The model
        // not being a business query provider gives 1, a measure item gives 4, and MOVE_IN with a
        // measure next gives 2. An exception leaves 0.
        if (status == 0)
        {
            // check for measure, if measure show disabled. 
            try {
                if (!(model instanceof BusinessQueryProviderInterface)) {
                    return 1;
                }
                BusinessQuery bq = ((BusinessQueryProviderInterface) model)
                        .getBusinessQuery();
                DataItem itemToCheck = getDataItem();
                Role currentRole = bq.getResultItemRole(itemToCheck);
                List resultItems = bq.getResultItems(currentRole);
                int indexToChange = resultItems.indexOf(itemToCheck);

                if (isMeasure(itemToCheck)) {
                    return 4;
                }
                
             	if (getMoveType() == MOVE_IN)
             	{
             		if (indexToChange + 1 < resultItems.size()) 
             		{
             			DataItem itemToCheck2 = (DataItem) resultItems.get(indexToChange+1);
             			if (itemToCheck2 != null) { 
		             		if (isMeasure(itemToCheck2)) {
		                         return 2;
		             		}
             			}
             		}
             	}
            }
            catch (Exception exc) {
            	// Squelch the exception
            }
        }
        
        return status;
    }
    
    /**
     * Same rule as MoveCommand.isMeasure: measure structure, or column structure with expression
     * type TYPE_NUMERIC and a usage other than category.
     */
    private boolean isMeasure(DataItem itemToCheck)
    {
    	StructureOfDataItem structureType = itemToCheck.getStructure();
		if (structureType == StructureOfDataItem.STRUCTURE_MEASURE) {
			return true;
		}
		else if (structureType == StructureOfDataItem.STRUCTURE_COLUMN) {
			// expression type TYPE_NUMERIC is numeric
			if (itemToCheck.getExpressionType() == ExpressionInterface.TYPE_NUMERIC
					&& itemToCheck.getUsage() != DataItemActionType.USAGE_CATEGORY) {
				return true;
			}
		}
		return false;
    }
}
