package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A date constant.
 */
public class DateValueExpression extends AbstractTimeValueExpression {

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
