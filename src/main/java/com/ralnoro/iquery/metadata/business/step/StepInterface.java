package com.ralnoro.iquery.metadata.business.step;

/**
 * A step of a query: an OLAP navigation or filter applied to a data item or to an axis, in order with the
 * item's other steps.
 */
public interface StepInterface {
}
