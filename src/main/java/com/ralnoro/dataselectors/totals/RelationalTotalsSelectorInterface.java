package com.ralnoro.dataselectors.totals;

/**
 * The totals selector model of a relational query: a grand total row under the columns.
 */
public interface RelationalTotalsSelectorInterface extends TotalsSelectorInterface {
}
