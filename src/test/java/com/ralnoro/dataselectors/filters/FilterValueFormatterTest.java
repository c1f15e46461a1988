package com.ralnoro.dataselectors.filters;

import static org.junit.Assert.assertEquals;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;

import java.util.Locale;

import org.junit.Test;

/** Filter values as text. */
public class FilterValueFormatterTest {

    @Test
    public void printsNumbersDatesNullsAndPrompts() throws Exception {
        BaseFilterObjectFactory factory = new BaseFilterObjectFactory(TestMaps.map("Orders"));
        factory.setLocale(Locale.US);
        FilterValueFormatter formatter = FilterValueFormatter.getInstance(Locale.US);
        FilterValueInterface number = factory.createFilterValueFromNative(new ConstantExpression("1234.5", 2), 2L, "COMMA10.2");
        assertEquals("1,234.50", formatter.format(number));
        assertEquals("1234.5", number.getUnformattedValue());
        FilterValueInterface nothing = new DefaultFilterValue(null, "x", 3, null, null);
        assertEquals("(no value)", formatter.format(nothing));

        // a SAS date number keeps its number as the unformatted value
        FilterValueInterface dateValue = factory.createFilterValueFromNative(
                factory.createExpressionFromNative(Double.valueOf(22290), 4), 4L, "DATE9.");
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
        ds.setPromptValues(values);
        Prompt prompt = new Prompt();
        prompt.setPromptDefinition(definition);
        FilterValueInterface promptValue = factory.createFilterValueFromNative(prompt);
        formatter.setBusinessQuery(ds);
        assertEquals("North", formatter.format(promptValue));
        formatter.setPromptFormatString("{2} (prompt: {0})");
        assertEquals("North (prompt: Region wanted)", formatter.format(promptValue));
    }
}
