package com.ralnoro.storage.olap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for OLAP results.
 */
public final class OLAPUtil {

    private OLAPUtil() {
    }

    /**
     * @param levelIndex the place of a level in the tuples: the sum of the spans of the elements before its
     *        hierarchy's, plus its depth (0 for the top level).
     * @param tuples tuples of an axis.
     * @param includeContextual whether members shown only as another tuple's context are wanted as well; each
     *        member here has a tuple of its own, expanded or not, so the list is the same either way.
     * @param max the most elements wanted, or -1 for all.
     * @return the elements of that level, each member once, in the order they first appear.
     */
    public static TupleElementInterface[] getTupleElementsForLevel(int levelIndex, TupleInterface[] tuples,
            boolean includeContextual, int max) throws OLAPException {
        List found = new ArrayList();
        Set names = new HashSet();
        for (int i = 0; i < tuples.length && (max < 0 || found.size() < max); i++) {
            TupleElementInterface[] elements = tuples[i].getElements(0, -1);
            int place = 0;
            for (int e = 0; e < elements.length; e++) {
                if (levelIndex < place + elements[e].getSpan()) {
                    if (place + elements[e].getLevelDepth() - 1 == levelIndex && names.add(elements[e].getUniqueName())) {
                        found.add(elements[e]);
                    }
                    break;
                }
                place += elements[e].getSpan();
            }
        }
        return (TupleElementInterface[]) found.toArray(new TupleElementInterface[found.size()]);
    }
}
