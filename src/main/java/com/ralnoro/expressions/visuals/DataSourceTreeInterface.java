package com.ralnoro.expressions.visuals;

import javax.swing.tree.TreeModel;

/**
 * The resources an expression may name (data items, columns, OLAP items, prompts) as a tree an expression
 * builder shows; each node's user object is the resource, folders hold text.
 */
public interface DataSourceTreeInterface extends TreeModel {
}
