package com.ralnoro.storage.olap.tree;

import com.ralnoro.storage.olap.LevelInterface;

/**
 * The node of a level, the root of a tree of its members.
 */
public class LevelNode extends MetadataEntityTreeNode {

    private static final long serialVersionUID = 1L;

    public LevelNode(LevelInterface level, int treeType) {
        super(level, treeType);
    }
}
