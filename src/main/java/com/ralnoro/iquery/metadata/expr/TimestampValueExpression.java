package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A date and time constant.
 */
public class TimestampValueExpression extends AbstractTimeValueExpression {

    /** An expression with no value yet (set it with setValue). */
    public TimestampValueExpression() {
        this(null);
    }

    public TimestampValueExpression(Date value) {
        super(value);
    }

    public int getExpressionType() {
        return TYPE_DATETIME;
    }

    protected String getDefaultFormatText() {
        return "DATETIME18.";
    }
}
