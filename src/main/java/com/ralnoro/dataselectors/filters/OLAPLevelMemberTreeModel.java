package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The members of an OLAP level item, read from the cube's metadata: a flat tree (every member
 * directly under the root) and the list of their filter values.
 */
public class OLAPLevelMemberTreeModel extends OLAPMemberValueAndTreeModel {

    public OLAPLevelMemberTreeModel(DataItem item, MetadataInterface metadata) {
        super(item, metadata);
    }

    protected MemberInterface[] topMembers(DataItem item, MetadataInterface metadata) throws OLAPException {
        LevelInterface level = metadata == null ? null : metadata.getLevel(filter(item));
        return level == null ? null : level.getMembers();
    }

    protected void add(DefaultMutableTreeNode parent, MemberInterface member, boolean withChildren) throws OLAPException {
        super.add(parent, member, false);
    }
}
