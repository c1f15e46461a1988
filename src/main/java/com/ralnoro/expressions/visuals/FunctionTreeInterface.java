package com.ralnoro.expressions.visuals;

import javax.swing.tree.TreeModel;

/**
 * The functions an expression may call, as a tree an expression builder shows; each leaf's user object is the
 * function.
 */
public interface FunctionTreeInterface extends TreeModel {
}
