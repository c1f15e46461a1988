package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A filter logic tree as an editor sees it: its test nodes ("leaves") in order, which can be added,
 * replaced, removed, negated, grouped and moved, and the tree rebuilt from a filter object to
 * roll back.
 */
public interface SimpleFilterLogicTreeInterface extends FilterLogicTreeInterface {

    /**
     * @return the tree's test nodes in order, as a live list: adding a node joins it to the tree with
     *         AND, setting one replaces a test, removing one takes it out of the tree.
     */
    List getUnderstoodTestNodeList();

    /** @return the test node at the index. */
    Object getLeafAt(int index);

    /** Takes the test node at the index out of the tree; groups left empty go too. */
    Object removeLeafAt(int index);

    boolean isLeafNegated(int index);

    void setLeafNegated(int index, boolean negated);

    /** Sets how the group holding the test node joins its nodes: "AND" or "OR". */
    void setLeafConditionalRelationType(int index, String type);

    /** Puts the test nodes from first to last (children of one group) into a group of their own. */
    void groupLeaves(int first, int last);

    /** Dissolves the group holding the test node into the group above it. */
    void splitGroup(int index);

    void moveLeafUp(int index);

    void moveLeafDown(int index);

    /** Joins the other tree's nodes to this tree with AND. */
    void add(SimpleFilterLogicTreeInterface other);

    /** The node list is read from the tree each time, so there is nothing to refresh; kept for editors that call it. */
    void refreshNodeList();

    /** Empties the tree. */
    void clear();

    /** Rebuilds the tree from the filter object (a FilterItem, a step, or null for an empty tree). */
    void cancel(Object revertToFilterObject);

    /** @return a tree with a copy of this tree's nodes, made with the same factory. */
    SimpleFilterLogicTreeInterface copy();
}
