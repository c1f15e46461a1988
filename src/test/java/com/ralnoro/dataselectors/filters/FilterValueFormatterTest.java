/*
 * Tests how FilterValueFormatter prints filter values, and that date values keep their day when
 * the default time zone changes. The first test formats values the factory builds from native
 * values: a formatted number, a missing value, a date number and a prompt. The prompt is resolved
 * through the prompt values set on a query given to the formatter. The second test runs a whole
 * filter round trip under a zone west and a zone east of GMT. It reads a date from the data, types
 * the same date as text, queries with it and reads it back. At the end it restores the JVM default
 * zone.
 */
package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** Filter values as text. */
public class FilterValueFormatterTest {

    @Test
    public void printsNumbersDatesNullsAndPrompts() throws Exception {
        BaseFilterObjectFactory factory = new BaseFilterObjectFactory(TestMaps.map("Orders"));
        // The factory and the formatter both use the US locale, which the expected comma grouping
        // and decimal point depend on.
        factory.setLocale(Locale.US);
        FilterValueFormatter formatter = FilterValueFormatter.getInstance(Locale.US);
        // The value is built from a numeric constant with the COMMA10.2 format. It prints with
        // grouping and two decimals, while its unformatted value stays as the constant's text.
        FilterValueInterface number = factory.createFilterValueFromNative(new ConstantExpression("1234.5", ExpressionInterface.TYPE_NUMERIC), ExpressionInterface.TYPE_NUMERIC, "COMMA10.2");
        assertEquals("1,234.50", formatter.format(number));
        assertEquals("1234.5", number.getUnformattedValue());
        FilterValueInterface nothing = new DefaultFilterValue(null, "x", ExpressionInterface.TYPE_CHARACTER, null, null);
        // A value built with null as its last constructor argument prints as the no-value text.
        assertEquals("(no value)", formatter.format(nothing));

        // a SAS date number keeps its number as the unformatted value
        FilterValueInterface dateValue = factory.createFilterValueFromNative(
                factory.createExpressionFromNative(Double.valueOf(22290), ExpressionInterface.TYPE_DATE), ExpressionInterface.TYPE_DATE, "DATE9.");
        // The unformatted value stays a Double; the DATE9. format is only used for printing.
        assertEquals(Double.valueOf(22290), dateValue.getUnformattedValue());
        assertEquals("10JAN2021", formatter.format(dateValue));

        // a prompt shows its value, or the format given with its label
        DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "Region");
        TextDefinition definition = new TextDefinition();
        definition.setPromptName("region");
        definition.setPromptLabel("Region wanted", Locale.US);
        PromptGroup group = new PromptGroup();
        group.addPromptDefinition(definition);
        PromptValues values = new PromptValues(group);
        values.setPromptValue(definition, "North");
        // The prompt values are set on the query, so a formatter given that query can look up the
        // prompt's current value.
        ds.setPromptValues(values);
        Prompt prompt = new Prompt();
        prompt.setPromptDefinition(definition);
        FilterValueInterface promptValue = factory.createFilterValueFromNative(prompt);
        // Without the query, the formatter has nowhere to read the prompt value from.
        formatter.setBusinessQuery(ds);
        assertEquals("North", formatter.format(promptValue));
        // In this pattern, index 2 stands for the prompt's value and index 0 for its label, as the
        // next assertion shows.
        formatter.setPromptFormatString("{2} (prompt: {0})");
        assertEquals("North (prompt: Region wanted)", formatter.format(promptValue));
    }

    /** Dates are GMT midnights: typed, read from the data or bound to a query, they keep their day in any zone. */
    @Test
    public void datesKeepTheirDayWestAndEastOfGMT() throws Exception {
        // Saved here so the finally block can put the JVM back in its starting zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[] { "America/Los_Angeles", "Asia/Tokyo" }) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                org.h2.util.DateTimeUtils.resetCalendar(); // H2 reads the zone once, as if the JVM started in it
                DataSelection ds = TestMaps.query(TestMaps.map("Orders"), Role.ROW, "City", Role.ROW, "Order Date");
                BaseAdvancedFilterObjectFactory factory = new AdvancedBusinessQueryFilterObjectFactory(ds, new FilterBaseModelData(ds));
                FilterItemListInterface list = FilterObjectFactoryTest.items(factory);
                DefaultFilterItem date = (DefaultFilterItem) FilterObjectFactoryTest.find(list, "Order Date");
                // The date read from the data prints as 10JAN2021 in each zone.
                assertEquals("10JAN2021", date.getUserValueFormatter().format(date.getActualValues().getFirstValues(0).get(0)));
                // The same date typed as text becomes an equality test, and the query must match
                // Oslo's order date with it.
                FilterLogicTestNodeInterface typed = factory.newTestNode(null, null, TestMaps.item(ds, "Order Date"),
                        ComparisonOperator.COMPARE_EQ, false, Arrays.asList(new Object[] { "10JAN2021" }), list);
                FilterItem filter = factory.newFilterItem();
                factory.updateSimpleFilterFromTestNode(filter, typed);
                ds.setFilters(Arrays.asList(new Object[] { filter }));
                assertEquals(Arrays.asList(new Object[] { "Oslo" }), FilterObjectFactoryTest.column(ds, "City"));
                // Reading the saved filter back must give the same day, with no shift from the
                // zone.
                FilterValueInterface back = (FilterValueInterface) factory.newTestNode(filter, list).getTestValuesList().get(0);
                assertEquals("10JAN2021", back.getFormattedValue());
            }
        } finally {
            // H2 is reset again so that later tests get a calendar in the restored zone.
            TimeZone.setDefault(zone);
            org.h2.util.DateTimeUtils.resetCalendar();
        }
    }
}
