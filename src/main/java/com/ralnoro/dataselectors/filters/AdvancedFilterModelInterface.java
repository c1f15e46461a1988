package com.ralnoro.dataselectors.filters;

import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;
import com.ralnoro.swing.dataselectors.editors.PromptValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.Locale;

/**
 * The model of the advanced filter dialog: the tests of a filter being edited (with a cursor on
 * one of them), the editors of its values, and committing the filter to the query or model or
 * cancelling the edit.
 */
public interface AdvancedFilterModelInterface {

    /** Appends a test node; true when it was added. */
    boolean addSelection(FilterLogicTestNodeInterface node);

    /** Replaces the test node under the cursor (appends it when there is none). */
    void setSelection(FilterLogicTestNodeInterface node);

    /** @return the test node under the cursor (an empty node when there is none). */
    FilterLogicTestNodeInterface getSelection();

    int getSelectionCount();

    /** @return the index of the test node under the cursor, or -1. */
    int getSelectionCursor();

    void setSelectionCursor(int index);

    SimpleFilterLogicTreeInterface getSelectionTree();

    FilterLogicListInterface getFilterLogicList();

    /** @return the filter items and tests the model works on. */
    FilterItemRootToAdvancedList getDataSource();

    /** Writes the edited filter to the query or model; false when it could not be written. */
    boolean commitChanges();

    /** Drops the edits: the tree is rebuilt from the filter the model started with. */
    void cancel();

    /** @return true when the test node makes a filter the server accepts. */
    boolean isValidFilter(FilterLogicTestNodeInterface testNode) throws FilterException;

    boolean isOLAP();

    Locale getLocale();

    /** @return data a host keeps with the model (an editor's object map), or null. */
    Object getApplicationData();

    void setApplicationData(Object data);

    void setExpressionValueEditor(ExpressionValueEditorInterface editor);

    void setFilterItemEditor(FilterItemEditorInterface editor);

    void setFilterQualifierEditor(QualifiersEditorInterface editor);

    void setPromptValueEditor(PromptValueEditorInterface editor);
}
