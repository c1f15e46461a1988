/*
 * Tests the query-cleaning helpers for relational and OLAP business queries, and an OLAP adapter's
 * refresh after a measure leaves the query. Each test builds a query from a test map, adds
 * dependent pieces, then removes a result item they rely on. It runs the cleanup or refresh and
 * checks which pieces survive. percentOf adds percent-of-total items so there is something to
 * drop.
 */
package com.ralnoro.storage.iquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;

import java.util.Arrays;

import org.junit.Test;

public class BusinessQueryAdapterUtilTest {

    /** A result item computing a percent of total of the numerator. */
    private static DataItem percentOf(DataSelection query, DataItem numerator) throws Exception {
        DataItem share = query.newDataItem();
        share.setLabel("Share of " + numerator.getLabel());
        FractionOfTotalExpression pot = new FractionOfTotalExpression();
        pot.setNumerator(numerator);
        share.setExpression(pot);
        query.addBusinessItem(share);
        query.addResultItem(share, Role.COLUMN);
        return share;
    }

    @Test
    public void relationalCleanDropsPercentsWhoseItemsLeftAndUnusableFilters() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataSelection query = TestMaps.query(map, Role.COLUMN, "Region", Role.COLUMN, "Revenue", Role.COLUMN, "Quantity");
        DataItem revenue = TestMaps.item(query, "Revenue");
        DataItem quantity = TestMaps.item(query, "Quantity");
        DataItem keptShare = percentOf(query, revenue);
        DataItem lostShare = percentOf(query, quantity);
        // After this, lostShare still points at Quantity, which is no longer a result item, while
        // keptShare's Revenue stays.
        query.removeResultItem(quantity);

        FilterItem usable = query.newFilterItem();
        SimpleConditionalExpression_Comparison c = new SimpleConditionalExpression_Comparison();
        c.setLeftExpression(TestMaps.item(query, "Region"));
        c.setComparisonOperator(ComparisonOperator.COMPARE_EQ);
        c.setRightExpression(new ConstantExpression("North", ExpressionInterface.TYPE_CHARACTER));
        usable.setExpression(c);
        // The second filter never gets an expression, which is what makes it unusable.
        FilterItem broken = query.newFilterItem();
        query.setFilters(Arrays.asList(new Object[] { usable, broken }));

        // The cleanup keeps the share of Revenue, drops the share of the removed Quantity, and
        // leaves only the filter that has an expression.
        BusinessQueryAdapterUtil.cleanRelationalQuery(query);

        assertTrue(query.getResultItems().contains(keptShare));
        assertFalse(query.getResultItems().contains(lostShare));
        assertEquals(Arrays.asList(new Object[] { usable }), query.getFilters());
    }

    @Test
    public void olapCleanDropsRanksOfLostItemsAndTimeMeasuresWithoutTime() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        DataSelection query = TestMaps.query(map, Role.ROW, "Place", Role.COLUMN, "Revenue", Role.COLUMN, "Cost");
        DataItem cost = TestMaps.item(query, "Cost");
        BusinessQueryRankFilter rankByCost = new BusinessQueryRankFilter();
        // Two rank steps go on the row axis; Cost is then removed, so only the rank by Revenue
        // still has its qualifier in the query.
        rankByCost.setRankQualifiers(Arrays.asList(new Object[] { cost }));
        BusinessQueryRankFilter rankByRevenue = new BusinessQueryRankFilter();
        rankByRevenue.setRankQualifiers(Arrays.asList(new Object[] { TestMaps.item(query, "Revenue") }));
        query.setSteps(Arrays.asList(new Object[] { rankByCost, rankByRevenue }), Role.ROW);
        query.removeResultItem(cost);
        DataItem ytd = query.newDataItem();
        // The YTD measure is based on Revenue and the [Period] hierarchy, which is not yet in the
        // query.
        ytd.setExpression(new TimeExpressionMeasure(TestMaps.item(query, "Revenue"), "YTD", "[Period]"));
        query.addBusinessItem(ytd);
        query.addResultItem(ytd, Role.COLUMN);

        // The cleanup drops the rank by Cost and, with no time hierarchy present, the YTD item.
        BusinessQueryAdapterUtil.cleanOLAPQuery(query);

        assertEquals(Arrays.asList(new Object[] { rankByRevenue }), query.getSteps(Role.ROW));
        assertFalse("no time hierarchy in the query", query.getResultItems().contains(ytd));

        // with the time hierarchy on the columns the time measure stays
        DataItemReference period = query.newDataItemReference(TestMaps.item(map, "Period"));
        query.addBusinessItem(period);
        query.addResultItem(period, Role.COLUMN);
        query.addResultItem(ytd, Role.COLUMN);
        BusinessQueryAdapterUtil.cleanOLAPQuery(query);
        assertTrue(query.getResultItems().contains(ytd));
    }

    @Test
    public void anOlapRefreshDropsARankOnAMeasureThatLeftTheQuery() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Shipments Cube"), Role.ROW, "Site", Role.COLUMN, "Crates",
                Role.COLUMN, "Weight");
        BusinessQueryRankFilter top = new BusinessQueryRankFilter();
        // Top 1 by Weight leaves one tuple on axis 1.
        top.setValue(Integer.valueOf(1));
        top.setRankQualifiers(Arrays.asList(new Object[] { TestMaps.item(ds, "Weight") }));
        ds.setSteps(Arrays.asList(new Object[] { top }), Role.ROW);
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(ds);
        assertEquals(1, model.getResultSetMetadata().getAxis(1).getTupleCount());
        ds.removeResultItem(TestMaps.item(ds, "Weight"));
        // After Weight is removed, the refresh drops the rank that used it, and axis 1 shows both
        // sites.
        model.refreshBusinessQuery(ds);
        assertEquals(2, model.getResultSetMetadata().getAxis(1).getTupleCount());
    }
}
