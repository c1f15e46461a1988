package com.ralnoro.dataselectors.memberproperties;

import java.util.Collections;
import java.util.List;

/**
 * A node of the trees a member-properties selector shows: a hierarchy, a level or a property, by its text and
 * unique name.
 */
public class NodeInfo extends com.ralnoro.dataselectors.calculateditems.NodeInfo {

    private static final long serialVersionUID = 1L;

    public void setText(String text) {
        this.text = text;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /** @return the node's children, in order. */
    public List getChildren() {
        return children == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(children);
    }
}
