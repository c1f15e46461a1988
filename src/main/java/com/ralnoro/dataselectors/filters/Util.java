package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.filters.tree.LogicalConditionNode;
import com.ralnoro.dataselectors.filters.tree.NotNode;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.text.Message;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filter trees in words. Each test of a tree becomes an entry: its sentence ("Text", made with its
 * condition's message format, the item's label as {0} and the values as {1}, {2}..., or all values
 * joined as {1} for an in-list), the operator joining it to the next test ("Cond", "" for the last)
 * and how deep in groups it sits ("Nest", 0 at the top). A nested group opens with "(" on its first
 * test and closes with ")" on its last; a NOT puts "NOT (" ... ")" around what it negates.
 */
public final class Util {

    public static final String HTML_BREAK = "<br>";
    public static final String TEXT_SPACE = " ";
    public static final String TEXT_NEWLINE = "\n";

    private Util() {
    }

    /**
     * @param tree a FilterLogicTreeInterface or its root node.
     * @param outputType 0 for HTML or 1 for text; the entries are the same, callers lay them out.
     * @param labelsOnly true to use a test's filter label, where it has one, in place of its sentence.
     * @return the entries (Maps keyed "Text", "Cond", "Nest"), in order; empty for an empty tree.
     */
    public static List getExpressionInfo(Object tree, int outputType, Locale locale, boolean labelsOnly) {
        Object root = tree instanceof FilterLogicTreeInterface ? ((FilterLogicTreeInterface) tree).getRoot() : tree;
        List entries = new ArrayList();
        if (root instanceof FilterLogicBaseNodeInterface) {
            walk((FilterLogicBaseNodeInterface) root, 0, entries, locale, labelsOnly);
        }
        return entries;
    }

    private static void walk(FilterLogicBaseNodeInterface node, int depth, List entries, Locale locale, boolean labelsOnly) {
        int first = entries.size();
        if (node instanceof FilterLogicTestNodeInterface) {
            Map entry = new HashMap();
            entry.put("Text", text((FilterLogicTestNodeInterface) node, labelsOnly));
            entry.put("Cond", "");
            entry.put("Nest", Integer.valueOf(depth));
            entries.add(entry);
            return;
        }
        if (node instanceof LogicalConditionNode) {
            boolean nested = node.getParentLogicNode() != null;
            String op = RB.getStringResource("Util.", "Boolean." + ((LogicalConditionNode) node).getLogicalCondition() + ".Label.txt",
                    locale);
            for (int i = 0; i < node.getChildCount(); i++) {
                if (i > 0 && entries.size() > first) {
                    ((Map) entries.get(entries.size() - 1)).put("Cond", op);
                }
                walk(node.getChildLogicNodeAt(i), nested ? depth + 1 : depth, entries, locale, labelsOnly);
            }
            if (nested) {
                wrap(entries, first, "(", ")");
            }
        } else if (node instanceof NotNode) {
            for (int i = 0; i < node.getChildCount(); i++) {
                walk(node.getChildLogicNodeAt(i), depth, entries, locale, labelsOnly);
            }
            wrap(entries, first, RB.getStringResource("Util.", "Boolean.NOT.Label.txt", locale) + " (", ")");
        }
    }

    private static void wrap(List entries, int first, String open, String close) {
        if (entries.size() > first) {
            Map a = (Map) entries.get(first);
            a.put("Text", open + a.get("Text"));
            Map b = (Map) entries.get(entries.size() - 1);
            b.put("Text", b.get("Text") + close);
        }
    }

    private static String text(FilterLogicTestNodeInterface node, boolean labelsOnly) {
        if (labelsOnly && node.getFilterLabel() != null) {
            return node.getFilterLabel();
        }
        FilterItemInterface item = node.getFilterItem();
        FilterConditionInterface condition = node.getCondition();
        Format formatter = item instanceof DefaultFilterItem ? ((DefaultFilterItem) item).getUserValueFormatter() : null;
        List values = new ArrayList();
        for (Iterator i = node.getTestValuesList() == null ? new ArrayList().iterator() : node.getTestValuesList().iterator(); i.hasNext();) {
            values.add(value(i.next(), formatter));
        }
        String label = item == null ? "" : item.getItemLabel();
        if (condition == null) {
            return label;
        }
        Object[] args;
        if (condition.getConditionArgumentCount() == -1) {
            StringBuffer joined = new StringBuffer();
            for (Iterator i = values.iterator(); i.hasNext();) {
                joined.append(i.next()).append(i.hasNext() ? ", " : "");
            }
            args = new Object[] { label, joined.toString() };
        } else {
            args = new Object[values.size() + 1];
            args[0] = label;
            for (int i = 0; i < values.size(); i++) {
                args[i + 1] = values.get(i);
            }
        }
        String format = condition.getConditionMessageFormat();
        if (format == null) {
            StringBuffer sb = new StringBuffer(label).append(' ').append(condition.getConditionLabel());
            for (int i = 1; i < args.length; i++) {
                sb.append(' ').append(args[i]);
            }
            return sb.toString();
        }
        return Message.format(format, args);
    }

    private static String value(Object v, Format formatter) {
        if (formatter != null && (v instanceof FilterValueInterface || v instanceof java.util.Date)) {
            return formatter.format(v);
        }
        if (v instanceof FilterValueInterface) {
            FilterValueInterface fv = (FilterValueInterface) v;
            return fv.getFormattedValue() != null ? fv.getFormattedValue() : String.valueOf(fv.getUnformattedValue());
        }
        return String.valueOf(v);
    }
}
