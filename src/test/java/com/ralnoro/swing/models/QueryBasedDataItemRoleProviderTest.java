/*
 * Checks that QueryBasedDataItemRoleProvider reads item roles from a query: the background item
 * comes back as the only slicer item and the hidden item as the only hidden item, while row and
 * column items appear in neither list. A provider built on a null query gives an empty slicer list
 * instead of failing.
 */
package com.ralnoro.swing.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;

import java.util.List;

import org.junit.Test;

public class QueryBasedDataItemRoleProviderTest {

    @Test
    public void namesTheSlicerAndHiddenItemsOfTheQuery() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        // One item per role, so each role list is expected to hold exactly one entry.
        DataSelection query = TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue",
                Role.BACKGROUND, "Goods", Role.HIDDEN, "Cost");

        DataItemRoleProvider provider = new QueryBasedDataItemRoleProvider(query);

        List slicers = provider.getSlicerDataItems();
        assertEquals(1, slicers.size());
        assertEquals("Goods", ((DataItem) slicers.get(0)).getLabel());
        List hidden = provider.getHiddenDataItems();
        assertEquals(1, hidden.size());
        assertEquals("Cost", ((DataItem) hidden.get(0)).getLabel());
        assertTrue(new QueryBasedDataItemRoleProvider(null).getSlicerDataItems().isEmpty());
    }
}
