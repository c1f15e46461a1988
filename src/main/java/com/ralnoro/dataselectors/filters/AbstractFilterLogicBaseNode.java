package com.ralnoro.dataselectors.filters;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of the nodes of a filter logic tree: a Swing tree node (so a tree can be shown as it is)
 * carrying the model object it was built from and the label and description of the filter it makes.
 */
public abstract class AbstractFilterLogicBaseNode extends DefaultMutableTreeNode implements FilterLogicBaseNodeInterface {

    private static final long serialVersionUID = 1L;

    protected String _filterLabel;
    protected String _filterDescription;

    protected AbstractFilterLogicBaseNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    public String getFilterLabel() {
        return _filterLabel;
    }

    public void setFilterLabel(String label) {
        _filterLabel = label;
    }

    public String getFilterDescription() {
        return _filterDescription;
    }

    public void setFilterDescription(String description) {
        _filterDescription = description;
    }

    public FilterLogicBaseNodeInterface getParentLogicNode() {
        return getParent() instanceof FilterLogicBaseNodeInterface ? (FilterLogicBaseNodeInterface) getParent() : null;
    }

    public FilterLogicBaseNodeInterface getChildLogicNodeAt(int index) {
        return (FilterLogicBaseNodeInterface) getChildAt(index);
    }
}
