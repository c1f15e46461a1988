package com.ralnoro.rio;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;

import java.sql.SQLException;
import java.util.Properties;

import org.h2.jdbc.JdbcConnection;

/**
 * Stand-in for the JDBC driver of workspace servers: a JDBC connection through an open workspace session to the
 * database the workspace serves (the one IntelligentQueryMetadataServiceFactory connects to). It is the
 * database's own JDBC connection (an H2 connection), so every JDBC call is the database's.
 */
public class MVAConnection extends JdbcConnection {

    private final IWorkspace workspace;

    /**
     * @param properties connection properties; none are needed.
     * @throws SQLException when the workspace is missing or closed, or the database cannot be reached.
     */
    public MVAConnection(IWorkspace workspace, Properties properties) throws SQLException {
        super(url(workspace), new Properties(), null, null, false);
        this.workspace = workspace;
    }

    /** @return the database's URL, once the database is loaded. */
    private static String url(IWorkspace workspace) throws SQLException {
        if (workspace == null || workspace.isClosed()) {
            throw new SQLException("No open workspace to connect through");
        }
        IntelligentQueryMetadataServiceFactory.getConnection().close();
        return IntelligentQueryMetadataServiceFactory.setting("stubs.jdbc.url");
    }
}
