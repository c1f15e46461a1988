/*
 * Checks that AppliedFiltersUtil turns a query's filters, relational rank steps, OLAP
 * member-filter steps and query-level ranks into the list of sentences shown to users. Each test
 * builds a query over a test map with TestMaps, attaches filters through filter(...) or steps
 * directly on data items, then compares the list from describe(...) with the expected text. The
 * format map picked through getFormatMap chooses between spelled-out words, symbols and sentences
 * without the item label, and a spans map, when given, wraps the pieces in span markup. Expected
 * rank wording is built from the same resource bundle through rank(...), so those assertions
 * follow the bundle text.
 */
package com.ralnoro.swing.models;

import static org.junit.Assert.assertEquals;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.text.Message;
import com.ralnoro.dataselectors.filters.BaseAdvancedFilterObjectFactory;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryTestAccess;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.relational.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** The filters, ranks, steps and slicer members of a query in words. */
public class AppliedFiltersUtilTest {

    /**
     * US-English word format, shared by the tests that expect spelled-out operators such as "is
     * greater than".
     */
    private static final Map TEXT = AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_TEXT);

    /** @return a filter item made by the factory from one test. */
    private static FilterItem filter(DataSelection ds, String label, Object condition, boolean negated, Object[] values) {
        // A new factory bound to the query is made for every filter; TestMaps.item finds the data
        // item by label for the test node.
        BaseAdvancedFilterObjectFactory factory = new BaseAdvancedFilterObjectFactory(ds);
        // The factory's item list is fetched through the test-access helper because newTestNode
        // takes it as its last argument.
        FilterItemListInterface list = FilterObjectFactoryTestAccess.items(factory);
        FilterItem f = factory.newFilterItem();
        // The test node carries the item, the condition (a ComparisonOperator constant or an
        // expression class), the negation flag and the values; updateSimpleFilterFromTestNode
        // copies it into the new item f, which is returned without being added to the query.
        factory.updateSimpleFilterFromTestNode(f,
                factory.newTestNode(null, null, TestMaps.item(ds, label), condition, negated, Arrays.asList(values), list));
        return f;
    }

    /** @return the query's filters described as text (relational output type 1: plain spaces). */
    private static String describe(DataSelection ds, Map format, Map spans) {
        // Null spans give plain text; the ":" argument is the separator that appears in the OLAP
        // test as "Goods: is not equal to Food".
        List texts = AppliedFiltersUtil.getAppliedFilters(ds, Locale.US, true, spans, format, null, ":", 1);
        // List.toString yields "[a, b]", so every expected string has brackets and, with several
        // entries, ", " between them.
        return texts.toString();
    }

    /** @return a rank sentence as the bundle words it. */
    private static String rank(String key, String order, String amount, String by) {
        // The bundle pattern is filled with null first, then the word from "Util.Rank.<order>.txt"
        // (for "Top", "Util.Rank.Top.txt"), the amount and the by-item label.
        return Message.format(RB.getStringResource(key, Locale.US), null, RB.getStringResource("Util.Rank." + order + ".txt",
                Locale.US), amount, by);
    }

    @Test
    public void describesTheRelationalFiltersOfAQuery() throws Exception {
        // Orders map with City and Revenue as column items; the filters below sit on the query,
        // not on the items.
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Revenue");
        // The four filters come out joined by AND in this same order; the negated In filter is
        // expected as "is not equal to any of".
        ds.setFilters(Arrays.asList(new Object[] {
                filter(ds, "Revenue", ComparisonOperator.COMPARE_GT, false, new Object[] { "30" }),
                filter(ds, "Revenue", SimpleConditionalExpression_Between.class, false, new Object[] { "10", "40" }),
                filter(ds, "City", SimpleConditionalExpression_In.class, false, new Object[] { "Oslo", "Rome" }),
                filter(ds, "City", SimpleConditionalExpression_In.class, true, new Object[] { "Milan" }) }));
        // Between shows both bounds as "10 and 40", and In lists its values in parentheses
        // separated by ", ".
        assertEquals("[Revenue is greater than 30 AND Revenue is between 10 and 40 AND City is equal to any of (Oslo, Rome)"
                + " AND City is not equal to any of (Milan)]", describe(ds, TEXT, null));
    }

    @Test
    public void symbolsAndSpans() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Revenue");
        ds.setFilters(Arrays.asList(new Object[] {
                filter(ds, "Revenue", SimpleConditionalExpression_Between.class, false, new Object[] { "10", "40" }),
                filter(ds, "City", SimpleConditionalExpression_In.class, false, new Object[] { "Oslo" }) }));
        // Symbol format for HTML output: between becomes "10 &lt;= Revenue &lt;= 40" and In
        // becomes "in (Oslo)", with "<" escaped.
        Map symbols = AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_SYMBOL,
                AppliedFiltersUtil.OUTPUT_TYPE_HTML);
        // Each span value goes inside the opening tag, so "class=filter" yields "<span
        // class=filter>".
        Map spans = new HashMap();
        spans.put(AppliedFiltersUtil.FILTER_TEXT_SPAN, "class=filter");
        spans.put(AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN, "class=op");
        // HTML output: markup made of the spans, the text quoted for XML
        assertEquals("[<span class=filter>10 &lt;= Revenue &lt;= 40</span> <span class=op>AND</span>"
                + " <span class=filter>City in (Oslo)</span>]", describe(ds, symbols, spans));
        // The label-free text format drops the item name, leaving "is between 10 and 40".
        Map noLabel = AppliedFiltersUtil.getFormatMap(Locale.US, AppliedFiltersUtil.CONDITION_FORMAT_TEXT_NO_LABEL);
        assertEquals("[is between 10 and 40 AND is equal to any of (Oslo)]", describe(ds, noLabel, null));
        // without the item's label, a greater-than uses its own no-label sentence
        ds.setFilters(Arrays.asList(new Object[] { filter(ds, "Revenue", ComparisonOperator.COMPARE_GT, false, new Object[] { "30" }) }));
        // The expected greater-than sentence comes from its own NoLabel bundle key filled with
        // "Revenue" and "30", so the test tracks the bundle wording.
        assertEquals("[" + Message.format(RB.getStringResource("AppliedFiltersUtil.IS_GREATER_THAN.TextFormat_NoLabel.txt", Locale.US),
                "Revenue", "30") + "]", describe(ds, noLabel, null));
    }

    @Test
    public void describesARankStep() throws Exception {
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "City", Role.COLUMN, "Revenue");
        // Relational rank step on City: top 2 with ties included, so the with-ties variant of the
        // unqualified rank sentence is expected.
        DataItemRankFilter top = new DataItemRankFilter();
        top.setValue(Integer.valueOf(2));
        top.setIncludeTies(true);
        TestMaps.item(ds, "City").addStep(top);
        // Expected text is the label, two spaces, then the rank sentence; rank gets null as its
        // by-item because the step has no qualifier.
        assertEquals("[City  " + rank("Util.rankNoQualifierWithTiesFormat.txt.fmt", "Top", "2", null) + "]", describe(ds, TEXT, null));
    }

    @Test
    public void describesOlapStepsRanksAndSlicerMembers() throws Exception {
        // OLAP query on the cube map: Goods on rows, Quantity on columns, Place as a background
        // item.
        DataSelection ds = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Goods", Role.COLUMN, "Quantity",
                Role.BACKGROUND, "Place");
        DataItemMemberFilter south = new DataItemMemberFilter();
        // Member names are in bracketed unique-name form, but the description shows only the last
        // part, "South" and "Food".
        south.setMemberNames(Arrays.asList(new String[] { "[Place].[South]" }));
        TestMaps.item(ds, "Place").addStep(south);
        DataItemMemberFilter food = new DataItemMemberFilter();
        food.setMemberNames(Arrays.asList(new String[] { "[Goods].[Food]" }));
        // Negation turns the Goods sentence into "is not equal to".
        food.setIsNegated(true);
        TestMaps.item(ds, "Goods").addStep(food);
        BusinessQueryRankFilter top = new BusinessQueryRankFilter();
        top.setValue(Integer.valueOf(1));
        // Quantity as the rank qualifier makes it the by-item of the expected sentence.
        top.setRankQualifiers(Arrays.asList(new Object[] { TestMaps.item(ds, "Quantity") }));
        // The rank is set on the query for the row axis, so it comes out labelled "Rows:" after
        // the item steps.
        ds.setSteps(Arrays.asList(new Object[] { top }), Role.ROW);
        // Expected order is the Goods step, the Place step, then the row rank in the label-free,
        // without-ties format.
        assertEquals("[Goods: is not equal to Food, Place: is equal to South, Rows: "
                + rank("AppliedFiltersUtil.rankWithoutTiesFormat_NoLabel.txt.fmt", "Top", "1", "Quantity") + "]", describe(ds, TEXT, null));
    }
}
