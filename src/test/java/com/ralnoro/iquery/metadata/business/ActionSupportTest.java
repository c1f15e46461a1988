package com.ralnoro.iquery.metadata.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;

import org.junit.Test;

public class ActionSupportTest {

    @Test
    public void olapStepsApplyToHierarchiesNotMeasures() throws Exception {
        InformationMap cube = TestMaps.map("Orders Cube");
        DataItem place = TestMaps.item(cube, "Place");
        DataItem revenue = TestMaps.item(cube, "Revenue");
        assertEquals(StructureOfDataItem.STRUCTURE_HIERARCHY, place.getStructure());
        assertTrue(place.isActionSupported(DataItemActionType.STEP_NAVIGATE));
        assertTrue(place.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER));
        assertTrue(place.isActionSupported(DataItemActionType.STEP_RANK));
        assertFalse(revenue.isActionSupported(DataItemActionType.STEP_NAVIGATE));
        assertFalse(revenue.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER));
        assertEquals(DataItemActionType.USAGE_AGGREGATE, revenue.getUsage());
        assertTrue(revenue.isActionSupported(DataItemActionType.SORT_DESCENDING));
    }

    @Test
    public void relationalItemsHaveNoStepsAndCategoriesAreNotAggregated() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataItem city = TestMaps.item(map, "City");
        DataItem qty = TestMaps.item(map, "Quantity");
        assertEquals(StructureOfDataItem.STRUCTURE_COLUMN, city.getStructure());
        assertFalse(city.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER));
        assertFalse(city.isActionSupported(DataItemActionType.USAGE_AGGREGATE));
        assertTrue(qty.isActionSupported(DataItemActionType.USAGE_AGGREGATE));
        assertEquals(DataItemActionType.USAGE_CATEGORY, city.getUsage());
    }

    @Test
    public void onlyOlapQueriesSortAxesByCriteriaAndHierarchy() throws Exception {
        BusinessQuery relational = TestMaps.query(TestMaps.map("Orders"));
        BusinessQuery olap = TestMaps.query(TestMaps.map("Orders Cube"));
        assertFalse(relational.isActionSupported(BusinessQueryActionType.SORT_CRITERIA));
        assertFalse(relational.isActionSupported(BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING));
        assertTrue(relational.isActionSupported(BusinessQueryActionType.TOTAL));
        assertTrue(relational.isActionSupported(BusinessQueryActionType.RESULT_ITEM));
        assertTrue(olap.isActionSupported(BusinessQueryActionType.SORT_CRITERIA));
        assertTrue(olap.isActionSupported(BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING));
    }

    @Test
    public void referencesFollowTheirBaseItemUntilTheySetTheirOwn() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataItem revenue = TestMaps.item(map, "Revenue");
        DataSelection query = TestMaps.query(map, Role.COLUMN, "Revenue");
        DataItemReference ref = (DataItemReference) query.getResultItems().get(0);
        assertEquals("DOLLAR8.2", ref.getFormat());
        assertTrue(ref.isEquivalentToParent());
        ref.setLabel("Turnover");
        assertFalse(ref.isEquivalentToParent());
        assertEquals("Revenue", revenue.getLabel());
        assertEquals(revenue.getExpression(), ref.getExpression());
    }
}
