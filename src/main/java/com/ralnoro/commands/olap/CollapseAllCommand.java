/*
 * Removes a whole level's expansions from a data item in one step and reruns the business query,
 * and reports whether a level can be collapsed. execute takes the data item of the model's
 * business query and deletes every expand-member navigation filter tagged with the current unique
 * level name. It then re-executes the query and records an INITIALIZE event for the row axis (1)
 * or column axis (0). isSupported and getCommandStatus read the "uniqueLevelName" and "model"
 * attributes of the action filter. The status check scans the level's tuple elements and inspects
 * the steps of the contextual ones through getSteps and isExpandPresent.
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
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.List;

public class CollapseAllCommand extends BaseTupleElementCommand {

    public CollapseAllCommand(String name) {
        super(name);
    }

    public CollapseAllCommand(String name, boolean swing) {
        super(name, swing);
    }

    public void execute(Object obj) {
        // The return value is not used; the null check that follows reads the inherited model
        // field.
        getModel();
        if (model == null)
            throw new IllegalStateException();

        try {
            BusinessQuery bq = ((BusinessQueryProviderInterface) model)
                    .getBusinessQuery();
            DataItem di = getDataItem();
            // Stored in the inherited field because the step-removal loop below compares each
            // filter's level name against it.
            uniqueLevelName = getUniqueLevelName();
            Object[] array = null;
            if (uniqueLevelName != null) {
                // The axis is chosen by getAxisIndex from the result set metadata, and its tuples
                // feed the level lookup by level index.
                AxisInterface ai = model.getResultSetMetadata().getAxes(0, -1)[getAxisIndex()
                        .intValue()];
                TupleInterface[] ti = ai.getTuples(0, -1);
                array = OLAPUtil.getTupleElementsForLevel(getLevelIndex(model,
                        uniqueLevelName), ti, false, -1);
            }
            else {
                tupleElement = getTupleElement();
                if (tupleElement != null) {
                    TupleInterface tp = tupleElement.getTuple();
                    TupleElementInterface[] tpe = tp.getElements(0, -1);
                    int levelIndex = 0;
                    // The level index is the sum of the spans of the elements before this one in
                    // its tuple. For example, element index 2 with preceding spans 1 and 2 gives
                    // level index 3.
                    for (int lcv = 0; lcv < tupleElement.getTupleElementIndex(); lcv++) {
                        levelIndex += tpe[lcv].getSpan();
                    }

                    TupleInterface[] ti = tp.getAxis().getTuples(0, -1);

                    array = OLAPUtil.getTupleElementsForLevel(levelIndex, ti,
                            false, -1);
                }
            }

            List expList = di.getSteps();
            // Walk backwards so that removing a step does not shift the entries still to be
            // visited. Only navigation filters of type EXPAND_MEMBER with action type ACTION_ADD whose level name
            // matches are dropped. These are the steps ExpandAllCommand adds with setLevelName.
            for (int expIndex = expList.size() - 1; expIndex >= 0; expIndex--) {
                StepInterface od = (StepInterface) expList.get(expIndex);
                if (od instanceof DataItemNavigationFilter
                        && ((DataItemNavigationFilter) od)
                                .getNavigationFilterType() == DataItemNavigationFilter.EXPAND_MEMBER
                        && ((DataItemNavigationFilter) od).getActionType() == StepFilterInterface.ACTION_ADD
                        && uniqueLevelName.equals(((DataItemNavigationFilter) od)
                                .getLevelName())) {
                    di.removeStep(expIndex);
                }
            }
            // The axis index is read before the query is rerun and decides which event key is set
            // afterwards.
            int axis = getAxisIndex();
            executeQuery(bq);
            // Axis 1 is reported as ROW and axis 0 as COLUMN; any other axis index adds no event.
            // A level-wide collapse posts INITIALIZE, where the single-member collapse posts
            // REFRESH.
            if (axis == 1) {
                eventInfo.put("ROW", "INITIALIZE");
            }
            else if (axis == 0) {
                eventInfo.put("COLUMN", "INITIALIZE");
            }
        } catch (Exception oe) {
            
        }
    }

    public boolean isSupported(ActionSupportFilter filter) {
        // When the filter does not allow step navigation the command is unsupported; otherwise
        // isCollapseable decides, and in this class it accepts every input.
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE)) {
            return false;
        }
        String uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");
        OLAPDataSetInterface dataset = (OLAPDataSetInterface) filter
                .getAttribute("model");
        return isCollapseable(dataset, uniqueLevelName);
    }

    /**
     * Returns 1 when step navigation is not allowed; otherwise it returns the code from
     * getCollapseableStatus, which is 0, 4 or 8.
     */
    public int getCommandStatus(
            ActionSupportFilter filter) {
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE)) {
            return 1;
        }
        String uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");
        OLAPDataSetInterface dataset = (OLAPDataSetInterface) filter
                .getAttribute("model");
        return getCollapseableStatus(dataset, uniqueLevelName);
    }

    /**
     * Protected hook that subclasses can override; this version accepts every dataset and level
     * name.
     */
    protected boolean isCollapseable(OLAPDataSetInterface dataset,
            String uniqueLevelName) {
        return true;
    }

    /**
     * Returns 0 once a contextual element with children is found whose newest add or reset
     * navigation filter is an add. It returns 8 when elements with children exist but none
     * qualifies, and 4 when the level has at most one element or no element has children. Any
     * exception also ends in 0.
     */
    protected int getCollapseableStatus(OLAPDataSetInterface dataset,
            String uniqueLevelName) {
            try {
                AxisInterface ai = super.getAxis(dataset, uniqueLevelName);
                boolean isCollapseable = false, atLeastOneHasChildren = false;
                TupleElementInterface[] fullList = OLAPUtil.getTupleElementsForLevel(
                        super.getLevelIndex(dataset, uniqueLevelName), ai.getTuples(-12, -18), false,
                        -1);
                // With one element or none on the level the scan is skipped, both flags stay
                // false, and the method returns 4.
                if (fullList.length > 1) {
                    // A second lookup with the boolean argument set to true produces the list that
                    // is actually scanned.
                    fullList = OLAPUtil.getTupleElementsForLevel(super.getLevelIndex(
                        dataset, uniqueLevelName), ai.getTuples(-12, -18), true, -1);
    
                    // Example: A has no children, B has children but is not contextual, and C has
                    // children, is contextual, and its newest navigation filter is ACTION_ADD. A
                    // is skipped, B only sets atLeastOneHasChildren, and C makes the level
                    // collapsible, so the result is 0. If C's newest filter were ACTION_RESET, the
                    // result would be 8.
                    for (int lcv = 0; lcv < fullList.length; lcv++) {
                    if (fullList[lcv].getChildCount() > 0) {
                        atLeastOneHasChildren = true;
                        if (fullList[lcv].isContextual()) {
                            List expList = getSteps(dataset, fullList[lcv]);
                            if (isExpandPresent(expList)) {
                                isCollapseable = true;
                            // The first collapsible element is enough, so the scan ends here.
                            break;
                            }
                        }
                    }
                }
                }
                if (!isCollapseable) {
                    if (atLeastOneHasChildren)
                        return 8;
                    else
                        return 4;
                }
            } catch (Exception oe) {
            }
            // Reached both when an element qualified and when any exception was thrown in the
            // block above.
            return 0;
    }

    /**
     * Looks at navigation filters from newest to oldest. The first one with action type ACTION_ADD gives
     * true, one with action type ACTION_RESET gives false, and other action types are skipped. Unlike the
     * version in CollapseCommand, the element name is not compared.
     */
    private boolean isExpandPresent(List expList) {
        // A null list, as getSteps returns when no data item is found, and an empty list both
        // yield false.
        if (expList != null && expList.size() > 0) {
            int lastIndex = expList.size() - 1;
            for (int index = lastIndex; index >= 0; index--) {
                StepInterface od = (StepInterface) expList.get(index);
                    if (od instanceof DataItemNavigationFilter) {
                    int actionType = ((StepFilterInterface) od).getActionType();
                    if (actionType == StepFilterInterface.ACTION_ADD) {
                        return true;
                    }
                    else if (actionType == StepFilterInterface.ACTION_RESET) {
                        return false;
                    }
                }
            }
        }
        return false;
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

                if (bm != null) {
                    // Only business models with an OLAP structure are searched for a data item;
                    // for any other model the method returns null.
                    isOLAP = bm.getStructure().isOLAP();
                    if (isOLAP) {
                        // The tuple element alone identifies the data item here, with
                        // TUPLE_ELEMENT selecting that kind of lookup.
                        di = BusinessQueryToOLAPDataSetAdapter
                                .findDataItem(bq, null, tupleElement, BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);

                        if (di != null)
                            return di.getSteps();
                    }
                }
            }
        } catch (OLAPException ex) {
        }
        // Also reached when the dataset is not a BusinessQueryProviderInterface, the element is
        // null, the model is null or not OLAP, or findDataItem throws an OLAPException.
        return null;
    }

}
