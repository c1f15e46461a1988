/*
 * Checks RemoveMemberCommand. After Food is expanded, removing the Milk member adds a negated
 * member filter step to the Goods item and drops Milk from the row labels, while Food's own cell
 * value is unchanged. getCommandStatus refuses a level pick and a measure pick.
 */
package com.ralnoro.commands.olap;

import static com.ralnoro.commands.olap.OLAPTestHost.element;
import static com.ralnoro.commands.olap.OLAPTestHost.filter;
import static com.ralnoro.commands.olap.OLAPTestHost.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.util.Arrays;

import org.junit.Test;

public class RemoveMemberCommandTest {

    @Test
    public void removedMemberIsGoneFromTheResult() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Goods", Role.COLUMN, "Quantity");
        ExpandCommand expand = new ExpandCommand("model");
        expand.isSupported(filter(model, "tupleElement", element(model, 1, 0, "Food")));
        // Expanding Food first puts its children, Milk among them, on the row axis where they can
        // be picked.
        expand.execute(null);
        RemoveMemberCommand remove = new RemoveMemberCommand("model");
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "Milk"));
        assertTrue(remove.isSupported(f));
        assertEquals(0, remove.getCommandStatus(f));
        remove.execute(null);

        // The removal is read back as the second step of the Goods item.
        DataItemMemberFilter step = (DataItemMemberFilter) TestMaps.item(model.getBusinessQuery(), "Goods").getSteps().get(1);
        assertTrue(step.isNegated());
        assertEquals("[Goods].[Food].[Milk]", step.getMemberNames().get(0).toString());
        // Milk is gone while Food's other children, Bread and Pasta, stay.
        assertEquals(Arrays.asList(new String[] { "Drink", "Food", "Bread", "Pasta" }), labels(model, 1, 0));
        // Food's own value still counts its milk
        assertEquals(Double.valueOf(32), model.getCellValue(new int[] { 0, 1 }));
        assertEquals("INITIALIZE", remove.getEventInfo().get("ROW"));
    }

    @Test
    public void statusNeedsATupleElementOfAMemberFilteringItem() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Goods", Role.COLUMN, "Quantity");
        RemoveMemberCommand remove = new RemoveMemberCommand("model");
        // A level name given instead of a tuple element gives 16.
        assertEquals(16, remove.getCommandStatus(filter(model, "uniqueLevelName", "[Goods].[Category]")));
        // Quantity is a measure on the column axis and gives 4.
        assertEquals(4, remove.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "Quantity"))));
    }
}
