/*
 * Builds each information map anew on every getInformationMap call: the map file is reread and
 * split into per-map line groups. A relational map then gets a data source and items typed from
 * its table's column metadata, while an OLAP map gets a cube whose dimension members come from a
 * GROUP BY over the listed columns, keyed by their bracketed unique-name path so that rows sharing
 * a prefix share one parent. getConnection runs the load script only the first time a URL is seen
 * in this JVM, under a lock on the set of loaded URLs. Every table or column name that reaches SQL
 * passes identifierOf, which accepts only plain names and upper-cases them.
 */
package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.LookupByDataItem;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Cube;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.serverprop.FunctionNameID;
import com.ralnoro.iquery.metadata.serverprop.ServerAttribute;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatCategory;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatDescription;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.h2.tools.RunScript;

/**
 * Stand-in for the metadata server: it serves information maps defined in a plain map file (its format is
 * described at the top of stubs/sample.maps) over an H2 database loaded from a SQL script. The settings come
 * from stubs.properties on the class path; a system property of the same name overrides each one:
 * stubs.jdbc.url, stubs.jdbc.script and stubs.maps. The other stand-ins open their connections here too.
 */
public final class IntelligentQueryMetadataServiceFactory {

    /** Database URLs whose script has been run. */
    private static final Set loaded = new HashSet();

    private IntelligentQueryMetadataServiceFactory() {
    }

    /**
     * @return a service over the maps and database the settings name.
     */
    public static IntelligentQueryMetadataServiceInterface newService() throws MetadataException {
        return new Service(setting("stubs.maps"));
    }

    /**
     * @param name a setting's name.
     * @return the system property of that name, or else the value in stubs.properties.
     */
    public static String setting(String name) {
        String v = System.getProperty(name);
        if (v != null) {
            return v;
        }
        Properties p = new Properties();
        try (InputStream in = IntelligentQueryMetadataServiceFactory.class.getResourceAsStream("/stubs.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p.getProperty(name);
    }

    /**
     * @return a new connection to the sample database, loaded from its script on first use.
     */
    public static Connection getConnection() throws SQLException {
        String url = setting("stubs.jdbc.url");
        Connection c = DriverManager.getConnection(url);
        synchronized (loaded) {
            if (!loaded.contains(url)) {
                try (Reader script = open(setting("stubs.jdbc.script"))) {
                    RunScript.execute(c, script);
                } catch (IOException e) {
                    throw new SQLException("Cannot read the script " + setting("stubs.jdbc.script"), e);
                }
                loaded.add(url);
            }
        }
        return c;
    }

    /** Opens "classpath:/path" or a file path. */
    static Reader open(String location) throws IOException {
        InputStream in;
        if (location.startsWith("classpath:")) {
            in = IntelligentQueryMetadataServiceFactory.class.getResourceAsStream(location.substring("classpath:".length()));
            if (in == null) {
                throw new IOException("No resource " + location);
            }
        } else {
            in = new FileInputStream(location);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /**
     * @return the identifier, checked to be a plain SQL name, in double quotes.
     */
    public static String identifierOf(String name) {
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Not a plain SQL name: " + name);
        }
        return "\"" + name.toUpperCase() + "\"";
    }

    /** @return the expression type of a JDBC type. */
    static int expressionType(int jdbcType) {
        switch (jdbcType) {
        case Types.DATE: return ExpressionInterface.TYPE_DATE;
        case Types.TIME: return ExpressionInterface.TYPE_TIME;
        case Types.TIMESTAMP: return ExpressionInterface.TYPE_DATETIME;
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
        case Types.CLOB:
            return ExpressionInterface.TYPE_CHARACTER;
        case Types.BOOLEAN: return ExpressionInterface.TYPE_BOOLEAN;
        default: return ExpressionInterface.TYPE_NUMERIC;
        }
    }

    /** @return "Sale Year" for "SALE_YEAR". */
    static String caption(String column) {
        StringBuffer sb = new StringBuffer();
        String[] words = column.toLowerCase().split("_");
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * The properties of the query server the stand-ins play: the functions it runs and the formats it knows.
     */
    static ServerProperties serverProperties() {
        ServerProperties sp = new ServerProperties();
        sp.addFunction(new Function(FunctionNameID.CONTAINS, "CONTAINS", ExpressionInterface.TYPE_BOOLEAN));
        sp.addFunction(new Function(FunctionNameID.LIKE, "LIKE", ExpressionInterface.TYPE_BOOLEAN));
        sp.setServerAttributeValue(ServerAttribute.CAPTION_LABEL_MAX_LENGTH, "256");
        SASFormatCategory n = SASFormatCategory.NUMERIC_CATEGORY;
        SASFormatCategory d = SASFormatCategory.DATE_TIME_CATEGORY;
        sp.addSASFormatDescription(new SASFormatDescription(n, "BEST", "1234.5", "Best notation for the value", 1, 32, 12, 0, 0, 0));
        sp.addSASFormatDescription(new SASFormatDescription(n, "COMMA", "1,234.50", "Digits with commas", 2, 32, 12, 0, 31, 2));
        sp.addSASFormatDescription(new SASFormatDescription(n, "DOLLAR", "$1,234.50", "Dollars with commas", 2, 32, 12, 0, 31, 2));
        sp.addSASFormatDescription(new SASFormatDescription(n, "PERCENT", "12.5%", "Percent of one", 4, 32, 8, 0, 31, 1));
        sp.addSASFormatDescription(new SASFormatDescription(d, "DATE", "05JAN2023", "Day, month and year", 5, 11, 9, 0, 0, 0));
        sp.addSASFormatDescription(new SASFormatDescription(d, "MMDDYY", "01/05/2023", "Month, day and year", 2, 10, 10, 0, 0, 0));
        sp.addSASFormatDescription(new SASFormatDescription(d, "DATETIME", "05JAN2023:14:30:00", "Date and time", 7, 40, 18, 0, 0, 0));
        sp.addSASFormatDescription(new SASFormatDescription(d, "TIME", "14:30:00", "Time of day", 2, 20, 8, 0, 0, 0));
        return sp;
    }

    /**
     * The service: parses the map file on each request and builds the map from it and the database.
     */
    static final class Service implements IntelligentQueryMetadataServiceInterface {

        private final String mapsLocation;

        Service(String mapsLocation) {
            this.mapsLocation = mapsLocation;
        }

        /** @return map name to its definition lines, in file order. */
        private Map definitions() throws MetadataException {
            Map maps = new LinkedHashMap();
            List current = null;
            try (BufferedReader r = new BufferedReader(open(mapsLocation))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("map:")) {
                        current = new ArrayList();
                        maps.put(fields(line)[0], current);
                    }
                    if (current == null) {
                        throw new MetadataException("A map definition must start with map: " + line);
                    }
                    current.add(line);
                }
            } catch (IOException e) {
                throw new MetadataException("Cannot read the map definitions " + mapsLocation, e);
            }
            return maps;
        }

        /** @return the "|"-separated fields after the keyword, trimmed. */
        private static String[] fields(String line) {
            String[] f = line.substring(line.indexOf(':') + 1).split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            return f;
        }

        public InformationMap getInformationMap(String name) throws MetadataException {
            List lines = (List) definitions().get(name);
            if (lines == null) {
                throw new InvalidIDException("No information map is named " + name);
            }
            InformationMap map = new InformationMap(name);
            map.setMetadataService(this);
            map.setServerProperties(serverProperties());
            boolean olap = fields((String) lines.get(0)).length > 1 && "olap".equalsIgnoreCase(fields((String) lines.get(0))[1]);
            map.setStructure(olap ? StructureOfData.OLAP : StructureOfData.RELATIONAL);
            try (Connection c = getConnection()) {
                if (olap) {
                    buildOlap(map, lines, c);
                } else {
                    buildRelational(map, lines, c);
                }
            } catch (SQLException e) {
                throw new MetadataException("Cannot read the data of the map " + name, e);
            }
            return map;
        }

        /** @return column name (upper case) to its JDBC type. */
        private static Map columnTypes(Connection c, String table) throws SQLException {
            Map types = new HashMap();
            try (Statement s = c.createStatement();
                    ResultSet rs = s.executeQuery("SELECT * FROM " + identifierOf(table) + " WHERE 1 = 0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    types.put(md.getColumnName(i).toUpperCase(), Integer.valueOf(md.getColumnType(i)));
                }
            }
            return types;
        }

        private void buildRelational(InformationMap map, List lines, Connection c) throws SQLException, MetadataException {
            String table = null;
            Map types = null;
            MapFolder folder = null;
            for (int i = 1; i < lines.size(); i++) {
                String line = (String) lines.get(i);
                String[] f = fields(line);
                if (line.startsWith("table:")) {
                    table = f[0];
                    types = columnTypes(c, table);
                    DataSource ds = new DataSource(table.toUpperCase());
                    ds.setLabel(table);
                    map.addBusinessItem(ds);
                } else if (line.startsWith("folder:")) {
                    folder = f[0].length() == 0 ? null : map.getRootMapFolder().addSubfolder(new MapFolder(f[0]));
                } else if (line.startsWith("item:")) {
                    Integer type = (Integer) types.get(f[1].toUpperCase());
                    if (type == null) {
                        throw new MetadataException("The table " + table + " has no column " + f[1]);
                    }
                    DataItem di = map.newDataItem();
                    di.setLabel(f[0]);
                    di.setExpression(new Column(table.toUpperCase(), f[1].toUpperCase(), expressionType(type.intValue())));
                    String[] usage = f[2].split("\\s+");
                    if (usage[0].equalsIgnoreCase("measure")) {
                        di.setUsage(DataItemActionType.USAGE_AGGREGATE);
                        di.setAggregation(usage.length > 1 ? usage[1].toUpperCase() : "SUM");
                    } else {
                        di.setUsage(DataItemActionType.USAGE_CATEGORY);
                        di.setLookupType(new LookupByDataItem(di));
                    }
                    if (f.length > 3 && f[3].length() > 0) {
                        di.setFormat(f[3]);
                    }
                    map.addBusinessItem(di);
                    if (folder != null) {
                        folder.addBusinessItem(di);
                    }
                }
            }
        }

        private void buildOlap(InformationMap map, List lines, Connection c) throws SQLException, MetadataException {
            Cube cube = null;
            DataSourceCube source = null;
            for (int i = 1; i < lines.size(); i++) {
                String line = (String) lines.get(i);
                String[] f = fields(line);
                if (line.startsWith("cube:")) {
                    cube = new Cube(f[0], f[1].toUpperCase());
                    source = new DataSourceCube(cube, new SoftwareServer("OLAP server"));
                    source.setLabel(f[0]);
                    map.addBusinessItem(source);
                } else if (line.startsWith("dimension:") || line.startsWith("timedimension:")) {
                    Hierarchy h = buildDimension(cube, f, line.startsWith("timedimension:"), c);
                    DataItem di = map.newDataItem();
                    di.setLabel(f[0]);
                    di.setExpression(h);
                    di.setLookupType(new LookupByDataItem(di));
                    map.addBusinessItem(di);
                } else if (line.startsWith("property:")) {
                    addProperty(cube, f, c);
                } else if (line.startsWith("measure:")) {
                    Measure m = new Measure(cube.getCubeName(), f[0], f[0], f[2].toUpperCase());
                    m.setColumnName(f[1].toUpperCase());
                    cube.getMeasures().add(m);
                    source.getMeasures().add(m);
                    DataItem di = map.newDataItem();
                    di.setLabel(f[0]);
                    di.setExpression(m);
                    di.setAggregation(f[2].toUpperCase());
                    if (f.length > 3 && f[3].length() > 0) {
                        di.setFormat(f[3]);
                    }
                    map.addBusinessItem(di);
                } else if (line.startsWith("drillthrough:")) {
                    DrillThroughToDetail rule = new DrillThroughToDetail(f[0].equalsIgnoreCase("yes"));
                    rule.setLabel("Drill through to detail");
                    map.addBusinessItem(rule);
                }
            }
        }

        /**
         * Gives the level of the cube read from a column a member property: its name, the class of the values of
         * the column that holds them, and that column.
         */
        private static void addProperty(Cube cube, String[] f, Connection c) throws SQLException, MetadataException {
            String sql = "SELECT " + identifierOf(f[2]) + " FROM " + identifierOf(cube.getTableName()) + " WHERE 1 = 0";
            Class type;
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
                type = Class.forName(rs.getMetaData().getColumnClassName(1));
            } catch (ClassNotFoundException e) {
                type = Object.class;
            }
            for (Iterator d = cube.getDimensions().iterator(); d.hasNext();) {
                for (Iterator h = ((Dimension) d.next()).getHierarchies().iterator(); h.hasNext();) {
                    for (Iterator l = ((Hierarchy) h.next()).getLevels().iterator(); l.hasNext();) {
                        Level level = (Level) l.next();
                        if (f[1].equalsIgnoreCase(level.getColumnName())) {
                            level.getProperties().put(f[0], type);
                            level.getPropertyColumns().put(f[0], f[2].toUpperCase());
                        }
                    }
                }
            }
        }

        /**
         * Builds a dimension with one hierarchy whose levels are the given columns, and its members from the
         * distinct values of those columns: in the order of an optional third field, a column whose least value
         * orders each member (such as a date), or else in the order of the values.
         */
        private static Hierarchy buildDimension(Cube cube, String[] f, boolean time, Connection c)
                throws SQLException, MetadataException {
            String name = f[0];
            String[] columns = f[1].split("\\s*,\\s*");
            Dimension dim = new Dimension(cube.getCubeName(), name, name, time);
            Hierarchy h = new Hierarchy(cube.getCubeName(), name, "[" + name + "]", name);
            dim.getHierarchies().add(h);
            cube.getDimensions().add(dim);
            StringBuffer cols = new StringBuffer();
            for (int i = 0; i < columns.length; i++) {
                Level level = new Level(cube.getCubeName(), name, h.getUniqueName(),
                        h.getUniqueName() + ".[" + caption(columns[i]) + "]", caption(columns[i]), i);
                level.setColumnName(columns[i].toUpperCase());
                h.getLevels().add(level);
                cols.append(i > 0 ? ", " : "").append(identifierOf(columns[i]));
            }
            boolean ordered = f.length > 2 && f[2].length() > 0;
            String sql = "SELECT " + cols + (ordered ? ", MIN(" + identifierOf(f[2]) + ")" : "") + " FROM "
                    + identifierOf(cube.getTableName()) + " GROUP BY " + cols + " ORDER BY "
                    + (ordered ? String.valueOf(columns.length + 1) : cols.toString());
            Map members = new HashMap();
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
                while (rs.next()) {
                    String path = h.getUniqueName();
                    Member parent = null;
                    for (int i = 0; i < columns.length; i++) {
                        String value = rs.getString(i + 1);
                        path = path + ".[" + value + "]";
                        Member m = (Member) members.get(path);
                        if (m == null) {
                            Level level = (Level) h.getLevels().get(i);
                            m = new Member(cube.getCubeName(), name, level.getUniqueName(), path, value);
                            members.put(path, m);
                            level.getMembers().add(m);
                            if (parent != null) {
                                parent.getChildrenMembers().add(m);
                            }
                        }
                        parent = m;
                    }
                }
            }
            return h;
        }
    }
}
