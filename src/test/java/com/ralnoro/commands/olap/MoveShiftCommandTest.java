/*
 * Drives MoveCommand and PreventMeasureMoveShiftCommand against small Orders Cube queries built by
 * OLAPTestHost. A filter that describes a picked tuple element or level is passed to isSupported
 * or getCommandStatus, and execute(null) then acts on that same pick. Each test then reads the
 * business query's row and column items and the result axes to see where items landed. It also
 * checks the status codes that getCommandStatus returns for picks it refuses.
 */
package com.ralnoro.commands.olap;

import static com.ralnoro.commands.olap.OLAPTestHost.element;
import static com.ralnoro.commands.olap.OLAPTestHost.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MoveShiftCommandTest {

    /**
     * Gets a role's labels by removing every square bracket from the string form of its result
     * items and splitting the rest on comma-space, so a label that contains ", " or brackets would
     * come back split or altered.
     */
    private static List names(BusinessQuery bq, Role role) throws Exception {
        return Arrays.asList(bq.getResultItems(role).toString().replaceAll("[\\[\\]]", "").split(", "));
    }

    @Test
    public void moveTakesTheMeasuresToTheOtherAxisTogether() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue",
                Role.COLUMN, "Goods", Role.COLUMN, "Quantity");
        MoveCommand move = new MoveCommand("model");
        // Axis 0 holds the column tuples, and picking the Quantity measure there moves all the
        // measures, not just Quantity.
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 0, 0, "Quantity"));
        assertTrue(move.isSupported(f));
        assertEquals(0, move.getCommandStatus(f));
        // execute gets null, so it works on the pick from the filter the command was last checked
        // with.
        move.execute(null);

        BusinessQuery bq = model.getBusinessQuery();
        // Revenue and Quantity both land on rows after Place and keep their order, while Goods
        // stays alone on columns.
        assertEquals(Arrays.asList(new String[] { "Place", "Revenue", "Quantity" }), names(bq, Role.ROW));
        assertEquals(Arrays.asList(new String[] { "Goods" }), names(bq, Role.COLUMN));
        assertEquals(Arrays.asList(new String[] { "Place", "Place", "Measures" }),
                Arrays.asList(model.getResultSetMetadata().getAxis(1).getDimensionNames()));
        // Both axes changed, and the event info reports INITIALIZE under ROW_COLUMN.
        assertEquals("INITIALIZE", move.getEventInfo().get("ROW_COLUMN"));
    }

    @Test
    public void moveTakesADimensionToTheFrontOfTheOtherAxis() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.ROW, "Goods",
                Role.COLUMN, "Revenue");
        MoveCommand move = new MoveCommand("model");
        // The return value is ignored, because the call only gives the command its target, which
        // here is a level name rather than a tuple element.
        move.isSupported(filter(model, "uniqueLevelName", "[Goods].[Category]"));
        move.execute(null);
        assertEquals(Arrays.asList(new String[] { "Goods", "Revenue" }), names(model.getBusinessQuery(), Role.COLUMN));
        // Two column tuples result: the two Goods members, Drink and Food, each crossed with the
        // one measure, Revenue.
        assertEquals(2, model.getResultSetMetadata().getAxis(0).getTupleCount());
        // the only item of its axis
        assertEquals(4, move.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
        // no model
        assertEquals(1, move.getCommandStatus(new ActionSupportFilter()));
    }

    @Test
    public void shiftMovesAnItemAlongItsAxisButNotAMeasure() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.ROW, "Goods",
                Role.ROW, "Revenue");
        PreventMeasureMoveShiftCommand shift = new PreventMeasureMoveShiftCommand("model");
        // Shifting the picked North element moves the Place item one step toward Revenue at the
        // end of the row axis.
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "North"));
        assertTrue(shift.isSupported(f));
        assertEquals(0, shift.getCommandStatus(f));
        shift.execute(null);
        assertEquals(Arrays.asList(new String[] { "Goods", "Place", "Revenue" }), names(model.getBusinessQuery(), Role.ROW));
        // Only the row axis changed, so the event info key is ROW.
        assertEquals("INITIALIZE", shift.getEventInfo().get("ROW"));

        // Place is now next to the measures: moving it in is refused (2); a measure is refused (4)
        f = filter(model, "uniqueLevelName", "[Place].[Region]");
        assertFalse(shift.isSupported(f));
        assertEquals(2, shift.getCommandStatus(f));
        f = filter(model, "tupleElement", element(model, 1, 2, "Revenue"));
        assertFalse(shift.isSupported(f));
        assertEquals(4, shift.getCommandStatus(f));
        // After switching to MOVE_OUT, Goods is refused with 4 because it is now first, while
        // Place can move back out with status 0.
        shift.setMoveType(ShiftCommand.MOVE_OUT);
        assertEquals(4, shift.getCommandStatus(filter(model, "uniqueLevelName", "[Goods].[Category]")));
        assertEquals(0, shift.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
    }
}
