/*
 * Reads an OLAP item's members from cube metadata once, in the constructor, and serves them both
 * as a Swing tree and as a flat list of filter values. The constructor builds a metadata Filter
 * from the item's expression, asks topMembers for the starting members and adds each one with add,
 * which nests children recursively. A preorder walk then copies every member's value into _values,
 * so the list follows tree order. Each TreeModel call goes to the DefaultTreeModel, and
 * getFirstValues cuts the list.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The members of an OLAP hierarchy or dimension item, read from the cube's metadata, both as a
 * tree (each member under its parent; the root stands for the item) and as a flat list of filter
 * values in tree order. A member's value has the member's unique name as data and its caption as text.
 */
public class OLAPMemberValueAndTreeModel implements FilterValuesInterface, TreeModel {

    /**
     * The root's user object is the item label (or null), not a filter value; every other node
     * holds a DefaultFilterValue.
     */
    protected final DefaultTreeModel _tree;
    /**
     * Filled only in the constructor, with each parent before its children.
     */
    protected final List _values = new ArrayList();

    public OLAPMemberValueAndTreeModel(DataItem item, MetadataInterface metadata) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(item == null ? null : item.getLabel());
        _tree = new DefaultTreeModel(root);
        try {
            MemberInterface[] top = topMembers(item, metadata);
            for (int i = 0; top != null && i < top.length; i++) {
                add(root, top[i], true);
            }
        } catch (OLAPException e) {
            // The constructor declares no checked exception, so an OLAP failure reaches callers as
            // the unchecked DataRetrievalError.
            throw new DataRetrievalError(e.getMessage(), e);
        }
        // The root is skipped because its user object is the label string. For example, members A
        // (with children A1 and A2) and B give A, A1, A2, B.
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (o instanceof FilterValueInterface) {
                _values.add(o);
            }
        }
    }

    /** @return the members the tree starts with: those of the hierarchy's first level. */
    protected MemberInterface[] topMembers(DataItem item, MetadataInterface metadata) throws OLAPException {
        // If the metadata, the hierarchy or its levels are missing, this returns null and the tree
        // is left with only its root.
        HierarchyInterface h = metadata == null ? null : metadata.getHierarchy(filter(item));
        LevelInterface[] levels = h == null ? null : h.getLevels();
        return levels == null || levels.length == 0 ? null : levels[0].getMembers();
    }

    /** @return a metadata filter on the cube and hierarchy (and level) the item stands on. */
    protected static Filter filter(DataItem item) throws OLAPException {
        ExpressionInterface e = item == null ? null : item.getExpression();
        // An item may wrap other data items, so this unwraps them down to the underlying OLAP
        // expression.
        while (e instanceof DataItem) {
            e = ((DataItem) e).getExpression();
        }
        Filter f = new Filter();
        try {
            // A dimension is read through its first hierarchy. A dimension with no hierarchies
            // stays as it is, and the filter gets no hierarchy or level name.
            if (e instanceof Dimension && !((Dimension) e).getHierarchies().isEmpty()) {
                e = (ExpressionInterface) ((Dimension) e).getHierarchies().get(0);
            }
            if (e instanceof OlapItem) {
                f.setCubeName(((OlapItem) e).getCubeName());
                f.setDimensionName(((OlapItem) e).getDimensionName());
            }
            if (e instanceof Hierarchy) {
                f.setUniqueHierarchyName(((Hierarchy) e).getHierarchyUniqueName());
            } else if (e instanceof Level) {
                f.setUniqueHierarchyName(((Level) e).getHierarchyUniqueName());
                f.setUniqueLevelName(((Level) e).getUniqueName());
            }
        } catch (MetadataException x) {
            // Metadata errors are rethrown as OLAPException, so callers handle a single exception
            // type.
            throw new OLAPException(x.getMessage(), x);
        }
        return f;
    }

    protected void add(DefaultMutableTreeNode parent, MemberInterface member, boolean withChildren) throws OLAPException {
        String name = member.getUniqueName();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new DefaultFilterValue(
                new StringExpression(name, ExpressionInterface.TYPE_CHARACTER), member.getLabel(),
                ExpressionInterface.TYPE_CHARACTER, null, name));
        parent.add(node);
        // A subclass can pass false here to keep the members flat under the parent. getChildCount
        // is checked before getChildren is fetched.
        if (withChildren && member.getChildCount() > 0) {
            MemberInterface[] children = member.getChildren();
            for (int i = 0; i < children.length; i++) {
                add(node, children[i], true);
            }
        }
    }

    /**
     * A max of 0 or less returns the whole list. For example, 5 values with max 3 give the first 3
     * as a subList view of _values.
     */
    public List getFirstValues(int max) {
        return max > 0 && _values.size() > max ? _values.subList(0, max) : _values;
    }

    /**
     * These calls go straight to _tree, so listeners added here receive its events.
     */
    public Object getRoot() {
        return _tree.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return _tree.getChild(parent, index);
    }

    public int getChildCount(Object parent) {
        return _tree.getChildCount(parent);
    }

    public boolean isLeaf(Object node) {
        return _tree.isLeaf(node);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        _tree.valueForPathChanged(path, newValue);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return _tree.getIndexOfChild(parent, child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        _tree.addTreeModelListener(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        _tree.removeTreeModelListener(l);
    }
}
