package com.ralnoro.storage.simplesqlmodel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A constant in a simple SQL condition: text, a number, a date or timestamp, or a list of them (for IN).
 */
public class Constant implements OperandInterface {

    /** Context key: the List of values that the statement running the text binds, in order, to its "?"s. */
    public static final String PARAMETERS = "PARAMETERS";

    private final Object value;

    public Constant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** @return "?", or for a list of values "(?, ?, ...)", the values being added to the context's PARAMETERS. */
    public String getSQL(Map context) {
        return parameter(value, context);
    }

    /**
     * Adds a value, or each value of a collection, to the parameters of a statement.
     *
     * @param context holds under PARAMETERS the list of values that the statement binds in order.
     * @return the placeholder text: "?", or a parenthesised list of them for a collection.
     */
    public static String parameter(Object v, Map context) {
        if (v instanceof Collection) {
            StringBuffer sb = new StringBuffer("(");
            for (Iterator it = ((Collection) v).iterator(); it.hasNext();) {
                sb.append(parameter(it.next(), context)).append(it.hasNext() ? ", " : "");
            }
            return sb.append(')').toString();
        }
        boolean plainDate = v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time)
                && !(v instanceof java.sql.Timestamp);
        ((List) context.get(PARAMETERS)).add(plainDate ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
        return "?";
    }

    public String toString() {
        return String.valueOf(value);
    }
}
