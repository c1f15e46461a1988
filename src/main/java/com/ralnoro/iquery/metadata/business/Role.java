package com.ralnoro.iquery.metadata.business;

/**
 * The role a result item plays in a query: on the rows or columns of the result, as a slicer in the
 * background, on a page, or hidden (kept in the query but not shown).
 */
public final class Role {

    public static final Role COLUMN = new Role("COLUMN");

    public static final Role ROW = new Role("ROW");

    public static final Role PAGE = new Role("PAGE");

    public static final Role BACKGROUND = new Role("BACKGROUND");

    public static final Role HIDDEN = new Role("HIDDEN");

    private final String name;

    private Role(String name) {
        this.name = name;
    }

    /** @return the role's name, such as "ROW". */
    public String getName() {
        return name;
    }

    /**
     * @param name a role's name, in any case.
     * @return the role, or null when the name is no role's.
     */
    public static Role getRole(String name) {
        Role[] all = { COLUMN, ROW, PAGE, BACKGROUND, HIDDEN };
        for (int i = 0; i < all.length; i++) {
            if (all[i].name.equalsIgnoreCase(name)) {
                return all[i];
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
