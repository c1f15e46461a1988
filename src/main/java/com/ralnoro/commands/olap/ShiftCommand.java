package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shifts a data item one place along its axis: inward (MOVE_IN, after the next item) or outward (MOVE_OUT,
 * before the previous one). The measures of an axis take one place together.
 */
public class ShiftCommand extends BaseTupleElementCommand {

    public static final int MOVE_IN = 0;
    public static final int MOVE_OUT = 1;

    private int moveType = MOVE_IN;

    public ShiftCommand(String name) {
        super(name);
    }

    public ShiftCommand(String name, boolean swing) {
        super(name, swing);
    }

    public int getMoveType() {
        return moveType;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    private static boolean isMeasure(DataItem di) {
        return di.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
    }

    /** @return the items of the data item's axis in places: each a list, the measures one list together. */
    private List places(BusinessQuery bq, Role role) throws MetadataException {
        List places = new ArrayList();
        List measures = null;
        for (Iterator it = bq.getResultItems(role).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (isMeasure(di) && measures != null) {
                measures.add(di);
                continue;
            }
            List place = new ArrayList();
            place.add(di);
            places.add(place);
            measures = isMeasure(di) ? place : measures;
        }
        return places;
    }

    /** @return the place of the data item, or -1. */
    private static int placeOf(List places, DataItem di) {
        for (int i = 0; i < places.size(); i++) {
            if (((List) places.get(i)).contains(di)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the data item's place with the next (MOVE_IN) or previous (MOVE_OUT) one and runs the query again;
     * nothing happens when there is no such place.
     */
    public void execute(Object object) {
        getModel();
        if (model == null) {
            throw new IllegalStateException();
        }
        try {
            BusinessQuery bq = ((BusinessQueryProviderInterface) model).getBusinessQuery();
            DataItem di = getDataItem();
            Role role = bq.getResultItemRole(di);
            List places = places(bq, role);
            int from = placeOf(places, di);
            int to = moveType == MOVE_IN ? from + 1 : from - 1;
            if (from < 0 || to < 0 || to >= places.size()) {
                return;
            }
            places.add(to, places.remove(from));
            int index = 0;
            for (Iterator p = places.iterator(); p.hasNext();) {
                for (Iterator it = ((List) p.next()).iterator(); it.hasNext();) {
                    bq.insertResultItemsAt((DataItem) it.next(), role, index++);
                }
            }
            executeQuery(bq);
            eventInfo.put(role == Role.ROW ? "ROW" : "COLUMN", "INITIALIZE");
        } catch (Exception e) {
            // the shift did not complete; the caller is told
            throw new RuntimeException(e);
        }
    }

    public boolean isSupported(ActionSupportFilter filter) {
        if (!isIQSupported(filter, BusinessQueryActionType.RESULT_ITEM)) {
            return false;
        }
        return isMoveable(model, getUniqueLevelName());
    }

    public int getCommandStatus(ActionSupportFilter filter) {
        if (!isIQSupported(filter, BusinessQueryActionType.RESULT_ITEM)) {
            return 1;
        }
        return getMoveableStatus(model, getUniqueLevelName());
    }

    /** @return true when there is a model and a level to shift. */
    protected boolean isMoveable(OLAPDataSetInterface dataset, String uniqueLevelName) {
        return dataset != null && uniqueLevelName != null;
    }

    /**
     * @return 16 without a model, level or data item; 0 when the item's place has a neighbour in the move's
     *         direction; 4 when it is at that end of its axis.
     */
    protected int getMoveableStatus(OLAPDataSetInterface dataset, String uniqueLevelName) {
        if (!(dataset instanceof BusinessQueryProviderInterface) || uniqueLevelName == null) {
            return 16;
        }
        try {
            BusinessQuery bq = ((BusinessQueryProviderInterface) dataset).getBusinessQuery();
            DataItem di = getDataItem();
            if (di == null || bq.getResultItemRole(di) == null) {
                return 16;
            }
            List places = places(bq, bq.getResultItemRole(di));
            int to = placeOf(places, di) + (moveType == MOVE_IN ? 1 : -1);
            return to >= 0 && to < places.size() ? 0 : 4;
        } catch (MetadataException e) {
            return 16;
        }
    }
}
