/*
 * Exercises expand, collapse, expand-all and collapse-all on OLAP queries through a small test
 * host. Rows are axis 1 and columns axis 0. A command learns its target from the filter last
 * passed to isSupported or getCommandStatus; execute itself receives null, which is why some calls
 * here ignore isSupported's result. Expanding adds navigation steps to the Place or Site data item
 * and collapsing removes them. Each test then checks the step list, the labels along the axis,
 * command statuses and the event info that tells the host what to redo.
 */
package com.ralnoro.commands.olap;

import static com.ralnoro.commands.olap.OLAPTestHost.element;
import static com.ralnoro.commands.olap.OLAPTestHost.filter;
import static com.ralnoro.commands.olap.OLAPTestHost.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.util.Arrays;

import org.junit.Test;

public class ExpandCollapseCommandTest {

    /**
     * Place is looked up in the adapter's own business query, so its steps are the ones the
     * commands changed.
     */
    private static DataItem place(BusinessQueryToOLAPDataSetAdapter model) throws Exception {
        return TestMaps.item(model.getBusinessQuery(), "Place");
    }

    @Test
    public void expandShowsTheMembersChildrenAfterIt() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue");
        ExpandCommand expand = new ExpandCommand("model");
        // A supported expand on North reports status 0. That same call sets North as the target of
        // the execute that follows.
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "North"));
        assertTrue(expand.isSupported(f));
        assertEquals(0, expand.getCommandStatus(f));
        expand.execute(null);

        DataItemNavigationFilter step = (DataItemNavigationFilter) place(model).getSteps().get(0);
        assertEquals("[Place].[North]", step.getNavigationName());
        assertEquals("[Place].[Region]", step.getLevelName());
        // North's children, Bergen and Oslo, are placed right after North and before South. The
        // step records North's unique name and its level.
        assertEquals(Arrays.asList(new String[] { "North", "Bergen", "Oslo", "South" }), labels(model, 1, 0));
        assertTrue(element(model, 1, 0, "North").isContextual());
        // Row 1 is now Bergen, so cell {column 0, row 1} is Bergen's revenue, 48.
        assertEquals(Double.valueOf(48), model.getCellValue(new int[] { 0, 1 }));
        assertEquals("REFRESH", expand.getEventInfo().get("ROW"));
    }

    @Test
    public void expandIsRefusedForMembersWithoutChildrenOrAlreadyExpanded() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue");
        ExpandCommand expand = new ExpandCommand("model");
        expand.isSupported(filter(model, "tupleElement", element(model, 1, 0, "North")));
        expand.execute(null);
        ActionSupportFilter leaf = filter(model, "tupleElement", element(model, 1, 0, "Oslo"));
        // Oslo has no children and North has already been expanded; both give status 4. A measure
        // on the column axis gives 1.
        assertFalse(expand.isSupported(leaf));
        assertEquals(4, expand.getCommandStatus(leaf));
        ActionSupportFilter expanded = filter(model, "tupleElement", element(model, 1, 0, "North"));
        assertFalse(expand.isSupported(expanded));
        assertEquals(4, expand.getCommandStatus(expanded));
        // a measure allows no navigation
        assertEquals(1, expand.getCommandStatus(filter(model, "tupleElement", element(model, 0, 0, "Revenue"))));
    }

    @Test
    public void collapseRemovesTheExpandStep() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue");
        ExpandCommand expand = new ExpandCommand("model");
        expand.isSupported(filter(model, "tupleElement", element(model, 1, 0, "South")));
        expand.execute(null);
        CollapseCommand collapse = new CollapseCommand("model");
        // North was never expanded, so collapse reports status 4 for it. South, which was
        // expanded, gives 0.
        assertEquals(4, collapse.getCommandStatus(filter(model, "tupleElement", element(model, 1, 0, "North"))));
        ActionSupportFilter f = filter(model, "tupleElement", element(model, 1, 0, "South"));
        assertTrue(collapse.isSupported(f));
        assertEquals(0, collapse.getCommandStatus(f));
        collapse.execute(null);

        // Collapsing South removes its only step, leaving just North and South on the axis.
        assertTrue(place(model).getSteps().isEmpty());
        assertEquals(Arrays.asList(new String[] { "North", "South" }), labels(model, 1, 0));
        assertEquals("REFRESH", collapse.getEventInfo().get("ROW"));
    }

    @Test
    public void expandAllAndCollapseAllWorkOnOneLevelOfThree() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(
                TestMaps.query(TestMaps.map("Shipments Cube"), Role.COLUMN, "Site", Role.ROW, "Crates"));
        ExpandCommand expand = new ExpandCommand("model");
        expand.isSupported(filter(model, "tupleElement", element(model, 0, 0, "East")));
        expand.execute(null);
        ExpandAllCommand expandAll = new ExpandAllCommand("model");
        CollapseAllCommand collapseAll = new CollapseAllCommand("model");
        // no depot is expanded yet
        assertEquals(8, collapseAll.getCommandStatus(filter(model, "uniqueLevelName", "[Site].[Depot]")));
        assertEquals(0, expandAll.getCommandStatus(filter(model, "uniqueLevelName", "[Site].[Depot]")));
        expandAll.execute(null);
        // Expand-all on Depot expands each visible depot: Alpha gains A1 and A2, Beta gains B1.
        // West is a zone, so it is untouched. These whole-level commands report INITIALIZE for the
        // axis, unlike the REFRESH of a single expand or collapse.
        assertEquals(Arrays.asList(new String[] { "East", "Alpha", "A1", "A2", "Beta", "B1", "West" }), labels(model, 0, 0));
        assertEquals("INITIALIZE", expandAll.getEventInfo().get("COLUMN"));

        // Expand-all at the Zone level also expands West, bringing in Delta and Gamma. Afterwards
        // expand-all on Zone reports 8.
        expandAll.isSupported(filter(model, "uniqueLevelName", "[Site].[Zone]"));
        expandAll.execute(null);
        assertEquals(8, expandAll.getCommandStatus(filter(model, "uniqueLevelName", "[Site].[Zone]")));
        assertEquals(0, collapseAll.getCommandStatus(filter(model, "uniqueLevelName", "[Site].[Depot]")));
        collapseAll.execute(null);
        // Collapse-all on Depot removes A1, A2 and B1 but keeps the zones expanded.
        assertEquals(Arrays.asList(new String[] { "East", "Alpha", "Beta", "West", "Delta", "Gamma" }), labels(model, 0, 0));
        assertEquals("INITIALIZE", collapseAll.getEventInfo().get("COLUMN"));
    }

    @Test
    public void expandAllAndCollapseAllStatusesCountExpandedMembers() throws Exception {
        BusinessQueryToOLAPDataSetAdapter model = OLAPTestHost.model(Role.ROW, "Place", Role.COLUMN, "Revenue");
        ExpandCommand expand = new ExpandCommand("model");
        expand.isSupported(filter(model, "tupleElement", element(model, 1, 0, "North")));
        expand.execute(null);
        ExpandAllCommand expandAll = new ExpandAllCommand("model");
        CollapseAllCommand collapseAll = new CollapseAllCommand("model");
        // South can still be expanded, North collapsed
        assertEquals(0, expandAll.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
        assertEquals(0, collapseAll.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
        // Expand-all takes its level from South's element, Region. Both regions are expanded, so
        // there are 6 labels: each region with its two children. North, already expanded, still
        // gains another step, making 3 steps in all.
        expandAll.isSupported(filter(model, "tupleElement", element(model, 1, 0, "South")));
        expandAll.execute(null);
        // North, already expanded, gets a second step as well
        assertEquals(3, place(model).getSteps().size());
        assertEquals(6, labels(model, 1, 0).size());
        assertEquals(8, expandAll.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
        assertEquals(0, collapseAll.getCommandStatus(filter(model, "uniqueLevelName", "[Place].[Region]")));
    }
}
