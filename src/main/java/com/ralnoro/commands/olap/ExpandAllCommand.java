/*
 * Expands every member of a level that has children. execute gathers the level's tuple elements,
 * either from the stored unique level name or from the level of the selected tuple element. For
 * each element with children it appends an EXPAND_MEMBER filter with ACTION_ADD, tagged with that
 * element's unique level name, then reruns the query and posts INITIALIZE for the row or column
 * axis. getCommandStatus returns 1 when step navigation is not allowed, 4 when the level has one
 * element or none with children, 8 when every element with children is contextual, and 0
 * otherwise.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

public class ExpandAllCommand extends BaseTupleElementCommand {

    public ExpandAllCommand(String name) {
        super(name);
    }
    public ExpandAllCommand(String name, boolean swing) {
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
            // The stored level name takes priority; the selected tuple element is used only when
            // no level name is present.
            uniqueLevelName = getUniqueLevelName();
            Object[] array = null;
            if (uniqueLevelName != null) {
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
                    // Sums the spans of the elements before the selected one to get its level
                    // index. For example, element index 1 after an element of span 2 gives level
                    // index 2.
                    for (int lcv = 0; lcv < tupleElement.getTupleElementIndex(); lcv++) {
                        levelIndex += tpe[lcv].getSpan();
                    }
                    TupleInterface[] ti = tp.getAxis().getTuples(0, -1);
                    array = OLAPUtil.getTupleElementsForLevel(levelIndex, ti,
                            false, -1);
                }
            }
            StepFilterInterface od = null;
            for (int i = 0; i < array.length; i++) {
               // Only members with children get a step. Steps are appended without a check for
               // existing ones, so running the command twice adds a second filter per member.
               if (((TupleElementInterface) array[i]).getChildCount() > 0) {
                    od = new DataItemNavigationFilter(
                            DataItemNavigationFilter.EXPAND_MEMBER,
                            ((TupleElementInterface) array[i]).getName());
                    od.setActionType(StepFilterInterface.ACTION_ADD);
                    ((DataItemNavigationFilter) od)
                            .setLevelName(((TupleElementInterface) array[i]).getUniqueLevelName());
                    di.addStep(od);
                }
            }
            int axis = getAxisIndex();
            // All steps are added first, so a single query rerun picks up every expansion.
            executeQuery(bq);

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
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE))
            return false;
        String uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");
        OLAPDataSetInterface dataset = (OLAPDataSetInterface)filter.getAttribute("model");
        return isExpandable(dataset, uniqueLevelName);
    }

    public int getCommandStatus(ActionSupportFilter filter) {
        if (!isIQSupported(filter, DataItemActionType.STEP_NAVIGATE))
            return 1;
        String uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");
        OLAPDataSetInterface dataset = (OLAPDataSetInterface)filter.getAttribute("model");
        return getExpandableStatus(dataset, uniqueLevelName);
    }

    /**
     * Protected hook that subclasses can override; this version accepts every dataset and level
     * name.
     */
    protected boolean isExpandable(OLAPDataSetInterface dataset, String uniqueLevelName) {
        return true;
    }

    protected int getExpandableStatus(OLAPDataSetInterface dataset, String uniqueLevelName) {
        try{
            AxisInterface ai = super.getAxis(dataset,uniqueLevelName);
            TupleInterface[] sets = ai.getTuples(-12, -18);
            int levelIndex = super.getLevelIndex(dataset, uniqueLevelName);
            TupleElementInterface[] fullElements = OLAPUtil.getTupleElementsForLevel(levelIndex, sets, false, -1);
            // A level with exactly one element is reported as 4 without checking children.
            if (fullElements.length==1)
                return 4;
            else {
                // A second lookup with the boolean argument set to true produces the list that is
                // scanned.
                fullElements = OLAPUtil.getTupleElementsForLevel(levelIndex, sets, true, -1);
                boolean isExpandable=false, atLeastOneHasChildren=false;
                for (int i=0; i<fullElements.length;i++){
                    TupleElementInterface element = fullElements[i];    
                    // The first element that has children and is not contextual makes the level
                    // expandable and ends the scan. If children exist only on contextual elements,
                    // the result is 8; if no element has children, the result is 4.
                    if (element.getChildCount()>0 ) {
                        atLeastOneHasChildren = true;
                        if (!element.isContextual()){
                            isExpandable=true;
                            break;
                        }
                    }
                 }
                 if (!isExpandable){
                     if (atLeastOneHasChildren)
                         return 8;
                     else 
                         return 4;
                 }
            }
        }
        catch (Exception oe) {}
        // Reached when an element qualified and also when any exception was thrown above.
        return 0;
    }
}
