/*
 * Checks drill-through to detail rows on an OLAP query over Place and Revenue. The command is
 * given a cell picked by its row and column elements, and its selector model is then read as a
 * table of detail rows. A second test switches drill-through off in the map, and the command then
 * reports that it is not supported.
 */
package com.ralnoro.commands.dataselectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.TupleElementInterface;

import javax.swing.table.TableModel;

import org.junit.Test;

public class ShowDetailSelectorCommandTest {

    private static ActionSupportFilter picked(BusinessQueryToOLAPDataSetAdapter model) throws Exception {
        // Row tuple 1 is South, the second of North and South. Column tuple 0 is Revenue. Together
        // the two elements name the South revenue cell.
        TupleElementInterface south = model.getResultSetMetadata().getAxis(1).getTuples(1, 1)[0].getElement(0);
        TupleElementInterface revenue = model.getResultSetMetadata().getAxis(0).getTuples(0, 1)[0].getElement(0);
        ActionSupportFilter filter = new ActionSupportFilter();
        filter.setAttribute("model", model);
        filter.setAttribute("tupleElements", new TupleElementInterface[] { south, revenue });
        return filter;
    }

    @Test
    public void showsTheDetailRowsOfTheChosenElements() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue"));
        ActionSupportFilter filter = picked(model);
        ShowDetailSelectorCommand command = new ShowDetailSelectorCommand("detail");
        assertTrue(command.isSupported(filter));
        command.setModel(model);
        command.setSelector(TestMaps.selector());
        command.setTupleElements((TupleElementInterface[]) filter.getAttribute("tupleElements"));
        command.execute(null);

        TableModel rows = (TableModel) command.getSelector().getSelectorModel();
        // The detail for South holds 4 rows of 11 columns. Column 1, REGION, reads South on every
        // row, so only that cell's rows come back.
        assertEquals(4, rows.getRowCount());
        assertEquals("REGION", rows.getColumnName(1));
        assertEquals(11, rows.getColumnCount());
        for (int r = 0; r < rows.getRowCount(); r++) {
            assertEquals("South", rows.getValueAt(r, 1));
        }
    }

    @Test
    public void isNotSupportedWhereTheMapForbidsDrillThrough() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        ((DrillThroughToDetail) map.getObjects(0, DrillThroughToDetail.class).get(0)).setDrillThroughAllowed(false);
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue"));
        // The map's first DrillThroughToDetail object was set to disallow drill-through before the
        // query was built, so isSupported is false for the same picked cell.
        assertFalse(new ShowDetailSelectorCommand("detail").isSupported(picked(model)));
    }
}
