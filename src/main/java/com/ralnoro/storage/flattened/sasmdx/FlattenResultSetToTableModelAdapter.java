package com.ralnoro.storage.flattened.sasmdx;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over the rows of a result set, read whole when the adapter is made (the result set may be closed
 * afterwards).
 */
public class FlattenResultSetToTableModelAdapter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final Class[] classes;
    private final List rows = new ArrayList();

    /**
     * @param useLabels true to name the columns by their labels, false by their names.
     */
    public FlattenResultSetToTableModelAdapter(ResultSet resultSet, boolean useLabels) throws SQLException {
        ResultSetMetaData md = resultSet.getMetaData();
        names = new String[md.getColumnCount()];
        classes = new Class[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = useLabels ? md.getColumnLabel(i + 1) : md.getColumnName(i + 1);
            try {
                classes[i] = Class.forName(md.getColumnClassName(i + 1));
            } catch (ClassNotFoundException e) {
                classes[i] = Object.class;
            }
        }
        while (resultSet.next()) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column];
    }

    public Class getColumnClass(int column) {
        return classes[column];
    }

    public Object getValueAt(int row, int column) {
        return ((Object[]) rows.get(row))[column];
    }
}
