/*
 * Tests a model that places an information map's data items into the roles of a DataSelection. The
 * model shows an available tree and a selected tree. Each change is described by an action, a role
 * name or target label, and the intra-model IDs of the items, and process applies it to the
 * model's roles. The query changes only when commit runs. The remaining tests check the limits
 * each role keeps: a minimum count, a maximum count, and an item belonging to one role at a time.
 */
package com.ralnoro.dataselectors.dataitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.swing.visuals.dataselectors.dataitems.DisabledNode;
import com.ralnoro.util.RoleInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class BusinessQueryDataItemSelectorModelTest {

    /**
     * Walks every node depth-first and returns the first whose user object, turned into a string,
     * equals the label, or null if none does. String.valueOf turns a null user object into "null"
     * instead of failing.
     */
    private static DefaultMutableTreeNode find(TreeModel tree, String label) {
        for (Enumeration e = ((DefaultMutableTreeNode) tree.getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (label.equals(String.valueOf(n.getUserObject()))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Converts items to their labels so that role contents can be compared in order.
     */
    private static List labels(List items) {
        List labels = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            labels.add(((DataItem) items.get(i)).getLabel());
        }
        return labels;
    }

    @Test
    public void treesShowFoldersAndRolesAndProcessMovesItemsThatCommitPutsInTheQuery() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        DataSelection query = TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue");
        BusinessQueryDataItemSelectorModel model = new BusinessQueryDataItemSelectorModel(query, Locale.US);

        // items already in a role show disabled in the available tree
        TreeModel available = model.getAvailableTreeModel(null, "ROW");
        // Nodes of the available tree are cast to DisabledNode, which is what gives access to
        // their enabled flag.
        assertFalse(((DisabledNode) find(available, "Place")).isEnabled());
        assertTrue(((DisabledNode) find(available, "Goods")).isEnabled());
        TreeModel selected = model.getSelectedTreeModel(null, "ROW");
        // The ROW role shows in the selected tree as a folder labelled Rows, with its items as
        // children.
        DefaultMutableTreeNode rows = find(selected, "Rows");
        assertEquals("Place", String.valueOf(((DefaultMutableTreeNode) rows.getChildAt(0)).getUserObject()));

        // add Goods to the rows, then move Revenue from the columns to the background
        model.setAction(BaseDataItemSelectorModel.UPDATE_ITEMS);
        // setRole takes the role's name, while the move below names its target through setData by
        // the role's label.
        model.setRole("ROW");
        // Items are selected by intra-model ID, not by label.
        model.setSelectedItems(new String[] { TestMaps.item(map, "Goods").getIntraModelID() });
        Map event = model.process();
        assertEquals("ROW", ((com.ralnoro.util.RoleInterface) event.get("role")).getRoleName());
        model.setAction(BaseDataItemSelectorModel.MOVE_ITEMS);
        // Slicers is the label of the role that ends up as Role.BACKGROUND in the query after
        // commit.
        model.setData("Slicers");
        model.setSelectedItems(new String[] { TestMaps.item(map, "Revenue").getIntraModelID() });
        model.process();

        // Nothing reaches the query before this call. Added items follow the ones already there,
        // which gives the row order Place, Goods, and the move empties the columns.
        Map commit = model.commit();
        assertNull(commit.get("EXCEPTION_OCCURRED"));
        assertEquals(Arrays.asList("Place", "Goods"), labels(query.getResultItems(Role.ROW)));
        assertEquals(Arrays.asList("Revenue"), labels(query.getResultItems(Role.BACKGROUND)));
        assertTrue(query.getResultItems(Role.COLUMN).isEmpty());
        assertTrue(query.getResultItems().get(0) instanceof DataItemReference);
    }

    @Test
    public void rolesHoldWithinTheirLimits() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        // The query starts with no items, so the column role falls below its minimum.
        BusinessQueryDataItemSelectorModel model = new BusinessQueryDataItemSelectorModel(
                TestMaps.query(map), Locale.US);
        // the column role must hold one item at least
        assertFalse(model.hasValidRoles());
        // Index 0 of getRoles is the column role, both here and for the cube below.
        model.getRoles()[0].addRoleItem(TestMaps.item(map, "City"));
        assertTrue(model.hasValidRoles());

        // with several roles, an item one role holds is not available to another
        InformationMap cube = TestMaps.map("Orders Cube");
        BusinessQueryDataItemSelectorModel olap = new BusinessQueryDataItemSelectorModel(
                TestMaps.query(cube, Role.ROW, "Place"), Locale.US);
        assertFalse(olap.getRoles()[0].getAvailableRoleItems().contains(TestMaps.item(cube, "Place")));
        // the other five items of the cube are available, each listed once though three roles may take it
        assertEquals(5, olap.getAvailableEnabledNodeIds(null).size());
        try {
            // Adding an item another role holds throws IllegalArgumentException and leaves the
            // target role unchanged.
            olap.getRoles()[0].addRoleItem(TestMaps.item(cube, "Place"));
            throw new AssertionError("an item of the rows was added to the columns");
        } catch (IllegalArgumentException expected) {
            assertTrue(olap.getRoles()[0].getRoleItems().isEmpty());
        }
    }

    @Test
    public void aFullRoleTakesNoMoreItemsAndAnItemMovedToItStaysInItsRole() throws Exception {
        InformationMap cube = TestMaps.map("Orders Cube");
        // a host that allows two slicers at most
        BusinessQueryDataItemSelectorModel model = new BusinessQueryDataItemSelectorModel(
                TestMaps.query(cube, Role.ROW, "Place", Role.COLUMN, "Revenue"), Locale.US) {
            {
                // The instance initializer runs after the superclass constructor has built the
                // roles. Index 2 is replaced through the subclass-visible _rolesList with a Role
                // that keeps the same name and label, takes null and the limits 0 and 2.
                RoleInterface slicers = getRoles()[2];
                _rolesList.set(2, new BaseDataItemSelectorModel.Role(slicers.getRoleName(), slicers.getRoleLabel(), null, 0, 2));
            }
        };
        model.setAction(BaseDataItemSelectorModel.UPDATE_ITEMS);
        model.setRole(model.getRoles()[2].getRoleName());
        model.setSelectedItems(new String[] { TestMaps.item(cube, "Goods").getIntraModelID(),
                TestMaps.item(cube, "Period").getIntraModelID(), TestMaps.item(cube, "Quantity").getIntraModelID() });
        // Three items are selected for a role that takes two. process does not throw; it keeps the
        // first two in order and leaves Quantity out.
        model.process();
        assertEquals(Arrays.asList("Goods", "Period"), labels(model.getRoles()[2].getRoleItems()));

        model.setAction(BaseDataItemSelectorModel.MOVE_ITEMS);
        model.setData(model.getRoles()[2].getRoleLabel());
        model.setSelectedItems(new String[] { TestMaps.item(cube, "Revenue").getIntraModelID() });
        try {
            // Moving into a full role throws, and Revenue stays in the column role.
            model.process();
            throw new AssertionError("an item was moved into a full role");
        } catch (IllegalArgumentException expected) {
            assertEquals(Arrays.asList("Revenue"), labels(model.getRoles()[0].getRoleItems()));
        }
    }
}
