package com.ralnoro.swing.visuals.dataselectors.dataitems;

import com.ralnoro.dataselectors.dataitems.DataItemTreeNodeInfo;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that can be shown disabled: an item that is listed but cannot be chosen.
 */
public class DisabledNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private boolean enabled = true;

    /**
     * @param userObject what the node shows; the enabled state of a DataItemTreeNodeInfo is taken over.
     */
    public DisabledNode(Object userObject) {
        super(userObject);
        if (userObject instanceof DataItemTreeNodeInfo) {
            enabled = ((DataItemTreeNodeInfo) userObject).isEnabled();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (getUserObject() instanceof DataItemTreeNodeInfo) {
            ((DataItemTreeNodeInfo) getUserObject()).setEnabled(enabled);
        }
    }
}
