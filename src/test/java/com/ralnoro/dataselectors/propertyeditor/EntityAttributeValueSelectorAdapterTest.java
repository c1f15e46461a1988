/*
 * Builds an entity with four attributes and checks what the property editor model makes of them.
 * It checks the labels of the visible attributes, an editor chosen per attribute, and values taken
 * from an XML enumeration or from an SQL query run on the connection the host passes in. It also
 * checks the data item and filter that a prompt feeds, and conversion of edits when commitChanges
 * writes them. The second test checks that bad values are refused and a missing value is written.
 * It also expects data values to fail when no connection was given.
 */
package com.ralnoro.dataselectors.propertyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.MissingValues;
import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.filters.BaseAdvancedFilterObjectFactory;
import com.ralnoro.dataselectors.filters.DefaultAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeTypeFactory;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.persist.EntityHelper;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.PropertyValueInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** A property editor's model over an entity: values offered for its attributes, edits applied on commit. */
public class EntityAttributeValueSelectorAdapterTest {

    /** An entity of a report's prompt values: a region from a list, cities from the data, a quantity, a hidden key. */
    private static Entity entity() {
        Entity entity = new Entity();
        AttributeDescriptor region = new AttributeDescriptor("Region", AttributeTypeFactory.STRING_ATTRIBUTE_TYPE);
        // The first argument is null, and the first test reads "Sales region" back under
        // Locale.US.
        region.setLabel(null, "Sales region");
        region.setRequired(true);
        // Both tests read North from the entity before any commit, so this default is the
        // attribute's starting value.
        region.setDefault("North");
        // Each Value pairs a stored value with a shown label, so the model offers Northern and
        // Southern while the entity stores North and South.
        region.setConfigurationXML("<Configuration><Enumeration>"
                + "<Value value='North'><Label>Northern</Label></Value>"
                + "<Value value='South'><Label>Southern</Label></Value></Enumeration></Configuration>");
        entity.addAttribute(region);
        AttributeDescriptor cities = new AttributeDescriptor("Cities", AttributeTypeFactory.STRING_ATTRIBUTE_TYPE);
        // With this property the first test expects a multi-selection editor and a list as the
        // committed value.
        cities.setSupplementalProperty(EntityHelper.MULTIPLE_VALUES_PROPERTY, "true");
        // The first column is the stored value and the second the shown label; for example CITY
        // Rome with REGION South gives "Rome (South)".
        cities.setConfigurationXML("<Configuration><DynamicValues queryType='SQL'>"
                + "SELECT DISTINCT CITY, CITY || ' (' || REGION || ')' FROM ORDERS ORDER BY CITY</DynamicValues></Configuration>");
        entity.addAttribute(cities);
        entity.addAttribute(new AttributeDescriptor("Quantity", AttributeTypeFactory.DOUBLE_ATTRIBUTE_TYPE));
        AttributeDescriptor key = new AttributeDescriptor("Key", AttributeTypeFactory.STRING_ATTRIBUTE_TYPE);
        // Being hidden, Key is left out, so getProperties is expected to list three attributes,
        // not four.
        key.setVisible(false);
        entity.addAttribute(key);
        return entity;
    }

    /**
     * Each offered value is reduced to its formatted text, the form the assertions compare.
     */
    private static List labels(List values) {
        List labels = new ArrayList();
        for (Iterator i = values.iterator(); i.hasNext();) {
            labels.add(((PropertyValueInterface) i.next()).getFormattedValue());
        }
        return labels;
    }

    @Test
    public void offersValuesForAnEntitysAttributesAndAppliesEdits() throws Exception {
        // a report filtering Region on the prompt "Region", whose entity holds the prompt values
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "Region", Role.COLUMN, "Revenue");
        DefaultAdvancedFilterModelAdapter filters = new DefaultAdvancedFilterModelAdapter(ds);
        // The cast to the base factory type gives access to newTestNode.
        BaseAdvancedFilterObjectFactory factory = (BaseAdvancedFilterObjectFactory) filters.getFilterObjectFactory();
        Prompt prompt = new Prompt();
        prompt.setLabel("Region");
        // The test node compares the Region item with EQ against one filter value made from the
        // prompt, so the prompt labelled Region feeds this filter.
        filters.addSelection(factory.newTestNode(null, null, TestMaps.item(ds, "Region"), ComparisonOperator.COMPARE_EQ, false,
                Arrays.asList(new Object[] { factory.createFilterValueFromNative(prompt) }), filters.getDataSource()));
        filters.setFilterLabel("Region of the report");
        // The filter commit is asserted to succeed before the entity is attached to the data
        // selection.
        assertTrue(filters.commitChanges());
        Entity entity = entity();
        ds.setEntity(entity);

        Connection connection = IntelligentQueryMetadataServiceFactory.getConnection();
        Map queryInfo = new HashMap();
        // The key "SQL" matches the queryType given in the Cities configuration.
        queryInfo.put("SQL", connection);
        EntityAttributeValueSelectorAdapter model = new EntityAttributeValueSelectorAdapter(ds, null, queryInfo);

        // Properties are keyed by attribute name and hold the label; Cities has no label set, so
        // its name comes back.
        Map properties = model.getProperties(Locale.US);
        assertEquals(3, properties.size());
        assertEquals("Sales region", properties.get("Region"));
        assertEquals("Cities", properties.get("Cities"));
        // Editor class names are checked only by their suffix, so their package may change without
        // breaking the test.
        assertTrue(model.getEditor("Region", "JavaPanel").endsWith(".SingleSelectionListEditorPanel"));
        assertTrue(model.getEditor("Cities", "JavaPanel").endsWith(".MultiSelectionListEditorPanel"));
        assertTrue(model.getEditor("Quantity", "JavaPanel").endsWith(".TextFieldEditorPanel"));

        // values from the attribute's enumeration and from the data; the current value shows its label
        List regions = model.getAvailableValues("Region");
        assertEquals(Arrays.asList(new Object[] { "Northern", "Southern" }), labels(regions));
        List cities = model.getAvailableValues("Cities");
        // The order is CITY order, following the query's ORDER BY.
        assertEquals(Arrays.asList(new Object[] { "Bergen (North)", "Milan (South)", "Oslo (North)", "Rome (South)" }),
                labels(cities));
        // Before any edit the selection is the default North, shown through its enumeration label.
        assertEquals(Arrays.asList(new Object[] { "Northern" }), labels(model.getSelectedValues("Region")));

        // the data item whose filter the attribute's prompt feeds
        Map supplemental = model.getSupplementalProperties("Region");
        // Both keys come from RB.getStringResource with the model's RB_KEY, so the test does not
        // spell them out.
        assertEquals("Region", supplemental.get(RB.getStringResource(EntityAttributeValueSelectorAdapter.RB_KEY, "dataItems.txt")));
        assertEquals("Region of the report",
                supplemental.get(RB.getStringResource(EntityAttributeValueSelectorAdapter.RB_KEY, "filterName.txt")));

        // edits are kept until committed
        model.setValue("Region", regions.get(1));
        // Cities are picked as Rome then Milan, and that pick order is what the entity holds after
        // commit, not the query's sorted order.
        model.setValue("Cities", new ArrayList(Arrays.asList(new Object[] { cities.get(3), cities.get(1) })));
        // Quantity arrives as text and is expected back as the Double 12.5 after commit.
        model.setValue("Quantity", "12.5");
        assertEquals(Arrays.asList(new Object[] { "Southern" }), labels(model.getSelectedValues("Region")));
        // The model already shows Southern, yet the entity still holds North until commitChanges.
        assertEquals("North", entity.getAttribute("Region"));
        model.commitChanges();
        assertEquals("South", entity.getAttribute("Region"));
        assertEquals(Arrays.asList(new Object[] { "Rome", "Milan" }), entity.getAttribute("Cities"));
        assertEquals(Double.valueOf(12.5), entity.getAttribute("Quantity"));
        // The test opened the connection, so it closes it.
        connection.close();
    }

    @Test
    public void invalidValuesAreRefusedAndMissingValuesWritten() throws Exception {
        Entity entity = entity();
        // This constructor gets only the entity, with no data selection and no query info.
        EntityAttributeValueSelectorAdapter model = new EntityAttributeValueSelectorAdapter(entity);
        // Properties are read before any value is set, in the same order as the first test.
        model.getProperties(Locale.US);
        try {
            // Text that is not a number is refused for the DOUBLE attribute.
            model.setValue("Quantity", "twelve");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A blank value is refused for Region, the attribute marked required.
            model.setValue("Region", " ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // a missing value typed for a number passes and is written as the missing value
        model.setValue("Quantity", ".");
        model.commitChanges();
        // assertSame demands the very MissingValues.Dot object, not an equal copy or the string
        // ".".
        assertSame(MissingValues.Dot, entity.getAttribute("Quantity"));
        // The refused Region edit left the entity's North in place.
        assertEquals("North", entity.getAttribute("Region"));

        // the data's values need a connection, which this host did not give
        try {
            model.getAvailableValues("Cities");
            fail();
        } catch (IllegalArgumentException expected) {
            // The failure to reach the data is expected as the cause of the
            // IllegalArgumentException.
            assertNotNull(expected.getCause());
        }
    }
}
