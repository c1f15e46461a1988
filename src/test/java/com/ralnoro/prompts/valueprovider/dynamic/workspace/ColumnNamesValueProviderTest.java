/*
 * Tests a value provider that lists the columns of one table, named by its table URL, as value
 * items. Each item carries a column object with its name, table, type and format. A static block
 * loads the "Orders" test map once, before any test runs. context() builds a fresh dynamic context
 * for user "tester" with no prompt values. The tests check that a first call with a context reads
 * and keeps the columns, so that later paged calls without a context still work. They also check
 * that errors are raised and that an XML write and read gives back a provider for the same table.
 */
package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.prompts.DynamicPromptValueContext;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ColumnNamesValueProviderTest {

    static final String ORDERS = "SBIP://METASERVER/PUBLIC/ORDERS(Table)";

    static {
        // The tests need the map's metadata, so a load failure is rethrown unchecked and the class
        // fails to initialise instead of running tests against no data.
        try {
            TestMaps.map("Orders");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prompt values are null here; listing a table's columns needs none.
     */
    static DynamicPromptValueContext context() {
        return new DynamicPromptValueContext(new DataProvider(new UserContext("tester")), null);
    }

    @Test
    public void listsTheColumnsOfATable() throws Exception {
        // The constructor takes the URL with a "URL::" prefix, and the XML test shows a bare URL
        // works as well.
        ColumnNamesValueProvider vp = new ColumnNamesValueProvider("URL::" + ORDERS);
        List columns = (List) vp.getValues(Locale.US, context());
        // ORDERS has 11 columns in the test map; each item is labelled with the column name and
        // holds its table name as the PARENT attribute.
        assertEquals(11, columns.size());
        ValueItem id = (ValueItem) columns.get(0);
        assertEquals("ID", id.getLabel());
        assertEquals("ORDERS", id.getAttribute(ValueItem.PARENT));
        // The item's value is the column object; its data source is named by the full table URL,
        // and type and format come from the test metadata as they stand.
        DataSourceColumnWithFormat city = (DataSourceColumnWithFormat) ((ValueItem) columns.get(2)).getValue();
        assertEquals("CITY", city.getName());
        assertEquals(ORDERS, city.getDataSource().getName());
        assertEquals(1L, city.getColumnType());
        assertEquals("%DEFAULT $10.", city.getFormat());
        assertEquals(2L, ((DataSourceColumnWithFormat) id.getValue()).getColumnType());
        assertEquals(4L, ((DataSourceColumnWithFormat) ((ValueItem) columns.get(7)).getValue()).getColumnType());
        // the columns read are kept, and paged without a context through the data provider last given
        List last = (List) vp.getValues(Locale.US, ValueType.LIST, 8, 5);
        // Start 8 with count 5 over 11 columns reaches only indices 8 to 10, so three items come
        // back with COST last; start 11 is past the end and gives an empty list, not an error.
        assertEquals(3, last.size());
        assertEquals("COST", ((ValueItem) last.get(2)).getLabel());
        assertEquals(0, ((List) vp.getValues(Locale.US, ValueType.LIST, 11, 5)).size());
    }

    @Test
    public void anUnknownTableOrNoDataProviderIsAnError() throws Exception {
        try {
            // The error message names the missing table; indexOf > 0 means it appears after the
            // first character.
            new ColumnNamesValueProvider("SBIP://METASERVER/PUBLIC/NO_TABLE(Table)").getValues(Locale.US, context());
            fail("unknown table");
        } catch (ValueProviderException expected) {
            assertTrue(expected.getMessage().indexOf("NO_TABLE") > 0);
        }
        try {
            // This provider was never given a context, so it has no data provider, and the paged
            // call without a context fails with ValueProviderException.
            new ColumnNamesValueProvider(ORDERS).getValues(Locale.US, ValueType.LIST, 0, -1);
            fail("no data provider");
        } catch (ValueProviderException expected) {
        }
        try {
            // A tree request is refused with UnsupportedOperationException, not
            // ValueProviderException.
            new ColumnNamesValueProvider(ORDERS).getValues(Locale.US, context(), ValueType.TREE, 0, -1);
            fail("tree");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void writtenXmlReadBackNamesTheSameTable() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("Prompts");
        doc.appendChild(root);
        // The element is named after the provider class; reading it back restores the URL, and the
        // copy lists the same 11 columns.
        Element e = PersistenceFactory.write(new ColumnNamesValueProvider(ORDERS), root, new PromptsWritingContext(null));
        assertEquals("ColumnNamesValueProvider", e.getNodeName());
        ColumnNamesValueProvider copy = (ColumnNamesValueProvider) PersistenceFactory.read(e, new PromptsReadingContext(null, null, null));
        assertEquals(ORDERS, copy.getSbipUrl());
        assertEquals(11, ((List) copy.getValues(Locale.US, context())).size());
    }
}
