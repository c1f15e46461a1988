package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

/**
 * An OLAP time condition: for each period, the period at the same place n periods of a higher level earlier.
 */
public class TimeFilterNParallelPeriodsExpression extends ConditionalExpression {

    protected String conditionText() {
        return "PARALLELPERIODS";
    }
}
