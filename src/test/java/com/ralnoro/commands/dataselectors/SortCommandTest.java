/*
 * Runs the sort command against a relational table with three shown columns and one item,
 * Quantity, that the query holds without showing. Sort keys are chosen by their index in the
 * selector's list of all items, with a direction for each. The test then checks the row order and
 * that the hidden key stays hidden.
 */
package com.ralnoro.commands.dataselectors;

import static org.junit.Assert.assertEquals;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.sort.SortSelectorInterface;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortCommandTest {

    /**
     * The choice boxes take item positions as strings. This finds a position by comparing each
     * item's toString with the name, and it throws when none matches.
     */
    private static String indexOf(Object[] items, String name) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(name)) {
                return String.valueOf(i);
            }
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    public void sortsByTwoItemsWithDirectionsOneOfThemNotShown() throws Exception {
        DataSelection query = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Category",
                Role.COLUMN, "Revenue");
        // the query holds Quantity without showing it
        query.addBusinessItem(query.newDataItemReference(TestMaps.item(query.getParentBusinessModel(), "Quantity")));
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        SortCommand command = new SortCommand("sort");
        command.setModel(table);
        command.setSelector(TestMaps.selector());
        command.execute(null);

        Object[] all = ((SortSelectorInterface) command.getSelector().getSelectorModel()).getAllItems();
        // Region ascending is the primary key; Quantity descending, then Region descending, break
        // ties within a region.
        command.setSortByChoiceBox(indexOf(all, "Region"));
        command.setSortByRadioBox("ASCENDING");
        command.setThenByChoiceBox(new String[] { indexOf(all, "Quantity"), indexOf(all, "Region") });
        command.setThenByRadioBox(new String[] { "DESCENDING", "DESCENDING" });
        command.setMode(BaseSelectorCommand.COMMIT);
        command.execute(null);

        // Quantity: North Food 19, North Drink 8, South Food 13, South Drink 5; it sorts but does not show
        assertEquals(3, table.getColumnCount());
        List rows = new ArrayList();
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1));
        }
        // North sorts before South. Within North, Food 19 comes before Drink 8; within South, Food
        // 13 comes before Drink 5. The last key, Region descending, never decides anything,
        // because Quantity already separates every pair.
        assertEquals(Arrays.asList("North Food", "North Drink", "South Food", "South Drink"), rows);
        assertEquals(Boolean.TRUE, Boolean.valueOf(command.isContentsChanged()));
    }
}
