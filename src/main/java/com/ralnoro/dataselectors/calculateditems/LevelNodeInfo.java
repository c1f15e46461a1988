/*
 * Tree node for an OLAP level whose children are MemberNodeInfo nodes for the level's members,
 * loaded only when populateChildren is called. getChildCount asks the level for its member count
 * once and caches it, so the tree can show whether the node expands before any members are
 * fetched.
 */
package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

public class LevelNodeInfo extends NodeInfo {
    LevelInterface level;
    /**
     * -1 means the member count has not been fetched yet. A failed fetch leaves 0.
     */
    int count;
    private CommonLoggerInterface log = null;

    public LevelNodeInfo(LevelInterface level) {
        log = LoggerRepository2.getLogger(LevelNodeInfo.class.getName(), null);
        this.level = level;
        count = -1;
        // If the level cannot supply its label or unique name, the error is logged and the node is
        // still built.
        try {
            this.text = level.getLabel();
            this.uniqueName = level.getUniqueName();
        }
        catch (OLAPException oe) {
            log.error(oe.getMessage(), oe);
        }
    }

    public synchronized boolean populateChildren() {
        try {
            // get the children of the input node
            if (getChildCount() > 0) {
                MemberInterface[] members = level.getMembers();
                this.count = members.length;
                for (int j = 0; j < members.length; j++) {
                    MemberNodeInfo m = new MemberNodeInfo(members[j]);
                    super.insert(m, j);
                }
            }
            log.debug(children.toString());
            return true;
        }
        catch (Exception oe) {
            log.error(oe.getMessage(), oe);
            return false;
        }
    }

    /**
     * An OLAPException while fetching the count makes it 0 without logging, so the node shows as
     * having no children.
     */
    public int getChildCount() {
        try {
            if (count == -1) {
                count = level.getMemberCount();
            }
        }
        catch (OLAPException oe) {
            count = 0;
        }
        return count;
    }
}
