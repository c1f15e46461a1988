package com.ralnoro.storage.olap;

import java.util.Comparator;

/**
 * Orders members by the depth of their level in its hierarchy, the top first, so that a member's ancestors come
 * before it.
 */
public class MemberLevelComparator implements Comparator {

    public static final MemberLevelComparator defaultInstance = new MemberLevelComparator();

    public int compare(Object a, Object b) {
        return depth((MemberInterface) a) - depth((MemberInterface) b);
    }

    /** @return the member's level's place among its hierarchy's levels; an "all" member comes first. */
    private static int depth(MemberInterface m) {
        try {
            if (m.getType() == MemberInterface.TYPE_ALL) {
                return -1;
            }
            LevelInterface level = m.getLevel();
            LevelInterface[] levels = level.getHierarchy().getLevels();
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].getUniqueName().equals(level.getUniqueName())) {
                    return i;
                }
            }
            return levels.length;
        } catch (OLAPException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
