/*
 * Drives the advanced filter selector command the way Swing and web hosts do: each round hands it
 * a model and a selector, runs execute once to show the selector, then edits and commits. The
 * Swing-style tests edit the selector model directly, through test nodes built with the model's
 * own factory. The web-style tests instead set fields on the command and run it in PROCESS mode
 * before COMMIT. Relational queries are checked through the rows of a table adapter. OLAP queries
 * are checked through the row tuples of their result set.
 */
package com.ralnoro.commands.dataselectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.BaseAdvancedFilterObjectFactory;
import com.ralnoro.dataselectors.filters.BusinessQueryToAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.DefaultAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeObjectMap;
import com.ralnoro.dataselectors.filters.FilterableItemInterface;
import com.ralnoro.dataselectors.filters.FilterableListModelInterface;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.swing.visuals.dataselectors.filters.PendingActionSelector;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The advanced filter selector as a Swing host runs it: show, the selector edits the model, commit. */
public class AdvancedFilterSelectorCommandTest {

    /**
     * Shows the selector: the first execute comes before any setMode, and it leaves the filter
     * model on the selector, where each test reads it back through getSelectorModel. A fresh
     * command is made for each round, so every round starts from what the query holds at that
     * point.
     */
    private static AdvancedFilterSelectorCommand command(Object model) {
        AdvancedFilterSelectorCommand command = new AdvancedFilterSelectorCommand("filter");
        command.setModel(model);
        command.setSelector(TestMaps.selector());
        command.execute(null);
        return command;
    }

    /**
     * Committing needs the command that showed the selector, because the edits live on the model
     * it put on that selector.
     */
    private static void commit(AdvancedFilterSelectorCommand command) {
        command.setMode(BaseSelectorCommand.COMMIT);
        command.execute(null);
    }

    /** @return a test of the item, as the selector makes it. */
    private static FilterLogicTestNodeInterface test(AdvancedFilterModelInterface model, String item, Object value) {
        // Builds an equality test on one item and one value, with nulls for the first two
        // arguments, and no flag set. The casts hold only for a model that is a
        // DefaultAdvancedFilterModelAdapter, which is what the tests pass in. The item is found by
        // label in that adapter's business model.
        BaseAdvancedFilterObjectFactory factory = (BaseAdvancedFilterObjectFactory)
                ((DefaultAdvancedFilterModelAdapter) model).getFilterObjectFactory();
        return factory.newTestNode(null, null, TestMaps.item(((DefaultAdvancedFilterModelAdapter) model).getBusinessModel(), item),
                ComparisonOperator.COMPARE_EQ, false, Arrays.asList(new Object[] { value }), model.getDataSource());
    }

    /**
     * Collects column 1 of every row; in the relational query below, column 0 is City and column 1
     * is Region.
     */
    private static List regions(BusinessQueryToTableModelAdapter table) {
        List l = new ArrayList();
        for (int r = 0; r < table.getRowCount(); r++) {
            l.add(table.getValueAt(r, 1));
        }
        return l;
    }

    @Test
    public void addsChangesAndRemovesAFilterOfARelationalQuery() throws Exception {
        // Three rounds on one table: filter to North, replace that with South, then clear. Each
        // round asserts what reaches the table after commit.
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(
                TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Region", Role.COLUMN, "Revenue"));
        AdvancedFilterSelectorCommand command = command(table);
        AdvancedFilterModelInterface model = (AdvancedFilterModelInterface) command.getSelector().getSelectorModel();
        model.addSelection(test(model, "Region", "North"));
        commit(command);
        assertEquals(Arrays.asList(new Object[] { "North", "North" }), regions(table));

        // Reopening rebuilds the model from the filter committed last round, so one selection is
        // already there. The tree is cleared before adding South; without that, the model would
        // hold both tests.
        command = command(table);
        model = (AdvancedFilterModelInterface) command.getSelector().getSelectorModel();
        assertEquals(1, model.getSelectionCount());
        model.getSelectionTree().clear();
        model.addSelection(test(model, "Region", "South"));
        commit(command);
        assertEquals(Arrays.asList(new Object[] { "South", "South" }), regions(table));

        // Committing an empty selection tree takes the filter off the query entirely, and the
        // table is back to 4 rows.
        command = command(table);
        ((AdvancedFilterModelInterface) command.getSelector().getSelectorModel()).getSelectionTree().clear();
        commit(command);
        assertEquals(4, table.getRowCount());
        assertTrue(table.getBusinessQuery().getFilters().isEmpty());
    }

    @Test
    public void filtersAnItemOfAnOLAPQuery() throws Exception {
        // For an OLAP query the selector model is a list of filterable items rather than one
        // filter model. Item 0 belongs to Place, the only row item. The member is given by its
        // bracketed unique name, not its label.
        BusinessQueryToOLAPDataSetAdapter olap = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue"));
        AdvancedFilterSelectorCommand command = command(olap);
        FilterableListModelInterface list = (FilterableListModelInterface) command.getSelector().getSelectorModel();
        AdvancedFilterModelInterface place = ((FilterableItemInterface) list.getFilterableItems().get(0)).getFilterModel();
        place.addSelection(test(place, "Place", "[Place].[South]"));
        commit(command);
        TupleInterface[] rows = olap.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        assertEquals(1, rows.length);
        assertEquals("South", rows[0].getElement(0).getLabel());
    }

    /** A web page's selector: it holds its model and the action the user asked for. */
    static class WebSelector implements PendingActionSelector {
        Object model;
        String pending;

        public Object getSelectorModel() {
            return model;
        }

        public void setSelectorModel(Object selectorModel) {
            model = selectorModel;
        }

        public String getPendingAction() {
            return pending;
        }

        public void setPendingAction(String action) {
            pending = action;
        }
    }

    @Test
    public void webRequestsAddAMemberFilterToAnOLAPQuery() throws Exception {
        // A web host: the selector also records a pending action, and a "request" attribute is set
        // before the first execute, just as the other web-style tests in these files do.
        BusinessQueryToOLAPDataSetAdapter olap = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue"));
        AdvancedFilterSelectorCommand command = new AdvancedFilterSelectorCommand("filter");
        command.setModel(olap);
        command.setSelector(new WebSelector());
        command.setAttribute("request", "a request");
        command.execute(null);
        FilterableListModelInterface list = (FilterableListModelInterface) command.getSelector().getSelectorModel();
        ((FilterableItemInterface) list.getFilterableItems().get(0)).getFilterModel().setApplicationData(new FilterLogicTestNodeObjectMap());
        // the page sends the item, the condition "is equal to" and a member, and OK
        String id = (String) command.getFilterItemMap().keySet().iterator().next();
        FilterItemInterface place = (FilterItemInterface) command.getFilterItemMap().get(id);
        command.setFilterItem(id);
        // Conditions travel as ids. getID turns the first condition of the item's list, which the
        // page treats as "is equal to", into the id the command expects back. This works after the
        // filter model has been given a FilterLogicTestNodeObjectMap as its application data.
        command.setSelectedCondition(FilterLogicTestNodeObjectMap.getID(place.getConditionList().getConditionList().get(0)));
        command.setFilterValue("[Place].[South]");
        command.setOlapOkAction(null);
        command.setAction(AdvancedFilterSelectorCommand.CONDITION_CHANGED);
        command.setMode(BaseSelectorCommand.PROCESS);
        command.execute(null);
        // The PROCESS round must record no error under "ERROR" before the commit that follows it
        // is worth checking.
        assertNull(command.getEventInfo().get("ERROR"));
        commit(command);
        TupleInterface[] rows = olap.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        assertEquals(1, rows.length);
        assertEquals("South", rows[0].getElement(0).getLabel());
    }

    @Test
    public void webRequestsFilterARelationalMemberOfAListByDates() throws Exception {
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(
                TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Order Date", Role.COLUMN, "Revenue"));
        // Here the command's model is a hand-made list holding one item, whose filter model adapts
        // the table's own business query. commitChanges reports success without doing anything
        // else, so what the table shows comes through that adapter.
        final AdvancedFilterModelInterface member = new BusinessQueryToAdvancedFilterModelAdapter(table.getBusinessQuery());
        final FilterableItemInterface item = new FilterableItemInterface() {
            public AdvancedFilterModelInterface getFilterModel() {
                return member;
            }

            public void clearFilter() {
            }
        };
        AdvancedFilterSelectorCommand command = new AdvancedFilterSelectorCommand("filter");
        command.setModel(new FilterableListModelInterface() {
            public List getFilterableItems() {
                return Arrays.asList(new Object[] { item });
            }

            public void clearAll() {
            }

            public boolean commitChanges() {
                return true;
            }
        });
        command.setSelector(new WebSelector());
        command.setAttribute("request", "a request");
        command.execute(null);
        String id = (String) command.getFilterItemMap().keySet().iterator().next();
        FilterItemInterface orderDate = (FilterItemInterface) command.getFilterItemMap().get(id);
        // The seventh condition of Order Date's list is the one the test uses as "between".
        String between = FilterLogicTestNodeObjectMap.getID(orderDate.getConditionList().getConditionList().get(6));
        // the page sends the end date alone, then both dates on commit
        command.setFilterItem(id);
        command.setSelectedCondition(between);
        // Calendar strings are day, zero-based month, year. So "31,11,2021" is 31 December 2021,
        // and "1,0,2021" below is 1 January 2021.
        command.setEndCalendar("31,11,2021");
        command.setAction(AdvancedFilterSelectorCommand.CONDITION_CHANGED);
        command.setMode(BaseSelectorCommand.PROCESS);
        command.execute(null);
        // After a PROCESS round the test node being edited is under "selectionModel". With only
        // the end date sent, its values are null for the start and the end date for the end.
        FilterLogicTestNodeInterface test = (FilterLogicTestNodeInterface) command.getEventInfo().get("selectionModel");
        assertEquals(Arrays.asList(null, Date.from(Instant.parse("2021-12-31T00:00:00Z"))), test.getTestValuesList());
        // The same fields are sent again with both dates. The mode is still PROCESS from the
        // earlier round until commit switches it to COMMIT, and the table is expected to keep 4
        // rows.
        command.setFilterItem(id);
        command.setSelectedCondition(between);
        command.setStartCalendar("1,0,2021");
        command.setEndCalendar("31,11,2021");
        command.setAction(AdvancedFilterSelectorCommand.CONDITION_CHANGED);
        commit(command);
        assertEquals(4, table.getRowCount());
    }
}
