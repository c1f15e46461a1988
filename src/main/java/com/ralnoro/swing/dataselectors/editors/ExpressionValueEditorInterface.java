package com.ralnoro.swing.dataselectors.editors;

/** Edits a value of a filter test given as an expression. */
public interface ExpressionValueEditorInterface extends EditorInterface {

    /** Sets the type (ExpressionInterface.TYPE_...) the expression must have. */
    void setExpressionType(int type);

    void setExpression(Object expression);

    /** @return the edited value, as a filter value, or null. */
    Object getExpression();
}
