/*
 * Tests the member-properties source over an OLAP data set adapter. It checks the tree of
 * properties available for a query, adds one property and commits it into the query's Place data
 * item, then removes all and commits back to an empty list.
 */
package com.ralnoro.dataselectors.memberproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MemberPropertiesSelectorOLAPDataSourceTest {

    /** @return the texts of a tree of nodes, depth first. */
    private static String texts(List nodes) {
        // Example: a node Place whose child City has the child Area gives "Place(City(Area))";
        // siblings are joined by single spaces, with none after the last.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo n = (NodeInfo) nodes.get(i);
            b.append(n.getText());
            if (!n.getChildren().isEmpty()) {
                b.append('(').append(texts(n.getChildren())).append(')');
            }
            b.append(i < nodes.size() - 1 ? " " : "");
        }
        return b.toString();
    }

    @Test
    public void listsTheLevelsPropertiesAndCommitsTheChosenOnes() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue"));
        MemberPropertiesSelectorOLAPDataSource source = new MemberPropertiesSelectorOLAPDataSource(model);
        // Place, then City, then Area nest three deep, as the expected string shows.
        assertEquals("Place(City(Area))", texts(source.getAvailableProperties()));
        assertTrue(source.getProperties().isEmpty());

        // The item names the level by its bracketed unique name and the property by its text.
        source.addItem(new MemberPropertyItem("[Place].[City]", "Area"));
        source.commit();
        // After commit, the Place data item of the adapter's query holds exactly the list
        // ["Area"].
        assertEquals(Arrays.asList(new Object[] { "Area" }),
                TestMaps.item(model.getBusinessQuery(), "Place").getMemberProperties());
        assertEquals("Place(City(Area))", texts(source.getProperties()));

        // Committing an empty selection leaves the source with no properties.
        source.removeAllItems();
        source.commit();
        assertTrue(source.getProperties().isEmpty());
    }
}
