/*
 * Undoes the expansion of a single member. execute removes the newest expand-member step naming
 * the selected tuple element from its data item and reruns the business query. It then posts a
 * REFRESH event for the row or column axis, together with a list of member names that locates the
 * affected tuple. isSupported and getCommandStatus read the "model" and "tupleElement" attributes.
 * For contextual elements, both require indexOfExpand to find a matching step among the steps that
 * getSteps returns.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.List;
import java.util.Vector;

/**
 * A "collapse" command
 */
public class CollapseCommand extends BaseTupleElementCommand {

	public CollapseCommand(String name) {
		super(name);
	}
	public CollapseCommand(String name, boolean swing) {
		super(name, swing);
	}

	public void execute(Object obj) {
		getModel();
		if (model == null) throw new IllegalStateException();

		try {
			BusinessQuery bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
			DataItem di = getDataItem();			
            if (di != null)
            {
                List expList = di.getSteps();
                // expIndex first holds the list size, only so that a data item with no steps skips
                // the search; it is then reassigned to the index of the match.
                int expIndex = expList.size();
                if( expIndex > 0 )
                {
                    expIndex = indexOfExpand(expList,
                        getTupleElement().getName());
                    // remove only if this element has been previously expanded
                    if (expIndex >= 0)
                        di.removeStep(expIndex);
                }
            }

			int axis = getAxisIndex();
            Vector tplElements = null;
            // Builds the member names sent with the event. currPos is the position in the axis
            // dimension names and advances by each element's span. Elements before the selected
            // one are always kept, the selected one is kept, and later elements are kept only when
            // their dimension differs from the selected element's.
            if (tupleElement != null)
            {
                TupleInterface tpl = tupleElement.getTuple();
                AxisInterface ai = tpl.getAxis();
                String[] dimNames = ai.getDimensionNames();
                TupleElementInterface[] elements = tpl.getElements(0, -1);
                String[] choices = new String[elements.length];
                int currPos = 0;
                String currDim = null;
                int pos = tupleElement.getTupleElementIndex();
                tplElements = new Vector();

                // Example: elements E0, E1 and E2 each have span 1, the dimension names are Time,
                // Time and Geo, and pos is 0. E0 is added with currDim Time, E1 is skipped as
                // Time, and E2 is added as Geo, giving the list E0, E2.
                for (int i = 0; i < elements.length; i++)
                {
                    choices[i] = dimNames[currPos];
                    if (i == pos)
                    {
                        currDim = dimNames[currPos];
                        tplElements.add(elements[i].getName());
                    }
                    else
                    {
                        if (i > pos && !(dimNames[currPos].equals(currDim)))
                            tplElements.add(elements[i].getName());
                        else if (i < pos )
                            tplElements.add(elements[i].getName());
                    }
                    currPos += elements[i].getSpan();
                }
            }
			// The names were read before the rerun, so they describe the tuple as it was shown
			// when the collapse was requested.
			executeQuery(bq);
			if (axis == 1) {
                eventInfo.put("ROW", 
                              "REFRESH");
                if (tplElements != null)
                    eventInfo.put("TUPLE", tplElements);
            }
			else if (axis == 0) {
                eventInfo.put("COLUMN", 
                              "REFRESH");
                if (tplElements != null)
                    eventInfo.put("TUPLE", tplElements);
            }
		} catch (Exception oe) {
			// Unlike CollapseAllCommand, a failure here is rethrown wrapped in a RuntimeException
			// rather than ignored.
			throw new RuntimeException(oe);
		}
	}

	public boolean isSupported(ActionSupportFilter filter) {
		if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE)) {
			return false;
		}
		OLAPDataSetInterface dataset = (OLAPDataSetInterface) filter
				.getAttribute("model");
		TupleElementInterface tupleElement = (TupleElementInterface) filter
				.getAttribute("tupleElement");
		return isCollapseable(dataset, tupleElement);
	}

	public int getCommandStatus(
			ActionSupportFilter filter) {
		if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE)) {
			return 1;
		}
		OLAPDataSetInterface dataset = (OLAPDataSetInterface) filter
				.getAttribute("model");
		TupleElementInterface tupleElement = (TupleElementInterface) filter
				.getAttribute("tupleElement");
		return getCollapseableStatus(dataset, tupleElement);
	}

	/**
	 * Returns false only for a contextual element for which no matching expand step is found.
	 * Non-contextual elements, and any exception such as one caused by a null element, give true.
	 */
	protected boolean isCollapseable(OLAPDataSetInterface dataset,
			TupleElementInterface tupleElement) {
        try {
            if (tupleElement.isContextual()) {
                List expList = getSteps(dataset, tupleElement);
                if (indexOfExpand(expList, tupleElement.getName()) < 0)
                    return false;
            }
		} catch (Exception oe) {
		}
		return true;
	}

	/**
	 * Returns 0 only for a contextual element with a matching expand step. A non-contextual
	 * element, a missing step or any exception gives 4, so the status can be 4 even when
	 * isCollapseable returns true.
	 */
	protected int getCollapseableStatus(OLAPDataSetInterface dataset,
			TupleElementInterface tupleElement) {
        try {
            if (tupleElement.isContextual()) {
                List expList = getSteps(dataset, tupleElement);
                if (indexOfExpand(expList, tupleElement.getName()) >= 0)
                    return 0;
            }
		} catch (Exception oe) {
		}
		return 4;
	}

	/**
	 * Returns the index of the newest navigation filter of type EXPAND_MEMBER with action type ACTION_ADD naming this
	 * element, or -1. A navigation filter with action type ACTION_RESET met first stops the search, so steps
	 * older than it are never matched.
	 */
	private int indexOfExpand(List expList, String elementName) {
		// Example with the steps oldest first: expand A ADD, RESET, expand A ADD gives index 2.
		// The steps expand A ADD, RESET give -1, because the RESET is met first. An add for
		// another element is passed over; only a navigation filter with ACTION_RESET stops the
		// search.
		if (expList != null && expList.size() > 0) {
			int lastIndex = expList.size() - 1;
			for (int index = lastIndex; index >= 0; index--) {
				StepInterface od = (StepInterface) expList.get(index);
				if (od instanceof DataItemNavigationFilter) {
					int actionType = ((StepFilterInterface) od).getActionType();
					if (((DataItemNavigationFilter) od)
									.getNavigationFilterType() == DataItemNavigationFilter.EXPAND_MEMBER
							&& actionType == StepFilterInterface.ACTION_ADD
							&& elementName
									.equals(((DataItemNavigationFilter) od)
											.getNavigationName())) {
						return index;
					} else if (actionType == StepFilterInterface.ACTION_RESET) {
                        return -1;
					}
				}
            }
		}
		return -1;
	}

	/**
	 * Returns the steps of the data item behind the given tuple element, or
	 * null if there is none.
	 */
	private List getSteps(OLAPDataSetInterface dataset,
			TupleElementInterface tupleElement) {
		try {
			boolean isOLAP = false;
			DataItem di = null;

			if ((dataset instanceof BusinessQueryProviderInterface)
					&& tupleElement != null) {
				BusinessQuery bq = ((BusinessQueryProviderInterface) dataset)
						.getBusinessQuery();

				BusinessModel bm = bq.getBusinessModel();

				// Only business models with an OLAP structure are searched for a data item; any
				// other model gives null.
				if (bm != null) {
					isOLAP = bm.getStructure().isOLAP();
					if (isOLAP) {
						di = BusinessQueryToOLAPDataSetAdapter
								.findDataItem(bq, null, tupleElement, BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);

						if (di != null)
							return di.getSteps();
					}
				}
			}
		} catch (OLAPException ex) {
		}
		// Also reached for a dataset that is not a BusinessQueryProviderInterface, a null element,
		// a null or non-OLAP model, or an OLAPException from findDataItem.
		return null;
	}

}
