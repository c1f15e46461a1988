/*
 * Tests that the filter object factories list filterable items for a relational or OLAP query or
 * map, and turn editor test nodes into relational filter expressions or OLAP steps. They also
 * check that those test nodes can be read back. Each test builds a DataSelection with TestMaps and
 * gets a factory and its item list through items(). It then makes a test node and lets the factory
 * fill a FilterItem or step from it. It attaches the result with setFilters or addStep and runs
 * the query through column() or rows() to check which rows survive. The selection is changed in
 * place, so each later query call sees the filters or steps set before it.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The filter object factories on the relational and OLAP test maps. */
public class FilterObjectFactoryTest {

    /** @return a filter item list over the factory's filterable items, which finds them by data item. */
    static FilterItemListInterface items(final FilterObjectFactoryInterface factory) {
        // An anonymous subclass lets the factory fill the base class's protected fields. The
        // instance initializer runs after the base constructor, so the list's own
        // _filterItemLookup is passed to the factory while the items are built. This is why the
        // list can later be cast to FilterItemLookupInterface and searched by data item.
        return new AbstractFilterItemListBase() {
            {
                _filterItems = factory.getFilterableItems(true, _filterItemLookup);
            }
        };
    }

    /**
     * Linear search by item label that returns the first match, or null when no item has that
     * label. The label must not be null, since equals is called on it.
     */
    static FilterItemInterface find(FilterItemListInterface list, String label) {
        for (Iterator i = list.getFilterItemList().iterator(); i.hasNext();) {
            FilterItemInterface fi = (FilterItemInterface) i.next();
            if (label.equals(fi.getItemLabel())) {
                return fi;
            }
        }
        return null;
    }

    /** @return the values of the result column of the item, one per row . */
    static List column(DataSelection ds, String label) throws Exception {
        // Runs only this selection; the result map is keyed by the selection's ID, which the next
        // line uses to pick its result.
        Map results = new QueryConnector().retrieveQueryResultMap(Arrays.asList(new Object[] { ds }));
        // The cast to a JDBC ResultSet limits this helper to relational queries; OLAP queries go
        // through rows() instead.
        ResultSet rs = (ResultSet) ((ResultSetInterface) results.get(ds.getID())).getResultSet();
        List values = new ArrayList();
        while (rs.next()) {
            // The column is read by the result set ID of the selection's own data item, not by its
            // label, so the item must be part of ds.
            values.add(rs.getObject(TestMaps.item(ds, label).getResultSetID()));
        }
        return values;
    }

    static List conditionLabels(FilterItemInterface item) {
        List labels = new ArrayList();
        for (Iterator i = item.getConditionList().getConditionList().iterator(); i.hasNext();) {
            labels.add(((FilterConditionInterface) i.next()).getCondition());
        }
        return labels;
    }

    @Test
    public void relationalTestNodesBecomeQueryFiltersThatKeepTheirRows() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataSelection ds = TestMaps.query(map, Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        AdvancedBusinessQueryFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(ds,
                new FilterBaseModelData(ds));
        FilterItemListInterface list = items(factory);
        // each item of the map once, a result item as the query's reference to it
        assertEquals(map.getObjects(0, DataItem.class).size(), list.getFilterItemList().size());
        FilterItemInterface region = find(list, "Region");
        // assertSame shows the filter item wraps the query's own data item, not the map item it
        // refers to.
        assertSame(TestMaps.item(ds, "Region"), region.getItem());
        // the values come from the data
        List values = region.getActualValues().getFirstValues(0);
        assertEquals(2, values.size());
        assertEquals("North", ((FilterValueInterface) values.get(0)).getFormattedValue());

        // one value in an in-list condition is asked as an equality; negated, the negated condition is picked
        FilterLogicTestNodeInterface node = factory.newTestNode(null, null, TestMaps.item(ds, "Region"),
                SimpleConditionalExpression_In.class, true, Arrays.asList(new Object[] { values.get(0) }), list);
        // Asking for a negated in-list picks the negated condition object, compared by identity.
        assertSame(factory.IS_NOT_IN_LIST_OR_EQUAL_TO, node.getCondition());
        FilterItem filter = factory.newFilterItem();
        assertTrue(factory.updateSimpleFilterFromTestNode(filter, node));
        // With a single value, the in-list test is stored as a comparison expression rather than
        // an in-list expression.
        assertTrue(filter.getExpression() instanceof SimpleConditionalExpression_Comparison);
        ds.setFilters(Arrays.asList(new Object[] { filter }));
        // Only rows outside North remain; the Region column shows South twice, one row per South
        // city.
        assertEquals(Arrays.asList(new Object[] { "South", "South" }), column(ds, "Region"));

        // a between on a measure: Oslo 30, Bergen 48, Milan 29 (Rome has 68)
        node = factory.newTestNode(null, null, TestMaps.item(ds, "Revenue"), SimpleConditionalExpression_Between.class, false,
                Arrays.asList(new Object[] { "25", "50" }), list);
        // The between expression class maps to the factory's IS_BETWEEN condition.
        assertSame(factory.IS_BETWEEN, node.getCondition());
        filter = factory.newFilterItem();
        assertTrue(factory.updateSimpleFilterFromTestNode(filter, node));
        // setFilters replaces the region filter, so only the revenue range applies here.
        ds.setFilters(Arrays.asList(new Object[] { filter }));
        // The TreeSet sorts the cities and drops duplicates, so the check does not depend on row
        // order. Rome's 68 falls outside 25 to 50, while the other three are inside.
        assertEquals(Arrays.asList(new Object[] { "Bergen", "Milan", "Oslo" }), new java.util.TreeSet(column(ds, "City")).stream().toList());
    }

    @Test
    public void missingValueFilterReadBackAsATestNodeCanBeSavedAgain() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.COLUMN, "Cost");
        BaseFilterObjectFactory factory = new BaseFilterObjectFactory(ds);
        FilterItemListInterface list = items(factory);
        FilterItem filter = factory.newFilterItem();
        // A negated null test with an empty value list, saved into a fresh filter item.
        assertTrue(factory.updateSimpleFilterFromTestNode(filter, factory.newTestNode(null, null, TestMaps.item(ds, "Cost"),
                SimpleConditionalExpression_TestForNull.class, true, new ArrayList(), list)));
        // The filter is read back into a test node and saved into the same filter again; both
        // saves must report true.
        assertTrue(factory.updateSimpleFilterFromTestNode(filter, factory.newTestNode(filter, list)));
        ds.setFilters(Arrays.asList(new Object[] { filter }));
        // Four rows remain once the saved-again filter is applied.
        assertEquals(4, column(ds, "City").size());
    }

    /** @return the labels of the row tuples of an OLAP query's result. */
    static List rows(DataSelection ds) throws Exception {
        Map results = new QueryConnector().retrieveQueryResultMap(Arrays.asList(new Object[] { ds }));
        OLAPDataSetInterface data = (OLAPDataSetInterface) ((ResultSetInterface) results.get(ds.getID())).getResultSet();
        // Tuples of axis 1, where these tests' ROW items land, are read from the OLAP result.
        TupleInterface[] tuples = data.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        List labels = new ArrayList();
        for (int i = 0; i < tuples.length; i++) {
            // Only the first element of each tuple is read, so one label is taken per row, from
            // the outermost row item.
            labels.add(tuples[i].getElement(0).getLabel());
        }
        return labels;
    }

    @Test
    public void olapMemberTestNodeBecomesAStepThatKeepsOnlyNorth() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        DataSelection ds = TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue");
        AdvancedBusinessQueryFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(ds,
                new FilterBaseModelData(ds));
        FilterItemListInterface list = items(factory);
        FilterItemInterface place = find(list, "Place");
        // A cube item gets the OLAP filter item type, with just the two OLAP conditions, in this
        // order.
        assertTrue(place instanceof OLAPFilterItem);
        assertEquals(Arrays.asList(new Object[] { factory.OLAP_EQUAL_TO, factory.OLAP_IS_NOT_EQUAL_TO }),
                place.getConditionList().getConditionList());
        // the members, read from the cube: regions with their cities under them
        List values = place.getActualValues().getFirstValues(0);
        FilterValueInterface north = (FilterValueInterface) values.get(0);
        assertEquals("North", north.getFormattedValue());
        // Six members in all: the regions, each followed by its cities, starting with North.
        assertEquals(6, values.size());

        // For OLAP, the condition is passed as a ComparisonOperator constant instead of an
        // expression class.
        FilterLogicTestNodeInterface node = factory.newTestNode(null, null, TestMaps.item(ds, "Place"),
                ComparisonOperator.COMPARE_EQ, false, Arrays.asList(new Object[] { north }), list);
        // A test on a member value makes a member filter step; updateSimpleFilterFromTestNode then
        // fills it from the node.
        StepInterface step = factory.newFilterStep(node);
        assertTrue(step instanceof DataItemMemberFilter);
        assertTrue(factory.updateSimpleFilterFromTestNode(step, node));
        // Adding the step to the query's Place item is what makes the query apply it.
        TestMaps.item(ds, "Place").addStep(step);
        assertEquals(Arrays.asList(new Object[] { "North" }), rows(ds));

        // and read back from the step
        FilterLogicTestNodeInterface back = factory.newTestNode(TestMaps.item(ds, "Place"), step, list);
        assertSame(factory.OLAP_EQUAL_TO, back.getCondition());
        // Reading the step back returns the same value object from the list (assertSame), not a
        // new value with the same text.
        assertSame(north, back.getTestValuesList().get(0));
    }

    @Test
    public void olapMeasureQualifierMakesADataBasedStep() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        DataSelection ds = TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue");
        // This factory is built on the map, not the query, so items and qualifiers are looked up
        // through map data items.
        BaseFilterObjectFactory factory = new BaseFilterObjectFactory(map);
        FilterItemListInterface list = items(factory);
        FilterItemInterface place = (FilterItemInterface) ((FilterItemLookupInterface) list).lookupFilterItem(TestMaps.item(map, "Place"));
        List qualifiers = place.getQualifierList().getFilterQualifierList();
        // The qualifier at index 1 is the one that refers to the Revenue measure, as the next
        // assertion checks.
        FilterQualifierInterface revenue = (FilterQualifierInterface) qualifiers.get(1);
        assertSame(TestMaps.item(map, "Revenue"), revenue.getQualifier());
        FilterLogicTestNodeInterface node = factory.newTestNode(null, null, TestMaps.item(map, "Place"),
                Arrays.asList(new Object[] { revenue }), ComparisonOperator.COMPARE_GE, false,
                Arrays.asList(new Object[] { "80" }), list);
        // COMPARE_GE with a qualifier maps to IS_GREATER_THAN_OR_EQUAL.
        assertSame(factory.IS_GREATER_THAN_OR_EQUAL, node.getCondition());
        StepInterface step = factory.newFilterStep(node);
        // A test qualified by a measure makes a data-based filter step rather than a member
        // filter.
        assertTrue(step instanceof DataItemDataBasedFilter);
        factory.updateSimpleFilterFromTestNode(step, node);
        // The step built from map items is added to the query's Place item. With the threshold of
        // 80, North's 78 fails and South's 97 passes.
        TestMaps.item(ds, "Place").addStep(step);
        // North has 78, South 97
        assertEquals(Arrays.asList(new Object[] { "South" }), rows(ds));
        // and read back from the step
        assertSame(factory.IS_GREATER_THAN_OR_EQUAL, factory.newTestNode(TestMaps.item(map, "Place"), step, list).getCondition());
    }

    @Test
    public void olapPropertyAndMeasureByNameQualifiersMakeStepsThatFilterMembers() throws Exception {
        InformationMap map = TestMaps.map("Shipments Cube");
        DataSelection ds = TestMaps.query(map, Role.ROW, "Site", Role.COLUMN, "Crates");
        DataItem site = TestMaps.item(ds, "Site");
        // The query factory is given null in place of model data; only qualifiers and steps are
        // needed here.
        AdvancedBusinessQueryFilterObjectFactory queryFactory = new AdvancedBusinessQueryFilterObjectFactory(ds, null);
        // The first qualifier offered for Site, compared below with a text value.
        FilterQualifierInterface chief = (FilterQualifierInterface) queryFactory.getQualifiers(Arrays.asList(new Object[] { site }))
                .getFilterQualifierList().get(0);
        FilterLogicTestNodeInterface node = queryFactory.newTestNode(null, null, site, Arrays.asList(new Object[] { chief }),
                ComparisonOperator.COMPARE_EQ, false, Arrays.asList(new Object[] { "Lee" }), items(queryFactory));
        StepInterface step = queryFactory.newFilterStep(node);
        queryFactory.updateSimpleFilterFromTestNode(step, node);
        site.addStep(step);
        // Only West passes the qualifier test against the text "Lee".
        assertEquals(Arrays.asList(new Object[] { "West" }), rows(ds));

        // a measure qualifier the map's factory gives by the measure's name: East has 15 crates, West 9
        AdvancedBusinessModelFilterObjectFactory mapFactory = new AdvancedBusinessModelFilterObjectFactory(map);
        // The map factory's first qualifier, obtained with a null item list.
        FilterQualifierInterface crates = (FilterQualifierInterface) mapFactory.getQualifiers(null).getFilterQualifierList().get(0);
        node = mapFactory.newTestNode(null, null, TestMaps.item(map, "Site"), Arrays.asList(new Object[] { crates }),
                ComparisonOperator.COMPARE_EQ, false, Arrays.asList(new Object[] { "15" }), items(mapFactory));
        step = mapFactory.newFilterStep(node);
        mapFactory.updateSimpleFilterFromTestNode(step, node);
        // The property step is removed first, so only the crates step filters the Site rows.
        site.removeStep(0);
        site.addStep(step);
        assertEquals(Arrays.asList(new Object[] { "East" }), rows(ds));
    }

    @Test
    public void datesGetTheBeforeAndAfterConditions() throws Exception {
        AdvancedBusinessQueryFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(
                TestMaps.query(TestMaps.map("Orders"), Role.ROW, "Order Date"), null);
        List conditions = find(items(factory), "Order Date").getConditionList().getConditionList();
        // contains is used, so the check holds whatever other conditions a date item also gets.
        assertTrue(conditions.contains(factory.IS_BEFORE));
        assertTrue(conditions.contains(factory.IS_AFTER));
    }
}
