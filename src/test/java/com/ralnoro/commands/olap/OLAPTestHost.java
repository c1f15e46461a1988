package com.ralnoro.commands.olap;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * What a viewer does in the OLAP command tests: it holds the model of an OLAP query over "Orders Cube", reads its
 * axes, and describes a picked element to a command in an ActionSupportFilter.
 */
final class OLAPTestHost {

    private OLAPTestHost() {
    }

    /** @param roleAndLabels as TestMaps.query. */
    static BusinessQueryToOLAPDataSetAdapter model(Object... roleAndLabels) throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), roleAndLabels);
        return new BusinessQueryToOLAPDataSetAdapter(ds);
    }

    static TupleInterface[] tuples(OLAPDataSetInterface model, int axis) throws Exception {
        return model.getResultSetMetadata().getAxis(axis).getTuples(0, -1);
    }

    /** @return the element of the axis's tuples at the place whose label is given. */
    static TupleElementInterface element(OLAPDataSetInterface model, int axis, int place, String label) throws Exception {
        TupleInterface[] t = tuples(model, axis);
        for (int i = 0; i < t.length; i++) {
            if (t[i].getElement(place).getLabel().equals(label)) {
                return t[i].getElement(place);
            }
        }
        throw new IllegalArgumentException("No " + label);
    }

    /** @return the labels at a place of the axis's tuples, in order. */
    static List labels(OLAPDataSetInterface model, int axis, int place) throws Exception {
        List l = new ArrayList();
        TupleInterface[] t = tuples(model, axis);
        for (int i = 0; i < t.length; i++) {
            l.add(t[i].getElement(place).getLabel());
        }
        return l;
    }

    static ActionSupportFilter filter(Object model, String attribute, Object value) {
        ActionSupportFilter f = new ActionSupportFilter();
        f.setAttribute("model", model);
        f.setAttribute(attribute, value);
        return f;
    }
}
