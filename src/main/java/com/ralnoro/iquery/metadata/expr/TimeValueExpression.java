package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A time of day constant.
 */
public class TimeValueExpression extends AbstractTimeValueExpression {

    /** An expression with no value yet (set it with setValue). */
    public TimeValueExpression() {
        this(null);
    }

    public TimeValueExpression(Date value) {
        super(value);
    }

    public int getExpressionType() {
        return TYPE_TIME;
    }

    protected String getDefaultFormatText() {
        return "TIME8.";
    }
}
