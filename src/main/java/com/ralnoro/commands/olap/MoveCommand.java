/*
 * Moves the selected data item of an OLAP business query to the opposite axis, and reports whether
 * that move is available. execute either moves a measure or moves a single dimension between ROW
 * and COLUMN. It then clears sorting on both axes, reruns the query and records a ROW_COLUMN
 * event. isSupported and getCommandStatus both call isIQSupported first, which needs the model to
 * be both a business query provider and an OLAP data set. They then find a level name in the
 * filter and pass it to isMoveable or getMoveableStatus.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveCommand extends BaseTupleElementCommand {

	public MoveCommand(String name) {
		super(name);
	}

	public MoveCommand(String name, boolean swing) {
		super(name, swing);
	}

	/**
	 * Execute the MoveCommand.
	 */
	public void execute(Object object) {
		// The model field is checked right after getModel; with no model the command stops before
		// the query is changed.
		getModel();
		if (model == null) {
			throw new IllegalStateException();
		}

		// Any exception ends the command and is rethrown, and the ROW_COLUMN event is then never posted.
		try {
			// A model that is not a BusinessQueryProviderInterface makes this cast throw, and the
			// catch below wraps that in a RuntimeException.
			BusinessQueryProviderInterface iq = ((BusinessQueryProviderInterface) model);
			BusinessQuery businessQuery = iq.getBusinessQuery();

			// If this is an OLAP IQ, we need to join measures into the row or
			// column axis
			if (businessQuery.getBusinessModel().getStructure().isOLAP()) {
				OLAPCommandUtil.joinMeasures(businessQuery);
			}

			DataItem dataItem = getDataItem();
			// The role is the axis the item sits on now; only ROW and COLUMN lead to an add on the
			// other axis below.
			Role currentRole = businessQuery.getResultItemRole(dataItem);

			if (isMeasure(dataItem)) {
				// Measure branch: each measure on the current axis is gathered into measures, and
				// on every pass the list gathered so far is removed from the query and added to
				// the opposite axis.
				List resultItems = businessQuery.getResultItems(currentRole);

				List measures = new ArrayList();
				int indexToChange = resultItems.indexOf(dataItem);
				for (Iterator iter = resultItems.iterator(); iter.hasNext();) {
					DataItem itemToCheck = (DataItem) iter.next();
					if (isMeasure(itemToCheck)) {
						measures.add(itemToCheck);
					}
					businessQuery.removeResultItems(measures);
					if (currentRole == Role.ROW) {
						businessQuery.addResultItems(measures, Role.COLUMN);
					} else if (currentRole == Role.COLUMN) {
						businessQuery.addResultItems(measures, Role.ROW);
					}
				}
			} else {
				// Get the current opposite axis dimensions (if any)
				if (currentRole == Role.ROW) {
					// The list holds every COLUMN item. The dimension is taken off its axis and
					// put at index 0, and the whole list is then removed and re-added to COLUMN.
					// Example: ROW [Region] and COLUMN [Year, Sales] pass the list [Region, Year,
					// Sales].
					List measures = businessQuery.getResultItems(Role.COLUMN);
					businessQuery.removeResultItem(dataItem);
					measures.add(0, dataItem);
					businessQuery.removeResultItems(measures);
					businessQuery.addResultItems(measures, Role.COLUMN);
				} else if (currentRole == Role.COLUMN) {
					// Mirror of the ROW case: the dimension is put at the head of the ROW item
					// list, which is then removed and re-added to ROW.
					List dimensions = businessQuery.getResultItems(Role.ROW);
					businessQuery.removeResultItem(dataItem);
					dimensions.add(0, dataItem);
					businessQuery.removeResultItems(dimensions);
					businessQuery.addResultItems(dimensions, Role.ROW);
				}
			}
			// Sort criteria and directions on both axes are reset after the move, each only when
			// the query supports that action, so no sort from the old layout stays set.
			if (businessQuery.isActionSupported(BusinessQueryActionType.SORT_CRITERIA)) {
			    businessQuery.setSortCriteria(new ArrayList(), Role.ROW);
	            businessQuery.setSortCriteria(new ArrayList(), Role.COLUMN);
	        }
	        if (businessQuery.isActionSupported(BusinessQueryActionType.SORT_NONE)) {
	            businessQuery.setSortDirection(BusinessQueryActionType.SORT_NONE, Role.ROW);
	            businessQuery.setSortDirection(BusinessQueryActionType.SORT_NONE, Role.COLUMN);
	        }
			// The query runs before the event is recorded, so the ROW_COLUMN entry is added only
			// after execution returns without an exception.
			executeQuery(businessQuery);
			eventInfo.put("ROW_COLUMN", "INITIALIZE");
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Is the Move action supported
	 * 
	 * @param actionFilter
	 *            The parameters for filtering
	 * @return true if supported
	 */
	@Override
	public boolean isSupported(ActionSupportFilter actionFilter) {
		// isIQSupported also assigns _dataItem; a false result here ends the check before any
		// level name is read.
		if (!isIQSupported(actionFilter, BusinessQueryActionType.RESULT_ITEM)) {
			return false;
		}
		// The level name comes from the uniqueLevelName attribute, or else from the tupleElement
		// attribute. An OLAPException from the tuple is ignored and leaves the name null, which
		// gives false.
		String uniqueLevelName = (String) actionFilter
				.getAttribute("uniqueLevelName");

		if (uniqueLevelName == null) {
			try {
				TupleElementInterface tuple = (TupleElementInterface) actionFilter
						.getAttribute("tupleElement");
				if (tuple != null) {
					uniqueLevelName = tuple.getUniqueLevelName();
				}
			} catch (OLAPException e1) {
			}

		}
		boolean moveable = false;
		if (uniqueLevelName != null) {
			Object model = actionFilter.getAttribute("model");
			// isMoveable here only checks that the name and the model are both non-null.
			moveable = isMoveable(uniqueLevelName, model);
		}

		return moveable;
	}

	@Override
	public int getCommandStatus(ActionSupportFilter filter) {
		// Status codes: 1 when the query check fails, 16 when no level name can be found, and
		// otherwise the value from getMoveableStatus.
		if (!isIQSupported(filter, BusinessQueryActionType.RESULT_ITEM))
			return 1;

		String uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");

		if (uniqueLevelName == null) {
			try {
				TupleElementInterface tuple = (TupleElementInterface) filter
						.getAttribute("tupleElement");
				if (tuple != null) {
					uniqueLevelName = tuple.getUniqueLevelName();
				}
			} catch (OLAPException e1) {
			}

		}
		Object model = filter.getAttribute("model");

		if (uniqueLevelName != null) {
			return getMoveableStatus(uniqueLevelName, model);
		}

		return 16;
	}

	protected boolean isMoveable(String uniqueLevelName, Object model) {
		boolean moveable = false;

		if (uniqueLevelName != null && model != null) {
			moveable = true;
		}
		return moveable;
	}

	protected int getMoveableStatus(String uniqueLevelName, Object model) {
		// Starts at 16, which is also the result when an exception is thrown before the count
		// check, since the catch leaves status as it is.
		int status = 16;
		try {

			if (uniqueLevelName == null || model == null)
				return 16;

			// Both interfaces are required, the same pair that isIQSupported asks for.
			if (!(model instanceof BusinessQueryProviderInterface)
					|| !(model instanceof OLAPDataSetInterface))
				return 16;

			BusinessQueryProviderInterface iq = ((BusinessQueryProviderInterface) model);
			BusinessQuery businessQuery = iq.getBusinessQuery();
			DataItem itemToCheck = getDataItem();
			Role currentRole = businessQuery.getResultItemRole(itemToCheck);
			// All measures on the axis together count as a single item.
			List dataItems = businessQuery.getResultItems(currentRole);
			boolean singleDataItem = singleDataItem(dataItems);
			// More than one item on the axis gives 0; a single item or an empty axis gives 4.
			if (!singleDataItem) {
				status = 0;
				return status;
			}
			status = 4;

		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Counts each non-measure item once and all measures together as one, then allows at most one.
	 * Example: [Region, Sales, Profit] gives 1 + 1 = 2, so false; [Sales, Profit] gives 0 + 1 = 1,
	 * so true; an empty list gives 0, so true.
	 */
	private boolean singleDataItem(List dataItems) {
		int count = dataItems.size();
		int j = 0;
		int measures = 0;
		int others = 0;

		while (j < count) {
			DataItem itemToCheck = (DataItem) dataItems.get(j++);
			if (!isMeasure(itemToCheck)) {
				others++;
			} else {
				measures = 1;
			}
		}
		int totalCount = others + measures;
		return totalCount <= 1;
	}
	
	/**
	 * True for measure-structured items, and for column items with expression type TYPE_NUMERIC that are not
	 * used as a category.
	 */
	private boolean isMeasure(DataItem itemToCheck)
	{
		// Items with any other structure, and column items that fail either test, are not
		// measures.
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
	
	@Override
	public boolean isIQSupported(ActionSupportFilter actionFilter,
			BusinessQueryActionType type) {
		// The level name is resolved the same way as in isSupported: attribute first, then the
		// tuple element, with an OLAPException leaving it null.
		String uniqueLevelName = (String) actionFilter
				.getAttribute("uniqueLevelName");

		if (uniqueLevelName == null) {
			try {
				TupleElementInterface tuple = (TupleElementInterface) actionFilter
						.getAttribute("tupleElement");
				if (tuple != null) {
					uniqueLevelName = tuple.getUniqueLevelName();
				}
			} catch (OLAPException e1) {
			}

		}
		Object model = actionFilter.getAttribute("model");
		// The data item is looked up only when the model implements both interfaces and a level
		// name was found. _dataItem is reassigned on each such check. A null item or any failed
		// condition gives false.
		if (model instanceof BusinessQueryProviderInterface
				&& model instanceof OLAPDataSetInterface
				&& uniqueLevelName != null) {
			BusinessQueryProviderInterface iq = ((BusinessQueryProviderInterface) model);
			BusinessQuery businessQuery = iq.getBusinessQuery();
			_dataItem = getDataItem(actionFilter);
			if (_dataItem != null) {
				return businessQuery.isActionSupported(type);
			}
		}
		return false;
	}
	
	
}
