package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.util.ChainedException;

/**
 * The model of a filter-and-rank selector: it makes value filter and rank steps for an axis of an OLAP query,
 * keeps the steps set or cleared on each axis, and applies them to the query.
 */
public interface FilterAndRankModelInterface {

    BusinessQuery getBusinessQuery();

    /** @return the axis the steps made apply to. */
    FilterAxisEnum getFilterAxis();

    /** @return a step keeping the axis's tuples whose value compares with the value as asked. */
    StepInterface createFilterStep(FilterOperatorEnum operator, String value);

    /** @return a step keeping the top or bottom tuples of the axis. */
    StepInterface createRankStep(RankOrderEnum order, int value, boolean includeTies, RankTypeEnum type);

    /** Sets the filter or rank step of an axis, in place of the one it had. */
    void setStep(StepInterface step, FilterAxisEnum axis) throws OLAPException;

    /** @return true when the axis had a filter or rank step, which is now taken away. */
    boolean clearStep(FilterAxisEnum axis);

    /** @return true when the query changed: the steps set and cleared are applied to it. */
    boolean applyChanges() throws ChainedException;
}
