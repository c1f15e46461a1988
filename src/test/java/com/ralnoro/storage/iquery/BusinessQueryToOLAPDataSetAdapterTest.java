package com.ralnoro.storage.iquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.Arrays;

import org.junit.Test;

public class BusinessQueryToOLAPDataSetAdapterTest {

    @Test
    public void refreshRunsTheChangedQueryAndShowsItsResult() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Goods", Role.COLUMN, "Cost");
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        assertEquals(Double.valueOf(57.5), model.getCellValue(new int[] { 0, 0 }));
        // a slicer of the region South and a filter on the year 2022
        DataSelection changed = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Goods", Role.COLUMN, "Cost",
                Role.BACKGROUND, "Place");
        FilterItem year = changed.newFilterItem();
        MemberFilterExpression in2022 = new MemberFilterExpression();
        in2022.setMemberNames(Arrays.asList(new String[] { "[Period].[2022]" }));
        year.setExpression(in2022);
        changed.setFilters(Arrays.asList(new Object[] { year }));
        com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter south = new com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter();
        south.setMemberNames(Arrays.asList(new String[] { "[Place].[South]" }));
        TestMaps.item(changed, "Place").addStep(south);
        model.refreshBusinessQuery(changed);
        assertSame(changed, model.getBusinessQuery());
        // Drink: Milan's tea 7.5; Food: Rome's pasta 9 and Milan's milk 8.4
        assertEquals(Double.valueOf(7.5), model.getCellValue(new int[] { 0, 0 }));
        assertEquals(Double.valueOf(17.4), model.getCellValue(new int[] { 0, 1 }));
        assertEquals("South", model.getResultSetMetadata().getAxis(-1).getTuples(0, -1)[0].getElement(0).getLabel());
    }

    @Test
    public void rankStepKeepsTheTopTuplesOfAnAxis() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Quantity");
        TestMaps.item(ds, "Place").addStep(new com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter(4, "[Place].[North]"));
        TestMaps.item(ds, "Place").addStep(new com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter(4, "[Place].[South]"));
        BusinessQueryRankFilter top = new BusinessQueryRankFilter();
        top.setValue(Integer.valueOf(2));
        top.setRankQualifiers(Arrays.asList(new Object[] { TestMaps.item(ds, "Quantity") }));
        ds.setSteps(Arrays.asList(new Object[] { top }), Role.ROW);
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        // North 27, South 18; the cities have less
        TupleElementInterface[] first = model.getResultSetMetadata().getAxis(1).getTuples(0, -1)[0].getElements(0, -1);
        assertEquals("North", first[0].getLabel());
        assertEquals(2, model.getResultSetMetadata().getAxis(1).getTupleCount());
    }

    @Test
    public void refreshDropsARankOnAMeasureThatLeftTheQuery() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Shipments Cube"), Role.ROW, "Site", Role.COLUMN, "Crates",
                Role.COLUMN, "Weight");
        BusinessQueryRankFilter top = new BusinessQueryRankFilter();
        top.setValue(Integer.valueOf(1));
        top.setRankQualifiers(Arrays.asList(new Object[] { TestMaps.item(ds, "Weight") }));
        ds.setSteps(Arrays.asList(new Object[] { top }), Role.ROW);
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        assertEquals(1, model.getResultSetMetadata().getAxis(1).getTupleCount());
        ds.removeResultItem(TestMaps.item(ds, "Weight"));
        model.refreshBusinessQuery(ds);
        assertEquals(2, model.getResultSetMetadata().getAxis(1).getTupleCount());
    }

    @Test
    public void findDataItemByElementOrLevel() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue",
                Role.COLUMN, "Cost");
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        TupleElementInterface cost = model.getResultSetMetadata().getAxis(0).getTuples(1, 1)[0].getElement(0);
        assertSame(TestMaps.item(ds, "Cost"), BusinessQueryToOLAPDataSetAdapter.findDataItem(ds, model, cost, 1));
        assertSame(TestMaps.item(ds, "Place"), BusinessQueryToOLAPDataSetAdapter.findDataItem(ds, model, "[Place].[City]", 3));
        assertNull(BusinessQueryToOLAPDataSetAdapter.findDataItem(ds, model, "[Goods].[Item]", 3));
    }

    @Test
    public void aQueryThatCannotRunLeavesTheResultShown() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue");
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        try {
            model.refreshBusinessQuery(TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City"));
            fail();
        } catch (IntelligentQueryException e) {
            assertSame(ds, model.getBusinessQuery());
            assertEquals(2, model.getResultSetMetadata().getAxis(1).getTupleCount());
        }
    }
}
