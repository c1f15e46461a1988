/*
 * Tests the table model adapter over a relational business query. It checks column count and
 * names, grouped row count and alignment, and formatted and raw values. It also checks sorting by
 * result-set IDs, moving columns, hidden items and rejected sorts. Two tests check how sort state
 * behaves when a result item leaves the query, whether through refreshBusinessQuery or a newly
 * built adapter. Each test builds its query from the "Orders" test map and asserts on the
 * adapter's view of it. The column helper reads a whole column through getValueAt.
 */
package com.ralnoro.storage.iquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.table.ColumnAlignmentInterface;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BusinessQueryToTableModelAdapterTest {

    /**
     * column collects getValueAt for rows 0 to getRowCount()-1 of one column, so its result shows
     * whatever getValueAt returns for that column, whether raw or formatted.
     */
    private static List column(BusinessQueryToTableModelAdapter t, int col) {
        List values = new ArrayList();
        for (int r = 0; r < t.getRowCount(); r++) {
            values.add(t.getValueAt(r, col));
        }
        return values;
    }

    @Test
    public void showsGroupedRowsFormattedAndSortsThemByAColumn() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataSelection query = TestMaps.query(map, Role.COLUMN, "Region", Role.COLUMN, "Category",
                Role.COLUMN, "Revenue", Role.COLUMN, "Quantity");
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);

        // Four result items give four columns, and grouping by Region and Category yields four
        // rows, whose exact count is known up front.
        assertEquals(4, table.getColumnCount());
        assertEquals("Revenue", table.getColumnName(2));
        assertEquals(4, table.getRowCount());
        assertTrue(table.isAccurateRowCountAvailable());
        // Numeric Revenue is right-aligned and character Region left-aligned.
        assertEquals(ColumnAlignmentInterface.RIGHT, table.getColumnAlignment(2));
        assertEquals(ColumnAlignmentInterface.LEFT, table.getColumnAlignment(0));

        String revenue = TestMaps.item(query, "Revenue").getResultSetID();
        // Sorts are keyed by result-set ID, not by label or index, with one direction per ID.
        table.sort(new String[] { revenue }, new int[] { SortableInterface.DESCENDING });
        assertEquals(java.util.Arrays.asList("South", "North", "North", "South"), column(table, 0));
        assertEquals(java.util.Arrays.asList("Drink", "Drink", "Food", "Food"), column(table, 1));
        // The top row after the descending sort shows Revenue formatted as "$65.00"; the last
        // row's raw Revenue is 32.0 and Quantity 13.0.
        assertEquals("$65.00", table.getFormattedValueAt(0, 2));
        assertEquals(Double.valueOf(32.0), table.getUnformattedValueAt(3, 2));
        assertEquals(Double.valueOf(13.0), table.getUnformattedValueAt(3, 3));

        // move Category in front of Region
        table.moveColumn(1, 0);
        // After moving column 1 to position 0, the row order from the sort is kept, so the first
        // row's Category is Drink.
        assertEquals("Category", table.getColumnName(0));
        assertEquals("Drink", table.getValueAt(0, 0));
    }

    @Test
    public void aMovedColumnKeepsItsSortAndFormatAndAHiddenItemTakesNoColumn() throws Exception {
        // City has the HIDDEN role, so Region, Revenue and the added Share make three columns.
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.HIDDEN, "City",
                Role.COLUMN, "Revenue");
        DataItem share = query.newDataItem();
        share.setLabel("Share");
        // The computed share divides Cost by Revenue, is aggregated, and has its own DOLLAR6.2
        // format, which getFormat reports for column 2.
        share.setExpression(new StringExpression("<<Cost>> / <<Revenue>>", ExpressionInterface.TYPE_NUMERIC));
        share.setUsage(DataItemActionType.USAGE_AGGREGATE);
        share.setFormat("DOLLAR6.2");
        query.addResultItem(share, Role.COLUMN);
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        table.sort(new String[] { TestMaps.item(query, "Revenue").getResultSetID() }, new int[] { SortableInterface.DESCENDING });
        assertEquals(3, table.getColumnCount());
        // Sorted descending, the first row's raw Revenue is 68.0 in column 1.
        assertEquals(Double.valueOf(68.0), table.getUnformattedValueAt(0, 1));
        assertEquals("DOLLAR6.2", table.getFormat(2));

        // Moving Revenue to the front keeps its descending order and its dollar format: $68.00,
        // $48.00, $30.00, $29.00.
        table.moveColumn(1, 0);
        assertEquals(java.util.Arrays.asList("$68.00", "$48.00", "$30.00", "$29.00"), column(table, 0));
        // Share, now in column 2, shows its own format, "$0.57", in the first row.
        assertEquals("$0.57", table.getValueAt(0, 2));
    }

    @Test
    public void refusesSortsThatAreNotAllowedOrNotWellFormed() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Cost");
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        String city = TestMaps.item(query, "City").getResultSetID();
        try {
            // Two directions for one column are rejected with SortException before any sorting.
            table.sort(new String[] { city }, new int[] { SortableInterface.ASCENDING, SortableInterface.DESCENDING });
            fail("columns and directions of different counts were accepted");
        } catch (SortException expected) {
        }
        try {
            // Only the ascending and descending constants are accepted; 2 is rejected.
            table.sort(new String[] { city }, new int[] { 2 });
            fail("a direction other than 0 or 1 was accepted");
        } catch (SortException expected) {
        }
        // Once sorting is turned off, sort fails with IllegalStateException and a fixed message,
        // not with SortException.
        table.setSortAllowed(false);
        try {
            table.sort(new String[] { city }, new int[] { SortableInterface.ASCENDING });
            fail("a sort was done where sorting is not allowed");
        } catch (IllegalStateException expected) {
            assertEquals("Sorting is not allowed for this table.", expected.getMessage());
        }
    }

    @Test
    public void aRefreshDroppingASortedColumnKeepsTheOtherSortsWithTheirOwnDirections() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Revenue");
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        String city = TestMaps.item(query, "City").getResultSetID();
        String revenue = TestMaps.item(query, "Revenue").getResultSetID();
        // Three sort entries are given, the last descending.
        table.sort(new String[] { "", city, revenue }, new int[] { SortableInterface.ASCENDING, SortableInterface.ASCENDING, SortableInterface.DESCENDING });
        query.removeResultItem(TestMaps.item(query, "City"));
        // After City leaves and the query is refreshed, only Revenue remains, still descending, so
        // each direction stays with its column rather than with its old position.
        table.refreshBusinessQuery(query);
        assertEquals(Arrays.asList(revenue), Arrays.asList(table.getSortedColumns()));
        assertEquals(SortableInterface.DESCENDING, table.getSortedDirections()[0]);
    }

    @Test
    public void predefinedSortsLeaveOutAColumnTakenOutOfTheQuery() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Revenue");
        String city = TestMaps.item(query, "City").getResultSetID();
        String revenue = TestMaps.item(query, "Revenue").getResultSetID();
        // This sort is made through an adapter that is then thrown away; a second adapter on the
        // same query still reports it, minus City.
        new BusinessQueryToTableModelAdapter(query).sort(new String[] { city, revenue }, new int[] { SortableInterface.ASCENDING, SortableInterface.DESCENDING });
        query.removeResultItem(TestMaps.item(query, "City"));
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        table.setPredefinedSortsReturned(true);
        assertEquals(Arrays.asList(revenue), Arrays.asList(table.getSortedColumns()));
    }
}
