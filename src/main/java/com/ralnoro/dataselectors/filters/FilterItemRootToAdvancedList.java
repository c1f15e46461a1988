package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.filters.tree.LogicTreeToFilterItemTransform;
import com.ralnoro.dataselectors.filters.tree.LogicTreeToStepModelTransform;
import com.ralnoro.dataselectors.filters.tree.SimpleFilterLogicTreeAdapter;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.util.transforms.TransformException;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests of one filter being edited: the filter items to test (those of a query or model), the
 * editable tree of the filter (a FilterItem, or the filter step of an OLAP data item) and the commit
 * that turns the tree back into a filter. A FilterItem made by a commit replaces the filter the edit
 * started from among the query's filters when asked to; a step replaces the data item's filter step.
 */
public class FilterItemRootToAdvancedList implements FilterItemListInterface, FilterItemLookupInterface, FilterLogicListInterface {

    protected final FilterItemListInterface _items;
    protected final FilterObjectFactoryInterface _factory;
    protected final BusinessQuery _query;
    protected final DataItem _dataItem;
    protected final boolean _modifiable;
    protected final boolean _replaceInQuery;
    protected Object _original;
    protected Object _rootFilterObject;
    protected SimpleFilterLogicTreeAdapter _tree;

    /**
     * @param items the query's filter items.
     * @param root the filter the edit starts from, or null for a new filter.
     * @param modifiable whether the tree may be edited.
     * @param replaceInQuery whether a commit puts the new filter in the query's filters in place of root.
     */
    public FilterItemRootToAdvancedList(BusinessQueryToFilterItemListAdapter items, Object root, boolean modifiable,
            FilterObjectFactoryInterface factory, boolean replaceInQuery) {
        this(items, items == null ? null : items.getBusinessQuery(), null, root, modifiable, factory, replaceInQuery);
    }

    /**
     * @param dataItem the OLAP data item whose filter step is edited (root is then the data item or its
     *            step), or null to edit a FilterItem.
     */
    protected FilterItemRootToAdvancedList(FilterItemListInterface items, BusinessQuery query, DataItem dataItem, Object root,
            boolean modifiable, FilterObjectFactoryInterface factory, boolean replaceInQuery) {
        _items = items;
        _query = query;
        _dataItem = dataItem;
        // a data item stands for its filter step
        _original = root instanceof DataItem ? DefaultAdvancedFilterModelAdapter.getFilterableStep((DataItem) root) : root;
        _rootFilterObject = _original;
        _modifiable = modifiable;
        _factory = factory;
        _replaceInQuery = replaceInQuery;
        _tree = new SimpleFilterLogicTreeAdapter(factory, items, dataItem, root);
    }

    public List getFilterItemList() {
        return _items.getFilterItemList();
    }

    public Object lookupFilterItem(Object nativeItem) {
        return _items instanceof FilterItemLookupInterface ? ((FilterItemLookupInterface) _items).lookupFilterItem(nativeItem) : null;
    }

    public SimpleFilterLogicTreeInterface getFilterLogicTree() {
        return _tree;
    }

    public FilterObjectFactoryInterface getFilterObjectFactory() {
        return _factory;
    }

    /** @return the test nodes of the tree (a live list). */
    public List getFilterList() {
        return _tree.getUnderstoodTestNodeList();
    }

    public Object getRootFilterObject() {
        return _rootFilterObject;
    }

    public boolean commitChanges() {
        try {
            if (_dataItem != null) {
                Object step = new LogicTreeToStepModelTransform(_factory).transform(_tree);
                List steps = new ArrayList(_dataItem.getSteps() == null ? new ArrayList() : _dataItem.getSteps());
                replace(steps, _original, step);
                _dataItem.setSteps(steps);
                _rootFilterObject = step;
            } else {
                Object filter = new LogicTreeToFilterItemTransform(_factory).transform(_tree);
                if (_replaceInQuery && _query != null) {
                    List filters = new ArrayList(_query.getFilters());
                    replace(filters, _original, filter);
                    _query.setFilters(filters);
                }
                _rootFilterObject = filter;
            }
        } catch (TransformException e) {
            return false;
        }
        _original = _rootFilterObject;
        return true;
    }

    /**
     * Puts the new object where the old one (or the first of a list of old ones) is in the list, or at the
     * end; the old ones are taken out, and a null new object just takes them out.
     */
    private static void replace(List list, Object old, Object now) {
        List olds = old instanceof List ? (List) old : java.util.Collections.singletonList(old);
        int at = olds.isEmpty() ? -1 : list.indexOf(olds.get(0));
        list.removeAll(olds);
        if (at < 0 || at > list.size()) {
            at = list.size();
        }
        if (now != null) {
            list.add(at, now);
        }
    }
}
