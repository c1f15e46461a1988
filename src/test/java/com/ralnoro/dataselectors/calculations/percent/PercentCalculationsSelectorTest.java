/*
 * Tests the percent-calculations selector adapter and its relational and OLAP data sources on
 * queries built from test maps. The nested Provider acts as the host model. The data source reads
 * the query from it, and commit must reach refreshBusinessQuery, because that is the only place
 * its rows get filled before the tests read them back with value. Fractional items are set as
 * strings of four bracketed parts: numerator ID, a part written as null, label and denominator
 * key. Commit returns an event map, and its EXCEPTION_OCCURRED entry holds any failure.
 */
package com.ralnoro.dataselectors.calculations.percent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PercentCalculationsSelectorTest {

    /** A host's model: it runs the query again on refresh and keeps the rows (column ID -> values). */
    static class Provider implements BusinessQueryProviderInterface {
        final BusinessQuery query;
        /**
         * Starts empty, so value returns null for every key until the first refresh.
         */
        List rows = new ArrayList();

        Provider(BusinessQuery query) {
            this.query = query;
        }

        public BusinessQuery getBusinessQuery() {
            return query;
        }

        public void refreshBusinessQuery(BusinessQuery q) throws IntelligentQueryException {
            try {
                // Casts the connector's result to a JDBC ResultSet. A failure here or while
                // reading rows is rethrown as IntelligentQueryException carrying the same message.
                ResultSet rs = (ResultSet) new QueryConnector().retrieveQueryResult(q, null).getResultSet();
                // Built as a new list so that each refresh replaces the rows of an earlier run
                // instead of appending to them.
                rows = new ArrayList();
                while (rs.next()) {
                    java.util.Map row = new java.util.HashMap();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        // JDBC columns are numbered from 1. Rows are keyed by column name, and
                        // value looks them up by getResultSetID, so the two must match.
                        row.put(rs.getMetaData().getColumnName(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
            } catch (Exception e) {
                throw new IntelligentQueryException(e, e.getMessage());
            }
        }

        /** @return the value of a column in the row whose key column has the key. */
        Object value(DataItem keyItem, Object key, DataItem column) {
            // Linear scan that returns the column from the first row whose key column equals key.
            // The key must not be null, because equals is called on it.
            for (Iterator it = rows.iterator(); it.hasNext();) {
                Map row = (Map) it.next();
                if (key.equals(row.get(keyItem.getResultSetID()))) {
                    return row.get(column.getResultSetID());
                }
            }
            return null;
        }
    }

    /**
     * Returns the first result item whose expression is a FractionOfTotalExpression, or null when
     * the query has none. This is how the tests find the committed share item and confirm it was
     * removed.
     */
    private static DataItem fractionalItem(BusinessQuery q) {
        for (Iterator it = q.getResultItems().iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (di.getExpression() instanceof FractionOfTotalExpression) {
                return di;
            }
        }
        return null;
    }

    @Test
    public void addsAShareOfTheColumnTotalThatTheRerunQueryShows() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        Provider host = new Provider(q);
        BasePercentCalculationsSelectorAdapter selector =
                new BasePercentCalculationsSelectorAdapter(new PercentCalculationsSelectorDataSource(host));

        // Only the measure is offered as a numerator, not Region. The relational source offers a
        // single denominator, key 1, labelled Column total.
        assertEquals("{Revenue=Revenue}", selector.getNumerators().toString());
        assertEquals("{1=Column total}", selector.getDenominators().toString());
        assertTrue(selector.getFractionalItems().isEmpty());

        // Revenue over denominator key 1, the column total, under the label Revenue share.
        selector.setFractionalItems(Arrays.asList(new String[] { "<<Revenue>><<null>><<Revenue share>><<1>>" }));
        Map event = selector.commit();
        assertNull(event.get("EXCEPTION_OCCURRED"));

        DataItem share = fractionalItem(q);
        assertEquals("Revenue share", share.getLabel());
        assertEquals("PERCENT10.2", share.getFormat());
        DataItem region = TestMaps.item(q, "Region");
        // The stored value is a fraction of 1, not a percent. North's revenue of 78 out of a total
        // of 175 gives about 0.446, South's 97 gives about 0.554, and the two add up to 1.
        assertEquals(78.0 / 175, ((Number) host.value(region, "North", share)).doubleValue(), 1e-9);
        assertEquals(97.0 / 175, ((Number) host.value(region, "South", share)).doubleValue(), 1e-9);
    }

    @Test
    public void updatesTheLabelOfAnItemAndRemovesIt() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        Provider host = new Provider(q);
        BasePercentCalculationsSelectorAdapter selector =
                new BasePercentCalculationsSelectorAdapter(new PercentCalculationsSelectorDataSource(host));
        selector.setFractionalItems(Arrays.asList(new String[] { "<<Revenue>><<null>><<Share>><<1>>" }));
        selector.commit();

        List items = selector.getFractionalItems();
        assertEquals(1, items.size());
        FractionalItemInfo info = (FractionalItemInfo) items.get(0);
        // The info keeps the numerator as the ID from the first bracketed part of the string.
        assertEquals("Revenue", info.getNumeratorId());

        // the same numerator and denominator under a new label: an update, not a second item
        selector.setFractionalItems(Arrays.asList(new String[] { "<<Revenue>><<null>><<Part of revenue>><<1>>" }));
        assertNull(selector.commit().get("EXCEPTION_OCCURRED"));
        assertEquals(1, selector.getFractionalItems().size());
        assertEquals("Part of revenue", fractionalItem(q).getLabel());

        // An empty list removes every fractional item, which leaves the query with only Region and
        // Revenue.
        selector.setFractionalItems(new ArrayList());
        assertNull(selector.commit().get("EXCEPTION_OCCURRED"));
        assertTrue(selector.getFractionalItems().isEmpty());
        assertNull(fractionalItem(q));
        assertEquals(2, q.getResultItems().size());
    }

    @Test
    public void olapOffersVisibleMeasuresAsNumeratorsAndTotalsAndCategoriesAsDenominators() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue",
                Role.BACKGROUND, "Cost", Role.COLUMN, "Quantity");
        PercentCalculationsSelectorOLAPDataSource source = new PercentCalculationsSelectorOLAPDataSource(new Provider(q));
        assertTrue(source.isOLAP());
        // Cost has the background role and is left out of the numerators. Both column measures are
        // offered.
        assertEquals("{Revenue=Revenue, Quantity=Quantity}", source.getNumerators().toString());
        // OLAP denominators are keyed 1, 3 and 2 for the grand, column and row totals. The row
        // category Place is also offered, keyed and labelled by its own name.
        assertEquals("{1=Grand total, 3=Column total, 2=Row total, Place=Place}", source.getDenominators().toString());
    }

    @Test
    public void refusesToWorkWithoutAModelOrOnAQueryThatIsNotADataSelection() throws Exception {
        // With no data source set, commit throws IllegalStateException instead of reporting the
        // failure in its event.
        BasePercentCalculationsSelectorAdapter noSource = new BasePercentCalculationsSelectorAdapter();
        try {
            noSource.commit();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("No data source has been set for the percent calculations selector.", expected.getMessage());
        }
        try {
            new PercentCalculationsSelectorDataSource().getNumerators();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("No model has been set.", expected.getMessage());
        }

        // The anonymous subclass gives a BusinessQuery that is not a DataSelection.
        BusinessQuery notASelection = new BusinessQuery(TestMaps.map("Orders")) {
        };
        BasePercentCalculationsSelectorAdapter selector =
                new BasePercentCalculationsSelectorAdapter(new PercentCalculationsSelectorDataSource(new Provider(notASelection)));
        // A query that is not a DataSelection yields no numerators rather than an exception.
        assertTrue(selector.getNumerators().isEmpty());
        selector.setFractionalItems(null);
        // Here the failure comes back inside the event under EXCEPTION_OCCURRED instead of being
        // thrown, even though the fractional items were set to null.
        Object failure = selector.commit().get("EXCEPTION_OCCURRED");
        assertEquals("The model is not valid. A data selection is required.", ((Exception) failure).getMessage());
    }
}
