package com.ralnoro.dataselectors.calculateditems;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the tree a calculated-item editor offers (levels and members to build expressions from): its text,
 * the unique name it stands for, and its children. Subclasses read their children when populateChildren is
 * called.
 */
public class NodeInfo extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    protected String text;
    protected String uniqueName;

    public String getText() {
        return text;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * Reads the node's children; a plain node holds those added to it.
     *
     * @return true when the children could be read.
     */
    public boolean populateChildren() {
        return true;
    }

    public String toString() {
        return text;
    }
}
