package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A time of day constant.
 */
public class TimeValueExpression extends AbstractTimeValueExpression {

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
