/*
 * Keeps one filter tree under _root and lets an editor change it by leaf index. A filter object
 * becomes nodes through OLAPFilterToLogicTreeTransform, and the editing methods then work on those
 * nodes directly. Indexes are resolved on every call by a preorder walk, so a leaf's index is its
 * place in left-to-right order and can shift after any edit. Removals drop NOTs and groups that
 * lose all their children, additions join with AND, and the remembered filter object lets cancel
 * rebuild the tree.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.util.transforms.TransformException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

/**
 * The editable filter logic tree of a filter object (a FilterItem, or the filter step of an OLAP
 * data item), built with a filter object factory. Its test nodes are offered as a live list.
 */
public class SimpleFilterLogicTreeAdapter implements SimpleFilterLogicTreeInterface {

    private final FilterObjectFactoryInterface _factory;
    private final FilterItemListInterface _items;
    private final DataItem _dataItem;
    /**
     * The whole tree, null when empty; replace, detach and append change the tree at the top by
     * setting it.
     */
    private AbstractFilterLogicBaseNode _root;
    /**
     * The filter last given to setFilterObject (a list when several were joined); cancel(null)
     * rebuilds from it, and clear leaves it in place.
     */
    private Object _filterObject;
    /**
     * Holds no nodes of its own but reads _root on each call, so it never needs refreshing.
     */
    private final List _leaves = new LeafList();

    /**
     * @param dataItem the OLAP data item whose filter steps the tree shows, or null for a FilterItem tree.
     * @param filterObject the filter the tree starts from, or null.
     */
    public SimpleFilterLogicTreeAdapter(FilterObjectFactoryInterface factory, FilterItemListInterface items, DataItem dataItem,
            Object filterObject) {
        _factory = factory;
        _items = items;
        _dataItem = dataItem;
        setFilterObject(filterObject);
    }

    /**
     * Rebuilds the tree from a FilterItem, a step, or a data item's filter step; a list of them gives
     * their trees joined with AND; null empties it. A cancel without a filter to revert to rebuilds from it.
     */
    public void setFilterObject(Object filterObject) {
        _filterObject = filterObject;
        _root = null;
        // Each element is built by a separate adapter with the same factory, items and data item,
        // so an element may itself be a list; empty results are skipped and the rest chained by
        // append, e.g. [f1, f2, f3] gives AND(t1, t2, t3) when t1 is not itself an AND group.
        if (filterObject instanceof List) {
            for (java.util.Iterator i = ((List) filterObject).iterator(); i.hasNext();) {
                SimpleFilterLogicTreeAdapter one = new SimpleFilterLogicTreeAdapter(_factory, _items, _dataItem, i.next());
                if (one._root != null) {
                    append(one._root);
                }
            }
        } else if (filterObject != null) {
            OLAPFilterToLogicTreeTransform t = new OLAPFilterToLogicTreeTransform(_factory, _items);
            t.setDataItem(_dataItem);
            try {
                FilterLogicTreeInterface tree = (FilterLogicTreeInterface) t.transform(filterObject);
                _root = tree == null ? null : (AbstractFilterLogicBaseNode) tree.getRoot();
            } catch (TransformException e) {
                // _root is already null here and _filterObject holds the rejected filter; the
                // caller gets an unchecked exception carrying the transform's message and cause.
                throw new IllegalArgumentException("The filter cannot be shown as a tree: " + e.getMessage(), e);
            }
        }
    }

    public Object getRoot() {
        return _root;
    }

    public List getUnderstoodTestNodeList() {
        return _leaves;
    }

    private List leaves() {
        List result = new ArrayList();
        if (_root != null) {
            // Preorder visits a group's children left to right, so leaves come in reading order,
            // e.g. AND(a, NOT(b), OR(c, d)) gives [a, b, c, d]; the list is rebuilt on every call,
            // so each index lookup walks the whole tree.
            for (Enumeration e = _root.preorderEnumeration(); e.hasMoreElements();) {
                Object n = e.nextElement();
                if (n instanceof FilterLogicTestNodeInterface) {
                    result.add(n);
                }
            }
        }
        return result;
    }

    private AbstractFilterLogicBaseNode leaf(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return (AbstractFilterLogicBaseNode) leaves().get(index);
    }

    /** Puts the new node where the old one is. */
    private void replace(AbstractFilterLogicBaseNode old, AbstractFilterLogicBaseNode node) {
        AbstractFilterLogicBaseNode parent = (AbstractFilterLogicBaseNode) old.getParent();
        if (parent == null) {
            // The old node was the root, so the new node is cut loose from any parent it had and
            // becomes the root.
            node.removeFromParent();
            _root = node;
        } else {
            int at = parent.getIndex(old);
            // Removing before inserting at the same index keeps the new node exactly where the old
            // one was among its siblings.
            parent.remove(at);
            parent.insert(node, at);
        }
    }

    /** Takes the node out; a NOT or a group left empty goes too, and a made group of one is dissolved. */
    private void detach(AbstractFilterLogicBaseNode node) {
        AbstractFilterLogicBaseNode parent = (AbstractFilterLogicBaseNode) node.getParent();
        if (parent == null) {
            // A node without a parent is the root, so the tree becomes empty.
            _root = null;
            return;
        }
        parent.remove(node);
        if (parent.getChildCount() == 0) {
            // An emptied NOT or group is taken out in turn, which can climb several levels.
            detach(parent);
        } else if (parent instanceof LogicalConditionNode && parent.getChildCount() == 1
                && !((LogicalConditionNode) parent).isExplicitlyCreated()) {
            // A group made by flattening that is left with one child gives its place to that
            // child, e.g. removing b from AND(a, NOT(b)) empties the NOT, removes it, and a
            // becomes the root; a group the user made stays even with one child.
            replace(parent, (AbstractFilterLogicBaseNode) parent.getChildAt(0));
        }
    }

    private static AbstractFilterLogicBaseNode node(Object o) {
        // Bare filter objects are wrapped in a new test node; nodes are used as they are.
        return o instanceof AbstractFilterLogicBaseNode ? (AbstractFilterLogicBaseNode) o : new DefaultFilterLogicTestNode(o);
    }

    /** Joins the node to the tree with AND. */
    private void append(AbstractFilterLogicBaseNode node) {
        if (_root == null) {
            _root = node;
        } else if (_root instanceof LogicalConditionNode && ((LogicalConditionNode) _root).getLogicalCondition() == ConditionalRelationType.AND) {
            // A root AND group takes the node as its last child, so the node's leaves come last in
            // order.
            _root.add(node);
        } else {
            // Any other root (a leaf, a NOT, an OR group) goes under a new flattened AND group,
            // e.g. OR(a, b) plus c gives AND(OR(a, b), c).
            LogicalConditionNode and = new LogicalConditionNode(ConditionalRelationType.AND, false, null);
            and.add(_root);
            and.add(node);
            _root = and;
        }
    }

    public Object getLeafAt(int index) {
        return leaf(index);
    }

    public Object removeLeafAt(int index) {
        AbstractFilterLogicBaseNode leaf = leaf(index);
        detach(leaf);
        return leaf;
    }

    public boolean isLeafNegated(int index) {
        // Only a NOT directly above the leaf counts; a NOT over the leaf's group does not.
        return leaf(index).getParent() instanceof NotNode;
    }

    public void setLeafNegated(int index, boolean negated) {
        AbstractFilterLogicBaseNode leaf = leaf(index);
        if (negated && !isLeafNegated(index)) {
            // The NOT takes the leaf's place before receiving the leaf, so it sits where the leaf
            // was; asking for the state the leaf already has changes nothing.
            NotNode not = new NotNode(null);
            replace(leaf, not);
            not.add(leaf);
        } else if (!negated && isLeafNegated(index)) {
            AbstractFilterLogicBaseNode not = (AbstractFilterLogicBaseNode) leaf.getParent();
            // The leaf leaves the NOT before the NOT is replaced, so it takes the NOT's slot, or
            // becomes the root when the NOT was the root.
            not.remove(leaf);
            replace(not, leaf);
        }
    }

    /** @return the group holding the node, or null. */
    private static LogicalConditionNode group(AbstractFilterLogicBaseNode node) {
        // NOT nodes between the node and its group are passed over.
        for (Object p = node.getParent(); p != null; p = ((AbstractFilterLogicBaseNode) p).getParent()) {
            if (p instanceof LogicalConditionNode) {
                return (LogicalConditionNode) p;
            }
        }
        return null;
    }

    /** @return the ancestor of the node (or the node) that is a direct child of the group. */
    private static AbstractFilterLogicBaseNode childOf(LogicalConditionNode group, AbstractFilterLogicBaseNode node) {
        // The group must be an ancestor of the node.
        while (node.getParent() != group) {
            node = (AbstractFilterLogicBaseNode) node.getParent();
        }
        return node;
    }

    public void setLeafConditionalRelationType(int index, String type) {
        LogicalConditionNode g = group(leaf(index));
        ConditionalRelationType t = ConditionalRelationType.findType(type);
        // An unknown type name or a leaf with no group leaves the tree as it is; the type is set
        // on the whole group, so it changes how all its children are joined.
        if (g != null && t != null) {
            g.setLogicalCondition(t);
        }
    }

    public void groupLeaves(int first, int last) {
        LogicalConditionNode g = group(leaf(first));
        // Both leaves must share the same nearest group, or nothing happens; callers pass first no
        // later than last.
        if (g == null || g != group(leaf(last))) {
            return;
        }
        // The group's direct children holding the two leaves are what move, so a NOT or inner
        // group around a leaf moves with it.
        AbstractFilterLogicBaseNode from = childOf(g, leaf(first));
        AbstractFilterLogicBaseNode to = childOf(g, leaf(last));
        int a = g.getIndex(from);
        int b = g.getIndex(to);
        LogicalConditionNode inner = new LogicalConditionNode(g.getLogicalCondition(), true, null);
        // Index a is read on every pass because each child moved into inner leaves g and the next
        // slides down, e.g. AND(p, q, r, s) grouping q to r gives a = 1, b = 2 and AND(p, AND(q,
        // r), s), the new group explicit and of g's type.
        for (int i = a; i <= b; i++) {
            inner.add((MutableTreeNode) g.getChildAt(a));
        }
        g.insert(inner, a);
    }

    public void splitGroup(int index) {
        LogicalConditionNode g = group(leaf(index));
        LogicalConditionNode outer = g == null ? null : group(g);
        // A leaf with no group, or whose group is the outermost one, has nothing to dissolve into.
        if (outer == null) {
            return;
        }
        AbstractFilterLogicBaseNode at = childOf(outer, g);
        // A group under a NOT inside the outer group is left as it is.
        if (at != g) {
            return;
        }
        int i = outer.getIndex(g);
        outer.remove(g);
        // The children take the group's place in order and are then joined by the outer group's
        // type, e.g. AND(p, OR(q, r), s) split at q gives AND(p, q, r, s).
        while (g.getChildCount() > 0) {
            outer.insert((MutableTreeNode) g.getChildAt(0), i++);
        }
    }

    /** Swaps the test nodes at the two indexes. */
    private void swap(int i, int j) {
        AbstractFilterLogicBaseNode a = leaf(i);
        AbstractFilterLogicBaseNode b = leaf(j);
        // A blank test node holds a's slot while a takes b's, then b takes a's old slot; a NOT or
        // group stays with its position, so a leaf moved into it takes on that negation or
        // grouping.
        DefaultFilterLogicTestNode pa = new DefaultFilterLogicTestNode();
        replace(a, pa);
        replace(b, a);
        replace(pa, b);
    }

    public void moveLeafUp(int index) {
        // The first leaf cannot move up.
        if (index > 0) {
            swap(index, index - 1);
        }
    }

    public void moveLeafDown(int index) {
        // The last leaf cannot move down.
        if (index < leaves().size() - 1) {
            swap(index, index + 1);
        }
    }

    public void add(SimpleFilterLogicTreeInterface other) {
        // The other tree must be a SimpleFilterLogicTreeAdapter; copying its nodes lets it keep
        // its own tree.
        SimpleFilterLogicTreeAdapter copy = (SimpleFilterLogicTreeAdapter) other.copy();
        if (copy._root != null) {
            append(copy._root);
        }
    }

    public void refreshNodeList() {
    }

    public void clear() {
        // The filter object stays, so cancel(null) afterwards brings the tree back.
        _root = null;
    }

    /** Rebuilds the tree from the filter given, or else from the filter it was opened on. */
    public void cancel(Object revertToFilterObject) {
        // setFilterObject also remembers the filter given here, so a later cancel(null) returns to
        // it rather than to the earlier one.
        setFilterObject(revertToFilterObject != null ? revertToFilterObject : _filterObject);
    }

    public SimpleFilterLogicTreeInterface copy() {
        // The copy remembers no filter object, so cancel(null) on it empties it.
        SimpleFilterLogicTreeAdapter copy = new SimpleFilterLogicTreeAdapter(_factory, _items, _dataItem, null);
        copy._root = copy(_root);
        return copy;
    }

    private static AbstractFilterLogicBaseNode copy(AbstractFilterLogicBaseNode node) {
        AbstractFilterLogicBaseNode c;
        if (node == null) {
            return null;
        } else if (node instanceof FilterLogicTestNodeInterface) {
            // Test nodes are built with the node itself as argument and get no label or
            // description set here.
            return new DefaultFilterLogicTestNode(node);
        } else if (node instanceof LogicalConditionNode) {
            LogicalConditionNode l = (LogicalConditionNode) node;
            // Groups and NOTs keep type, flag and user object, then take the label, description
            // and copies of all children.
            c = new LogicalConditionNode(l.getLogicalCondition(), l.isExplicitlyCreated(), l.getUserObject());
        } else if (node instanceof NotNode) {
            c = new NotNode(node.getUserObject());
        } else {
            // Any other node becomes a reference node to the same user object, without children or
            // label.
            return new FilterReferenceNode(node.getUserObject());
        }
        c.setFilterLabel(node.getFilterLabel());
        c.setFilterDescription(node.getFilterDescription());
        for (int i = 0; i < node.getChildCount(); i++) {
            c.add(copy((AbstractFilterLogicBaseNode) node.getChildAt(i)));
        }
        return c;
    }

    /** The test nodes of the tree, read from the tree on each call. */
    private class LeafList extends AbstractList {

        public Object get(int index) {
            return leaf(index);
        }

        public int size() {
            return leaves().size();
        }

        public Object set(int index, Object element) {
            AbstractFilterLogicBaseNode old = leaf(index);
            // Returns the node that was replaced; a non-node element is wrapped in a test node
            // first.
            replace(old, node(element));
            return old;
        }

        public void add(int index, Object element) {
            // The index is not used: the element is joined with AND, so its leaves end up last;
            // AbstractList's add(Object) also lands here.
            append(node(element));
        }

        public Object remove(int index) {
            // Removal goes through detach, so NOTs and groups it empties go too.
            return removeLeafAt(index);
        }
    }
}
