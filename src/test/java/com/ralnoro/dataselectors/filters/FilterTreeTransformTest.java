/*
 * Tests the transforms between stored filters and editor logic trees in both directions.
 * FilterItem expressions go to trees of logical, NOT and test nodes and come back. Compound OLAP
 * steps also go to trees and come back as steps. Expressions are built by creating a test node
 * through the factory and turning it into an expression. Round trips are compared by the
 * expressions' toString text, or by the steps' conditions and member names. The rebuilt filters
 * are then run with FilterObjectFactoryTest.column to check the cities kept. Trees use the filters
 * package's ConditionalRelationType, so that name is written out in full where it clashes with the
 * expression model's own type.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.filters.tree.FilterItemToLogicTreeTransform;
import com.ralnoro.dataselectors.filters.tree.FilterReferenceNode;
import com.ralnoro.dataselectors.filters.tree.LogicTreeToFilterItemTransform;
import com.ralnoro.dataselectors.filters.tree.LogicTreeToStepModelTransform;
import com.ralnoro.dataselectors.filters.tree.LogicalConditionNode;
import com.ralnoro.dataselectors.filters.tree.NotNode;
import com.ralnoro.dataselectors.filters.tree.OLAPFilterToLogicTreeTransform;
import com.ralnoro.dataselectors.filters.tree.StepModelToLogicTreeTransform;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;

import java.util.Arrays;

import org.junit.Test;

/** FilterItem and step models to filter logic trees and back. */
public class FilterTreeTransformTest {

    private static ExpressionInterface test(BaseAdvancedFilterObjectFactory factory, FilterItemListInterface list, DataItem item,
            Object condition, boolean negated, Object[] values) {
        // The node has no label and no ID and is negated as asked. The factory turns it straight
        // into a filter expression, so expressions are built the same way the editor would build
        // them.
        return factory.newFilterExpression(factory.newTestNode(null, null, item, condition, negated, Arrays.asList(values), list));
    }

    @Test
    public void filterItemToTreeAndBackGivesTheSameFilter() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        BaseAdvancedFilterObjectFactory factory = new BaseAdvancedFilterObjectFactory(ds);
        FilterItemListInterface list = FilterObjectFactoryTest.items(factory);
        MultipleConditionalExpression and = new MultipleConditionalExpression();
        and.setRelationType(ConditionalRelationType.AND);
        and.addExpression(test(factory, list, TestMaps.item(ds, "Region"), SimpleConditionalExpression_In.class, false,
                new Object[] { "North" }));
        and.addExpression(test(factory, list, TestMaps.item(ds, "Revenue"), SimpleConditionalExpression_Between.class, false,
                new Object[] { "10", "45" }));
        FilterItem filter = factory.newFilterItem();
        filter.setExpression(and);

        // The transform needs the item list, so its test nodes can refer to the same filter items
        // and values.
        FilterLogicTreeInterface tree = (FilterLogicTreeInterface) new FilterItemToLogicTreeTransform(factory, list).transform(filter);
        LogicalConditionNode root = (LogicalConditionNode) tree.getRoot();
        // The AND of the expression becomes a logical node with one child per combined expression.
        assertSame(com.ralnoro.dataselectors.filters.ConditionalRelationType.AND, root.getLogicalCondition());
        assertEquals(2, root.getChildCount());
        FilterLogicTestNodeInterface first = (FilterLogicTestNodeInterface) root.getChildLogicNodeAt(0);
        // A one-value in-list comes back as IS_IN_LIST_OR_EQUAL_TO, keeping its value North.
        assertSame(factory.IS_IN_LIST_OR_EQUAL_TO, first.getCondition());
        assertEquals("North", ((FilterValueInterface) first.getTestValuesList().get(0)).getFormattedValue());
        assertSame(factory.IS_BETWEEN, ((FilterLogicTestNodeInterface) root.getChildLogicNodeAt(1)).getCondition());

        FilterItem back = (FilterItem) new LogicTreeToFilterItemTransform(factory).transform(tree);
        // The round trip is checked by comparing the expression's text.
        assertEquals(and.toString(), back.getExpression().toString());
        ds.setFilters(Arrays.asList(new Object[] { back }));
        // Oslo 30 and Bergen 48: only Oslo is in range
        assertEquals(Arrays.asList(new Object[] { "Oslo" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void negatedFilterBecomesANotNodeAndComesBackNegated() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.COLUMN, "Revenue");
        BaseAdvancedFilterObjectFactory factory = new BaseAdvancedFilterObjectFactory(ds);
        FilterItemListInterface list = FilterObjectFactoryTest.items(factory);
        // a NOT as the factory builds one: one side, no relation
        CompoundConditionalExpression not = factory.newCompoundConditionalExpression(test(factory, list, TestMaps.item(ds, "City"),
                SimpleConditionalExpression_In.class, false, new Object[] { "Oslo", "Rome" }), null, ConditionalRelationType.AND, true);
        FilterItem filter = factory.newFilterItem();
        filter.setExpression(not);
        FilterLogicTreeInterface tree = (FilterLogicTreeInterface) new FilterItemToLogicTreeTransform(factory, list).transform(filter);
        // A negated one-sided compound becomes a NotNode at the root, not a logical node.
        assertTrue(tree.getRoot() instanceof NotNode);
        FilterItem back = (FilterItem) new LogicTreeToFilterItemTransform(factory).transform(tree);
        assertEquals(not.toString(), back.getExpression().toString());
        ds.setFilters(Arrays.asList(new Object[] { back }));
        // NOT of Oslo or Rome leaves the other two cities, in the order the query returns them.
        assertEquals(Arrays.asList(new Object[] { "Bergen", "Milan" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void groupWithAFilterLabelsEachTestByItsOwnNodeAndANotOfANotCancels() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Region", Role.COLUMN, "Revenue");
        BaseAdvancedFilterObjectFactory factory = new BaseAdvancedFilterObjectFactory(ds);
        FilterItemListInterface list = FilterObjectFactoryTest.items(factory);
        FilterItem osloOrRome = factory.newFilterItem();
        osloOrRome.setExpression(test(factory, list, TestMaps.item(ds, "City"), SimpleConditionalExpression_In.class, false,
                new Object[] { "Oslo", "Rome" }));
        LogicalConditionNode and = new LogicalConditionNode(com.ralnoro.dataselectors.filters.ConditionalRelationType.AND, true, null);
        // A test node labelled North only; turned into a filter, the label is carried onto that
        // filter.
        and.add(new DefaultFilterLogicTestNode(factory.newTestNode("North only", null, TestMaps.item(ds, "Region"),
                SimpleConditionalExpression_In.class, false, Arrays.asList(new Object[] { "North" }), list)));
        // A reference node stands for an existing FilterItem that is used unchanged.
        and.add(new FilterReferenceNode(osloOrRome));
        // The AND node becomes a CompoundFilter, with the labelled test node as its left filter.
        CompoundFilter group = (CompoundFilter) new LogicTreeToFilterItemTransform(factory).transform(and);
        assertEquals("North only", group.getLeftFilter().getLabel());

        NotNode not = new NotNode(null);
        not.add(and);
        NotNode notNot = new NotNode(null);
        notNot.add(not);
        // A NOT of a NOT is rebuilt as the inner AND. North and Oslo-or-Rome then leaves only
        // Oslo.
        ds.setFilters(Arrays.asList(new Object[] { new LogicTreeToFilterItemTransform(factory).transform(notNot) }));
        assertEquals(Arrays.asList(new Object[] { "Oslo" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void negatedFilterWithOnlyARightSideExcludesItsRows() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.COLUMN, "Revenue");
        BaseAdvancedFilterObjectFactory factory = new BaseAdvancedFilterObjectFactory(ds);
        FilterItem osloOrRome = factory.newFilterItem();
        osloOrRome.setExpression(test(factory, FilterObjectFactoryTest.items(factory), TestMaps.item(ds, "City"),
                SimpleConditionalExpression_In.class, false, new Object[] { "Oslo", "Rome" }));
        // A negated compound is built by hand with no relation, an empty new left filter and the
        // real test on the right.
        CompoundFilter not = factory.newCompoundFilter();
        not.setRelationType(null);
        not.setLeftFilter(factory.newFilterItem());
        not.setRightFilter(osloOrRome);
        not.setIsNegated(true);
        ds.setFilters(Arrays.asList(new Object[] { not }));
        // Running it drops the Oslo and Rome rows, the same result as the NOT built by the
        // factory.
        assertEquals(Arrays.asList(new Object[] { "Bergen", "Milan" }), FilterObjectFactoryTest.column(ds, "City"));
    }

    @Test
    public void stepToTreeAndBackGivesTheSameStep() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue");
        AdvancedBusinessQueryFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(ds, new FilterBaseModelData(ds));
        FilterItemListInterface list = FilterObjectFactoryTest.items(factory);
        DataItem place = TestMaps.item(ds, "Place");
        DataItemMemberFilter north = new DataItemMemberFilter();
        // Member names are unique names: a region and, below, one of its cities.
        north.setMemberNames(Arrays.asList(new String[] { "[Place].[North]" }));
        DataItemMemberFilter notOslo = new DataItemMemberFilter();
        notOslo.setMemberNames(Arrays.asList(new String[] { "[Place].[North].[Oslo]" }));
        notOslo.setIsNegated(true);
        CompoundStep or = new CompoundStep();
        or.addStep(north);
        or.addStep(notOslo);
        or.setConditionType("OR");
        // The compound step is also added to the Place item, so the last check can read it from
        // the item.
        place.addStep(or);

        OLAPFilterToLogicTreeTransform toTree = new OLAPFilterToLogicTreeTransform(factory, list);
        // The transform is given the data item the steps belong to before it converts them.
        toTree.setDataItem(place);
        FilterLogicTreeInterface tree = (FilterLogicTreeInterface) toTree.transform(or);
        LogicalConditionNode root = (LogicalConditionNode) tree.getRoot();
        assertSame(com.ralnoro.dataselectors.filters.ConditionalRelationType.OR, root.getLogicalCondition());
        // Child order follows the step order. The negated member step becomes the OLAP not-equal
        // condition.
        assertSame(factory.OLAP_IS_NOT_EQUAL_TO, ((FilterLogicTestNodeInterface) root.getChildLogicNodeAt(1)).getCondition());

        CompoundStep back = (CompoundStep) new LogicTreeToStepModelTransform(factory).transform(tree);
        // The two steps are joined by one condition, OR.
        assertEquals(Arrays.asList(new Object[] { "OR" }), back.getStepsConditions());
        assertEquals(2, back.getSteps().size());
        DataItemMemberFilter second = (DataItemMemberFilter) back.getSteps().get(1);
        assertTrue(second.isNegated());
        // The negation and the member names survive the round trip unchanged.
        assertEquals("[[Place].[North].[Oslo]]", second.getMemberNames().toString());
        assertEquals("[[Place].[North]]", ((DataItemMemberFilter) back.getSteps().get(0)).getMemberNames().toString());
        // a step read through the data item gives the same tree
        StepModelToLogicTreeTransform fromItem = new StepModelToLogicTreeTransform(factory, list);
        // Read from the data item, the steps give the same OR node with two children.
        assertEquals(2, ((LogicalConditionNode) ((FilterLogicTreeInterface) fromItem.transform(place)).getRoot()).getChildCount());
    }
}
