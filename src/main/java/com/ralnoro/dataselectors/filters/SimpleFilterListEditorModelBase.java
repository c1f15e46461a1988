package com.ralnoro.dataselectors.filters;

/**
 * Base of the filter editing models: the list of test nodes being edited (from an adapter over
 * the query or model), the cursor on one of them and the node under it, and data a host keeps
 * with the model.
 */
public abstract class SimpleFilterListEditorModelBase {

    protected FilterLogicListInterface _adapter;
    protected FilterLogicListInterface _filterLogicList;
    protected int _selectionIndex = -1;
    protected FilterLogicTestNodeInterface _selectionModel = new DefaultFilterLogicTestNode();
    private Object _applicationData;

    /** Sets the adapter (a FilterLogicListInterface) whose test nodes are edited; nothing is selected then. */
    public void setAdapter(Object adapter) {
        _adapter = (FilterLogicListInterface) adapter;
        _filterLogicList = _adapter;
        _selectionIndex = -1;
        _selectionModel = new DefaultFilterLogicTestNode();
    }

    public FilterLogicListInterface getFilterLogicList() {
        return _filterLogicList;
    }

    /** @return the adapter when it is a FilterItemRootToAdvancedList, else null. */
    public FilterItemRootToAdvancedList getDataSource() {
        return _adapter instanceof FilterItemRootToAdvancedList ? (FilterItemRootToAdvancedList) _adapter : null;
    }

    public int getSelectionCount() {
        return _filterLogicList == null ? 0 : _filterLogicList.getFilterList().size();
    }

    public int getSelectionCursor() {
        return _selectionIndex;
    }

    public FilterLogicTestNodeInterface getSelection() {
        return _selectionModel;
    }

    /** @return the node itself when it can be edited, else an editable copy of it. */
    public FilterLogicEditableTestNodeInterface getChangableSelectionModel(FilterLogicTestNodeInterface node) {
        return node instanceof FilterLogicEditableTestNodeInterface ? (FilterLogicEditableTestNodeInterface) node
                : new DefaultFilterLogicTestNode(node);
    }

    public Object getApplicationData() {
        return _applicationData;
    }

    public void setApplicationData(Object data) {
        _applicationData = data;
    }
}
