package com.ralnoro.util;

import java.util.List;

/**
 * A role that items play in a selector (for example rows, columns or measures): its name, its label, the items
 * it holds and the items that may be added to it, and how many it must and may hold.
 */
public interface RoleInterface {

    String getRoleName();

    String getRoleLabel();

    /** @return the items the role holds, in order. */
    List getRoleItems();

    /** @return the items that may still be added to the role. */
    List getAvailableRoleItems();

    /** @return the fewest items the role must hold. */
    int getMinRoleItemCount();

    /** @return the most items the role may hold, or -1 for no limit. */
    int getMaxRoleItemCount();

    void addRoleItem(Object item);

    /**
     * Adds items, in order, as far as the role's limit allows.
     *
     * @return the items that were not added.
     */
    List addRoleItems(List items);

    void removeRoleItem(Object item);

    /**
     * Moves an item the role holds to a new position.
     */
    void moveRoleItem(Object item, int newIndex);
}
