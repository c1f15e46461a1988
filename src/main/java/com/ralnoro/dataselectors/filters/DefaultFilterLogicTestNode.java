package com.ralnoro.dataselectors.filters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A test of a filter tree: filter item, qualifiers, condition and values. Made from another test
 * node, it copies that node's parts (the values into a list of its own) and takes its user object.
 */
public class DefaultFilterLogicTestNode extends AbstractFilterLogicBaseNode implements FilterLogicEditableTestNodeInterface {

    private static final long serialVersionUID = 1L;

    private FilterItemInterface _filterItem;
    private List _qualifiers;
    private FilterConditionInterface _condition;
    private List _values;

    public DefaultFilterLogicTestNode() {
        this((Object) null);
    }

    public DefaultFilterLogicTestNode(FilterItemInterface item, List qualifiers, FilterConditionInterface condition, List values) {
        super(null, false);
        _filterItem = item;
        _qualifiers = qualifiers;
        _condition = condition;
        _values = values;
    }

    /**
     * @param userObject a test node to copy, or the model object the node stands for.
     */
    public DefaultFilterLogicTestNode(Object userObject) {
        super(null, false);
        if (userObject instanceof FilterLogicTestNodeInterface) {
            FilterLogicTestNodeInterface node = (FilterLogicTestNodeInterface) userObject;
            _filterItem = node.getFilterItem();
            _qualifiers = node.getFilterItemQualifiers();
            _condition = node.getCondition();
            _values = node.getTestValuesList() == null ? null : new ArrayList(node.getTestValuesList());
            _filterLabel = node.getFilterLabel();
            _filterDescription = node.getFilterDescription();
            setUserObject(node.getUserObject());
        } else {
            setUserObject(userObject);
        }
    }

    public FilterItemInterface getFilterItem() {
        return _filterItem;
    }

    public void setFilterItem(FilterItemInterface item) {
        _filterItem = item;
    }

    public List getFilterItemQualifiers() {
        return _qualifiers;
    }

    public void setFilterItemQualifiers(List qualifiers) {
        _qualifiers = qualifiers;
    }

    public FilterConditionInterface getCondition() {
        return _condition;
    }

    public void setCondition(FilterConditionInterface condition) {
        _condition = condition;
    }

    public List getTestValuesList() {
        return _values;
    }

    public void setTestValuesList(List values) {
        _values = values;
    }

    /** @return "item condition values", as far as the node has them. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (_filterItem != null) {
            sb.append(_filterItem.getItemLabel());
        }
        if (_condition != null) {
            sb.append(' ').append(_condition.getConditionLabel());
        }
        if (_values != null) {
            for (Iterator i = _values.iterator(); i.hasNext();) {
                sb.append(' ').append(i.next());
            }
        }
        return sb.toString();
    }
}
