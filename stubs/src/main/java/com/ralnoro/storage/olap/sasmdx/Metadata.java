/*
 * Indexes the session's cube once at construction, mapping each member's unique name to the
 * member, to its level and to its parent, then answers Filter lookups with views built anew on
 * each call. getDimensions narrows by cube and dimension name, getHierarchies takes only the first
 * hierarchy of each such dimension and narrows by hierarchy name, and getLevels narrows those by
 * level name, so each step reuses the one before with the same filter. The measures dimension,
 * hierarchy and level are views backed by null, and the measures dimension comes last. getMembers
 * either walks the parent and children maps from one named member, as the filter's tree-operator
 * bits ask, or lists the first matching level's members, and then pages the result.
 */
package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.iom.SASMDX.ISession;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.Cube;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.storage.olap.CubeInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OLAP server's metadata API: it describes the session's cube (its dimensions, hierarchies,
 * levels and members as the metadata stand-in built them from the data, and a measures dimension) through
 * the storage.olap interfaces, looked up by Filter.
 */
public class Metadata implements MetadataInterface {

    static final String MEASURES = "Measures";

    private final ISession session;
    private final Cube cube;
    private final String cubeName;
    /** Member unique name to its parent member. */
    private final Map parents = new HashMap();
    /** Member unique name to member. */
    private final Map members = new HashMap();
    /** Member unique name to its level. */
    private final Map levelOf = new HashMap();

    public Metadata(ISession session) throws OLAPException {
        if (session == null) {
            throw new OLAPException("No OLAP session");
        }
        this.session = session;
        this.cube = session.getCube();
        try {
            this.cubeName = cube.getCubeName();
            for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
                for (Iterator h = ((Dimension) d.next()).getHierarchies().iterator(); h.hasNext();) {
                    for (Iterator l = ((Hierarchy) h.next()).getLevels().iterator(); l.hasNext();) {
                        Level level = (Level) l.next();
                        for (Iterator m = level.getMembers().iterator(); m.hasNext();) {
                            Member member = (Member) m.next();
                            members.put(member.getUniqueName(), member);
                            levelOf.put(member.getUniqueName(), level);
                            for (Iterator c = member.getChildrenMembers().iterator(); c.hasNext();) {
                                parents.put(((Member) c.next()).getUniqueName(), member);
                            }
                        }
                    }
                }
            }
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
    }

    /** @return the session, which runs queries on the same cube. */
    public Object getConnection() {
        return session;
    }

    private boolean cubeMatches(Filter f) {
        return f == null || f.getCubeName() == null || f.getCubeName().equalsIgnoreCase(cubeName);
    }

    public CubeInterface[] getCubes(Filter filter) {
        if (!cubeMatches(filter)) {
            return new CubeInterface[0];
        }
        return new CubeInterface[] { new CubeInterface() {
            public String getName() {
                return cubeName;
            }

            public boolean isDrillThroughEnabled() {
                return session.isDrillThroughAllowed();
            }
        } };
    }

    /** @return the dimensions, the measures dimension last. */
    private List allDimensions() {
        List dims = new ArrayList();
        for (Iterator it = cube.getDimensions().iterator(); it.hasNext();) {
            dims.add(new Dim((Dimension) it.next()));
        }
        dims.add(new Dim(null));
        return dims;
    }

    public DimensionInterface getDimension(Filter filter) throws OLAPException {
        DimensionInterface[] dims = getDimensions(filter);
        return dims.length == 0 ? null : dims[0];
    }

    public DimensionInterface[] getDimensions(Filter filter) throws OLAPException {
        List result = new ArrayList();
        if (cubeMatches(filter)) {
            for (Iterator it = allDimensions().iterator(); it.hasNext();) {
                Dim d = (Dim) it.next();
                if (filter == null || filter.getDimensionName() == null || d.getName().equalsIgnoreCase(filter.getDimensionName())
                        || d.getUniqueName().equalsIgnoreCase(filter.getDimensionName())) {
                    result.add(d);
                }
            }
        }
        return (DimensionInterface[]) result.toArray(new DimensionInterface[result.size()]);
    }

    public HierarchyInterface getHierarchy(Filter filter) throws OLAPException {
        HierarchyInterface[] h = getHierarchies(filter);
        return h.length == 0 ? null : h[0];
    }

    public HierarchyInterface[] getHierarchies(Filter filter) throws OLAPException {
        List result = new ArrayList();
        DimensionInterface[] dims = getDimensions(filter);
        try {
            for (int i = 0; i < dims.length; i++) {
                Hier h = ((Dim) dims[i]).hierarchy();
                if (filter == null || filter.getUniqueHierarchyName() == null
                        || h.getUniqueName().equalsIgnoreCase(filter.getUniqueHierarchyName())) {
                    result.add(h);
                }
            }
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
        return (HierarchyInterface[]) result.toArray(new HierarchyInterface[result.size()]);
    }

    public LevelInterface getLevel(Filter filter) throws OLAPException {
        LevelInterface[] l = getLevels(filter);
        return l.length == 0 ? null : l[0];
    }

    public LevelInterface[] getLevels(Filter filter) throws OLAPException {
        List result = new ArrayList();
        HierarchyInterface[] hs = getHierarchies(filter);
        for (int i = 0; i < hs.length; i++) {
            LevelInterface[] levels = hs[i].getLevels();
            for (int j = 0; j < levels.length; j++) {
                if (filter == null || filter.getUniqueLevelName() == null
                        || levels[j].getUniqueName().equalsIgnoreCase(filter.getUniqueLevelName())) {
                    result.add(levels[j]);
                }
            }
        }
        return (LevelInterface[]) result.toArray(new LevelInterface[result.size()]);
    }

    public MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException {
        List result = new ArrayList();
        try {
            if (filter != null && filter.getUniqueMemberName() != null) {
                Member m = (Member) members.get(filter.getUniqueMemberName());
                if (m == null) {
                    // as the server does: a member name the cube does not hold is an error
                    throw new OLAPException("The cube has no member " + filter.getUniqueMemberName());
                }
                int op = filter.getTreeOperator();
                if ((op & Filter.ANCESTORS_TREE_OPERATOR) != 0) {
                    List ancestors = new ArrayList();
                    for (Member p = (Member) parents.get(m.getUniqueName()); p != null; p = (Member) parents.get(p.getUniqueName())) {
                        ancestors.add(0, member(p));
                    }
                    result.addAll(ancestors);
                }
                if ((op & Filter.SELF_TREE_OPERATOR) != 0) {
                    result.add(member(m));
                }
                if ((op & Filter.CHILDREN_TREE_OPERATOR) != 0) {
                    for (Iterator it = m.getChildrenMembers().iterator(); it.hasNext();) {
                        result.add(member((Member) it.next()));
                    }
                }
                if ((op & Filter.DESCENDANTS_TREE_OPERATOR) != 0) {
                    addDescendants(m, result);
                }
            } else {
                LevelInterface[] levels = getLevels(filter);
                if (levels.length > 0) {
                    MemberInterface[] all = levels[0].getMembers();
                    for (int i = 0; i < all.length; i++) {
                        result.add(all[i]);
                    }
                }
            }
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
        return page(result, start, count);
    }

    private void addDescendants(Member m, List result) throws MetadataException {
        for (Iterator it = m.getChildrenMembers().iterator(); it.hasNext();) {
            Member c = (Member) it.next();
            result.add(member(c));
            addDescendants(c, result);
        }
    }

    /** @return the member properties of the levels the filter names, level by level. */
    public PropertyInterface[] getProperties(Filter filter) throws OLAPException {
        List result = new ArrayList();
        LevelInterface[] levels = getLevels(filter);
        for (int i = 0; i < levels.length; i++) {
            Lev lev = (Lev) levels[i];
            if (lev.level != null) {
                for (Iterator it = lev.level.getProperties().entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    result.add(new Prop((String) e.getKey(), (Class) e.getValue(), lev));
                }
            }
        }
        return (PropertyInterface[]) result.toArray(new PropertyInterface[result.size()]);
    }

    static MemberInterface[] page(List list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = count < 0 ? list.size() : Math.min(list.size(), from + count);
        List sub = list.subList(from, to);
        return (MemberInterface[]) sub.toArray(new MemberInterface[sub.size()]);
    }

    /** @return the interface view of a physical member. */
    Mem member(Member m) throws MetadataException {
        return new Mem(m, (Level) levelOf.get(m.getUniqueName()));
    }

    /** @return the interface view of a measure as a member of the measures dimension. */
    Mem measure(Measure m) throws MetadataException {
        return new Mem(m, null);
    }

    // ------------------------------------------------------------------ views

    /** A dimension, or the measures dimension when dim is null. */
    final class Dim implements DimensionInterface {
        final Dimension dim;

        Dim(Dimension dim) {
            this.dim = dim;
        }

        public String getName() {
            return dim == null ? MEASURES : dim.getDimensionName();
        }

        public String getUniqueName() {
            return "[" + getName() + "]";
        }

        public String getLabel() {
            return dim == null ? MEASURES : dim.getCaption();
        }

        public int getType() {
            return dim == null ? TYPE_MEASURE : dim.isTimeDimension() ? TYPE_TIME : TYPE_REGULAR;
        }

        Hier hierarchy() throws MetadataException {
            return new Hier(this, dim == null ? null : (Hierarchy) dim.getHierarchies().get(0));
        }
    }

    /** A hierarchy, or the measures hierarchy when hier is null. */
    final class Hier implements HierarchyInterface {
        final Dim dim;
        final Hierarchy hier;
        final String uniqueName;

        Hier(Dim dim, Hierarchy hier) throws MetadataException {
            this.dim = dim;
            this.hier = hier;
            this.uniqueName = hier == null ? "[" + MEASURES + "]" : hier.getUniqueName();
        }

        public String getName() {
            return hier == null ? MEASURES : hier.getCaption();
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public String getLabel() {
            return getName();
        }

        public DimensionInterface getDimension() {
            return dim;
        }

        /** Views of the same hierarchy are equal. */
        public boolean equals(Object o) {
            return o instanceof Hier && ((Hier) o).getUniqueName().equals(getUniqueName());
        }

        public int hashCode() {
            return getUniqueName().hashCode();
        }

        public LevelInterface[] getLevels() throws OLAPException {
            try {
                if (hier == null) {
                    return new LevelInterface[] { new Lev(this, null) };
                }
                LevelInterface[] levels = new LevelInterface[hier.getLevels().size()];
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = new Lev(this, (Level) hier.getLevels().get(i));
                }
                return levels;
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }

        public MemberInterface getDefaultMember() throws OLAPException {
            MemberInterface[] top = getLevels()[0].getMembers(0, 1);
            return top.length == 0 ? null : top[0];
        }

        /** The cubes of this server have no "all" level: a hierarchy has a top member only when its top level has one. */
        public MemberInterface getTopMember() throws OLAPException {
            MemberInterface[] top = getLevels()[0].getMembers();
            if (top.length != 1) {
                throw new OLAPException("The hierarchy " + getUniqueName() + " has " + top.length + " members at its top");
            }
            return top[0];
        }
    }

    /** A level, or the level of the measures when level is null. */
    final class Lev implements LevelInterface {
        final Hier hier;
        final Level level;
        final String uniqueName;

        Lev(Hier hier, Level level) throws MetadataException {
            this.hier = hier;
            this.level = level;
            this.uniqueName = level == null ? "[" + MEASURES + "].[" + MEASURES + "]" : level.getUniqueName();
        }

        public String getName() {
            return level == null ? MEASURES : level.getCaption();
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public String getLabel() {
            return getName();
        }

        /** Time levels take their type from their place: years, then quarters, then months, then days. */
        public int getType() {
            if (level == null || hier.dim.getType() != DimensionInterface.TYPE_TIME) {
                return TYPE_REGULAR;
            }
            int[] time = { TYPE_TIME_YEARS, TYPE_TIME_QUARTERS, TYPE_TIME_MONTHS, TYPE_TIME_DAYS };
            return time[Math.min(level.getDepth(), time.length - 1)];
        }

        public HierarchyInterface getHierarchy() {
            return hier;
        }

        /** Views of the same level are equal. */
        public boolean equals(Object o) {
            return o instanceof Lev && ((Lev) o).getUniqueName().equals(getUniqueName());
        }

        public int hashCode() {
            return getUniqueName().hashCode();
        }

        public int getMemberCount() throws OLAPException {
            try {
                return level == null ? cube.getMeasures().size() : level.getMembers().size();
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }

        public MemberInterface[] getMembers() throws OLAPException {
            return getMembers(0, -1);
        }

        public MemberInterface[] getMembers(int start, int count) throws OLAPException {
            List list = new ArrayList();
            try {
                if (level == null) {
                    for (Iterator it = cube.getMeasures().iterator(); it.hasNext();) {
                        list.add(measure((Measure) it.next()));
                    }
                } else {
                    for (Iterator it = level.getMembers().iterator(); it.hasNext();) {
                        list.add(member((Member) it.next()));
                    }
                }
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
            return page(list, start, count);
        }
    }

    /** A member property of a level. */
    static final class Prop implements PropertyInterface {
        final String name;
        final Class type;
        final Lev level;

        Prop(String name, Class type, Lev level) {
            this.name = name;
            this.type = type;
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return name;
        }

        public Class getDataType() {
            return type;
        }

        public LevelInterface getLevel() {
            return level;
        }
    }

    /** A member, or a measure when level is null. */
    final class Mem implements MemberInterface {
        final com.ralnoro.iquery.metadata.physical.OlapItem item;
        final Level level;
        final String uniqueName;

        Mem(com.ralnoro.iquery.metadata.physical.OlapItem item, Level level) throws MetadataException {
            this.item = item;
            this.level = level;
            this.uniqueName = item.getUniqueName();
        }

        public String getName() {
            return item.getCaption();
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public String getLabel() {
            return item.getCaption();
        }

        public int getType() {
            return item instanceof Measure ? TYPE_MEASURE : TYPE_REGULAR;
        }

        public LevelInterface getLevel() throws OLAPException {
            try {
                if (level == null) {
                    return new Dim(null).hierarchy().getLevels()[0];
                }
                Filter f = new Filter();
                f.setUniqueLevelName(level.getUniqueName());
                return Metadata.this.getLevel(f);
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }

        public int getChildCount() throws OLAPException {
            try {
                return item instanceof Member ? ((Member) item).getChildrenCardinality() : 0;
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }

        public MemberInterface[] getChildren() throws OLAPException {
            List list = new ArrayList();
            try {
                if (item instanceof Member) {
                    for (Iterator it = ((Member) item).getChildrenMembers().iterator(); it.hasNext();) {
                        list.add(member((Member) it.next()));
                    }
                }
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
            return (MemberInterface[]) list.toArray(new MemberInterface[list.size()]);
        }

        public boolean equals(Object o) {
            return o instanceof Mem && ((Mem) o).item.equals(item);
        }

        public int hashCode() {
            return item.hashCode();
        }

        public String toString() {
            return getUniqueName();
        }
    }
}
