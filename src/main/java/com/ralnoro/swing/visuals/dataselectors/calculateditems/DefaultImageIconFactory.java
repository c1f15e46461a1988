package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.CalculatedObjectFactoryInterface;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

/**
 * The look and feel's tree icons: a folder for a node with children, a leaf otherwise.
 */
public class DefaultImageIconFactory implements CalculatedObjectFactoryInterface.ImageIconFactoryInterface {

    public Icon getImageIcon(Object node) {
        boolean folder = node instanceof TreeNode && !((TreeNode) node).isLeaf();
        return UIManager.getIcon(folder ? "Tree.closedIcon" : "Tree.leafIcon");
    }
}
