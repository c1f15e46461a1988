/*
 * Tests exception-highlighting rules: a condition on a measure plus display styles. Rules are
 * edited through a remote scripting handler whose string setters fill a rule and whose action
 * field decides whether process adds, updates, loads or deletes it. The handler works over either
 * a relational adapter or an OLAP adapter, and the OLAP one also needs the query's OLAP result to
 * build its level tree. ExpressionUtil writes rule expressions and parses them back into measure,
 * condition, values and levels. The tests check both directions, including quoted names and
 * escaped brackets, and run its main in a separate JVM.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.rpf.expr.SerializationException;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.Arrays;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class ExceptionHighlightingTest {

    /** A handler with the style fields a rule editor always sends. */
    private static ExceptionHighlightingRemoteScriptingHandler handler(ExceptionHighlightingSelectorInterface adapter) {
        ExceptionHighlightingRemoteScriptingHandler h = new ExceptionHighlightingRemoteScriptingHandler(adapter);
        h.setRemoteOutlineColor("#000000");
        h.setRemoteFillColor("#FF0000");
        h.setRemoteFontColor("#FFFFFF");
        h.setRemoteFont("Serif");
        h.setRemoteFontSize("12 pt");
        h.setRemoteBold("true");
        h.setRemoteItalic("false");
        // Underline is given as null and reads back as false on the rule.
        h.setRemoteUnderline(null);
        h.setRemoteAddImageText("true");
        // With index 1 the rule adds an image and no text, as asserted below. Index 0 together
        // with a text gives a text rule instead.
        h.setRemoteAddImageTextSelectedIndex("1");
        h.setRemoteImage("GreenUp.gif");
        h.setRemoteImageTextPosition("RIGHT");
        return h;
    }

    @Test
    public void addsChangesAndRemovesRulesWhoseExpressionsReadBack() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue",
                Role.COLUMN, "Cost");
        String revenue = TestMaps.item(q, "Revenue").getResultSetID();
        String cost = TestMaps.item(q, "Cost").getResultSetID();
        ExceptionHighlightingSelectorBQAdapter adapter = new ExceptionHighlightingSelectorBQAdapter(q);
        // Measures are keyed by result-set ID in query order, and Region, which is not a measure,
        // is left out.
        assertEquals(Arrays.asList(new String[] { revenue, cost }), Arrays.asList(adapter.getMeasureNames().keySet().toArray()));
        assertEquals("Greater than", adapter.getSupportedConditions().get(">"));

        ExceptionHighlightingRemoteScriptingHandler h = handler(adapter);
        h.setRemoteAction("ADDRULE");
        h.setRemoteMeasure(revenue);
        h.setRemoteMeasureText("Revenue");
        h.setRemoteCondition(">");
        h.setRemoteConditionText("Greater than");
        h.setRemoteValue("50");
        // The value text is empty, so the label uses the typed value: measure text, condition text
        // and 50 give "Revenue Greater than 50".
        h.setRemoteValueText("");
        Map event = h.process();
        ExceptionHighlightingRule rule = (ExceptionHighlightingRule) event.get("remoteRule");
        assertEquals("ADDRULE", event.get("remoteAction"));
        assertSame(rule, adapter.getRules().get(rule.getId()));
        assertEquals("Revenue Greater than 50", rule.getLabel());
        assertEquals("#FF0000", rule.getFillColor());
        assertTrue(rule.isBold());
        assertFalse(rule.isUnderline());
        assertTrue(rule.isAddImage());
        assertFalse(rule.isAddText());
        String expression = rule.getExpression();
        // Written as a dollar sign, the measure's result-set ID, the operator and the value,
        // separated by spaces.
        assertEquals("$" + revenue + " > 50", expression);
        assertEquals("$" + revenue, ExpressionUtil.getMeasure(expression));
        assertFalse(ExpressionUtil.isBetweenCondition(expression));
        assertEquals(">", ExpressionUtil.getCondition(expression));
        assertEquals("50", ExpressionUtil.getValue(expression));

        // the same rule becomes a range from a typed 10 to the Cost measure
        h.setRemoteAction("UPDATERULE");
        h.setRemoteRuleId(rule.getId());
        // Between takes a min and a max. The max value is Cost's ID with the text Cost, so it is
        // written as a measure reference, $ followed by that ID, while the min stays the literal
        // 10.
        h.setRemoteCondition("between");
        h.setRemoteConditionText("Between");
        h.setRemoteMinValue("10");
        h.setRemoteMinValueText("");
        h.setRemoteMaxValue(cost);
        h.setRemoteMaxValueText("Cost");
        h.setRemoteAddImageTextSelectedIndex("0");
        h.setRemoteText("check");
        assertSame(rule, h.process().get("remoteRule"));
        assertEquals(1, adapter.getRules().size());
        assertEquals("Revenue Between 10 - Cost", rule.getLabel());
        // Switching to between leaves the single value empty.
        assertEquals("", rule.getValue());
        assertTrue(rule.isAddText());
        expression = rule.getExpression();
        assertTrue(ExpressionUtil.isBetweenCondition(expression));
        // A between expression reports && as its condition, not a between operator.
        assertEquals("&&", ExpressionUtil.getCondition(expression));
        assertEquals("$" + revenue, ExpressionUtil.getMeasure(expression));
        assertEquals("10", ExpressionUtil.getMinValue(expression));
        assertEquals("$" + cost, ExpressionUtil.getMaxValue(expression));

        // an update naming no known rule changes nothing
        h.setRemoteRuleId("unknown");
        // An unknown rule ID returns no rule, and the existing rule keeps its label.
        assertNull(h.process().get("remoteRule"));
        assertEquals(1, adapter.getRules().size());
        assertEquals("Revenue Between 10 - Cost", rule.getLabel());

        h.setRemoteRuleId(rule.getId());
        h.setRemoteAction("LOADRULE");
        // LOADRULE returns the stored rule object itself. DELETERULE then returns null and empties
        // the rule map.
        assertSame(rule, h.process().get("remoteRule"));
        h.setRemoteAction("DELETERULE");
        assertNull(h.process().get("remoteRule"));
        assertTrue(adapter.getRules().isEmpty());
    }

    @Test
    public void olapRulesTestTheMeasureAtTheSelectedLevels() throws Exception {
        DataSelection q = TestMaps.query(TestMaps.map("Orders Cube"), Role.ROW, "Place", Role.COLUMN, "Revenue");
        OLAPExceptionHighlightingSelectorBQAdapter adapter = new OLAPExceptionHighlightingSelectorBQAdapter();
        adapter.setModel(q);
        // The OLAP adapter needs the query's result cast to OLAPDataSetInterface before it can
        // build the level tree.
        adapter.setOLAPDataSetInterface(
                (OLAPDataSetInterface) new QueryConnector().retrieveQueryResult(q, null).getResultSet());
        String revenue = TestMaps.item(q, "Revenue").getResultSetID();
        assertEquals("{" + revenue + "=Revenue}", adapter.getMeasureNames().toString());

        TreeModel levels = adapter.getLevelTreeModel();
        // The root's first child is the Place dimension. Its first child carries a map whose Value
        // is the level's unique name and whose Default is TRUE.
        DefaultMutableTreeNode place = (DefaultMutableTreeNode) levels.getChild(levels.getRoot(), 0);
        assertEquals("Place", place.getUserObject());
        Map region = (Map) ((DefaultMutableTreeNode) place.getChildAt(0)).getUserObject();
        assertEquals("[Place].[Region]", region.get("Value"));
        assertEquals(Boolean.TRUE, region.get("Default"));

        ExceptionHighlightingRemoteScriptingHandler h = handler(adapter);
        h.setRemoteAction("ADDRULE");
        h.setRemoteMeasure(revenue);
        h.setRemoteMeasureText("Revenue");
        h.setRemoteCondition("<=");
        h.setRemoteConditionText("Less than or equal to");
        h.setRemoteValue("80");
        h.setRemoteValueText("");
        // Index 1 limits the rule to the selected levels, which are written in braces after the
        // measure. The level [Place].[Region] is written with its hierarchy as
        // [Place].[Place].[Region].
        h.setRemoteApplyToSelectedIndex("1");
        h.setRemoteSelectedLevels(new String[] { (String) region.get("Value") });
        ExceptionHighlightingOLAPRule rule = (ExceptionHighlightingOLAPRule) h.process().get("remoteRule");
        assertEquals("1", rule.getApplyToSelectedIndex());
        String expression = rule.getExpression();
        assertEquals("$" + revenue + "{[Place].[Place].[Region]} <= 80", expression);
        assertEquals("[[Place].[Place].[Region]]", ExpressionUtil.getLevels(expression).toString());
        assertEquals("80", ExpressionUtil.getValue(expression));

        // two levels of one hierarchy: an 'or' of one comparison per level, read back through its first branch
        h.setRemoteAction("UPDATERULE");
        h.setRemoteRuleId(rule.getId());
        // The missing condition is written as "== .", so the value reads back as a dot.
        h.setRemoteCondition("==missing");
        h.setRemoteSelectedLevels(new String[] { "[Place].[Region]", "[Place].[City]" });
        assertSame(rule, h.process().get("remoteRule"));
        expression = rule.getExpression();
        // One comparison per level, joined with ||. The parser reads the condition, value and
        // measure from the first branch and collects the levels of both.
        assertEquals("$" + revenue + "{[Place].[Place].[Region]} == . || $" + revenue + "{[Place].[Place].[City]} == .",
                expression);
        assertEquals("==", ExpressionUtil.getCondition(expression));
        assertEquals(".", ExpressionUtil.getValue(expression));
        assertEquals(2, ExpressionUtil.getLevels(expression).size());
    }

    @Test
    public void mainPrintsThePartsOfItsSampleExpressions() throws Exception {
        // main ends with System.exit(1), so it runs in a JVM of its own
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ExpressionUtil.class.getName()).redirectErrorStream(true).start();
        // readAllBytes blocks until the child closes its output, so the whole output is read
        // before the exit code is checked.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(1, p.waitFor());
        // Every SimplifiedExpression= also contains Expression=, so its count is subtracted.
        // Splitting with a limit of -1 keeps trailing empty pieces, so pieces minus one is the
        // number of matches; the result is five plain expressions.
        assertEquals(5, out.split("Expression=", -1).length - 1 - (out.split("SimplifiedExpression=", -1).length - 1));
        assertTrue(out, out.indexOf("Expression=$w <= 555\n") >= 0);
        assertTrue(out, out.indexOf("Levels=[[D].[H].[L], [D2].[H2].[L]]") >= 0);
        assertTrue(out, out.indexOf("Condition=Between\nMinValue=10\nMaxValue=555") >= 0);
        assertTrue(out, out.indexOf("SimplifiedExpression=$w{[D].[H].[L],[D2].[H2].[L2],[D3].[H].[L1],[D4].[H].[L1]} <= 40") >= 0);
    }

    @Test
    public void quotedNamesSurviveARoundTripAndAnUnnamedMeasureCannotBeWritten() throws Exception {
        // quoted names and levels with brackets survive a round trip
        String text = ExpressionUtil.simpleExpression("$Sales Amount", ">=", "-2.5",
                Arrays.asList(new String[] { "[Time].[Fiscal]]Year].[Month]" })).getExpressionString();
        // A measure name with a space is written in double quotes, and the doubled ]] inside the
        // level name is kept as written.
        assertEquals("$\"Sales Amount\"{[Time].[Fiscal]]Year].[Month]} >= -2.5", text);
        assertEquals("$Sales Amount", ExpressionUtil.getMeasure(text));
        // Reading back drops the quotes from the measure and turns ]] into a single ], so
        // [Fiscal]]Year] becomes [Fiscal]Year].
        assertEquals("[[Time].[Fiscal]Year].[Month]]", ExpressionUtil.getLevels(text).toString());

        try {
            // A dollar sign with no name fails with SerializationException when the expression is
            // written out.
            ExpressionUtil.simpleExpression("$", ">", "1").getExpressionString();
            fail();
        } catch (SerializationException expected) {
            assertEquals("A variable has no name", expected.getMessage());
        }
        ExceptionHighlightingRule rule = new ExceptionHighlightingRule();
        rule.setToDefaults();
        rule.setCondition(">");
        rule.setValue("3");
        rule.setValueUserDefined(true);
        // With a condition and value but no measure, the rule gives null for both its expression
        // and its label.
        assertNull(rule.getExpression());
        assertNull(rule.getLabel());
    }
}
