/*
 * Tests the advanced filter adapters over a query, over an OLAP data item, and over an information
 * map. Each test builds leaf tests through the model's own object factory and adds them as
 * selections to the model's tree. commitChanges writes the tree to the query's filters, the item's
 * steps or the map. Results are checked by running the query and comparing the returned values
 * through the column and rows helpers of FilterObjectFactoryTest. A model opened on something
 * already filtered loads that filter as its tree, and cancel rebuilds the tree from it.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The advanced filter model: editing a filter tree, committing it to the query or map, cancelling. */
public class AdvancedFilterModelTest {

    /**
     * The condition is either a ComparisonOperator constant or an expression class such as the In
     * condition, and the tests use both. The values are wrapped in a list, the model's data source
     * is passed on, and the first two arguments are null.
     */
    private static FilterLogicTestNodeInterface node(DefaultAdvancedFilterModelAdapter model, DataItem item, Object condition,
            boolean negated, Object[] values) {
        BaseAdvancedFilterObjectFactory factory = (BaseAdvancedFilterObjectFactory) model.getFilterObjectFactory();
        return factory.newTestNode(null, null, item, condition, negated, Arrays.asList(values), model.getDataSource());
    }

    @Test
    public void conditionAddedToTheTreeFiltersTheQueryOnCommit() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        DefaultAdvancedFilterModelAdapter model = new DefaultAdvancedFilterModelAdapter(ds);
        assertEquals(0, model.getSelectionCount());
        assertTrue(model.addSelection(node(model, TestMaps.item(ds, "Region"), ComparisonOperator.COMPARE_EQ, false,
                new Object[] { "North" })));
        model.setSelectionCursor(0);
        assertEquals("Region", model.getSelection().getFilterItem().getItemLabel());
        // Commit puts exactly one filter on the query, the model's own root filter object.
        assertTrue(model.commitChanges());
        assertEquals(1, ds.getFilters().size());
        assertSame(ds.getFilters().get(0), model.getRootFilterObject());
        // Region equal to North keeps two rows, both North.
        assertEquals(Arrays.asList(new Object[] { "North", "North" }), FilterObjectFactoryTest.column(ds, "Region"));

        // a second model over the filtered query shows its filter, and another test joins it with AND
        DefaultAdvancedFilterModelAdapter again = new DefaultAdvancedFilterModelAdapter(ds);
        assertEquals(1, again.getSelectionCount());
        // A negated In on City with Oslo is ANDed with the loaded Region test, so the query still
        // has a single filter. Of the North cities Oslo and Bergen, only Bergen remains.
        again.addSelection(node(again, TestMaps.item(ds, "City"), SimpleConditionalExpression_In.class, true,
                new Object[] { "Oslo" }));
        assertTrue(again.commitChanges());
        assertEquals(1, ds.getFilters().size());
        assertEquals(Arrays.asList(new Object[] { "Bergen" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void cancelLeavesTheQueryAsItWas() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        DefaultAdvancedFilterModelAdapter model = new DefaultAdvancedFilterModelAdapter(ds);
        model.addSelection(node(model, TestMaps.item(ds, "Region"), ComparisonOperator.COMPARE_EQ, false, new Object[] { "South" }));
        model.commitChanges();
        List filters = ds.getFilters();

        // a model opened on the filtered query: edits made and cancelled leave the query unchanged, the tree is
        // rebuilt from the query's filter, and OK after Cancel keeps that filter
        model = new DefaultAdvancedFilterModelAdapter(ds);
        model.addSelection(node(model, TestMaps.item(ds, "City"), ComparisonOperator.COMPARE_EQ, false, new Object[] { "Rome" }));
        // Index 1 is the new City test and index 0 is the Region test loaded from the query.
        model.getSelectionTree().setLeafNegated(1, true);
        assertEquals(2, model.getSelectionCount());
        assertTrue(model.getSelectionTree().isLeafNegated(1));
        assertTrue(!model.getSelectionTree().isLeafNegated(0));
        model.cancel();
        assertEquals(1, model.getSelectionCount());
        assertEquals(filters, ds.getFilters());
        // Commit after cancel writes the South filter back, which keeps the two South cities.
        assertTrue(model.commitChanges());
        assertEquals(Arrays.asList(new Object[] { "Milan", "Rome" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void theTestLeftAfterRemovingTheOtherOfTwoCanBeNegated() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        DefaultAdvancedFilterModelAdapter model = new DefaultAdvancedFilterModelAdapter(ds);
        model.addSelection(node(model, TestMaps.item(ds, "Region"), ComparisonOperator.COMPARE_EQ, false, new Object[] { "North" }));
        model.addSelection(node(model, TestMaps.item(ds, "City"), ComparisonOperator.COMPARE_EQ, false, new Object[] { "Rome" }));
        model.setSelectionCursor(0);
        // Removes the selection at the cursor, Region, so the City test moves to index 0. Negating
        // it gives City not equal to Rome, which keeps the other three cities.
        model.removeSelection();
        model.getSelectionTree().setLeafNegated(0, true);
        assertTrue(model.commitChanges());
        assertEquals(Arrays.asList(new Object[] { "Bergen", "Milan", "Oslo" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void olapStepIsCommittedToTheDataItem() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue");
        DataItem place = TestMaps.item(ds, "Place");
        // A model given a data item works on that item and reports OLAP.
        DefaultAdvancedFilterModelAdapter model = new DefaultAdvancedFilterModelAdapter(ds, place);
        assertTrue(model.isOLAP());
        model.addSelection(node(model, place, ComparisonOperator.COMPARE_EQ, true, new Object[] { "[Place].[North]" }));
        // Here the commit becomes a negated DataItemMemberFilter, the item's first step, rather
        // than a query filter. Excluding the North member leaves South.
        assertTrue(model.commitChanges());
        DataItemMemberFilter step = (DataItemMemberFilter) place.getSteps().get(0);
        assertTrue(step.isNegated());
        assertEquals(Arrays.asList(new Object[] { "South" }), FilterObjectFactoryTest.rows(ds));
        // the model over the item shows the step again; cancel rebuilds it from the step
        DefaultAdvancedFilterModelAdapter again = new DefaultAdvancedFilterModelAdapter(ds, place);
        assertEquals(1, again.getSelectionCount());
        // Clearing the tree and then cancelling restores the single test from the item's step.
        again.getSelectionTree().clear();
        again.cancel();
        assertEquals(1, again.getSelectionCount());
    }

    @Test
    public void mapFilterIsSavedOnTheMap() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        // A model over the map saves its filter on the map as a FilterItem that carries the label
        // set below.
        BusinessModelToAdvancedFilterModelAdapter model = new BusinessModelToAdvancedFilterModelAdapter(map);
        FilterLogicTestNodeInterface south = node(model, TestMaps.item(map, "Region"), ComparisonOperator.COMPARE_EQ, false,
                new Object[] { "South" });
        model.addSelection(south);
        model.setFilterLabel("South only");
        assertTrue(model.commitChanges());
        FilterItem saved = (FilterItem) model.getRootFilterObject();
        assertTrue(map.getObjects(0, FilterItem.class).contains(saved));
        assertEquals("South only", saved.getLabel());
        // the saved filter is offered for import and filters a query
        assertEquals(1, model.getPersistentFilterList().size());
        DataSelection ds = TestMaps.query(map, Role.ROW, "City", Role.COLUMN, "Revenue");
        // The saved map filter, once set on a query, restricts the cities to the South ones, Milan
        // and Rome.
        ds.setFilters(Arrays.asList(new Object[] { saved }));
        assertEquals(Arrays.asList(new Object[] { "Milan", "Rome" }), FilterObjectFactoryTest.column(ds, "City"));
    }
}
