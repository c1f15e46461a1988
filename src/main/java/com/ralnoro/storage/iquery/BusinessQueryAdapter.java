package com.ralnoro.storage.iquery;

import com.ralnoro.beans.PropertyChangeSupport;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.storage.jdbc.JDBCAdapter;
import com.ralnoro.table.ColumnAlignmentInterface;

import java.beans.PropertyChangeListener;
import java.sql.ResultSet;
import java.util.Iterator;

/**
 * The base of the models that show the result of a relational business query: it runs the query through a
 * query-server connection the first time its result is needed (init) and hands the JDBC result to a delegate
 * table model that the subclass makes, and runs a changed query again when refreshed. At design time the query is
 * not run.
 */
public abstract class BusinessQueryAdapter implements BusinessQueryProviderInterface {

    protected BusinessQuery businessQueryModel;
    protected boolean designTime;
    protected boolean initialized;
    protected PropertyChangeSupport spcs = new PropertyChangeSupport(this);

    private final QueryConnectionInterface connection;
    private final RetrievalPolicy retrievalPolicy;
    private ResultSetInterface resultSetInterface;

    /**
     * @param query the query, or null.
     * @param connection the connection that runs it, or null for the query server's default connector.
     */
    protected BusinessQueryAdapter(BusinessQuery query, QueryConnectionInterface connection) {
        this(query, connection, null);
    }

    protected BusinessQueryAdapter(BusinessQuery query, QueryConnectionInterface connection, RetrievalPolicy policy) {
        this.connection = connection == null ? new QueryConnector() : connection;
        this.retrievalPolicy = policy;
        this.businessQueryModel = query;
    }

    /**
     * @return the model that shows the result set's rows.
     */
    protected abstract JDBCAdapter createDelegateAdapter(ResultSet resultSet);

    public BusinessQuery getBusinessQuery() {
        return businessQueryModel;
    }

    public BusinessQuery getModel() {
        return businessQueryModel;
    }

    /**
     * Sets the query; its result is read anew when next needed.
     */
    public void setModel(BusinessQuery query) {
        BusinessQuery old = businessQueryModel;
        businessQueryModel = query;
        initialized = false;
        spcs.firePropertyChange("model", old, query);
    }

    /**
     * Runs the query, unless its result is already read, there is none, or it is design time.
     *
     * @throws IllegalStateException when the query cannot run.
     */
    public void init() {
        if (initialized || designTime || businessQueryModel == null) {
            return;
        }
        try {
            if (resultSetInterface != null) {
                resultSetInterface.close();
            }
            resultSetInterface = connection.retrieveQueryResult(businessQueryModel, retrievalPolicy);
            createDelegateAdapter((ResultSet) resultSetInterface.getResultSet());
            initialized = true;
        } catch (DataRetrievalException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** @return the result of the query's last run, or null. */
    public ResultSetInterface getResultSetInterface() {
        return resultSetInterface;
    }

    /**
     * @return true when the result gives the formatted values of every selected item (format type 2).
     */
    public boolean isFormattedDataReturned() {
        if (businessQueryModel == null || businessQueryModel.getSelectedItems().isEmpty()) {
            return false;
        }
        for (Iterator it = businessQueryModel.getSelectedItems().iterator(); it.hasNext();) {
            if (((SelectedItem) it.next()).getFormatType() != 2) {
                return false;
            }
        }
        return true;
    }

    /** @return the alignment of a column: left (ColumnAlignmentInterface.LEFT) unless a subclass knows better. */
    public int getColumnAlignment(int columnIndex) {
        return ColumnAlignmentInterface.LEFT;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        spcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        spcs.removePropertyChangeListener(l);
    }
}
