/*
 * Tree node for an OLAP member whose children are MemberNodeInfo nodes for the member's children,
 * created on demand by populateChildren. getChildCount caches the member's child count so
 * expansion can be decided without fetching the children. The same class serves every depth below
 * a LevelNodeInfo.
 */
package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

public class MemberNodeInfo extends NodeInfo {
    MemberInterface member;
    /**
     * -1 means not fetched yet. A failed fetch sets 0 and logs the error.
     */
    int count;
    private CommonLoggerInterface log = null;

    public MemberNodeInfo(MemberInterface member) {
        log = LoggerRepository2.getLogger(MemberNodeInfo.class.getName(), null);
        this.member = member;
        count = -1;
        try {
            this.text = member.getLabel();
            this.uniqueName = member.getUniqueName();
        }
        catch (OLAPException oe) {
            log.error(oe.getMessage(), oe);
        }
    }

    public synchronized boolean populateChildren() {
        try {
            // get the children of the input node
            if (getChildCount() > 0) {
                MemberInterface[] members = member.getChildren();
                for (int j = 0; j < members.length; j++) {
                    super.insert(new MemberNodeInfo(members[j]), j);
                }
            }
            return true;
        }
        catch (Exception oe) {
            log.error(oe.getMessage(), oe);
            return false;
        }
    }

    public int getChildCount() {
        try {
            if (count == -1) {
                count = member.getChildCount();
            }
        }
        catch (OLAPException oe) {
            count = 0;
            log.error(oe.getMessage(), oe);
        }
        return count;
    }
}
