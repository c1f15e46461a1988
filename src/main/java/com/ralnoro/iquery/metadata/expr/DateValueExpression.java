package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A date constant.
 */
public class DateValueExpression extends AbstractTimeValueExpression {

    /** An expression with no value yet (set it with setValue). */
    public DateValueExpression() {
        this(null);
    }

    public DateValueExpression(Date value) {
        super(value);
    }

    public int getExpressionType() {
        return TYPE_DATE;
    }

    protected String getDefaultFormatText() {
        return "DATE9.";
    }
}
