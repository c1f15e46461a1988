package com.ralnoro.dataselectors.memberproperties;

import java.util.List;

/**
 * The data source of a member-properties selector: the member properties the query's levels offer, those the
 * query shows, and the changes the user makes to them.
 */
public interface MemberPropertiesSelectorDataSourceInterface {

    /** @return NodeInfo trees (hierarchy, level, property) of the properties that may be chosen. */
    List getAvailableProperties();

    /** @return NodeInfo trees of the properties the query shows now. */
    List getProperties();

    /** Chooses a property of a level. */
    void addItem(MemberPropertyItem item);

    /** Takes every chosen property away. */
    void removeAllItems();

    /** Applies the choices: the query runs again. */
    void commit();
}
