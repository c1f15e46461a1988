/*
 * Exercises the filter-and-rank selector command on an OLAP query with Goods and Place on rows and
 * Revenue on columns. Each round shows the command and then sets the rank or filter fields before
 * a COMMIT execute. The tests check which row tuples remain, and that the query keeps a single row
 * step however many rounds commit. They also check that a relational query is refused and that an
 * axis with no steps gives no change.
 */
package com.ralnoro.commands.dataselectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.dataselectors.filterandrank.FilterAndRankModel;
import com.ralnoro.dataselectors.filterandrank.FilterAxisEnum;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FilterAndRankSelectorCommandTest {

    /** Shows the selector for the Revenue column of goods and places on rows, the way a web host does. */
    private static FilterAndRankSelectorCommand shown(BusinessQueryToOLAPDataSetAdapter model) throws Exception {
        // Both the command's model and the source of the tuple element are the same adapter here;
        // the overload below lets them differ.
        return shown(model, model);
    }

    private static FilterAndRankSelectorCommand shown(BusinessQueryToOLAPDataSetAdapter model, Object commandModel)
            throws Exception {
        FilterAndRankSelectorCommand command = new FilterAndRankSelectorCommand("filterAndRank");
        command.setModel(commandModel);
        command.setSelector(TestMaps.selector());
        command.setAttribute("request", "request");
        // The selector targets the first element of the first column tuple, Revenue, which is the
        // column the rows are ranked or filtered by.
        command.setTupleElement(model.getResultSetMetadata().getAxis(0).getTuples(0, 1)[0].getElement(0));
        command.execute(null);
        // After the show round the mode is already COMMIT, so callers only set fields and call
        // execute.
        command.setMode(BaseSelectorCommand.COMMIT);
        return command;
    }

    private static BusinessQueryToOLAPDataSetAdapter model() throws Exception {
        return new BusinessQueryToOLAPDataSetAdapter(TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Goods",
                Role.ROW, "Place", Role.COLUMN, "Revenue"));
    }

    private static Set rows(BusinessQueryToOLAPDataSetAdapter model) throws Exception {
        Set rows = new HashSet();
        TupleInterface[] tuples = model.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        for (int i = 0; i < tuples.length; i++) {
            rows.add(tuples[i].getElement(0).getLabel() + " " + tuples[i].getElement(1).getLabel());
        }
        return rows;
    }

    @Test
    public void ranksTheRowsByTheChosenColumnThenFiltersThemByValue() throws Exception {
        // Revenue: Drink North 40, Drink South 65, Food North 38, Food South 32
        BusinessQueryToOLAPDataSetAdapter model = model();
        FilterAndRankSelectorCommand command = shown(model);
        // Top 3 by count keeps the three highest revenues, 65, 40 and 38, so Food South at 32 is
        // dropped.
        command.setFilterType("RANK");
        command.setRankOrder("TOP");
        command.setRankType("COUNT");
        command.setRankValue("3");
        command.execute(null);
        assertEquals(new HashSet(Arrays.asList("Drink North", "Drink South", "Food North")), rows(model));

        // Filtering above 39 is applied to all four rows, not to the three the rank kept: Drink
        // North 40 and Drink South 65 pass, Food North 38 fails. The step count of one shows the
        // filter replaces the rank step instead of adding to it.
        command = shown(model);
        command.setFilterType("FILTER");
        command.setFilterCondition("GT");
        command.setFilterValue("39");
        command.execute(null);
        assertEquals(new HashSet(Arrays.asList("Drink North", "Drink South")), rows(model));
        assertEquals(1, model.getBusinessQuery().getSteps(Role.ROW).size());
    }

    @Test
    public void refusesARelationalQuery() throws Exception {
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(
                TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue"));
        ActionSupportFilter filter = new ActionSupportFilter();
        filter.setAttribute("model", table);
        FilterAndRankSelectorCommand command = new FilterAndRankSelectorCommand("filterAndRank");
        // For a relational model the test expects status 2. Executing against such a model must
        // throw IllegalArgumentException.
        assertEquals(2, command.getCommandStatus(filter));
        command.setModel(table);
        command.setSelector(TestMaps.selector());
        try {
            command.execute(null);
            fail("a relational query was given a filter-and-rank selector");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void processesThenRanksAPlainBusinessQuery() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = model();
        // The command's model is the plain business query, while the tuple element still comes
        // from the adapter's result set.
        FilterAndRankSelectorCommand command = shown(model, model.getBusinessQuery());
        // A PROCESS round between showing and committing must leave the later rank commit working,
        // and it still ends with one row step.
        command.setMode(BaseSelectorCommand.PROCESS);
        command.execute(null);
        command.setMode(BaseSelectorCommand.COMMIT);
        command.setFilterType("RANK");
        command.setRankOrder("TOP");
        command.setRankType("COUNT");
        command.setRankValue("3");
        command.execute(null);
        assertEquals(1, model.getBusinessQuery().getSteps(Role.ROW).size());
    }

    @Test
    public void clearingAnAxisWithoutStepsIsNoChange() throws Exception {
        FilterAndRankModel model = new FilterAndRankModel();
        model.setBusinessQuery(model().getBusinessQuery());
        // With no step on the columns axis, clearing it reports false, and so does applyChanges,
        // as nothing has changed.
        assertFalse(model.clearStep(FilterAxisEnum.COLUMNS));
        assertFalse(model.applyChanges());
    }
}
