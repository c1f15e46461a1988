package com.ralnoro.storage.jdbc;

import com.ralnoro.table.TableException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model over a scrollable JDBC result set. Each value read positions the result set on its
 * row. Rows are counted all at once (the true row count) or found in blocks of the read-ahead amount, as the
 * rows are read; listeners hear of the rows each new block adds. Columns are described by the infos NAME
 * (the column's name), LABEL (its label, the default header) and TYPE (its SQL type name). A result set that
 * reads forward only is copied first.
 */
public abstract class JDBCAdapter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "NAME";
    public static final String LABEL = "LABEL";
    public static final String TYPE = "TYPE";

    protected final ResultSet resultSet;
    protected final ResultSetMetaData metaData;
    private String columnInfoUsed = LABEL;
    private boolean trueRowCountCalculated = true;
    private int readAheadAmount = 1000;
    /** Rows known to exist, when not counting them all. */
    private int knownRows = -1;
    private boolean allRowsKnown;
    /** Values changed by setValueAt, by "row,column". */
    private final Map edits = new HashMap();

    protected JDBCAdapter(ResultSet resultSet) {
        this.resultSet = scrollable(resultSet);
        try {
            this.metaData = this.resultSet.getMetaData();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the result set, or for one that reads forward only a copy of its rows, since the model reads rows
     *         in any order; the copy stays readable when the result set is closed.
     */
    private static ResultSet scrollable(ResultSet resultSet) {
        try {
            if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                return resultSet;
            }
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(resultSet);
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getColumnCount() {
        try {
            return metaData.getColumnCount();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the column's header: its info named by getColumnInfoUsed(). */
    public String getColumnName(int column) {
        try {
            return String.valueOf(getColumnInfo(column + 1, columnInfoUsed));
        } catch (TableException e) {
            throw new IllegalStateException(e);
        }
    }

    public String[] getColumnInfoNames() {
        return new String[] { NAME, LABEL, TYPE };
    }

    /**
     * @param index the one-based column index.
     */
    public Object getColumnInfo(int index, String columnInfoName) throws TableException {
        try {
            if (NAME.equalsIgnoreCase(columnInfoName)) {
                return metaData.getColumnName(index);
            }
            if (LABEL.equalsIgnoreCase(columnInfoName)) {
                return metaData.getColumnLabel(index);
            }
            if (TYPE.equalsIgnoreCase(columnInfoName)) {
                return metaData.getColumnTypeName(index);
            }
        } catch (SQLException e) {
            throw new TableException(e.getMessage());
        }
        throw new TableException("No column info " + columnInfoName);
    }

    public String getColumnInfoUsed() {
        return columnInfoUsed;
    }

    public void setColumnInfoUsed(String columnInfoName) {
        this.columnInfoUsed = columnInfoName;
        fireTableStructureChanged();
    }

    public boolean isTrueRowCountCalculated() {
        return trueRowCountCalculated;
    }

    public void setTrueRowCountCalculated(boolean calculated) {
        this.trueRowCountCalculated = calculated;
    }

    public int getReadAheadAmount() {
        return readAheadAmount;
    }

    public void setReadAheadAmount(int amount) {
        this.readAheadAmount = Math.max(1, amount);
    }

    /** @return true when the row count given is the number of all rows. */
    public boolean isAccurateRowCountAvailable() {
        if (trueRowCountCalculated) {
            return true;
        }
        getRowCount();
        return allRowsKnown;
    }

    public int getRowCount() {
        try {
            if (trueRowCountCalculated) {
                return resultSet.last() ? resultSet.getRow() : 0;
            }
            if (knownRows < 0) {
                knownRows = 0;
                findRows(readAheadAmount);
            }
            return knownRows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds up to count more rows, telling listeners of those found. */
    private void findRows(int count) throws SQLException {
        if (allRowsKnown) {
            return;
        }
        int before = knownRows;
        int target = knownRows + count;
        if (resultSet.absolute(target)) {
            knownRows = target;
        } else {
            knownRows = resultSet.last() ? resultSet.getRow() : 0;
            allRowsKnown = true;
        }
        if (knownRows > before && before > 0) {
            fireTableRowsInserted(before, knownRows - 1);
        }
    }

    /**
     * @return the raw value of a cell, the result set being left on its row.
     */
    public Object getValueAt(int row, int column) {
        try {
            if (!trueRowCountCalculated && row >= getRowCount() - 1) {
                findRows(readAheadAmount);
            }
            if (!resultSet.absolute(row + 1)) {
                throw new IndexOutOfBoundsException("No row " + row);
            }
            String key = row + "," + column;
            if (edits.containsKey(key)) {
                return edits.get(key);
            }
            return resultSet.getObject(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** Replaces the value the model shows for a cell; the data itself does not change. */
    public void setValueAt(Object value, int row, int column) {
        edits.put(row + "," + column, value);
        fireTableCellUpdated(row, column);
    }
}
