package com.ralnoro.storage.simplesqlmodel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A constant in a simple SQL condition: text, a number, a date or timestamp, or a list of them (for IN).
 */
public class Constant implements OperandInterface {

    private final Object value;

    public Constant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getSQL(Map context) {
        return literal(value);
    }

    /** @return the SQL literal of a value; a collection gives a parenthesised list. */
    public static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Collection) {
            StringBuffer sb = new StringBuffer("(");
            for (Iterator it = ((Collection) v).iterator(); it.hasNext();) {
                sb.append(literal(it.next())).append(it.hasNext() ? ", " : "");
            }
            return sb.append(')').toString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof java.sql.Timestamp) {
            return "TIMESTAMP '" + v + "'";
        }
        if (v instanceof java.sql.Date) {
            return "DATE '" + v + "'";
        }
        if (v instanceof java.util.Date) {
            return "TIMESTAMP '" + new java.sql.Timestamp(((java.util.Date) v).getTime()) + "'";
        }
        return "'" + v.toString().replaceAll("'", "''") + "'";
    }

    public String toString() {
        return String.valueOf(value);
    }
}
