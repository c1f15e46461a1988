package com.ralnoro.storage.olap.tree;

import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model of OLAP metadata entities.
 */
public class MetadataTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    public MetadataTreeModel(MetadataEntityTreeNode root) {
        super(root);
    }
}
