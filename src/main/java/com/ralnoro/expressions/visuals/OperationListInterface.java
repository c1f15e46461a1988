package com.ralnoro.expressions.visuals;

import javax.swing.ListModel;

/**
 * The operators an expression may use, as a list an expression builder shows; each element is the operator's
 * text.
 */
public interface OperationListInterface extends ListModel {
}
