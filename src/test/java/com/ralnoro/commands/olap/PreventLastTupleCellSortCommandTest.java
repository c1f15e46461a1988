/*
 * Checks PreventLastTupleCellSortCommand, which sorts one axis by the values of a tuple picked on
 * the other axis. Setting sortType before execute(null) chooses the direction, and the sort is
 * recorded as the row role's sort direction and criteria. getCommandStatus refuses a pick that is
 * the last element of its tuple unless that element is a measure. It also refuses a filter whose
 * model is not a query model.
 */
package com.ralnoro.commands.olap;

import static com.ralnoro.commands.olap.OLAPTestHost.element;
import static com.ralnoro.commands.olap.OLAPTestHost.filter;
import static com.ralnoro.commands.olap.OLAPTestHost.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.util.Arrays;

import org.junit.Test;

public class PreventLastTupleCellSortCommandTest {

    @Test
    public void cellSortOrdersTheOtherAxisByTheTuplesValues() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Period",
                Role.COLUMN, "Revenue");
        PreventLastTupleCellSortCommand sort = new PreventLastTupleCellSortCommand("model");
        // sortType is set directly on the field, and with 1 the rows come out with
        // SORT_DESCENDING.
        sort.sortType = 1;
        // the 2022 column: North 8, South 47
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 0, 0, "2022"));
        assertTrue(sort.isSupported(f));
        assertEquals(0, sort.getCommandStatus(f));
        sort.execute(null);

        BusinessQuery bq = model.getBusinessQuery();
        assertEquals(BusinessQueryActionType.SORT_DESCENDING, bq.getSortDirection(Role.ROW));
        // The criteria hold the picked member's unique name followed by the measure item, so the
        // rows are sorted by Revenue within 2022.
        assertEquals(Arrays.asList(new Object[] { "[Period].[2022]", TestMaps.item(bq, "Revenue") }), bq.getSortCriteria(Role.ROW));
        // Descending by the 2022 values puts South (47) above North (8) on axis 1.
        assertEquals(Arrays.asList(new String[] { "South", "North" }), labels(model, 1, 0));
        assertEquals("INITIALIZE", sort.getEventInfo().get("ROW"));

        // with cell sorts taking precedence, the same sort again has nothing to do (8)
        bq.setQueryProperty(BusinessQueryProperty.BUSINESS_QUERY_OLAP_SORT_PRECEDENCE, true);
        assertEquals(8, sort.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "2022"))));
        sort.sortType = 10;
        // Changing sortType to 10 makes the same pick actionable again, with status 0.
        assertEquals(0, sort.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "2022"))));
        sort.execute(null);
        // With sortType 10 the rows come out North (8), South (47), the reverse of the first sort.
        assertEquals(Arrays.asList(new String[] { "North", "South" }), labels(model, 1, 0));
        // Once this sort is in place, the pick gives status 8 again.
        assertEquals(8, sort.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "2022"))));
    }

    @Test
    public void sortByTheLastElementOfATupleIsRefusedUnlessItIsAMeasure() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue",
                Role.COLUMN, "Period");
        PreventLastTupleCellSortCommand sort = new PreventLastTupleCellSortCommand("model");
        // The column tuples here are (Revenue, year), so place 1 holds the year, which is the last
        // element and not a measure, giving 4.
        assertEquals(4, sort.getCommandStatus(filter(model, "tupleElement", element(model, 0, 1, "2021"))));
        // Revenue at place 0 is not the last element of its tuple, so it is accepted.
        assertEquals(0, sort.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "Revenue"))));
        BusinessQueryToOLAPDataSetAdapter measuresLast = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Period",
                Role.COLUMN, "Revenue");
        // With the measure last, Revenue is the last element but is a measure, so it is accepted.
        assertEquals(0, sort.getCommandStatus(filter(measuresLast, "tupleElement", element(measuresLast, 0, 1, "Revenue"))));
        // no query to sort
        assertEquals(1, sort.getCommandStatus(filter("not a model", "tupleElement", element(model, 0, 0, "Revenue"))));
    }
}
