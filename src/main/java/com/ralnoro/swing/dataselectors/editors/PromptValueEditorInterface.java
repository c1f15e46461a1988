package com.ralnoro.swing.dataselectors.editors;

import java.util.List;

/** Edits a prompt standing as a value of a filter test. */
public interface PromptValueEditorInterface {

    /** Sets the type (ExpressionInterface.TYPE_...) the prompt's values must have. */
    void setPromptType(int type);

    /** @param data the test node, then the value being edited (or null). */
    void setPromptData(List data);

    /** @return the edited prompt. */
    Object getPromptData();
}
