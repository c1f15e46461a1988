package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the objects of the filter model for one business model or query: the filterable items,
 * test nodes read from filters and steps, and new filter items, compound filters and steps.
 */
public interface FilterObjectFactoryInterface {

    /** Resource scope of the expressions a factory makes unless it is given another. */
    ResourceScope DEFAULT_SCOPE = ResourceScope.BUSINESS_SCOPE;

    /**
     * @param includeBaseModels true to include the items of the models the model is built on.
     * @param filterItemLookup filled with DataItem -> FilterItemInterface when not null.
     * @return the FilterItemInterface objects for the model's items that can be filtered.
     */
    List getFilterableItems(boolean includeBaseModels, Map filterItemLookup);

    FilterItem newFilterItem();

    CompoundFilter newCompoundFilter();

    CompoundStep newCompoundStep();

    /** @return a new, empty step of the kind the test node needs (member, data-based or property filter). */
    StepInterface newFilterStep(FilterLogicTestNodeInterface testNode);

    void removeFilterItem(Object filterItem);

    /** Sets the filter item's expression from the test node; false when the node makes no expression. */
    boolean updateSimpleFilterFromTestNode(FilterItem filterItem, FilterLogicTestNodeInterface testNode);

    /** Sets the step from the test node. */
    boolean updateSimpleFilterFromTestNode(StepInterface filterStep, FilterLogicTestNodeInterface testNode);

    /** @return the test node a simple filter item stands for, or null. */
    FilterLogicTestNodeInterface newTestNode(FilterItem filter, FilterItemListInterface filterItemList);

    /** @return the test node a filter step of the data item stands for, or null. */
    FilterLogicTestNodeInterface newTestNode(DataItem dataItem, StepInterface step, FilterItemListInterface filterItemList);

    FilterLogicTestNodeInterface newTestNode(String name, String desc, FunctionCall call, FilterItemListInterface filterItemList);

    FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Comparison expr,
            FilterItemListInterface filterItemList);

    FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_In expr,
            FilterItemListInterface filterItemList);

    FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Between expr,
            FilterItemListInterface filterItemList);

    FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_TestForNull expr,
            FilterItemListInterface filterItemList);

    /** @return the most values read for one filter item. */
    int getMaxOutputObservations();

    void setMaxOutputObservations(int max);

    void setLocale(Locale locale);

    Locale getLocale();

    /**
     * Gives back what the factory holds from a server between calls. A factory that takes its metadata
     * anew on each call (as the base factories do) holds nothing.
     */
    default void releaseResources() {
    }
}
