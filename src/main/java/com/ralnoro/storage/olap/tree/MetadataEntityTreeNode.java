package com.ralnoro.storage.olap.tree;

import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node over an OLAP metadata entity (its user object): a level, whose children are its members, or a
 * member. In a MEMBER_TREE each member's children are its child members. Children are read from the server the
 * first time they are asked for.
 */
public class MetadataEntityTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /** Tree type: the members of a level, each with its descendants under it. */
    public static final int MEMBER_TREE = 1;

    private final int treeType;
    private boolean loaded;

    /**
     * @param entity a LevelInterface or MemberInterface.
     * @param treeType MEMBER_TREE, or another value for a flat list of members.
     */
    public MetadataEntityTreeNode(Object entity, int treeType) {
        super(entity);
        this.treeType = treeType;
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            MemberInterface[] members = null;
            if (userObject instanceof LevelInterface) {
                members = ((LevelInterface) userObject).getMembers();
            } else if (userObject instanceof MemberInterface && treeType == MEMBER_TREE) {
                members = ((MemberInterface) userObject).getChildren();
            }
            for (int i = 0; members != null && i < members.length; i++) {
                add(new MetadataEntityTreeNode(members[i], treeType));
            }
        } catch (OLAPException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public int getChildCount() {
        load();
        return super.getChildCount();
    }

    public TreeNode getChildAt(int index) {
        load();
        return super.getChildAt(index);
    }

    public Enumeration children() {
        load();
        return super.children();
    }

    /** @return the entity's label. */
    public String toString() {
        try {
            return userObject instanceof LevelInterface ? ((LevelInterface) userObject).getLabel()
                    : userObject instanceof MemberInterface ? ((MemberInterface) userObject).getLabel() : String.valueOf(userObject);
        } catch (OLAPException e) {
            return String.valueOf(userObject);
        }
    }
}
