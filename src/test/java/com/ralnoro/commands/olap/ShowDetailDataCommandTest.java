/*
 * Checks ShowDetailDataCommand, which turns one cell of an OLAP result into a TableModel of the
 * detail rows behind it. The host sets the model, then the row and column tuples together with the
 * index of the cell's tuple on each axis. The table comes back as the same instance on a later
 * call. A total row, or a map whose drill-through is switched off, gives status 2, and building
 * the table then throws IllegalStateException.
 */
package com.ralnoro.commands.olap;

import static com.ralnoro.commands.olap.OLAPTestHost.element;
import static com.ralnoro.commands.olap.OLAPTestHost.filter;
import static com.ralnoro.commands.olap.OLAPTestHost.tuples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;

import javax.swing.table.TableModel;

import org.junit.Test;

public class ShowDetailDataCommandTest {

    @Test
    public void detailRowsOfACellAreATableModel() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Goods",
                Role.COLUMN, "Revenue");
        ShowDetailDataCommand command = new ShowDetailDataCommand("model");
        command.setModel(model);
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "South"));
        assertTrue(command.isSupported(f));
        assertEquals(0, command.getCommandStatus(f));
        // Axis 1 holds the rows, so row index 1 is South, and axis 0 holds Goods crossed with
        // Revenue, so column index 1 is Food.
        command.setRowTuples(tuples(model, 1));
        command.setRowIndex(1);
        command.setColumnTuples(tuples(model, 0));
        command.setColumnIndex(1);
        TableModel detail = command.getShowDetailDataModel();

        // South and Food: Rome's pasta and Milan's milk
        assertEquals(2, detail.getRowCount());
        // In the first detail row, column 1, named REGION, holds South, column 3 holds Food and
        // column 9 holds 18.
        assertEquals("REGION", detail.getColumnName(1));
        assertEquals("South", detail.getValueAt(0, 1));
        assertEquals("Food", detail.getValueAt(1, 3));
        assertEquals(Double.valueOf(18), detail.getValueAt(0, 9));
        // A second call returns the same table instance rather than a new one.
        assertTrue(command.getShowDetailDataModel() == detail);
    }

    @Test
    public void noDetailForTotalsOrWhenTheMapForbidsIt() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue");
        // A grand total on the row role adds a Total tuple to the row axis, and that tuple is
        // refused with status 2.
        ds.setTotalType("GRANDTOTAL", Role.ROW);
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        ShowDetailDataCommand command = new ShowDetailDataCommand("model");
        assertEquals(2, command.getCommandStatus(filter(model, "tupleElement", element(model, 1, 0, "Total"))));

        InformationMap map = TestMaps.map("Orders Cube");
        ((DrillThroughToDetail) map.getObjects(0, DrillThroughToDetail.class).get(0)).setDrillThroughAllowed(false);
        model = new BusinessQueryToOLAPDataSetAdapter(TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue"));
        assertNoDetail(command, model);
    }

    /**
     * Even when the status check is bypassed by setting the model and tuple elements directly,
     * building the table throws IllegalStateException, and its cause is an OLAPException.
     */
    private static void assertNoDetail(ShowDetailDataCommand command, BusinessQueryToOLAPDataSetAdapter model) throws Exception {
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "North"));
        assertFalse(command.isSupported(f));
        assertEquals(2, command.getCommandStatus(f));
        command.setModel(model);
        // The first row tuple's elements are given directly instead of tuples and indexes.
        command.setTupleElements(tuples(model, 1)[0].getElements(0, -1));
        try {
            command.getShowDetailDataModel();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof OLAPException);
        }
    }
}
