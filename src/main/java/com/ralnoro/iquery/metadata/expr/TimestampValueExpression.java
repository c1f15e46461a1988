package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A date and time constant.
 */
public class TimestampValueExpression extends AbstractTimeValueExpression {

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
