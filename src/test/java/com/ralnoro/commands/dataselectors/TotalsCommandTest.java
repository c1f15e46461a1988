/*
 * Runs the totals command against relational and OLAP queries of the Orders maps. Showing yields a
 * relational or an OLAP totals selector model, depending on the adapter. Committing with options
 * given as "1" strings sets total types on the query, which add total rows or columns to what the
 * adapter shows. A model that is no query adapter is not supported.
 */
package com.ralnoro.commands.dataselectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.dataselectors.totals.OLAPTotalsSelectorInterface;
import com.ralnoro.dataselectors.totals.RelationalTotalsSelectorInterface;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.TupleInterface;

import org.junit.Test;

public class TotalsCommandTest {

    @Test
    public void addsAGrandTotalRowToARelationalTable() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        ActionSupportFilter filter = new ActionSupportFilter();
        filter.setAttribute("model", table);
        TotalsCommand command = new TotalsCommand("totals");
        assertTrue(command.isSupported(filter));
        command.setModel(table);
        command.setSelector(TestMaps.selector());
        command.execute(null);
        assertTrue(command.getSelector().getSelectorModel() instanceof RelationalTotalsSelectorInterface);

        // "1" turns column totals on. For the relational table that is a grand total row, recorded
        // as GRANDTOTAL on the column role.
        command.setColumnTotals("1");
        command.setMode(BaseSelectorCommand.COMMIT);
        command.execute(null);

        assertEquals("GRANDTOTAL", query.getTotalType(Role.COLUMN));
        // There are two region rows plus the total row, so the total is at row 2, column 1: the
        // sum of Revenue, formatted as $175.00.
        assertEquals(3, table.getRowCount());
        assertEquals("$175.00", table.getValueAt(2, 1));
        // the command's fields are reset for the next commit, which then takes the total away
        command.execute(null);
        // Because of the reset, every commit has to set again each total option it means to keep.
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void setsRowTotalsAndColumnTotalsWithSubtotalsOnAnOLAPQuery() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Goods",
                Role.COLUMN, "Revenue");
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(query);
        TotalsCommand command = new TotalsCommand("totals");
        command.setModel(model);
        command.setSelector(TestMaps.selector());
        command.execute(null);
        assertTrue(command.getSelector().getSelectorModel() instanceof OLAPTotalsSelectorInterface);

        // Row totals come out as GRANDTOTAL on the column role. Column totals with subtotals come
        // out as ALLTOTAL on the row role.
        command.setRowTotals("1");
        command.setColumnTotals("1");
        command.setColumnSubtotals("1");
        command.setMode(BaseSelectorCommand.COMMIT);
        command.execute(null);

        // row totals are a total column, column totals a total row
        assertEquals("GRANDTOTAL", query.getTotalType(Role.COLUMN));
        assertEquals("ALLTOTAL", query.getTotalType(Role.ROW));
        TupleInterface[] columns = model.getResultSetMetadata().getAxis(0).getTuples(0, -1);
        TupleInterface[] rows = model.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        assertEquals("Total", columns[columns.length - 1].getElement(0).getLabel());
        assertEquals("Total", rows[rows.length - 1].getElement(0).getLabel());
        // Cell indexes are column first, then row. The last column and last row are both totals,
        // so their crossing is the overall 175, matching the relational grand total.
        assertEquals(Double.valueOf(175), model.getCellValue(new int[] { columns.length - 1, rows.length - 1 }));
    }

    @Test
    public void isNotSupportedWithoutAQuery() {
        ActionSupportFilter filter = new ActionSupportFilter();
        filter.setAttribute("model", "not a query model");
        // The model attribute is a String, so no query is there to total.
        assertFalse(new TotalsCommand().isSupported(filter));
    }
}
