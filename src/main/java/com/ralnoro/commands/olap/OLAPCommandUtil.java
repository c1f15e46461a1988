package com.ralnoro.commands.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for the OLAP commands.
 */
public final class OLAPCommandUtil {

    private OLAPCommandUtil() {
    }

    /**
     * Puts the measures on the rows and columns together: those on the other axis move to the axis of the first
     * measure, keeping their order.
     */
    public static void joinMeasures(BusinessQuery bq) throws MetadataException {
        Role target = null;
        List measures = new ArrayList();
        for (Iterator it = bq.getResultItems().iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            Role role = bq.getResultItemRole(di);
            if ((role == Role.ROW || role == Role.COLUMN) && di.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE) {
                target = target == null ? role : target;
                measures.add(di);
            }
        }
        for (Iterator it = measures.iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (bq.getResultItemRole(di) != target) {
                bq.setResultItemRole(di, target);
            }
        }
    }
}
