package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts an OLAP result from a tuple element the user picked. A cell sort (sort category 100) sorts the other
 * axis by the values of the element's tuple: its members and measure become that axis's sort criteria. Another
 * category sorts the members of the element's own data item by their captions. The sort type says how: 0
 * ascending, 1 descending, 2 ascending within each parent, 3 descending within each parent, 10 no sort (every
 * sort of the query is removed).
 */
public class SortCommand extends BaseTupleElementCommand {

    /** Sort category of a sort by the values of a tuple (a row or column of cells). */
    public static final int CELL_SORT = 100;

    protected int sortCategory;
    protected int sortType;

    public SortCommand(String name) {
        super(name);
    }

    public SortCommand(String name, boolean swing) {
        super(name, swing);
    }

    private BusinessQueryActionType queryActionType() {
        switch (sortType) {
        case 1:
            return BusinessQueryActionType.SORT_DESCENDING;
        case 2:
            return BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING;
        case 3:
            return BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING;
        case 10:
            return BusinessQueryActionType.SORT_NONE;
        default:
            return BusinessQueryActionType.SORT_ASCENDING;
        }
    }

    public void execute(Object object) {
        getModel();
        if (model == null) {
            throw new IllegalStateException();
        }
        try {
            BusinessQueryProviderInterface provider = (BusinessQueryProviderInterface) model;
            BusinessQuery bq = provider.getBusinessQuery();
            Role sorted;
            if (sortType == 10) {
                Role[] roles = { Role.ROW, Role.COLUMN };
                for (int r = 0; r < roles.length; r++) {
                    bq.setSortCriteria(new ArrayList(), roles[r]);
                    bq.setSortDirection(BusinessQueryActionType.SORT_NONE, roles[r]);
                    for (Iterator it = bq.getResultItems(roles[r]).iterator(); it.hasNext();) {
                        ((DataItem) it.next()).setSortDirection(DataItemActionType.SORT_NONE);
                    }
                }
                sorted = null;
            } else if (sortCategory == CELL_SORT) {
                Role role = bq.getResultItemRole(getDataItem());
                sorted = role == Role.ROW ? Role.COLUMN : role == Role.COLUMN ? Role.ROW : null;
                if (sorted == null) {
                    return;
                }
                List criteria = new ArrayList();
                TupleElementInterface[] elements = tupleElement.getTuple().getElements(0, -1);
                for (int i = 0; i < elements.length; i++) {
                    criteria.add(elements[i].getType() == TupleElementType.MEASURE ? (Object) findDataItem(provider,
                            elements[i]) : elements[i].getName());
                }
                bq.setSortCriteria(criteria, sorted);
                bq.setSortDirection(queryActionType(), sorted);
            } else {
                sorted = bq.getResultItemRole(getDataItem());
                getDataItem().setSortDirection(sortType == 1 || sortType == 3 ? DataItemActionType.SORT_DESCENDING
                        : DataItemActionType.SORT_ASCENDING);
            }
            executeQuery(bq);
            eventInfo.put(sorted == Role.ROW ? "ROW" : sorted == Role.COLUMN ? "COLUMN" : "ROW_COLUMN", "INITIALIZE");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private BusinessQueryActionType supportType() {
        return sortCategory == CELL_SORT ? BusinessQueryActionType.SORT_CRITERIA : queryActionType();
    }

    public boolean isSupported(ActionSupportFilter filter) {
        if (!isIQSupported(filter, supportType())) {
            return false;
        }
        read(filter);
        return isSortable(tupleElement);
    }

    public int getCommandStatus(ActionSupportFilter filter) {
        if (!isIQSupported(filter, supportType())) {
            return 1;
        }
        read(filter);
        return getSortableStatus(tupleElement, filter.getAttribute("model"));
    }

    /** @return true when there is a tuple element to sort by. */
    protected boolean isSortable(TupleElementInterface tupleElement) {
        return tupleElement != null;
    }

    /** @return 1 when the model provides no business query, 16 without a tuple element, else 0. */
    protected int getSortableStatus(TupleElementInterface tupleElement, Object model) {
        if (!(model instanceof BusinessQueryProviderInterface)) {
            return 1;
        }
        return tupleElement == null ? 16 : 0;
    }

    /** @return the result item that shows the element (the measure's item for a measure), or null. */
    protected DataItem findDataItem(BusinessQueryProviderInterface model, TupleElementInterface element)
            throws OLAPException {
        return BusinessQueryToOLAPDataSetAdapter.findDataItem(model.getBusinessQuery(), model, element, BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);
    }

    protected boolean isMeasure(DataItem dataItem) {
        return dataItem.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
    }
}
