package com.ralnoro.dataselectors.dataitems;

import com.ralnoro.util.RoleInterface;
import com.ralnoro.util.transforms.TransformInterface;

import javax.swing.tree.TreeModel;

/**
 * The model of a data item selector: the roles items can be put in, and the trees of the items available to a
 * role and of those selected in each role.
 */
public interface DataItemSelectorInterface {

    RoleInterface[] getRoles();

    /**
     * @param transform changes each tree node as it is made, or null.
     * @param selectedRole the role's name or label, or null for the first role.
     */
    TreeModel getAvailableTreeModel(TransformInterface transform, String selectedRole);

    /**
     * @param transform changes each tree node as it is made, or null.
     * @param selectedRole the role whose branch is expanded.
     */
    TreeModel getSelectedTreeModel(TransformInterface transform, String selectedRole);

    /** @return true when every role holds as many items as it must and may. */
    boolean hasValidRoles();
}
