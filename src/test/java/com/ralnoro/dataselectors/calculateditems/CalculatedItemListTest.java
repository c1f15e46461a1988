/*
 * Checks BusinessQueryToCalculatedItemListAdapter, which edits the calculated items of a query. An
 * item comes from newCalculatedItem, gets a name and an expression that refers to other items as
 * <<Label>>, and is added, updated or removed in the list. Nothing reaches the query until
 * commitChanges, and a fresh adapter reads the committed items back. Results are checked by
 * re-running the query through QueryConnector. The OLAP form of the adapter also offers measure,
 * level and member names and a time hierarchy, and it works alongside a percent selector.
 */
package com.ralnoro.dataselectors.calculateditems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.calculations.percent.BasePercentCalculationsSelectorAdapter;
import com.ralnoro.dataselectors.calculations.percent.PercentCalculationsSelectorOLAPDataSource;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class CalculatedItemListTest {

    /** @return the values of a column of the re-run query by the value of its key column. */
    private static Map values(BusinessQuery q, DataItem key, DataItem column) throws Exception {
        ResultSet rs = (ResultSet) new QueryConnector().retrieveQueryResult(q, null).getResultSet();
        Map values = new HashMap();
        while (rs.next()) {
            values.put(rs.getObject(key.getResultSetID()), rs.getObject(column.getResultSetID()));
        }
        return values;
    }

    /**
     * Returns the first result item with this label, or null when there is none, and a null label
     * throws NullPointerException.
     */
    private static DataItem resultItem(BusinessQuery q, String label) {
        for (Iterator it = q.getResultItems().iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (label.equals(di.getLabel())) {
                return di;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException for a non-number and NullPointerException for null, so a missing
     * key fails the test here.
     */
    private static double number(Object o) {
        return ((Number) o).doubleValue();
    }

    @Test
    public void addsChangesAndRemovesACalculatedItemThatTheRerunQueryComputes() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue",
                Role.COLUMN, "Cost");
        DataItem region = TestMaps.item(q, "Region");
        BusinessQueryToCalculatedItemListAdapter list = new BusinessQueryToCalculatedItemListAdapter(q);
        assertTrue(list.getCalculatedItemList().isEmpty());
        assertEquals(254, list.getMaxLengthOfItemName());

        CalculatedItemInterface profit = list.newCalculatedItem();
        profit.setName("Profit");
        profit.setExpression("<<Revenue>> - <<Cost>>");
        // addCalculatedItem only stages the item, and commitChanges returns true once the item is
        // written into the query as a result item labelled Profit.
        assertTrue(list.addCalculatedItem(profit));
        assertTrue(list.commitChanges());
        DataItem column = resultItem(q, "Profit");
        Map v = values(q, region, column);
        // North is 78 - 43 = 35 and South is 97 - 54.9 = 42.1, both compared within 1e-9.
        assertEquals(78 - 43, number(v.get("North")), 1e-9);
        assertEquals(97 - 54.9, number(v.get("South")), 1e-9);

        // a host edits a copy of the selected item and puts it back
        list = new BusinessQueryToCalculatedItemListAdapter(q);
        // A new adapter sees the one committed item.
        assertEquals(1, list.getCalculatedItemList().size());
        list.setSelectionCursor(0);
        // The editable item starts with the selected item's name, and updateSelectedCalculatedItem
        // puts it in that item's place.
        CalculatedItemInterface edit = list.newCalculatedItem(list.getSelectedCalculatedItem());
        assertEquals("Profit", edit.getName());
        edit.setName("Margin");
        edit.setExpression("(<<Revenue>> - <<Cost>>) / <<Revenue>>");
        list.updateSelectedCalculatedItem(edit);
        assertTrue(list.commitChanges());
        // The update renames the item, so Profit no longer exists after the commit.
        assertNull(resultItem(q, "Profit"));
        v = values(q, region, resultItem(q, "Margin"));
        // The North margin is (78 - 43) / 78 = 35 / 78, about 0.449.
        assertEquals(35 / 78.0, number(v.get("North")), 1e-9);
        // Region, Revenue, Cost and Margin make four result items.
        assertEquals(4, q.getResultItems().size());

        list = new BusinessQueryToCalculatedItemListAdapter(q);
        list.setSelectionCursor(0);
        list.removeSelectedCalculatedItem();
        assertTrue(list.commitChanges());
        // Removing the selected item and committing leaves the three original items, and the query
        // still returns both regions.
        assertEquals(3, q.getResultItems().size());
        assertTrue(new BusinessQueryToCalculatedItemListAdapter(q).getCalculatedItemList().isEmpty());
        assertEquals(2, values(q, region, TestMaps.item(q, "Revenue")).size());
    }

    @Test
    public void anItemWithoutANameOrNamingAnUnknownItemIsNotWritten() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        BusinessQueryToCalculatedItemListAdapter list = new BusinessQueryToCalculatedItemListAdapter(q);
        CalculatedItemInterface item = list.newCalculatedItem();
        item.setExpression("<<Revenue>> * 2");
        list.addCalculatedItem(item);
        // Without a name the commit fails.
        assertFalse(list.commitChanges());
        item.setName("Double");
        item.setExpression("<<Revenue>> * <<Discount>>");
        // With a name but an expression naming an unknown item, the commit also fails, and
        // validateExpression throws MetadataException.
        assertFalse(list.commitChanges());
        try {
            item.validateExpression();
            fail();
        } catch (MetadataException expected) {
        }
        // Neither failed commit added anything to the query.
        assertEquals(2, q.getResultItems().size());
        item.setExpression("<<Revenue>> * 2");
        // The item stays in the list after the failed commits, so fixing the expression on the
        // same object lets the next commit succeed, giving three items.
        assertTrue(list.commitChanges());
        assertEquals(3, q.getResultItems().size());
    }

    @Test
    public void anItemRemovedThroughTheListIteratorLeavesTheQuery() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        BusinessQueryToCalculatedItemListAdapter list = new BusinessQueryToCalculatedItemListAdapter(q);
        CalculatedItemInterface item = list.newCalculatedItem();
        item.setName("Double");
        item.setExpression("<<Revenue>> * 2");
        list.addCalculatedItem(item);
        assertTrue(list.commitChanges());

        list = new BusinessQueryToCalculatedItemListAdapter(q);
        // A new adapter has no selection until setSelectionCursor is called.
        assertFalse(list.isCalculatedItemSelected());
        list.setSelectionCursor(0);
        assertTrue(list.isCalculatedItemSelected());
        Iterator it = list.getCalculatedItemList().iterator();
        it.next();
        // A removal through the list's own iterator is written to the query by commitChanges.
        it.remove();
        assertTrue(list.commitChanges());
        assertNull(resultItem(q, "Double"));
    }

    @Test
    public void olapListOffersMeasuresLevelsMembersAndTheTimeHierarchy() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Period", Role.COLUMN, "Revenue");
        BusinessQueryToCalculatedItemListAdapter list =
                new BusinessQueryToCalculatedItemListAdapter(new BusinessQueryToOLAPDataSetAdapter(q));
        assertTrue(list.getLevelHasMembers());
        // the query's own items come first
        assertEquals(Arrays.asList(new String[] { "Revenue", "Quantity", "Cost" }), Arrays.asList(list.getMeasureNames()));
        // getLevelNames(true) gives dotted names, getLevelNameMap(false) maps a bare level name to
        // its bracketed unique name, and getMemberNames accepts either form.
        assertTrue(Arrays.asList(list.getLevelNames(true)).contains("Place.Region"));
        assertEquals("[Place].[Region]", list.getLevelNameMap(false).get("Region"));
        assertEquals(Arrays.asList(new String[] { "North", "South" }), Arrays.asList(list.getMemberNames("Place.Region")));
        list.setMaxOutputObservations(1);
        // setMaxOutputObservations(1) caps the member list at one name.
        assertEquals(1, list.getMemberNames("[Place].[Region]").length);

        assertTrue(list.isTimeDimensionPresent());
        // The time hierarchy is a NodeInfo under the Period dimension.
        NodeInfo quarters = (NodeInfo) list.getTimeHierarchy();
        assertNotNull(quarters);
        assertTrue(quarters.getUniqueName(), quarters.getUniqueName().startsWith("[Period]."));
        // without calculated items the query still shows Period on rows and Revenue on columns
        assertTrue(list.canRemoveAllCalculatedItems());
    }

    @Test
    public void olapQueryComputesACalculatedItemAndAShareOfTheColumnTotal() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(TestMaps.query(
                TestMaps.map("Shipments Cube"), Role.ROW, "Site", Role.COLUMN, "Crates", Role.COLUMN, "Weight"));
        BusinessQueryToCalculatedItemListAdapter list = new BusinessQueryToCalculatedItemListAdapter(model);
        CalculatedItemInterface perCrate = list.newCalculatedItem();
        perCrate.setName("Per crate");
        perCrate.setExpression("<<Weight>> / <<Crates>>");
        list.addCalculatedItem(perCrate);
        // Per crate becomes column index 2, after Crates and Weight.
        assertTrue(list.commitChanges());
        BasePercentCalculationsSelectorAdapter percent =
                new BasePercentCalculationsSelectorAdapter(new PercentCalculationsSelectorOLAPDataSource(model));
        // The percent selector gets one fractional item on Crates, and a commit with no
        // EXCEPTION_OCCURRED entry means it succeeded.
        percent.setFractionalItems(Arrays.asList(new String[] { "<<Crates>><<null>><<Share>><<3>>" }));
        assertNull(percent.commit().get("EXCEPTION_OCCURRED"));
        // East: 120 kg in 15 of the 24 crates; West: 54 kg in 9
        assertEquals(Double.valueOf(8), model.getCellValue(new int[] { 2, 0 }));
        // Column 3 is the share column, where West holds 9 of the 24 crates, giving 9 / 24 =
        // 0.375.
        assertEquals(Double.valueOf(0.375), model.getCellValue(new int[] { 3, 1 }));
    }
}
