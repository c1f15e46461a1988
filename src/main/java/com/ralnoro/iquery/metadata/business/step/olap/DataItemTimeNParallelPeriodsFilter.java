package com.ralnoro.iquery.metadata.business.step.olap;

/**
 * Keeps, for each period shown, the period at the same place n periods of a higher level earlier (such as the
 * same quarter a year before).
 */
public class DataItemTimeNParallelPeriodsFilter extends BaseFilter {
}
