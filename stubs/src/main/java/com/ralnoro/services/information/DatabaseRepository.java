/*
 * Builds an in-memory catalog of entities from the JDBC metadata of the database that
 * IntelligentQueryMetadataServiceFactory connects to, and looks entities up by entity key or by
 * SBIP path. The first fetch, or any fetch with refresh set, rereads the whole catalog through
 * read(), which walks the schemas (skipping INFORMATION_SCHEMA), then each schema's tables, then
 * each table's columns. fetchByPath turns a path into the same key form, upper-casing the object
 * part, and looks it up through fetch without refresh.
 */
package com.ralnoro.services.information;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ColumnAttributes;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PhysicalTableAttributes;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.services.information.util.ISEntityKey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a metadata repository that describes a database: one logical workspace server (SERVER_NAME),
 * a library for each schema of the database (its libref the schema name), a table entity for each table and a
 * column entity for each column, read from the database's JDBC metadata. Entity keys are
 * "OMSOBJ:type/repository.object" (types SASLibrary, PhysicalTable, Column, LogicalServer); paths are
 * "SBIP://METASERVER/LIBRARY/TABLE(Table)", "SBIP://METASERVER/LIBRARY(Library)" and
 * "SBIP://METASERVER/SERVER(LogicalServer)".
 */
public class DatabaseRepository implements RepositoryInterface {

    /** The name of the repository's logical workspace server. */
    public static final String SERVER_NAME = "SASApp - Logical Workspace Server";

    private final String id;
    /** Entity key to entity, filled on the first fetch and refreshed on request. */
    private Map entities;

    public DatabaseRepository(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public Object fetch(String entityKey) throws ServiceException {
        return fetch(entityKey, false);
    }

    public MetadataInterface fetch(String entityKey, boolean refresh) throws ServiceException {
        if (entities == null || refresh) {
            entities = read();
        }
        return (MetadataInterface) entities.get(entityKey);
    }

    /**
     * @return the entity at the SBIP path, or null.
     */
    public MetadataInterface fetchByPath(String path) throws ServiceException {
        int start = path == null ? -1 : path.indexOf('/', "SBIP://".length());
        int open = path == null ? -1 : path.lastIndexOf('(');
        if (path == null || !path.startsWith("SBIP://") || start < 0 || open < start || !path.endsWith(")")) {
            return null;
        }
        String name = path.substring(start + 1, open).toUpperCase();
        String type = path.substring(open + 1, path.length() - 1);
        String entityType = "Table".equals(type) ? "PhysicalTable" : "Library".equals(type) ? "SASLibrary" : type;
        if ("PhysicalTable".equals(entityType)) {
            name = name.replace('/', '.');
        } else if ("LogicalServer".equals(entityType)) {
            name = SERVER_NAME.equalsIgnoreCase(name) ? "SASApp" : name;
        }
        return fetch(ISEntityKey.toKey(entityType, id, name), false);
    }

    /** Reads the entities from the database. */
    private Map read() throws ServiceException {
        Map all = new LinkedHashMap();
        Server server = new Server();
        all.put(server.key, server);
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            List schemas = new ArrayList();
            try (ResultSet rs = md.getSchemas()) {
                while (rs.next()) {
                    String s = rs.getString("TABLE_SCHEM");
                    if (!"INFORMATION_SCHEMA".equalsIgnoreCase(s)) {
                        schemas.add(s);
                    }
                }
            }
            for (int i = 0; i < schemas.size(); i++) {
                Library lib = new Library((String) schemas.get(i), server);
                all.put(lib.key, lib);
                List tables = new ArrayList();
                try (ResultSet rs = md.getTables(null, lib.name, null, null)) {
                    while (rs.next()) {
                        if (rs.getString("TABLE_TYPE").toUpperCase().indexOf("TABLE") >= 0) {
                            tables.add(new Table(rs.getString("TABLE_NAME"), lib));
                        }
                    }
                }
                for (int t = 0; t < tables.size(); t++) {
                    Table table = (Table) tables.get(t);
                    all.put(table.key, table);
                    try (ResultSet rs = md.getColumns(null, lib.name, table.name, null)) {
                        while (rs.next()) {
                            Column col = new Column(table, rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"),
                                    rs.getInt("COLUMN_SIZE"), rs.getString("REMARKS"));
                            table.columns.add(col);
                            all.put(col.key, col);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new ServiceException("The metadata of the database cannot be read: " + e.getMessage(), e);
        }
        return all;
    }

    /** @return the SAS format a column of the JDBC type shows its values with ("" for none). */
    static String format(int jdbcType, int size) {
        switch (jdbcType) {
        case Types.DATE: return "DATE9.";
        case Types.TIME: return "TIME8.";
        case Types.TIMESTAMP: return "DATETIME20.";
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
        case Types.CLOB:
            return "$" + size + ".";
        default: return "";
        }
    }

    /** A named entity of the repository. */
    abstract class Entity implements MetadataInterface {
        final String name;
        final String key;

        Entity(String type, String objectId, String name) {
            this.name = name;
            this.key = ISEntityKey.toKey(type, id, objectId);
        }

        public String getEntityKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return key;
        }
    }

    /** The logical workspace server that serves every library. */
    final class Server extends Entity implements LogicalServerInterface {
        Server() {
            super("LogicalServer", "SASApp", SERVER_NAME);
        }

        public String getServerType() {
            return "Workspace";
        }
    }

    /** A library: a schema of the database. */
    final class Library extends Entity implements SASLibraryInterface {
        private final Server server;

        Library(String schema, Server server) {
            super("SASLibrary", schema.toUpperCase(), schema);
            this.server = server;
        }

        public String getLibref() {
            return name.length() > 8 ? name.substring(0, 8) : name;
        }

        public boolean isPreassigned() {
            return false;
        }

        public LogicalServerInterface getLogicalServer() {
            return server;
        }

        public Object getRepositoryEntity() {
            return new SASLibrary(name, getLibref(), "H2", name);
        }
    }

    /** A table of a schema, with its columns. */
    final class Table extends Entity implements PhysicalTableInterface {
        private final Library library;
        final List columns = new ArrayList();

        Table(String name, Library library) {
            super("PhysicalTable", library.name.toUpperCase() + "." + name.toUpperCase(), name);
            this.library = library;
        }

        public String getTableName() {
            return name;
        }

        public List getColumns() {
            return Collections.unmodifiableList(columns);
        }

        public PhysicalTableAttributes getPhysicalTableAttributes() {
            return new PhysicalTableAttributes(name);
        }

        public SASLibraryInterface getLibrary() {
            return library;
        }
    }

    /** A column of a table: character ("C") or numeric ("N"), with the format of its JDBC type. */
    final class Column extends Entity implements ColumnInterface {
        private final String description;
        private final ColumnAttributes attributes;

        Column(Table table, String name, int jdbcType, int size, String description) {
            super("Column", table.library.name.toUpperCase() + "." + table.name.toUpperCase() + "." + name.toUpperCase(), name);
            this.description = description == null || description.length() == 0 ? null : description;
            boolean character = format(jdbcType, size).startsWith("$");
            this.attributes = new ColumnAttributes(character ? "C" : "N", format(jdbcType, size));
        }

        public String getDescription() {
            return description;
        }

        public ColumnAttributes getColumnAttributes() {
            return attributes;
        }
    }
}
