/*
 * Tests a value provider that gives the values of one column of a table, reached through a table
 * URL, a logical server, or a caller's own JDBC connection. The tests cover searching with bound
 * search text, paging, the threshold, formatted labels and the column's data type. They also cover
 * unknown columns and servers, where clauses that depend on another prompt's value, and an XML
 * write and read. A static block loads the "Orders" test map before any test runs. context() wraps
 * a data provider for user "tester" and the given prompt values, which may be null. cities()
 * builds the shared provider over the CITY column of ORDERS.
 */
package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.prompts.DynamicPromptValueContext;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.information.DatabaseRepository;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.PromptReference;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PromptColumnValueProviderTest {

    static final String ORDERS = "SBIP://METASERVER/PUBLIC/ORDERS(Table)";

    static {
        try {
            TestMaps.map("Orders");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passing null gives a context with no prompt values; the where-clause test passes real values
     * to show the difference.
     */
    static DynamicPromptValueContext context(PromptValues values) {
        return new DynamicPromptValueContext(new DataProvider(new UserContext("tester")), values);
    }

    /**
     * Every call returns a new provider, so a setting made in one test never leaks into another.
     */
    static PromptColumnValueProvider cities() {
        PromptColumnValueProvider vp = new PromptColumnValueProvider("URL::" + ORDERS);
        vp.setValueColumn(new ColumnInfo("CITY", ColumnInfo.DEFAULT_FORMAT));
        return vp;
    }

    @Test
    public void givesAColumnsValuesThroughTheWorkspace() throws Exception {
        PromptColumnValueProvider vp = cities();
        DynamicPromptValueContext context = context(null);
        // The full list has four cities; a contains-"o" search keeps only Oslo and Rome, because
        // Bergen and Milan have no "o".
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan", "Oslo", "Rome"}),
                vp.getValues(Locale.US, context, ValueType.LIST));
        assertEquals(Arrays.asList(new Object[] {"Oslo", "Rome"}),
                vp.getValues(Locale.US, context, new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "o", false)));
        // the text searched for is bound to the query, not written into it
        SearchCriteria quote = new SearchCriteria(SearchCriteria.OPERATOR_STARTS_WITH, "O' OR 'a' LIKE '", true);
        // If the quote text were pasted into the SQL it would change the query; bound as a
        // parameter, it is matched literally, so no city matches and the built query text never
        // holds 'a'.
        assertEquals(0, ((List) vp.getValues(Locale.US, context, quote)).size());
        assertFalse(vp.buildQuery(new java.util.HashMap(), quote).contains("'a'"));
        // Start 1, count 2 skips Bergen and takes the next two values in order.
        assertEquals(Arrays.asList(new Object[] {"Milan", "Oslo"}), vp.getValues(Locale.US, context, ValueType.LIST, 1, 2));
        // The CITY column reports itself searchable, unlike the ORDER_DATE column in the format
        // test.
        assertTrue(vp.isSearchable(Locale.US, context));
        try {
            // A tree request fails here with ValueProviderException, unlike the column-names
            // provider, which throws UnsupportedOperationException.
            vp.getValues(Locale.US, context, ValueType.TREE, 0, 2);
            fail("tree");
        } catch (ValueProviderException expected) {
        }
    }

    @Test
    public void anUnlimitedThresholdStillGivesTheRequestedPage() throws Exception {
        PromptColumnValueProvider vp = cities();
        // A threshold of -1 does not stop paging: start 1, count 2 still gives Milan and Oslo.
        vp.setThreshold(-1);
        assertEquals(Arrays.asList(new Object[] {"Milan", "Oslo"}), vp.getValues(Locale.US, context(null), ValueType.LIST, 1, 2));
    }

    @Test
    public void formatsComeFromTheColumnMetadataAndLabelsFromALabelColumn() throws Exception {
        // A bare URL without the "URL::" prefix is also accepted.
        PromptColumnValueProvider vp = new PromptColumnValueProvider(ORDERS);
        vp.setValueColumn(new ColumnInfo("ORDER_DATE", ColumnInfo.DEFAULT_FORMAT));
        vp.setLabelColumn(new ColumnInfo("ORDER_DATE", ColumnInfo.DEFAULT_FORMAT));
        // With label formatting on, the label is the date formatted from column metadata
        // ("10JAN2021"), while the value stays a java.sql.Date for the same day.
        vp.setFormatLabels(true);
        DynamicPromptValueContext context = context(null);
        List values = (List) vp.getValues(Locale.US, context, ValueType.LIST, 0, 2);
        ValueItem first = (ValueItem) values.get(0);
        assertEquals("10JAN2021", first.getLabel());
        assertEquals(java.sql.Date.valueOf("2021-01-10"), first.getValue());
        // The data type is the shared DateType instance, not a new object, and this date column is
        // not searchable.
        assertSame(DateType.DEFAULT_INSTANCE, vp.getDataType(context));
        assertFalse(vp.isSearchable(Locale.US, context));

        PromptColumnValueProvider wrong = new PromptColumnValueProvider(ORDERS);
        wrong.setValueColumn(new ColumnInfo("NO_COLUMN", ColumnInfo.DEFAULT_FORMAT));
        try {
            wrong.getValues(Locale.US, context, ValueType.LIST);
            fail("unknown column");
        } catch (ValueProviderException expected) {
            // The message names the unknown column, so the failure can be traced to the wrong
            // setting.
            assertTrue(expected.getMessage().indexOf("NO_COLUMN") >= 0);
        }
    }

    @Test
    public void aWhereClauseOnAPromptWaitsForThePromptsValue() throws Exception {
        PromptColumnValueProvider vp = cities();
        // The clause compares REGION with the value of prompt "Region", so getDependentPrompts
        // reports that prompt by name.
        vp.setWhereClause(new Expression(new Expression(new ColumnInfo("REGION", null), "=", new PromptReference("Region"))));
        assertEquals(Arrays.asList(new Object[] {"Region"}), vp.getDependentPrompts(Locale.US, null));
        // Without prompt values, or with the Region prompt still unset, the provider returns no
        // values instead of the whole column.
        assertEquals(0, ((List) vp.getValues(Locale.US, context(null), ValueType.LIST)).size());

        TextDefinition region = new TextDefinition();
        region.setPromptName("Region");
        PromptGroup group = new PromptGroup();
        group.addPromptDefinition(region);
        PromptValues values = new PromptValues(group);
        assertEquals(0, ((List) vp.getValues(Locale.US, context(values), ValueType.LIST)).size());
        values.setPromptValue(region, "North");
        // Once Region is "North", only the northern cities Bergen and Oslo come back.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo"}), vp.getValues(Locale.US, context(values), ValueType.LIST));
    }

    @Test
    public void valuesComeThroughALogicalServerOrTheCallersConnection() throws Exception {
        PromptColumnValueProvider vp = new PromptColumnValueProvider();
        // A logical server name plus schema and table can stand in for a URL; REGION then yields
        // North and South.
        vp.setLogicalServerName(DatabaseRepository.SERVER_NAME);
        vp.setTable("PUBLIC", "ORDERS");
        vp.setValueColumn(new ColumnInfo("REGION", null));
        assertEquals(Arrays.asList(new Object[] {"North", "South"}), vp.getValues(Locale.US, context(null), ValueType.LIST));

        // Changing to an unknown server name makes the next call fail with ValueProviderException.
        vp.setLogicalServerName("No Server");
        try {
            vp.getValues(Locale.US, context(null), ValueType.LIST);
            fail("unknown server");
        } catch (ValueProviderException expected) {
        }

        // With a connection passed in, getValues(Locale) needs no context; the connection is still
        // open afterwards, so the caller keeps ownership and the try block closes it.
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection()) {
            PromptColumnValueProvider own = new PromptColumnValueProvider(c);
            own.setTable("PUBLIC", "ORDERS");
            own.setValueColumn(new ColumnInfo("CATEGORY", null));
            assertEquals(Arrays.asList(new Object[] {"Drink", "Food"}), own.getValues(Locale.US));
            assertFalse(c.isClosed());
        }
    }

    @Test
    public void writtenXmlReadBackGivesTheSameValues() throws Exception {
        PromptColumnValueProvider vp = cities();
        // A threshold of 3 caps the full list at the first three values; the copy read from XML
        // keeps it and returns only Bergen, Milan and Oslo.
        vp.setThreshold(3);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("Prompts");
        doc.appendChild(root);
        PromptsWritingContext wc = new PromptsWritingContext(null);
        Element e = PersistenceFactory.write(vp, root, wc);
        // The XML attribute keeps the "URL::" prefix, while getTableUrl on the copy returns the
        // URL without it; the writing context records a PHYSICAL_TABLE metadata descriptor first.
        assertEquals("URL::" + ORDERS, e.getAttribute("tableUrl"));
        assertEquals("PHYSICAL_TABLE", ((com.ralnoro.util.xmlpersist.MetadataDescriptor) wc.getMetadataDescriptors().get(0)).getType());
        PromptColumnValueProvider copy = (PromptColumnValueProvider) PersistenceFactory.read(e, new PromptsReadingContext(null, null, null));
        assertEquals(ORDERS, copy.getTableUrl());
        assertEquals(3, copy.getThreshold());
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan", "Oslo"}), copy.getValues(Locale.US, context(null), ValueType.LIST));
    }
}
