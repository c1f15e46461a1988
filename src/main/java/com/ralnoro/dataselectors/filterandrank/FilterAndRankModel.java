package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.util.ChainedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The filter and rank model of an OLAP query. The tuple element the user picked names the values: its tuple's
 * measure and members qualify the value of each tuple of the other axis, which is the axis filtered or ranked.
 * The steps set and cleared are kept until applyChanges writes them to the query.
 */
public class FilterAndRankModel implements FilterAndRankModelInterface {

    private BusinessQuery businessQuery;
    private TupleElementInterface tupleElement;
    /** The steps of each role changed so far, by role. */
    private final Map changedSteps = new HashMap();

    public BusinessQuery getBusinessQuery() {
        return businessQuery;
    }

    public void setBusinessQuery(BusinessQuery businessQuery) {
        this.businessQuery = businessQuery;
        changedSteps.clear();
    }

    public void setTupleElement(TupleElementInterface tupleElement) {
        this.tupleElement = tupleElement;
    }

    /** @return the axis other than the picked element's; the columns when none is picked. */
    public FilterAxisEnum getFilterAxis() {
        try {
            if (tupleElement != null && tupleElement.getTuple().getAxis().getAxisNumber() == 0) {
                return FilterAxisEnum.ROWS;
            }
        } catch (OLAPException e) {
            // no axis known: the columns
        }
        return FilterAxisEnum.COLUMNS;
    }

    public StepInterface createFilterStep(FilterOperatorEnum operator, String value) {
        BusinessQueryDataBasedFilter step = new BusinessQueryDataBasedFilter();
        step.setLeftExpression(qualifiers());
        step.setOperator(operator.getComparisonOperator());
        List right = new ArrayList();
        right.add(new StringExpression(value, ExpressionInterface.TYPE_NUMERIC));
        step.setRightExpression(right);
        return step;
    }

    public StepInterface createRankStep(RankOrderEnum order, int value, boolean includeTies, RankTypeEnum type) {
        BusinessQueryRankFilter step = new BusinessQueryRankFilter();
        step.setRankOrder(order.getValue());
        step.setRankType(type.getValue());
        step.setValue(Integer.valueOf(value));
        step.setIncludeTies(includeTies);
        step.setRankQualifiers(qualifiers());
        return step;
    }

    public void setStep(StepInterface step, FilterAxisEnum axis) throws OLAPException {
        clearStep(axis);
        steps(axis.getRole()).add(step);
    }

    public boolean clearStep(FilterAxisEnum axis) {
        boolean recorded = changedSteps.containsKey(axis.getRole());
        boolean cleared = false;
        for (Iterator it = steps(axis.getRole()).iterator(); it.hasNext();) {
            Object step = it.next();
            if (step instanceof BusinessQueryRankFilter || step instanceof BusinessQueryDataBasedFilter) {
                it.remove();
                cleared = true;
            }
        }
        if (!cleared && !recorded) {
            changedSteps.remove(axis.getRole());
        }
        return cleared;
    }

    public boolean applyChanges() throws ChainedException {
        boolean changed = !changedSteps.isEmpty();
        for (Iterator it = changedSteps.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            businessQuery.setSteps((List) e.getValue(), (Role) e.getKey());
        }
        changedSteps.clear();
        return changed;
    }

    /** @return the steps of a role as changed so far. */
    private List steps(Role role) {
        List steps = (List) changedSteps.get(role);
        if (steps == null) {
            steps = businessQuery.getSteps(role);
            changedSteps.put(role, steps);
        }
        return steps;
    }

    /** @return the measure data item and the unique names of the members of the picked element's tuple. */
    private List qualifiers() {
        List qualifiers = new ArrayList();
        if (tupleElement == null) {
            return qualifiers;
        }
        try {
            TupleElementInterface[] elements = tupleElement.getTuple().getElements(0, -1);
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getType() == TupleElementType.MEASURE) {
                    DataItem measure = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, null, elements[i],
                            BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);
                    if (measure != null) {
                        qualifiers.add(measure);
                    }
                } else {
                    qualifiers.add(elements[i].getUniqueName());
                }
            }
        } catch (OLAPException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return qualifiers;
    }

    /** @return TOP for the code 0, BOTTOM for 1 (an Integer or its text), or null. */
    public static RankOrderEnum getRankOrder(Object order) {
        int code = code(order);
        return code == 0 ? RankOrderEnum.TOP : code == 1 ? RankOrderEnum.BOTTOM : null;
    }

    /** @return COUNT for the code 0, PERCENT for 1, SUM for 2 (an Integer or its text), or null. */
    public static RankTypeEnum getRankType(Object type) {
        return RankTypeEnum.forValue(code(type));
    }

    private static int code(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? -1 : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
