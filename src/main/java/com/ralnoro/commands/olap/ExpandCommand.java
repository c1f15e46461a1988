/*
 * Expands a single member. execute appends an EXPAND_MEMBER filter with ACTION_ADD for the
 * selected tuple element to its data item, reruns the query, and posts a REFRESH event along with
 * the names of all elements in the element's tuple. isExpandable allows elements that have
 * children and are not contextual. getExpandableStatus additionally requires hasMoreElements,
 * which walks the neighbouring tuples on the axis to find another member of the same level.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Vector;

public class ExpandCommand extends BaseTupleElementCommand {

    public ExpandCommand(String name) {
        super(name);
    }

    public ExpandCommand(String name, boolean swing) {
        super(name, swing);
    }

    public void execute(Object obj) {
        getModel();
        if (model == null)
            throw new IllegalStateException();
        try {
            BusinessQuery bq = ((BusinessQueryProviderInterface) model)
                    .getBusinessQuery();
            DataItem di = getDataItem();
            // Filter type EXPAND_MEMBER with action type ACTION_ADD is the pair both collapse commands match.
            // CollapseAllCommand also compares the level name set here.
            StepFilterInterface od = new DataItemNavigationFilter(
                    DataItemNavigationFilter.EXPAND_MEMBER, tupleElement
                            .getName());
            od.setActionType(StepFilterInterface.ACTION_ADD);
            ((DataItemNavigationFilter) od).setLevelName(tupleElement
                    .getUniqueLevelName());
            // The step is added before executeQuery, so the rerun query includes the expansion.
            di.addStep(od);

			int axis = getAxisIndex();

			// Unlike the collapse command, which filters out later elements of the same dimension,
			// every element name of the tuple is sent here.
			Vector tplElements = null;
			if (tupleElement != null) {
				TupleInterface tpl = tupleElement.getTuple();
				TupleElementInterface[] elements = tpl.getElements(0, -1);

				tplElements = new Vector();

				for (int i = 0; i < elements.length; i++) {
					tplElements.add(elements[i].getName());
				}
			}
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
            // Any failure is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(oe);
        }
    }

    public boolean isSupported(ActionSupportFilter filter) {
        TupleElementInterface tupleElement = (TupleElementInterface) filter.getAttribute("tupleElement");
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE))
            return false;
        return isExpandable(tupleElement);
    }

    public int getCommandStatus(
            ActionSupportFilter filter) {
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE)) {
            return 1;
        }
        TupleElementInterface tupleElement = (TupleElementInterface) filter
                .getAttribute("tupleElement");

        return getExpandableStatus(tupleElement);
    }

    /**
     * False for an element without children or a contextual one; any exception, such as one caused
     * by a null element, falls through to true.
     */
    protected boolean isExpandable(TupleElementInterface tupleElement) {
        try {
            if (tupleElement.getChildCount()<=0)
                return false;
            else if (tupleElement.isContextual())
                return false;
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * Returns 4 for no children, a contextual element, or when hasMoreElements finds no other
	 * member of the level; otherwise 0. An OLAPException from hasMoreElements is swallowed and
	 * also gives 0.
	 */
	protected int getExpandableStatus(TupleElementInterface tupleElement) {
		try {
			if (tupleElement.getChildCount() <= 0)
				return 4;
			else if (tupleElement.isContextual())
				return 4;
			else if (!hasMoreElements(tupleElement))
				return 4;
		} catch (Exception ex) {
		}
		return 0;
	}

	/*
	 * Checks the element's level to see if there are more elements
	 * available.
	 */
	private boolean hasMoreElements(TupleElementInterface element) throws OLAPException{		
		TupleInterface tuple = element.getTuple();
		int elemIndex = element.getTupleElementIndex();
		// A contextual element just before this one in the same tuple counts as more elements at
		// once.
		if (elemIndex > 0) {
			TupleElementInterface[] elems = tuple.getElements(elemIndex - 1, 1);
			if (((TupleElementInterface) elems[0]).isContextual())
				return true;
		}

		int maxCoordinate = element.getMaximumCoordinate();
		int minCoordinate = element.getMinimumCoordinate();
		TupleInterface[] tuples = tuple.getAxis().getTuples(-12, -18);
		// The coordinates are offset by si, the tuple index of the first tuple returned, to index
		// into the tuples array.
		int si = tuples[0].getTupleIndex();
		// True when the element's last position si+max lies beyond the tuples array, or when si
		// exceeds the minimum coordinate. For example, si 0 and max 10 with 10 tuples gives 11 >
		// 10, so the result is true.
		if ((si + maxCoordinate) + 1 > tuples.length || si > minCoordinate)
			return true;
		if (si + minCoordinate > tuples.length) {
			return true;
		}
		String name = element.getName();
		String uniqueLevelName = element.getUniqueLevelName();
		boolean incr = true;
		// Walks forward from the tuple just after the element's range. A different name on the
		// same level returns true. The same name extends maxCoordinate and continues the walk, and
		// a tuple without that level stops it. Example: X ends at 3, tuple 4 holds X up to 5, and
		// tuple 6 holds Y, so the result is true.
		while ((incr) && (si + maxCoordinate < tuples.length - 1)) {
			tuple = tuples[(si + maxCoordinate + 1)];
			TupleElementInterface[] elems = tuple.getElements(0, -1);
			incr = false;
			for (int i = 0; i < elems.length; i++) {
				if (elems[i].getUniqueLevelName().equals(uniqueLevelName)) {
					if (!elems[i].getName().equals(name))
						return true;
					maxCoordinate = ((TupleElementInterface) elems[i])
							.getMaximumCoordinate();
					incr = true;
					break;
				}
			}

		}

		boolean decr = true;
		// Walks backward from the tuple just before minCoordinate in the same way, stopping once
		// minCoordinate reaches 0 or a tuple lacks the level.
		while ((decr) && (minCoordinate > 0)) {
			tuple = tuples[(si + minCoordinate - 1)];
			TupleElementInterface[] elems = tuple.getElements(0, -1);
			decr = false;
			for (int i = 0; i < elems.length; i++) {
				if (elems[i].getUniqueLevelName().equals(uniqueLevelName)) {
					if (!elems[i].getName().equals(name))
						return true;
					minCoordinate = ((TupleElementInterface) elems[i])
							.getMinimumCoordinate();
					decr = true;
					break;
				}
			}
		}
		// Only the same member, or no member of the level, was found on either side.
		return false;
	}
}
