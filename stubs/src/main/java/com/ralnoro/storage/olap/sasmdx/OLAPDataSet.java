/*
 * Imitates a library's OLAP query result by computing it in memory. The private constructor
 * indexes every member of the session's cube by unique name, level and parent, and reads the
 * cube's whole table over the metadata factory's JDBC connection. Then run (for a data selection)
 * or runMdx (for an MDX text) fills the axes and the slicer. Tuples are kept as arrays of El, and
 * the Axis, Tup and TE views reach into those arrays by index when asked. Cell values are not
 * stored: getCellValue, the sorts, the ranks and the value filters aggregate table rows at call
 * time through value, and calculated items run their formula as a one-row SQL query. close empties
 * the rows, so later cell and detail reads find no rows.
 */
package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.iom.SASMDX.ISession;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.RelationalQuery;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberPropertiesFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression_Between;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Cube;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PerformanceTuning;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the OLAP server's query result: it runs a query on the cube of a session and holds the result's
 * axes and cells, aggregated from the cube's table (read from the database the metadata stand-in opens).
 * <p>
 * A query is a data selection: its COLUMN items form axis 0, its ROW items axis 1 and its BACKGROUND items the
 * slicer. A hierarchy (or level) item puts the members of its top level (that level) on its axis, with the
 * children of each member expanded by a navigation step right after it; its other steps then keep, remove, filter
 * (by value or by member property) or rank members, in order. The measure items of an axis, and its calculated
 * items (a calculation on measures, a fraction of a total), form one item of the axis, in the order they appear.
 * The tuples of an axis are the cross product of its items' elements; the query's axis steps, its sorts and its
 * totals then apply. The query's filters and the slicer limit the table rows every cell aggregates. In a tuple of
 * the rows or columns, a hierarchy's element covers one place per level of the hierarchy (its span), and the
 * axis names each place; the measures cover one.
 * <p>
 * The server also runs the few MDX texts the library builds itself: the first or last member of a level
 * (OPENINGPERIOD, CLOSINGPERIOD) and the members of a hierarchy or level whose name matches a text, or does not
 * (FILTER with PRXMATCH, FIND, FIND(...) = 0, or SUBSTR(UPCASE(...)) = or &lt;&gt; a text, on .MEMBERS).
 */
public class OLAPDataSet implements OLAPDataSetInterface {

    private static final int MEMBER = 0;
    private static final int MEASURE = 1;
    private static final int ALL = 2;

    private final ISession session;
    private final Cube cube;
    private final String cubeName;
    private String[] columns = new String[0];
    private int[] types = new int[0];
    private List rows = new ArrayList();
    private final Map members = new HashMap();
    private final Map levelOf = new HashMap();
    private final Map parentOf = new HashMap();
    /** The rows within the query's filters and slicer. */
    private List baseRows;
    private Measure defaultMeasure;
    /** The query run, whose items calculations name. */
    private DataSelection query;
    private Axis[] axes = new Axis[0];
    private Axis slicer;
    private PerformanceTuning tuning;
    private Metadata metadata;

    /**
     * Runs a data selection.
     *
     * @param session the session on the cube the selection reads.
     * @param selection the query.
     */
    public OLAPDataSet(ISession session, DataSelection selection) throws OLAPException {
        this(session);
        try {
            run(selection);
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
    }

    /**
     * Runs an MDX text.
     *
     * @param connection the session (a MetadataInterface's connection).
     * @param mdx the query text.
     */
    public OLAPDataSet(Object connection, String mdx) throws OLAPException {
        this(session(connection));
        try {
            runMdx(mdx);
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
    }

    /**
     * Runs an MDX text.
     *
     * @param connection the session (a MetadataInterface's connection).
     * @param mdx the query text.
     * @param option the caller's query option, which this server does not need.
     */
    public OLAPDataSet(Object connection, String mdx, int option) throws OLAPException {
        this(connection, mdx);
    }

    private OLAPDataSet(ISession session) throws OLAPException {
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
                            levelOf.put(member, level);
                            for (Iterator c = member.getChildrenMembers().iterator(); c.hasNext();) {
                                parentOf.put(c.next(), member);
                            }
                        }
                    }
                }
            }
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
        defaultMeasure = cube.getMeasures().isEmpty() ? null : (Measure) cube.getMeasures().get(0);
        load();
        baseRows = rows;
    }

    private static ISession session(Object connection) throws OLAPException {
        if (!(connection instanceof ISession)) {
            throw new OLAPException("Not a connection to the OLAP server: " + connection);
        }
        return (ISession) connection;
    }

    // ------------------------------------------------------------------ table

    /** A row of the cube's table: its values, and their text (which member captions are). */
    private static final class Row {
        final Object[] raw;
        final String[] text;

        Row(Object[] raw, String[] text) {
            this.raw = raw;
            this.text = text;
        }
    }

    /** @return the name, checked to be a plain SQL name, quoted. */
    private static String identifier(String name) throws OLAPException {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new OLAPException("Not a plain SQL name: " + name);
        }
        return "\"" + name.toUpperCase() + "\"";
    }

    private void load() throws OLAPException {
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT * FROM " + identifier(cube.getTableName()))) {
            ResultSetMetaData md = rs.getMetaData();
            columns = new String[md.getColumnCount()];
            types = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = md.getColumnName(i + 1).toUpperCase();
                types[i] = md.getColumnType(i + 1);
            }
            while (rs.next()) {
                Object[] raw = new Object[columns.length];
                String[] text = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    raw[i] = rs.getObject(i + 1);
                    text[i] = rs.getString(i + 1);
                }
                rows.add(new Row(raw, text));
            }
        } catch (SQLException e) {
            throw new OLAPException("The table of the cube " + cubeName + " cannot be read", e);
        }
    }

    private int column(String name) throws OLAPException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new OLAPException("The table of the cube " + cubeName + " has no column " + name);
    }

    /** @return true when the row lies under the member: its values on the member's path are the path's. */
    private boolean under(Row r, Member m) throws OLAPException {
        for (Member p = m; p != null; p = (Member) parentOf.get(p)) {
            String v = r.text[column(((Level) levelOf.get(p)).getColumnName())];
            if (v == null || !v.equals(p.getCaption())) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ cube lookups

    private Member member(String uniqueName) throws OLAPException {
        Member m = (Member) members.get(uniqueName);
        if (m == null) {
            throw new OLAPException("The cube " + cubeName + " has no member " + uniqueName);
        }
        return m;
    }

    private Hierarchy hierarchy(String uniqueName) throws MetadataException {
        for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
            for (Iterator h = ((Dimension) d.next()).getHierarchies().iterator(); h.hasNext();) {
                Hierarchy hier = (Hierarchy) h.next();
                if (hier.getUniqueName().equalsIgnoreCase(uniqueName)) {
                    return hier;
                }
            }
        }
        return null;
    }

    private Level level(String uniqueName) throws MetadataException {
        for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
            for (Iterator h = ((Dimension) d.next()).getHierarchies().iterator(); h.hasNext();) {
                for (Iterator l = ((Hierarchy) h.next()).getLevels().iterator(); l.hasNext();) {
                    Level level = (Level) l.next();
                    if (level.getUniqueName().equalsIgnoreCase(uniqueName)) {
                        return level;
                    }
                }
            }
        }
        return null;
    }

    private Measure measure(String uniqueName) throws OLAPException, MetadataException {
        for (Iterator it = cube.getMeasures().iterator(); it.hasNext();) {
            Measure m = (Measure) it.next();
            if (m.getUniqueName().equalsIgnoreCase(uniqueName)) {
                return m;
            }
        }
        throw new OLAPException("The cube " + cubeName + " has no measure " + uniqueName);
    }

    /** @return the OLAP item a data item stands on, following data items, or null. */
    private static Object olapItem(Object e) {
        while (e instanceof DataItem) {
            e = ((DataItem) e).getExpression();
        }
        return e;
    }

    /** @return every member of a hierarchy, each followed by its descendants. */
    private List hierarchyMembers(Hierarchy h) throws MetadataException {
        List out = new ArrayList();
        for (Iterator it = ((Level) h.getLevels().get(0)).getMembers().iterator(); it.hasNext();) {
            addTree((Member) it.next(), out);
        }
        return out;
    }

    private static void addTree(Member m, List out) throws MetadataException {
        out.add(m);
        for (Iterator it = m.getChildrenMembers().iterator(); it.hasNext();) {
            addTree((Member) it.next(), out);
        }
    }

    // ------------------------------------------------------------------ elements and values

    /** A member, measure or total at a place of an axis. */
    private final class El {
        final int kind;
        final Member member;
        final Measure measure;
        final Hierarchy hier;
        final String label;
        /** For a total: the members whose rows it adds up, or null for all rows. */
        final List roots;
        /** For a calculated item (a calculation or a fraction of a total): its data item. */
        final DataItem calc;
        final String name;
        final String levelName;
        boolean contextual;

        El(Member member) throws MetadataException {
            this(MEMBER, member, null, null, member.getCaption(), null);
        }

        El(Measure measure, String label) throws MetadataException {
            this(MEASURE, null, measure, null, label, null);
        }

        /** A calculated item, shown among the measures. */
        El(DataItem calc) throws MetadataException {
            this(MEASURE, null, null, null, calc.getLabel(), null, calc);
        }

        El(int kind, Member member, Measure measure, Hierarchy hier, String label, List roots) throws MetadataException {
            this(kind, member, measure, hier, label, roots, null);
        }

        private El(int kind, Member member, Measure measure, Hierarchy hier, String label, List roots, DataItem calc)
                throws MetadataException {
            this.kind = kind;
            this.member = member;
            this.measure = measure;
            this.hier = hier;
            this.label = label;
            this.roots = roots;
            this.calc = calc;
            this.name = kind == MEMBER ? member.getUniqueName() : calc != null ? "[" + Metadata.MEASURES + "].[" + label + "]"
                    : kind == MEASURE ? measure.getUniqueName() : hier.getUniqueName() + ".[All]";
            this.levelName = kind == MEMBER ? member.getLevelUniqueName() : kind == MEASURE ? "[" + Metadata.MEASURES
                    + "].[" + Metadata.MEASURES + "]" : hier.getUniqueName() + ".[(All)]";
        }

        String name() {
            return name;
        }

        Level level() {
            return kind == MEMBER ? (Level) levelOf.get(member) : null;
        }

        String levelName() {
            return levelName;
        }

        boolean matches(Row r) throws OLAPException {
            if (kind == MEMBER) {
                return under(r, member);
            }
            if (kind == ALL && roots != null) {
                for (Iterator it = roots.iterator(); it.hasNext();) {
                    if (under(r, (Member) it.next())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        boolean same(El o) {
            return o.kind == kind && o.name().equals(name());
        }
    }

    /**
     * @param els members, totals and measures that name a cell; the first measure (or calculated item) is the
     *        cell's.
     * @param from the rows to aggregate.
     * @return the measure's aggregate over the rows under every member, or null when no row is; for a calculated
     *         item, its value computed from those of the measures it names.
     */
    private Double value(List els, List from) throws OLAPException {
        El cell = null;
        for (Iterator it = els.iterator(); it.hasNext() && cell == null;) {
            El e = (El) it.next();
            cell = e.kind == MEASURE ? e : null;
        }
        if (cell != null && cell.calc != null) {
            List rest = new ArrayList(els);
            rest.remove(cell);
            try {
                return calculated(cell.calc, rest, from);
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }
        Measure m = cell == null ? defaultMeasure : cell.measure;
        if (m == null) {
            return null;
        }
        int col = column(m.getColumnName());
        double sum = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int n = 0;
        boolean any = false;
        for (Iterator it = from.iterator(); it.hasNext();) {
            Row r = (Row) it.next();
            boolean in = true;
            for (Iterator e = els.iterator(); e.hasNext() && in;) {
                in = ((El) e.next()).matches(r);
            }
            if (!in) {
                continue;
            }
            any = true;
            if (r.raw[col] instanceof Number) {
                double v = ((Number) r.raw[col]).doubleValue();
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
                n++;
            }
        }
        String agg = m.getAggregation() == null ? "SUM" : m.getAggregation().toUpperCase();
        if (!any) {
            return null;
        }
        if (agg.equals("COUNT")) {
            return Double.valueOf(n);
        }
        if (n == 0) {
            return null;
        }
        return Double.valueOf(agg.equals("AVG") ? sum / n : agg.equals("MIN") ? min : agg.equals("MAX") ? max : sum);
    }

    /**
     * @param calc a data item that computes a fraction of a total or a calculation.
     * @param els the members and totals of its cell.
     * @return for a fraction, its numerator's value at the cell over that at the cell's members of the
     *         denominator item's hierarchy, of the row axis (row total), of the column axis (column total) or at
     *         none (grand total); for a calculation, its formula on the values of the items it names at the cell.
     */
    private Double calculated(DataItem calc, List els, List from) throws OLAPException, MetadataException {
        Object x = olapItem(calc);
        if (!(x instanceof FractionOfTotalExpression)) {
            return calculate(((StringExpression) x).getText(), els, from);
        }
        FractionOfTotalExpression f = (FractionOfTotalExpression) x;
        El numerator = measureOf(f.getNumerator());
        Object over = f.getDenominator() == null ? null : olapItem(f.getDenominator());
        String hier = over instanceof Hierarchy ? ((Hierarchy) over).getUniqueName()
                : over instanceof Level ? ((Level) over).getHierarchyUniqueName() : null;
        int axis = f.getDenominatorType() == FractionOfTotalExpression.DENOMINATOR_ROW_TOTAL ? 1
                : f.getDenominatorType() == FractionOfTotalExpression.DENOMINATOR_COLUMN_TOTAL ? 0 : -2;
        List total = new ArrayList();
        total.add(numerator);
        for (Iterator it = els.iterator(); it.hasNext();) {
            El e = (El) it.next();
            String h = e.kind == MEMBER ? e.level().getHierarchyUniqueName() : e.kind == ALL ? e.hier.getUniqueName() : null;
            if (h != null && (hier != null ? h.equalsIgnoreCase(hier) : axis == axisOf(h))) {
                total.add(e);
            }
        }
        Double part = value(at(numerator, els), from);
        Double whole = value(total, from);
        return part == null || whole == null || whole.doubleValue() == 0 ? null
                : Double.valueOf(part.doubleValue() / whole.doubleValue());
    }

    /**
     * @return the value of a calculation: its text read as the relational query server reads it
     *         (RelationalQuery.formulaParts), run on the database with the values of the items it names at the
     *         cell as parameters.
     */
    private Double calculate(String text, List els, List from) throws OLAPException, MetadataException {
        StringBuffer sql = new StringBuffer("SELECT CAST(");
        List params = new ArrayList();
        try {
            for (Iterator it = RelationalQuery.formulaParts(text, query).iterator(); it.hasNext();) {
                Object part = it.next();
                if (part instanceof DataItem) {
                    sql.append("CAST(? AS DOUBLE)");
                    params.add(value(at(measureOf((DataItem) part), els), from));
                } else {
                    sql.append(part);
                }
            }
        } catch (DataRetrievalException e) {
            throw new OLAPException(e.getMessage(), e);
        }
        sql.append(" AS DOUBLE)");
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i), Types.DOUBLE);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                double v = rs.getDouble(1);
                return rs.wasNull() ? null : Double.valueOf(v);
            }
        } catch (SQLException e) {
            throw new OLAPException("The calculation " + text + " cannot be computed: " + e.getMessage(), e);
        }
    }

    /** @return the element of the measure or calculated item a data item stands for. */
    private El measureOf(DataItem di) throws OLAPException, MetadataException {
        Object o = olapItem(di);
        if (o instanceof Measure) {
            Measure m = measure(((Measure) o).getUniqueName());
            return new El(m, m.getCaption());
        }
        if (o instanceof StringExpression || o instanceof FractionOfTotalExpression) {
            return new El(di);
        }
        throw new OLAPException("Not a measure: " + di.getLabel());
    }

    /** @return the measure (or calculated item) followed by the elements. */
    private static List at(El measure, List els) {
        List out = new ArrayList(els);
        out.add(0, measure);
        return out;
    }

    /** @return the number of the axis that shows a hierarchy, or -1. */
    private int axisOf(String hierarchy) {
        for (int i = 0; i < axes.length; i++) {
            for (Iterator it = axes[i] == null ? Collections.EMPTY_LIST.iterator() : axes[i].items.iterator(); it.hasNext();) {
                if (((Item) it.next()).hierarchyName().equalsIgnoreCase(hierarchy)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reads a list that names a value: a measure (a measure data item, or a measure's unique name) and members
     * (unique names) that qualify it; a total's name qualifies nothing.
     */
    private List qualifiers(List exprs) throws OLAPException, MetadataException {
        List els = new ArrayList();
        for (Iterator it = exprs.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof Object[]) {
                o = ((Object[]) o).length == 0 ? null : ((Object[]) o)[0];
            }
            Object item = olapItem(o);
            if (item instanceof Measure) {
                Measure m = measure(((Measure) item).getUniqueName());
                els.add(0, new El(m, m.getCaption()));
            } else if (item instanceof String || item instanceof StringExpression) {
                String name = item.toString();
                boolean total = name.endsWith(".[All]") && hierarchy(name.substring(0, name.length() - 6)) != null;
                if (name.startsWith("[" + Metadata.MEASURES + "].")) {
                    Measure m = measure(name);
                    els.add(0, new El(m, m.getCaption()));
                } else if (!total) {
                    els.add(new El(member(name)));
                }
            } else if (item != null) {
                throw new OLAPException("Not a measure or member: " + o);
            }
        }
        return els;
    }

    /** @return the first value of a list of constants, as a number. */
    private static double number(List exprs) throws OLAPException {
        Object o = exprs.isEmpty() ? null : exprs.get(0);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String text = o instanceof ConstantExpression ? ((ConstantExpression) o).getValue() : String.valueOf(o);
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new OLAPException("Not a number: " + text);
        }
    }

    // ------------------------------------------------------------------ running a data selection

    /** An item of an axis: a hierarchy (or level) data item with its members, or the measures of the axis. */
    private final class Item {
        final DataItem dataItem;
        final Hierarchy hier;
        final Level start;
        List members = new ArrayList();
        final Set expanded = new HashSet();
        List places = new ArrayList();
        final String dimensionName;
        final String hierarchyName;

        Item(DataItem dataItem, Hierarchy hier, Level start) throws MetadataException {
            this.dataItem = dataItem;
            this.hier = hier;
            this.start = start;
            this.dimensionName = hier == null ? Metadata.MEASURES : ((Level) hier.getLevels().get(0)).getDimensionName();
            this.hierarchyName = hier == null ? "[" + Metadata.MEASURES + "]" : hier.getUniqueName();
        }

        boolean isMeasures() {
            return hier == null;
        }

        String dimensionName() {
            return dimensionName;
        }

        String hierarchyName() {
            return hierarchyName;
        }

        String deepestLevel() throws MetadataException {
            if (hier == null) {
                return "[" + Metadata.MEASURES + "].[" + Metadata.MEASURES + "]";
            }
            Level deepest = start;
            for (Iterator it = places.iterator(); it.hasNext();) {
                Level l = ((El) it.next()).level();
                if (l != null && l.getDepth() > deepest.getDepth()) {
                    deepest = l;
                }
            }
            return deepest.getUniqueName();
        }

        /** @return the shown members that have no shown ancestor. */
        List roots() {
            List roots = new ArrayList();
            for (Iterator it = members.iterator(); it.hasNext();) {
                Member m = (Member) it.next();
                if (shownAncestor(m, members) == null) {
                    roots.add(m);
                }
            }
            return roots;
        }
    }

    private Member shownAncestor(Member m, List shown) {
        for (Member p = (Member) parentOf.get(m); p != null; p = (Member) parentOf.get(p)) {
            if (shown.contains(p)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the items of a role: hierarchies and levels, the measures and calculated items joined at the place of
     *         the first.
     */
    private List items(BusinessQuery query, Role role) throws OLAPException, MetadataException {
        List items = new ArrayList();
        Item measures = null;
        for (Iterator it = query.getResultItems(role).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            Object o = olapItem(di);
            boolean calc = o instanceof StringExpression || o instanceof FractionOfTotalExpression;
            if (o instanceof Measure || calc) {
                if (measures == null) {
                    measures = new Item(null, null, null);
                    items.add(measures);
                }
                if (calc) {
                    measures.places.add(new El(di));
                } else {
                    Measure m = measure(((Measure) o).getUniqueName());
                    measures.places.add(new El(m, di.getLabel() == null ? m.getCaption() : di.getLabel()));
                }
            } else if (o instanceof Hierarchy) {
                Hierarchy h = hierarchy(((Hierarchy) o).getUniqueName());
                if (h == null) {
                    throw new OLAPException("The cube " + cubeName + " has no hierarchy " + o);
                }
                items.add(new Item(di, h, (Level) h.getLevels().get(0)));
            } else if (o instanceof Level) {
                Level l = level(((Level) o).getUniqueName());
                if (l == null) {
                    throw new OLAPException("The cube " + cubeName + " has no level " + o);
                }
                items.add(new Item(di, hierarchy(l.getHierarchyUniqueName()), l));
            } else {
                throw new OLAPException("The OLAP server cannot show the item " + di.getLabel());
            }
        }
        return items;
    }

    private void run(DataSelection query) throws OLAPException, MetadataException {
        this.query = query;
        List filtered = new ArrayList();
        List filters = query.getFilters();
        Map cache = new IdentityHashMap();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            Row r = (Row) it.next();
            boolean in = true;
            for (Iterator f = filters.iterator(); f.hasNext() && in;) {
                ExpressionInterface e = ((FilterItem) f.next()).getExpression();
                in = e == null || holds(e, r, cache);
            }
            if (in) {
                filtered.add(r);
            }
        }
        // the slicer
        List slicerEls = new ArrayList();
        List slicerItems = items(query, Role.BACKGROUND);
        for (Iterator it = slicerItems.iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            if (item.isMeasures()) {
                El m = (El) item.places.get(0);
                defaultMeasure = m.measure;
                slicerEls.add(m);
            } else {
                members(item, filtered);
                item.places = new ArrayList();
                item.places.add(item.members.size() == 1 ? new El((Member) item.members.get(0))
                        : new El(ALL, null, null, item.hier, "All", item.roots()));
                slicerEls.add(item.places.get(0));
            }
        }
        baseRows = new ArrayList();
        for (Iterator it = filtered.iterator(); it.hasNext();) {
            Row r = (Row) it.next();
            boolean in = true;
            for (Iterator e = slicerEls.iterator(); e.hasNext() && in;) {
                in = ((El) e.next()).matches(r);
            }
            if (in) {
                baseRows.add(r);
            }
        }
        List column = items(query, Role.COLUMN);
        List row = items(query, Role.ROW);
        axes = row.isEmpty() ? column.isEmpty() ? new Axis[0] : new Axis[1] : new Axis[2];
        for (int i = 0; i < axes.length; i++) {
            axes[i] = axis(query, i, i == 0 ? column : row, i == 0 ? Role.COLUMN : Role.ROW);
        }
        List one = new ArrayList();
        one.add(slicerEls.toArray(new El[slicerEls.size()]));
        slicer = new Axis(-1, slicerItems, one);
    }

    /** Builds an axis: the places of its items, the tuples, the axis steps, the sorts and the totals. */
    private Axis axis(BusinessQuery query, int number, List items, Role role) throws OLAPException, MetadataException {
        List criteria = qualifiers(query.getSortCriteria(role));
        BusinessQueryActionType direction = query.getSortDirection(role);
        boolean hierarchical = direction == BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING
                || direction == BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING;
        for (Iterator it = items.iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            if (item.isMeasures()) {
                continue;
            }
            members(item, baseRows);
            DataItemActionType own = item.dataItem.getSortDirection();
            if (own == DataItemActionType.SORT_ASCENDING || own == DataItemActionType.SORT_DESCENDING) {
                item.members = treeSort(item.members, captions(own == DataItemActionType.SORT_DESCENDING));
            }
            if (hierarchical) {
                Map values = new HashMap();
                for (Iterator m = item.members.iterator(); m.hasNext();) {
                    Member mem = (Member) m.next();
                    List els = new ArrayList(criteria);
                    els.add(new El(mem));
                    values.put(mem, value(els, baseRows));
                }
                item.members = treeSort(item.members,
                        byValue(values, direction == BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING));
            }
            item.places = new ArrayList();
            for (Iterator m = item.members.iterator(); m.hasNext();) {
                Member mem = (Member) m.next();
                El e = new El(mem);
                if (item.expanded.contains(mem)) {
                    for (Iterator c = mem.getChildrenMembers().iterator(); c.hasNext() && !e.contextual;) {
                        e.contextual = item.members.contains(c.next());
                    }
                }
                item.places.add(e);
            }
        }
        List tuples = new ArrayList();
        cross(items, 0, new El[items.size()], tuples);
        for (Iterator it = query.getSteps(role).iterator(); it.hasNext();) {
            tuples = axisStep(tuples, it.next());
        }
        if (direction == BusinessQueryActionType.SORT_ASCENDING || direction == BusinessQueryActionType.SORT_DESCENDING) {
            final Map values = new IdentityHashMap();
            for (Iterator it = tuples.iterator(); it.hasNext();) {
                El[] t = (El[]) it.next();
                List els = new ArrayList(criteria);
                for (int i = 0; i < t.length; i++) {
                    els.add(t[i]);
                }
                values.put(t, value(els, baseRows));
            }
            Collections.sort(tuples, byValue(values, direction == BusinessQueryActionType.SORT_DESCENDING));
        }
        String totals = query.getTotalType(role);
        boolean sub = "SUBTOTAL".equals(totals) || "ALLTOTAL".equals(totals);
        boolean grand = "GRANDTOTAL".equals(totals) || "ALLTOTAL".equals(totals);
        List out = new ArrayList();
        group(items, tuples, 0, sub, out);
        if (grand && !tuples.isEmpty()) {
            total(items, tuples, new El[0], "Total", out);
        }
        return new Axis(number, items, out);
    }

    private static void cross(List items, int i, El[] prefix, List out) {
        if (i == items.size()) {
            out.add(prefix.clone());
            return;
        }
        for (Iterator it = ((Item) items.get(i)).places.iterator(); it.hasNext();) {
            prefix[i] = (El) it.next();
            cross(items, i + 1, prefix, out);
        }
    }

    /**
     * Copies tuples that share their first i elements, in runs of the same element i, adding after each run the
     * subtotal of the items from i + 1 on when asked.
     */
    private void group(List items, List tuples, int i, boolean sub, List out) throws MetadataException {
        if (i == items.size()) {
            out.addAll(tuples);
            return;
        }
        for (int from = 0; from < tuples.size();) {
            int to = from + 1;
            while (to < tuples.size() && ((El[]) tuples.get(to))[i].same(((El[]) tuples.get(from))[i])) {
                to++;
            }
            List run = tuples.subList(from, to);
            group(items, run, i + 1, sub, out);
            boolean later = false;
            for (int k = i + 1; k < items.size(); k++) {
                later |= !((Item) items.get(k)).isMeasures();
            }
            boolean before = false;
            for (int k = 0; k <= i; k++) {
                before |= !((Item) items.get(k)).isMeasures();
            }
            if (sub && later && before) {
                El[] prefix = new El[i + 1];
                System.arraycopy(run.get(0), 0, prefix, 0, i + 1);
                total(items, run, prefix, "SubTotal", out);
            }
            from = to;
        }
    }

    /** Adds the totals of tuples that share a prefix: one per measure among them, the other items "all". */
    private void total(List items, List tuples, El[] prefix, String label, List out) throws MetadataException {
        List measures = new ArrayList();
        int mi = -1;
        for (int k = prefix.length; k < items.size(); k++) {
            if (((Item) items.get(k)).isMeasures()) {
                mi = k;
            }
        }
        for (Iterator it = tuples.iterator(); it.hasNext() && mi >= 0;) {
            El m = ((El[]) it.next())[mi];
            boolean seen = false;
            for (Iterator s = measures.iterator(); s.hasNext() && !seen;) {
                seen = ((El) s.next()).same(m);
            }
            if (!seen) {
                measures.add(m);
            }
        }
        if (mi < 0) {
            measures.add(null);
        }
        for (Iterator it = measures.iterator(); it.hasNext();) {
            El m = (El) it.next();
            El[] t = new El[items.size()];
            System.arraycopy(prefix, 0, t, 0, prefix.length);
            for (int k = prefix.length; k < items.size(); k++) {
                Item item = (Item) items.get(k);
                t[k] = item.isMeasures() ? m : new El(ALL, null, null, item.hier, label, item.roots());
            }
            out.add(t);
        }
    }

    /** Sets the members of a hierarchy item: those of its start level, changed by its steps in order. */
    private void members(Item item, List from) throws OLAPException, MetadataException {
        List list = new ArrayList(item.start.getMembers());
        for (Iterator it = item.dataItem.getSteps().iterator(); it.hasNext();) {
            list = step(item, list, it.next(), from);
        }
        item.members = list;
    }

    private List step(Item item, List list, Object step, List from) throws OLAPException, MetadataException {
        if (step instanceof DataItemNavigationFilter) {
            DataItemNavigationFilter nav = (DataItemNavigationFilter) step;
            if (nav.getNavigationFilterType() != DataItemNavigationFilter.EXPAND_MEMBER) {
                throw new OLAPException("The OLAP server has no navigation of type " + nav.getNavigationFilterType());
            }
            Member m = member(nav.getNavigationName());
            if (nav.getActionType() == StepFilterInterface.ACTION_RESET) {
                item.expanded.clear();
                return new ArrayList(m.getChildrenMembers());
            }
            item.expanded.add(m);
            int at = list.indexOf(m);
            if (at < 0) {
                return list;
            }
            List out = new ArrayList(list.subList(0, at + 1));
            addChildren(m, list, item.expanded, out);
            for (int i = at + 1; i < list.size(); i++) {
                if (!out.contains(list.get(i))) {
                    out.add(list.get(i));
                }
            }
            return out;
        }
        if (step instanceof DataItemMemberFilter) {
            DataItemMemberFilter f = (DataItemMemberFilter) step;
            List named = new ArrayList();
            for (Iterator it = f.getMemberNames().iterator(); it.hasNext();) {
                Member m = member(it.next().toString());
                if (f.getMemberFilterType() == 1) {
                    addTree(m, named);
                } else {
                    named.add(m);
                }
            }
            List out = new ArrayList();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Object m = it.next();
                if (named.contains(m) != f.isNegated()) {
                    out.add(m);
                }
            }
            for (Iterator it = named.iterator(); it.hasNext() && !f.isNegated();) {
                Object m = it.next();
                if (!out.contains(m)) {
                    out.add(m);
                }
            }
            return out;
        }
        if (step instanceof DataItemMemberPropertiesFilter) {
            DataItemMemberPropertiesFilter f = (DataItemMemberPropertiesFilter) step;
            List bounds = constants(f.getRightExpression());
            List out = new ArrayList();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Member m = (Member) it.next();
                String col = (String) ((Level) levelOf.get(m)).getPropertyColumns().get(f.getmemberPropertyNameExpression());
                if (col != null && test(Collections.singletonList(property(m, col)), f.getOperator(), bounds)) {
                    out.add(m);
                }
            }
            return out;
        }
        if (step instanceof DataItemDataBasedFilter) {
            DataItemDataBasedFilter f = (DataItemDataBasedFilter) step;
            return compare(list, qualifiers(f.getLeftExpression()), f.getOperator(), number(f.getRightExpression()), from);
        }
        if (step instanceof DataItemRankFilter) {
            DataItemRankFilter f = (DataItemRankFilter) step;
            return rank(list, qualifiers(f.getRankQualifiers()), f.getRankType(), f.getRankOrder(),
                    ((Number) f.getValue()).doubleValue(), f.isIncludeTies(), from);
        }
        if (step instanceof CompoundStep) {
            CompoundStep c = (CompoundStep) step;
            Set kept = null;
            for (int i = 0; i < c.getSteps().size(); i++) {
                Set one = new HashSet(step(item, list, c.getSteps().get(i), from));
                if (kept == null) {
                    kept = one;
                } else if ("OR".equalsIgnoreCase((String) c.getStepsConditions().get(i - 1))) {
                    kept.addAll(one);
                } else {
                    kept.retainAll(one);
                }
            }
            List out = new ArrayList();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Object m = it.next();
                if ((kept != null && kept.contains(m)) != c.isNegated()) {
                    out.add(m);
                }
            }
            return out;
        }
        throw new OLAPException("The OLAP server does not apply steps of the kind " + step.getClass().getName());
    }

    /** @return a member's value of a member property: that of the property's column on the first row under it. */
    private Object property(Member m, String column) throws OLAPException {
        int col = column(column);
        for (Iterator it = rows.iterator(); it.hasNext();) {
            Row r = (Row) it.next();
            if (under(r, m)) {
                return r.raw[col] instanceof Number ? r.raw[col] : r.text[col];
            }
        }
        return null;
    }

    private void addChildren(Member m, List list, Set expanded, List out) throws MetadataException {
        for (Iterator it = m.getChildrenMembers().iterator(); it.hasNext();) {
            Member c = (Member) it.next();
            if (!list.contains(c) && !out.contains(c)) {
                out.add(c);
                if (expanded.contains(c)) {
                    addChildren(c, list, expanded, out);
                }
            }
        }
    }

    /** @return the elements a member or tuple is valued at, with the qualifiers. */
    private List with(Object memberOrTuple, List qualifiers) throws MetadataException {
        List els = new ArrayList(qualifiers);
        if (memberOrTuple instanceof Member) {
            els.add(new El((Member) memberOrTuple));
        } else {
            El[] t = (El[]) memberOrTuple;
            for (int i = 0; i < t.length; i++) {
                els.add(t[i]);
            }
        }
        return els;
    }

    /** Keeps the members (or tuples) whose value compares with the bound. */
    private List compare(List list, List qualifiers, ComparisonOperator op, double bound, List from)
            throws OLAPException, MetadataException {
        List out = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object o = it.next();
            Double v = value(with(o, qualifiers), from);
            if (v != null && op.holds(Double.compare(v.doubleValue(), bound))) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Keeps the top (order 0) or bottom (1) members (or tuples) by value: a count of them (type 0), those whose
     * values make up a percent of the total (1), or those whose values make up a sum (2); in rank order.
     */
    private List rank(List list, List qualifiers, int type, int order, double n, boolean ties, List from)
            throws OLAPException, MetadataException {
        final Map values = new IdentityHashMap();
        List valued = new ArrayList();
        double total = 0;
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object o = it.next();
            Double v = value(with(o, qualifiers), from);
            if (v != null) {
                values.put(o, v);
                valued.add(o);
                total += v.doubleValue();
            }
        }
        Collections.sort(valued, byValue(values, order == 0));
        double limit = type == 1 ? total * n / 100 : n;
        List out = new ArrayList();
        double sum = 0;
        for (Iterator it = valued.iterator(); it.hasNext();) {
            Object o = it.next();
            double v = ((Double) values.get(o)).doubleValue();
            boolean tie = ties && !out.isEmpty() && v == ((Double) values.get(out.get(out.size() - 1))).doubleValue();
            boolean room = type == 0 ? out.size() < (int) n : sum < limit;
            if (!room && !tie) {
                break;
            }
            out.add(o);
            sum += v;
        }
        return out;
    }

    /** Applies a query's axis step to the tuples of the axis. */
    private List axisStep(List tuples, Object step) throws OLAPException, MetadataException {
        if (step instanceof BusinessQueryDataBasedFilter) {
            BusinessQueryDataBasedFilter f = (BusinessQueryDataBasedFilter) step;
            return compare(tuples, qualifiers(f.getLeftExpression()), f.getOperator(), number(f.getRightExpression()),
                    baseRows);
        }
        if (step instanceof BusinessQueryRankFilter) {
            BusinessQueryRankFilter f = (BusinessQueryRankFilter) step;
            return rank(tuples, qualifiers(f.getRankQualifiers()), f.getRankType(), f.getRankOrder(),
                    ((Number) f.getValue()).doubleValue(), f.isIncludeTies(), baseRows);
        }
        throw new OLAPException("The OLAP server does not apply axis steps of the kind " + step.getClass().getName());
    }

    /** Orders members (or tuples) by their values, those without a value last. */
    private static Comparator byValue(final Map values, final boolean descending) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                Double va = (Double) values.get(a);
                Double vb = (Double) values.get(b);
                if (va == null || vb == null) {
                    return va == null ? vb == null ? 0 : 1 : -1;
                }
                return descending ? vb.compareTo(va) : va.compareTo(vb);
            }
        };
    }

    private static Comparator captions(final boolean descending) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                int c = ((Member) a).getCaption().compareTo(((Member) b).getCaption());
                return descending ? -c : c;
            }
        };
    }

    /** Sorts members among their siblings, each still followed by its shown descendants. */
    private List treeSort(List list, Comparator c) {
        Map kids = new HashMap();
        List roots = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Member m = (Member) it.next();
            Member p = shownAncestor(m, list);
            if (p == null) {
                roots.add(m);
            } else {
                if (!kids.containsKey(p)) {
                    kids.put(p, new ArrayList());
                }
                ((List) kids.get(p)).add(m);
            }
        }
        List out = new ArrayList();
        addSorted(roots, kids, c, out);
        return out;
    }

    private static void addSorted(List level, Map kids, Comparator c, List out) {
        Collections.sort(level, c);
        for (Iterator it = level.iterator(); it.hasNext();) {
            Object m = it.next();
            out.add(m);
            if (kids.containsKey(m)) {
                addSorted((List) kids.get(m), kids, c, out);
            }
        }
    }

    // ------------------------------------------------------------------ filters

    /** @return true when the row meets the condition. */
    private boolean holds(Object e, Row r, Map cache) throws OLAPException, MetadataException {
        boolean result;
        if (e instanceof FilterItem) {
            ExpressionInterface x = ((FilterItem) e).getExpression();
            return x == null || holds(x, r, cache);
        } else if (e instanceof CompoundConditionalExpression) {
            CompoundConditionalExpression c = (CompoundConditionalExpression) e;
            boolean left = holds(c.getLeftExpression(), r, cache);
            result = c.getRightExpression() == null ? left
                    : c.getRelationType() == ConditionalRelationType.OR ? left || holds(c.getRightExpression(), r, cache)
                    : left && holds(c.getRightExpression(), r, cache);
        } else if (e instanceof MultipleConditionalExpression) {
            MultipleConditionalExpression c = (MultipleConditionalExpression) e;
            boolean or = c.getRelationType() == ConditionalRelationType.OR;
            result = !or;
            for (Iterator it = c.getExpressionList().iterator(); it.hasNext() && result != or;) {
                result = holds(it.next(), r, cache);
            }
        } else if (e instanceof MemberFilterExpression || e instanceof DataBasedFilterExpression
                || e instanceof DataBasedFilterExpression_Between) {
            List kept = (List) cache.get(e);
            if (kept == null) {
                kept = memberCondition(e);
                cache.put(e, kept);
            }
            result = false;
            for (Iterator it = kept.iterator(); it.hasNext() && !result;) {
                result = under(r, (Member) it.next());
            }
        } else if (e instanceof SimpleConditionalExpression_Comparison) {
            SimpleConditionalExpression_Comparison c = (SimpleConditionalExpression_Comparison) e;
            result = test(values(c.getLeftExpression(), r), c.getComparisonOperator(), constants(c.getRightExpression()));
        } else if (e instanceof SimpleConditionalExpression_In) {
            SimpleConditionalExpression_In c = (SimpleConditionalExpression_In) e;
            result = test(values(c.getWhatToCompare(), r), ComparisonOperator.COMPARE_EQ, constants(c.getComparisonList()));
        } else if (e instanceof SimpleConditionalExpression_Between) {
            SimpleConditionalExpression_Between c = (SimpleConditionalExpression_Between) e;
            List v = values(c.getWhatToCompare(), r);
            result = false;
            for (Iterator it = v.iterator(); it.hasNext() && !result;) {
                Object x = it.next();
                result = x != null && compare(x, text(c.getLeftExpression())) >= 0
                        && compare(x, text(c.getRightExpression())) <= 0;
            }
        } else if (e instanceof SimpleConditionalExpression_Like) {
            SimpleConditionalExpression_Like c = (SimpleConditionalExpression_Like) e;
            String regex = "\\Q" + text(c.getPatternExpression()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
            result = false;
            for (Iterator it = values(c.getWhatToCompare(), r).iterator(); it.hasNext() && !result;) {
                Object x = it.next();
                result = x != null && x.toString().matches(regex);
            }
        } else if (e instanceof SimpleConditionalExpression_Contains) {
            SimpleConditionalExpression_Contains c = (SimpleConditionalExpression_Contains) e;
            result = false;
            for (Iterator it = values(c.getWhatToCompare(), r).iterator(); it.hasNext() && !result;) {
                Object x = it.next();
                result = x != null && x.toString().contains(text(c.getWhatToContain()));
            }
        } else if (e instanceof SimpleConditionalExpression_TestForNull) {
            result = false;
            for (Iterator it = values(((SimpleConditionalExpression_TestForNull) e).getWhatToCompare(), r).iterator(); it
                    .hasNext() && !result;) {
                Object x = it.next();
                result = x == null || x.toString().length() == 0;
            }
        } else {
            throw new OLAPException("The OLAP server does not apply filter conditions of the kind "
                    + (e == null ? null : e.getClass().getName()));
        }
        return ((com.ralnoro.iquery.metadata.expr.ConditionalExpression) e).isNegated() ? !result : result;
    }

    /**
     * @return the members an OLAP member or data-based condition keeps (or, negated, those it does not keep, of
     *         the same levels).
     */
    private List memberCondition(Object e) throws OLAPException, MetadataException {
        List kept = new ArrayList();
        if (e instanceof MemberFilterExpression) {
            for (Iterator it = ((MemberFilterExpression) e).getMemberNames().iterator(); it.hasNext();) {
                kept.add(member(it.next().toString()));
            }
            return kept;
        }
        Object what = olapItem(e instanceof DataBasedFilterExpression ? ((DataBasedFilterExpression) e).getWhatToFilter()
                : ((DataBasedFilterExpression_Between) e).getWhatToFilter());
        Level level = what instanceof Level ? level(((Level) what).getUniqueName())
                : what instanceof Hierarchy ? (Level) hierarchy(((Hierarchy) what).getUniqueName()).getLevels().get(0) : null;
        if (level == null) {
            throw new OLAPException("A data-based condition must filter a hierarchy or level: " + what);
        }
        if (e instanceof DataBasedFilterExpression) {
            DataBasedFilterExpression d = (DataBasedFilterExpression) e;
            return compare(level.getMembers(), qualifiers(d.getLeftExpression()), d.getComparisonOperator(),
                    number(d.getRightExpression()), rows);
        }
        DataBasedFilterExpression_Between b = (DataBasedFilterExpression_Between) e;
        List low = compare(level.getMembers(), qualifiers(b.getWhatToCompare()), ComparisonOperator.COMPARE_GE,
                number(b.getLowerBound()), rows);
        return compare(low, qualifiers(b.getWhatToCompare()), ComparisonOperator.COMPARE_LE, number(b.getUpperBound()), rows);
    }

    /** @return the row's values of an operand: one level's, each level's of a hierarchy, a measure's or column's. */
    private List values(Object operand, Row r) throws OLAPException, MetadataException {
        Object item = olapItem(operand);
        List v = new ArrayList();
        if (item instanceof Level) {
            v.add(r.text[column(((Level) item).getColumnName())]);
        } else if (item instanceof Hierarchy) {
            Hierarchy h = hierarchy(((Hierarchy) item).getUniqueName());
            for (Iterator it = h.getLevels().iterator(); it.hasNext();) {
                v.add(r.text[column(((Level) it.next()).getColumnName())]);
            }
        } else if (item instanceof Measure) {
            v.add(r.raw[column(measure(((Measure) item).getUniqueName()).getColumnName())]);
        } else if (item instanceof Column) {
            int col = column(((Column) item).getColumnName());
            v.add(r.raw[col] instanceof Number ? r.raw[col] : r.text[col]);
        } else {
            throw new OLAPException("The OLAP server cannot compare " + operand);
        }
        return v;
    }

    private static String text(Object constant) throws OLAPException {
        if (constant instanceof ConstantExpression || constant instanceof StringExpression || constant instanceof String
                || constant instanceof Number) {
            return constant.toString();
        }
        throw new OLAPException("Not a constant: " + constant);
    }

    private static List constants(Object c) throws OLAPException {
        List out = new ArrayList();
        if (c instanceof List) {
            for (Iterator it = ((List) c).iterator(); it.hasNext();) {
                out.add(text(it.next()));
            }
        } else {
            out.add(text(c));
        }
        return out;
    }

    /** Compares a value with a constant: as numbers when the value is one, else as text. */
    private static int compare(Object value, String constant) {
        if (value instanceof Number) {
            try {
                return Double.compare(((Number) value).doubleValue(), Double.parseDouble(constant.trim()));
            } catch (NumberFormatException e) {
                // compared as text
            }
        }
        return value.toString().compareTo(constant);
    }

    /**
     * @return true when a value compares as asked with a constant (any constant for equality); for "not equal",
     *         when no value equals any constant.
     */
    private static boolean test(List values, ComparisonOperator op, List constants) {
        if (op == ComparisonOperator.COMPARE_NEQ) {
            return !test(values, ComparisonOperator.COMPARE_EQ, constants);
        }
        for (Iterator v = values.iterator(); v.hasNext();) {
            Object x = v.next();
            for (Iterator c = constants.iterator(); c.hasNext() && x != null;) {
                if (op.holds(compare(x, (String) c.next()))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ MDX texts

    private static final Pattern PERIOD = Pattern.compile(
            "\\s*SELECT\\s+(OPENINGPERIOD|CLOSINGPERIOD)\\s*\\(\\s*(.+?)\\s*\\)\\s+ON\\s+COLUMNS\\s+FROM\\s+\\[(.+?)\\]\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FILTER = Pattern.compile("\\s*WITH\\s+MEMBER\\s+\\S+\\s+AS\\s+'[^']*'\\s+SELECT\\s+FILTER\\s*"
            + "\\(\\s*\\{\\s*(.+?)\\.MEMBERS\\s*\\}\\s*,\\s*(.+)\\)\\s+ON\\s+COLUMNS\\s+FROM\\s+\\[(.+?)\\]\\s+WHERE\\s+\\S+\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String STRING = "\"((?:[^\"]|\"\")*)\"";
    private static final String NAME = ".+?\\.currentMember\\.name";
    private static final Pattern PRXMATCH = Pattern.compile("PRXMATCH\\(\\s*" + STRING + "\\s*,\\s*" + NAME + "\\s*\\)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** FIND(...) alone: the name holds the text; "= 0": it does not. */
    private static final Pattern FIND = Pattern.compile("FIND\\(\\s*" + NAME + "\\s*,\\s*" + STRING + "\\s*,\\s*'i'\\s*\\)(\\s*=\\s*0)?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EQUALS = Pattern.compile("SUBSTR\\(\\s*UPCASE\\(\\s*" + NAME + "\\s*\\)\\s*,\\s*1\\s*\\)\\s*(=|<>)\\s*"
            + STRING, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private void runMdx(String mdx) throws OLAPException, MetadataException {
        Matcher m = PERIOD.matcher(mdx == null ? "" : mdx);
        List found = new ArrayList();
        Hierarchy hier;
        if (m.matches()) {
            checkCube(m.group(3));
            Level level = level(m.group(2));
            if (level == null) {
                throw new OLAPException("The cube " + cubeName + " has no level " + m.group(2));
            }
            hier = hierarchy(level.getHierarchyUniqueName());
            List all = level.getMembers();
            if (!all.isEmpty()) {
                found.add(all.get(m.group(1).equalsIgnoreCase("OPENINGPERIOD") ? 0 : all.size() - 1));
            }
        } else {
            m = FILTER.matcher(mdx == null ? "" : mdx);
            if (!m.matches()) {
                // Any MDX text other than the OPENINGPERIOD or CLOSINGPERIOD and FILTER forms
                // matched above is rejected here with an OLAPException, whereas an OLAP server
                // takes general MDX.
                throw new OLAPException("The OLAP server does not run this MDX: " + mdx);
            }
            checkCube(m.group(3));
            Level level = level(m.group(1));
            hier = level != null ? hierarchy(level.getHierarchyUniqueName()) : hierarchy(m.group(1));
            if (hier == null) {
                throw new OLAPException("The cube " + cubeName + " has no hierarchy or level " + m.group(1));
            }
            List set = level != null ? level.getMembers() : hierarchyMembers(hier);
            String cond = m.group(2).trim();
            Matcher c;
            Pattern p;
            boolean negated = false;
            if ((c = PRXMATCH.matcher(cond)).matches()) {
                String re = c.group(1).replace("\"\"", "\"");
                int end = re.lastIndexOf(re.charAt(0));
                if (re.length() < 2 || end == 0) {
                    throw new OLAPException("Not a delimited regular expression: " + re);
                }
                p = Pattern.compile(re.substring(1, end), re.substring(end + 1).indexOf('i') >= 0 ? Pattern.CASE_INSENSITIVE : 0);
            } else if ((c = FIND.matcher(cond)).matches()) {
                p = Pattern.compile(Pattern.quote(c.group(1).replace("\"\"", "\"")), Pattern.CASE_INSENSITIVE);
                negated = c.group(2) != null;
            } else if ((c = EQUALS.matcher(cond)).matches()) {
                p = Pattern.compile("^" + Pattern.quote(c.group(2).replace("\"\"", "\"")) + "$");
                negated = c.group(1).equals("<>");
            } else {
                throw new OLAPException("The OLAP server does not run this filter: " + cond);
            }
            boolean upcase = c.pattern() == EQUALS;
            for (Iterator it = set.iterator(); it.hasNext();) {
                Member member = (Member) it.next();
                if (p.matcher(upcase ? member.getCaption().toUpperCase() : member.getCaption()).find() != negated) {
                    found.add(member);
                }
            }
        }
        Item item = new Item(null, hier, (Level) hier.getLevels().get(0));
        item.members = found;
        List tuples = new ArrayList();
        for (Iterator it = found.iterator(); it.hasNext();) {
            El e = new El((Member) it.next());
            item.places.add(e);
            tuples.add(new El[] { e });
        }
        List items = new ArrayList();
        items.add(item);
        axes = new Axis[] { new Axis(0, items, tuples) };
        slicer = new Axis(-1, new ArrayList(), Collections.singletonList(new El[0]));
    }

    private void checkCube(String name) throws OLAPException {
        if (!cubeName.equalsIgnoreCase(name)) {
            throw new OLAPException("The OLAP server has no cube " + name);
        }
    }

    // ------------------------------------------------------------------ OLAPDataSetInterface

    public String getCubeName() {
        return cubeName;
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return new ResultSetMetadataInterface() {
            public AxisInterface getAxis(int axisNumber) throws OLAPException {
                if (axisNumber == -1) {
                    return slicer;
                }
                if (axisNumber < 0 || axisNumber >= axes.length) {
                    throw new OLAPException("The result has no axis " + axisNumber);
                }
                return axes[axisNumber];
            }

            public AxisInterface[] getAxes(int start, int count) {
                int from = Math.max(0, Math.min(start, axes.length));
                int to = count < 0 ? axes.length : Math.min(axes.length, from + count);
                AxisInterface[] a = new AxisInterface[to - from];
                System.arraycopy(axes, from, a, 0, a.length);
                return a;
            }

            public TupleInterface[] getTuples(int axisNumber, int start, int count) throws OLAPException {
                return getAxis(axisNumber).getTuples(start, count);
            }
        };
    }

    public MetadataInterface getDatabaseMetadata() throws OLAPException {
        if (metadata == null) {
            metadata = new Metadata(session);
        }
        return metadata;
    }

    public Object getCellValue(int[] coordinates) throws OLAPException {
        if (coordinates == null || coordinates.length != axes.length) {
            throw new OLAPException("A cell needs one coordinate per axis (" + axes.length + ")");
        }
        List els = new ArrayList();
        for (int i = 0; i < coordinates.length; i++) {
            if (coordinates[i] < 0 || coordinates[i] >= axes[i].tuples.size()) {
                throw new OLAPException("The axis " + i + " has no tuple " + coordinates[i]);
            }
            El[] t = (El[]) axes[i].tuples.get(coordinates[i]);
            for (int k = 0; k < t.length; k++) {
                els.add(t[k]);
            }
        }
        return value(els, baseRows);
    }

    public PerformanceTuning getPerformanceTuning() {
        return tuning;
    }

    public void setPerformanceTuning(PerformanceTuning tuning) {
        this.tuning = tuning;
    }

    /** The detail rows: every column of the cube's table, named as in the table, for the rows behind the cell. */
    public ResultSet getDetailData(TupleElementInterface[] elements) throws OLAPException {
        if (!session.isDrillThroughAllowed()) {
            throw new OLAPException("The cube " + cubeName + " does not allow its detail rows to be read");
        }
        List els = new ArrayList();
        for (int i = 0; elements != null && i < elements.length; i++) {
            if (elements[i] instanceof TE && ((TE) elements[i]).owner() == this) {
                els.add(((TE) elements[i]).el());
            } else if (elements[i].getType() != TupleElementType.MEASURE
                    && elements[i].getMemberType() != MemberInterface.TYPE_ALL) {
                try {
                    els.add(new El(member(elements[i].getName())));
                } catch (MetadataException e) {
                    throw new OLAPException(e.getMessage(), e);
                }
            }
        }
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < columns.length; i++) {
            rs.addColumn(columns[i], types[i], 0, 0);
        }
        for (Iterator it = baseRows.iterator(); it.hasNext();) {
            Row r = (Row) it.next();
            boolean in = true;
            for (Iterator e = els.iterator(); e.hasNext() && in;) {
                in = ((El) e.next()).matches(r);
            }
            if (in) {
                rs.addRow((Object[]) r.raw.clone());
            }
        }
        return rs;
    }

    public void close() throws OLAPException {
        rows = new ArrayList();
        baseRows = rows;
    }

    // ------------------------------------------------------------------ axes, tuples, elements

    /** An axis of the result: its items and its tuples (arrays of elements). */
    private final class Axis implements AxisInterface {
        final int number;
        final List items;
        final List tuples;

        Axis(int number, List items, List tuples) {
            this.number = number;
            this.items = items;
            this.tuples = tuples;
        }

        public int getAxisNumber() {
            return number;
        }

        public int getTupleCount() {
            return tuples.size();
        }

        public TupleInterface[] getTuples(int start, int count) {
            int from = Math.max(0, Math.min(start, tuples.size()));
            int to = count < 0 ? tuples.size() : Math.min(tuples.size(), from + count);
            TupleInterface[] t = new TupleInterface[to - from];
            for (int i = 0; i < t.length; i++) {
                t[i] = new Tup(this, from + i);
            }
            return t;
        }

        /**
         * @return the places an item covers in the tuples: on rows and columns, a hierarchy one per level, the
         *         measures one; on the slicer every item one.
         */
        int span(int item) throws MetadataException {
            Item it = (Item) items.get(item);
            return number < 0 || it.isMeasures() ? 1 : it.hier.getLevels().size();
        }

        /** @return a name of each item (0 dimension, 1 hierarchy, 2 deepest level shown), once per place. */
        String[] names(int which) throws OLAPException {
            List n = new ArrayList();
            try {
                for (int i = 0; i < items.size(); i++) {
                    Item it = (Item) items.get(i);
                    String name = which == 0 ? it.dimensionName() : which == 1 ? it.hierarchyName() : it.deepestLevel();
                    for (int k = span(i); k > 0; k--) {
                        n.add(name);
                    }
                }
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
            return (String[]) n.toArray(new String[n.size()]);
        }

        public String[] getDimensionNames() throws OLAPException {
            return names(0);
        }

        public String[] getHierarchyNames() throws OLAPException {
            return names(1);
        }

        public String[] getUniqueLevelNames() throws OLAPException {
            return names(2);
        }

        El el(int tuple, int element) {
            return ((El[]) tuples.get(tuple))[element];
        }

        /** @return true when two tuples share their elements up to the given one. */
        boolean share(int a, int b, int element) {
            for (int i = 0; i <= element; i++) {
                if (!el(a, i).same(el(b, i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private final class Tup implements TupleInterface {
        final Axis axis;
        final int index;

        Tup(Axis axis, int index) {
            this.axis = axis;
            this.index = index;
        }

        public AxisInterface getAxis() {
            return axis;
        }

        public int getTupleIndex() {
            return index;
        }

        public int getTupleDepth() {
            return ((El[]) axis.tuples.get(index)).length;
        }

        public TupleElementInterface getElement(int i) throws OLAPException {
            if (i < 0 || i >= getTupleDepth()) {
                throw new OLAPException("The tuple has no element " + i);
            }
            return new TE(this, i);
        }

        public TupleElementInterface[] getElements(int start, int count) {
            int depth = getTupleDepth();
            int from = Math.max(0, Math.min(start, depth));
            int to = count < 0 ? depth : Math.min(depth, from + count);
            TupleElementInterface[] e = new TupleElementInterface[to - from];
            for (int i = 0; i < e.length; i++) {
                e[i] = new TE(this, from + i);
            }
            return e;
        }
    }

    private final class TE implements TupleElementInterface {
        final Tup tuple;
        final int index;

        TE(Tup tuple, int index) {
            this.tuple = tuple;
            this.index = index;
        }

        El el() {
            return tuple.axis.el(tuple.index, index);
        }

        OLAPDataSet owner() {
            return OLAPDataSet.this;
        }

        public String getName() {
            return el().name();
        }

        public String getUniqueName() {
            return el().name();
        }

        public String getLabel() {
            return el().label;
        }

        public String getUniqueLevelName() {
            return el().levelName();
        }

        public int getLevelDepth() {
            El e = el();
            return e.kind == ALL ? 0 : e.kind == MEASURE ? 1 : e.level().getDepth() + 1;
        }

        public TupleElementType getType() {
            return el().kind == MEASURE ? TupleElementType.MEASURE : TupleElementType.MEMBER;
        }

        public int getMemberType() {
            int kind = el().kind;
            return kind == MEASURE ? MemberInterface.TYPE_MEASURE : kind == ALL ? MemberInterface.TYPE_ALL
                    : MemberInterface.TYPE_REGULAR;
        }

        public int getChildCount() throws OLAPException {
            El e = el();
            try {
                return e.kind == MEMBER ? e.member.getChildrenCardinality() : 0;
            } catch (MetadataException x) {
                throw new OLAPException(x.getMessage(), x);
            }
        }

        public TupleInterface getTuple() {
            return tuple;
        }

        public int getTupleElementIndex() {
            return index;
        }

        public int getMinimumCoordinate() {
            int i = tuple.index;
            while (i > 0 && tuple.axis.share(i - 1, tuple.index, index)) {
                i--;
            }
            return i;
        }

        public int getMaximumCoordinate() {
            int i = tuple.index;
            while (i < tuple.axis.tuples.size() - 1 && tuple.axis.share(i + 1, tuple.index, index)) {
                i++;
            }
            return i;
        }

        /** A member covers one place per level of its hierarchy on rows and columns (see Axis.span). */
        public int getSpan() throws OLAPException {
            try {
                return tuple.axis.span(index);
            } catch (MetadataException e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }

        public boolean isContextual() {
            return el().contextual;
        }

        public String toString() {
            return getName();
        }
    }
}
