/*
 * Tests the relational data-item value provider. It checks the distinct values of a data item,
 * searches that narrow them, paging by start index and count, a threshold cap, and labels drawn
 * from the item's format. It also checks filter items that restrict the values, with their prompts
 * reported as dependent prompts. The XML round trip writes the provider into a DOM, prints and
 * parses it, and reads it back. That is done once with a user context and once inside an enclosing
 * document whose references stand for the data item and filter. The last test resolves a provider
 * from a map URL and item ID through a data provider that also supplies the threshold.
 */
package com.ralnoro.prompts.valueprovider.dynamic.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.prompts.DynamicPromptValueContext;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.IntegratedReadingContext;
import com.ralnoro.util.xmlpersist.IntegratedWritingContext;
import com.ralnoro.util.xmlpersist.MetadataDescriptor;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DataItemValueProviderTest {

    /**
     * Keeps each ValueItem's label in iteration order, so assertions compare plain strings.
     */
    static List labels(Object values) {
        List l = new ArrayList();
        for (Iterator it = ((Collection) values).iterator(); it.hasNext();) {
            l.add(((ValueItem) it.next()).getLabel());
        }
        return l;
    }

    /** Writes the provider into a document, prints it, parses the text and reads the provider back. */
    static Object roundTrip(DataItemValueProvider vp, PromptsWritingContext wc, PromptsReadingContext rc) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The provider becomes the only child of a Prompts root, which the reading side takes back
        // with getFirstChild.
        Element root = doc.createElement("Prompts");
        doc.appendChild(root);
        PersistenceFactory.write(vp, root, wc);
        StringWriter text = new StringWriter();
        // Printing to text and parsing again means the read sees only what the printed XML holds.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
        Document read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text.toString())));
        // The cast needs the provider's element to be the root's first node; a whitespace text
        // node before it, as indented output would add, makes the cast fail.
        return PersistenceFactory.read((Element) read.getDocumentElement().getFirstChild(), rc);
    }

    /**
     * Builds a comparison of the map's Region item against the value, wraps it in a filter item
     * and adds it to the map.
     */
    static FilterItem regionIs(InformationMap map, ExpressionInterface value) throws Exception {
        SimpleConditionalExpression_Comparison c = new SimpleConditionalExpression_Comparison();
        c.setLeftExpression(TestMaps.item(map, "Region"));
        c.setRightExpression(value);
        FilterItem f = map.newFilterItem();
        f.setExpression(c);
        map.addBusinessItem(f);
        return f;
    }

    @Test
    public void givesTheDistinctValuesOfADataItem() throws Exception {
        DataItemValueProvider vp = new RelationalDataItemValueProvider(TestMaps.item(TestMaps.map("Orders"), "City"));
        // getValues returns an untyped result; for this call it is cast to a List.
        List values = (List) vp.getValues(Locale.US);
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan", "Oslo", "Rome"}), labels(values));
        // For this character item the stored value equals the label.
        assertEquals("Bergen", ((ValueItem) values.get(0)).getValue());
    }

    @Test
    public void aSearchNarrowsTheValuesAndIndexAndCountPageThem() throws Exception {
        DataItemValueProvider vp = new RelationalDataItemValueProvider(TestMaps.item(TestMaps.map("Orders"), "City"));
        // Case-insensitive "o" matches Oslo and Rome; case-sensitive "O" matches only Oslo, since
        // Rome has a lower-case o.
        assertEquals(Arrays.asList(new Object[] {"Oslo", "Rome"}),
                labels(vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "o", false))));
        assertEquals(Arrays.asList(new Object[] {"Oslo"}),
                labels(vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "O", true))));
        // Patterns match the whole value: "*n" gives Bergen and Milan; "?o?e" needs four
        // characters with o second and e fourth, so only Rome.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan"}),
                labels(vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_MATCH_PATTERN, "*n", false))));
        assertEquals(Arrays.asList(new Object[] {"Rome"}),
                labels(vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_MATCH_PATTERN, "?o?e", false))));
        // Start 1 with count 2 gives Milan and Oslo; start 3 with count 10 gives only Rome, as
        // there are four values; start 4 is past the end and gives an empty list.
        assertEquals(Arrays.asList(new Object[] {"Milan", "Oslo"}), labels(vp.getValues(Locale.US, 1, 2)));
        assertEquals(Arrays.asList(new Object[] {"Rome"}), labels(vp.getValues(Locale.US, 3, 10)));
        assertEquals(0, ((List) vp.getValues(Locale.US, 4, 10)).size());
        // the threshold caps the values whatever the search
        vp.setThreshold(3);
        // Count -1 asks for every value, yet threshold 3 returns only the first three.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan", "Oslo"}), labels(vp.getValues(Locale.US, 0, -1)));
        try {
            // Only list form is offered; asking for a tree raises ValueProviderException.
            vp.getValues(Locale.US, ValueType.TREE);
            fail("values as a tree");
        } catch (ValueProviderException expected) {
        }
    }

    @Test
    public void valuesAreShownInTheItemsFormatAndWithTheValueWhenAsked() throws Exception {
        DataItemValueProvider vp = new RelationalDataItemValueProvider(TestMaps.item(TestMaps.map("Orders"), "Order Date"));
        List values = (List) vp.getValues(Locale.US, 0, 2);
        // Order Date labels use the item's format, for example 10JAN2021.
        assertEquals(Arrays.asList(new Object[] {"10JAN2021", "12FEB2021"}), labels(values));
        vp.setValueDisplayed(true);
        // With value display on, the raw value follows in parentheses: "10JAN2021 (2021-01-10)".
        assertEquals("10JAN2021 (2021-01-10)", labels(vp.getValues(Locale.US, 0, 1)).get(0));
    }

    @Test
    public void filtersRestrictTheValuesAndTheirPromptsAreDependentPrompts() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataItemValueProvider vp = new RelationalDataItemValueProvider(TestMaps.item(map, "City"));
        // A constant filter Region = North leaves Bergen and Oslo; the filter list is passed as a
        // new ArrayList.
        vp.setFilterList(new ArrayList(Arrays.asList(new Object[] {regionIs(map,
                new ConstantExpression("North", ExpressionInterface.TYPE_CHARACTER))})));
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo"}), labels(vp.getValues(Locale.US)));

        final TextDefinition def = new TextDefinition();
        def.setPromptName("Region");
        Prompt prompt = new Prompt();
        prompt.setPromptDefinition(def);
        // Replacing the filter with one whose right side is the prompt makes that prompt's
        // definition the provider's single dependent prompt.
        vp.setFilterList(new ArrayList(Arrays.asList(new Object[] {regionIs(map, prompt)})));
        assertEquals(Arrays.asList(new Object[] {def}), new ArrayList(vp.getDependentPrompts(Locale.US, null)));
        // A second call gives the same single definition again, not a duplicate or an empty list.
        assertEquals("asked again", Arrays.asList(new Object[] {def}), new ArrayList(vp.getDependentPrompts(Locale.US, null)));

        // while the prompt view it depends on has no value, the prompt gets no values
        final Object[] value = {null};
        PromptViewInterface regionView = new PromptViewInterface() {
            public PromptDefinitionInterface getPromptDefinition() { return def; }
            public Object getPromptValue() { return value[0]; }
        };
        // cityView stands for the prompt being filled and has no definition of its own.
        PromptViewInterface cityView = new PromptViewInterface() {
            public PromptDefinitionInterface getPromptDefinition() { return null; }
            public Object getPromptValue() { return null; }
        };
        DynamicPromptValueContext context = new DynamicPromptValueContext(null, null);
        // The dependency links cityView to regionView, so values for cityView follow regionView's
        // current value.
        context.addDependency(cityView, regionView);
        // A null region value gives an empty list, not unfiltered values.
        assertEquals(0, ((List) vp.getValues(Locale.US, cityView, context, ValueType.LIST)).size());
        value[0] = "South";
        // The region value South gives Milan and Rome.
        assertEquals(Arrays.asList(new Object[] {"Milan", "Rome"}), labels(vp.getValues(Locale.US, cityView, context, ValueType.LIST)));
        // without a prompt view, the context's prompt values apply
        PromptGroup group = new PromptGroup();
        group.addPromptDefinition(def);
        PromptValues values = new PromptValues(group);
        // The prompt values hold North for def, which then feeds the filter as in the constant
        // case.
        values.setPromptValue(def, "North");
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo"}),
                labels(vp.getValues(Locale.US, new DynamicPromptValueContext(null, values), ValueType.LIST)));
    }

    @Test
    public void writtenXmlReadBackGivesAnEqualProvider() throws Exception {
        DataItem city = TestMaps.item(TestMaps.map("Orders"), "City");
        DataItemValueProvider vp = new RelationalDataItemValueProvider(city);
        // Both settings are changed from their defaults so the round trip can show that each is
        // kept.
        vp.setThreshold(3);
        vp.setValueDisplayed(true);
        PromptsWritingContext wc = new PromptsWritingContext(null);
        Map options = new HashMap();
        // The reading options pass a user context under the key USER_CONTEXT.
        options.put("USER_CONTEXT", new UserContext("tester"));
        DataItemValueProvider copy = (DataItemValueProvider) roundTrip(vp, wc, new PromptsReadingContext(null, options, null));

        // Reading gives back the same concrete class, not just the base type.
        assertSame(RelationalDataItemValueProvider.class, copy.getClass());
        assertEquals(3, copy.getThreshold());
        assertTrue(copy.isValueDisplayed());
        // The copy names the map by URL string, and data items are compared by ID rather than as
        // objects.
        assertEquals("SBIP://METASERVER/Orders(InformationMap)", copy.getInfoMapUrl());
        assertEquals(city.getID(), copy.getDataItem().getID());
        assertEquals(vp.getValues(Locale.US), copy.getValues(Locale.US));
        // The first metadata descriptor recorded while writing has type INFORMATION_MAP and the
        // map URL under SBIP_URL.
        MetadataDescriptor md = (MetadataDescriptor) wc.getMetadataDescriptors().get(0);
        assertEquals("INFORMATION_MAP", md.getType());
        assertEquals("SBIP://METASERVER/Orders(InformationMap)", md.getAdditionalInfo().get("SBIP_URL"));
    }

    @Test
    public void theEnclosingDocumentsReferencesStandForTheDataItemAndFilters() throws Exception {
        InformationMap map = TestMaps.map("Orders");
        DataItem city = TestMaps.item(map, "City");
        FilterItem north = regionIs(map, new ConstantExpression("North", ExpressionInterface.TYPE_CHARACTER));
        DataItemValueProvider vp = new RelationalDataItemValueProvider(city);
        vp.setFilterList(new ArrayList(Arrays.asList(new Object[] {north})));
        IntegratedWritingContext outer = new IntegratedWritingContext();
        // The writing context maps the item and filter to di1 and f1, and the reading context maps
        // the same ids back to the same objects.
        outer.addReference(city, "di1");
        outer.addReference(north, "f1");
        IntegratedReadingContext outerRead = new IntegratedReadingContext();
        outerRead.addObject("di1", city);
        outerRead.addObject("f1", north);
        DataItemValueProvider copy = (DataItemValueProvider) roundTrip(vp, new PromptsWritingContext(outer),
                new PromptsReadingContext(outerRead, null, null));
        // assertSame demands the very DataItem held by the enclosing reading context, not one
        // loaded again.
        assertSame(city, copy.getDataItem());
        assertEquals(Arrays.asList(new Object[] {north}), copy.getFilterList());
        // The filter read by reference still applies, giving Bergen and Oslo.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo"}), labels(copy.getValues(Locale.US)));

        // a reference the enclosing document does not hold stops the reading
        try {
            // An empty enclosing reading context cannot resolve di1 or f1, so reading is expected
            // to throw IllegalStateException.
            roundTrip(vp, new PromptsWritingContext(outer), new PromptsReadingContext(new IntegratedReadingContext(), null, null));
            fail("unresolved reference");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void anUnknownDataItemIdIsAnErrorAndTheDataProvidersThresholdApplies() throws Exception {
        // The provider is given only a map URL and a data item ID, and getValues looks the item up
        // through the context's data provider.
        RelationalDataItemValueProvider vp = new RelationalDataItemValueProvider();
        vp.setInfoMapUrl("SBIP://METASERVER/Orders(InformationMap)");
        vp.setDataItemId("NoSuchItem");
        DataProvider dp = new DataProvider(new UserContext("tester"));
        DynamicPromptValueContext context = new DynamicPromptValueContext(dp, null);
        try {
            // An unknown ID is expected to fail with ValueProviderException rather than give an
            // empty list.
            vp.getValues(Locale.US, context, ValueType.LIST);
            fail("unknown data item");
        } catch (ValueProviderException expected) {
        }
        vp.setDataItemId(TestMaps.item(TestMaps.map("Orders"), "Region").getID());
        // A relational list threshold of 1 in the data provider limits Region to its first value,
        // North.
        dp.getThresholdMap().put(DataProviderUtil.RELATIONAL_LIST_THRESHOLD, Integer.valueOf(1));
        assertEquals(Arrays.asList(new Object[] {"North"}), labels(vp.getValues(Locale.US, context, ValueType.LIST)));
    }
}
