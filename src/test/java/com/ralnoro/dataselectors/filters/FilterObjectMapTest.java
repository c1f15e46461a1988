/*
 * Tests that FilterLogicTestNodeObjectMap indexes a filter item's conditions and values by ID and
 * grows its value list when given a value it lacks. They also test how OLAPFilterItem picks
 * between its numeric and character qualified items, using the data types its qualifiers carry.
 * The first test takes its item from the Orders query through the FilterObjectFactoryTest helpers.
 * The second uses hand-built qualifiers over a stub member property.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.PropertyInterface;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The object map of a filter editor and the qualified items of an OLAP filter item. */
public class FilterObjectMapTest {

    private static PropertyInterface property(final Class type) {
        // The stub's name and label are both built from the type, and its level is null. Only
        // getDataType varies between the qualifiers, and that is what getQualifiedItem is being
        // tested on.
        return new PropertyInterface() {
            public String getName() {
                return "P" + type;
            }

            public String getLabel() {
                return "P" + type;
            }

            public Class getDataType() {
                return type;
            }

            public LevelInterface getLevel() {
                return null;
            }
        };
    }

    @Test
    public void mapsTheConditionsAndValuesOfAFilterItemById() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataSelection ds = TestMaps.query(map, Role.COLUMN, "City");
        AdvancedBusinessQueryFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(ds, new FilterBaseModelData(ds));
        FilterItemInterface item = FilterObjectFactoryTest.find(FilterObjectFactoryTest.items(factory), "City");
        FilterLogicTestNodeObjectMap objects = new FilterLogicTestNodeObjectMap();
        objects.mapCondition(item);
        // A condition is found again by the ID the static getID gives for it, and the lookup
        // returns the same object.
        assertSame(factory.CONTAINS, objects.getFilterConditionMap().get(FilterLogicTestNodeObjectMap.getID(factory.CONTAINS)));
        objects.mapValues(item);
        // Four values are mapped, one for each city in the data.
        assertEquals(4, objects.getFilterValueMap().size());
        assertSame(item, objects.getMappedFilterItem());
        FilterValueInterface typed = new DefaultFilterValue(null, "Paris", ExpressionInterface.TYPE_CHARACTER, null, "Paris");
        // The typed value is not among the mapped values, so mapping it adds it: the list goes
        // from four to five.
        assertEquals(true, objects.mapFilterLogicTestNodeValues(Arrays.asList(new Object[] { typed })));
        assertEquals(5, objects.getFilterValuesList().size());
    }

    @Test
    public void olapItemPicksTheNumericOrCharacterQualifiedItem() {
        OLAPFilterItem item = new OLAPFilterItem("Place");
        DefaultFilterItem numeric = new DefaultFilterItem("numeric");
        DefaultFilterItem character = new DefaultFilterItem("character");
        item.setNumericQualifiedItem(numeric);
        item.setCharacterQualifiedItem(character);
        FilterQualifierInterface number = new DefaultFilterQualifier("n", new MemberPropertyQualifierData(null, property(Double.class)));
        FilterQualifierInterface text = new DefaultFilterQualifier("t", new MemberPropertyQualifierData(null, property(String.class)));
        // All-numeric qualifiers select the numeric item. A single character-typed qualifier in
        // the list is enough to select the character item.
        assertSame(numeric, item.getQualifiedItem(Collections.singletonList(number)));
        assertSame(character, item.getQualifiedItem(Arrays.asList(new Object[] { number, text })));
        // A qualifier whose data is a plain string gets the character item.
        assertSame(character, item.getQualifiedItem(Collections.singletonList(new DefaultFilterQualifier("m", "measure"))));
        // With no qualifiers, there is no qualified item.
        assertNull(item.getQualifiedItem(Collections.EMPTY_LIST));
    }
}
