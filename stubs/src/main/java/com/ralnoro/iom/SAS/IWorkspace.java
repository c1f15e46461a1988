package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a workspace server session on the database: it runs LIBNAME statements
 * ("LIBNAME libref engine SCHEMA=schema;"), assigning a libref to a schema that exists, and it is closed once.
 */
public class IWorkspace extends org.omg.CORBA.LocalObject {

    private static final long serialVersionUID = 1L;

    private static final Pattern LIBNAME = Pattern.compile(
            "\\s*LIBNAME\\s+([A-Za-z_][A-Za-z0-9_]{0,7})\\s+(\\w+)\\s+SCHEMA=(\\w+)\\s*;\\s*", Pattern.CASE_INSENSITIVE);

    private final String serverName;
    private final Map librefs = new HashMap();
    private boolean closed;

    /** @param serverName the logical server the session is on. */
    public IWorkspace(String serverName) {
        this.serverName = serverName;
    }

    public ILanguageService LanguageService() {
        return new ILanguageService() {
            public void Submit(String code) throws GenericError {
                submit(code);
            }
        };
    }

    private void submit(String code) throws GenericError {
        checkOpen();
        Matcher m = LIBNAME.matcher(code);
        if (!m.matches()) {
            throw new GenericError("ERROR: Statement is not valid: " + code);
        }
        String schema = m.group(3).toUpperCase();
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                ResultSet rs = c.getMetaData().getSchemas(null, schema)) {
            if (!rs.next()) {
                throw new GenericError("ERROR: Library " + m.group(1) + " does not exist.");
            }
        } catch (SQLException e) {
            throw new GenericError("ERROR: " + e.getMessage());
        }
        librefs.put(m.group(1).toUpperCase(), schema);
    }

    /** @throws GenericError when the session is closed. */
    public void checkOpen() throws GenericError {
        if (closed) {
            throw new GenericError("ERROR: The workspace on " + serverName + " is closed.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** @throws GenericError when the session is already closed. */
    public void Close() throws GenericError {
        checkOpen();
        closed = true;
        librefs.clear();
    }
}
