package com.ralnoro.storage.jdbc;

import com.ralnoro.text.SASFormat;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

/**
 * A table model over a JDBC result set that gives each cell's value raw or formatted. Values the result set
 * gives as text are shown as they are; others are formatted by the column's format, which the result's metadata
 * gives or else follows the column's SQL type, in the format locale.
 */
public class JDBCToTableModelAdapter extends JDBCAdapter {

    private static final long serialVersionUID = 1L;

    private boolean formattedDataUsed = true;
    private Locale formatLocale = Locale.getDefault();

    public JDBCToTableModelAdapter(ResultSet resultSet) {
        super(resultSet);
    }

    public boolean isFormattedDataUsed() {
        return formattedDataUsed;
    }

    /** Sets whether getValueAt gives formatted values. */
    public void setFormattedDataUsed(boolean used) {
        this.formattedDataUsed = used;
    }

    public Locale getFormatLocale() {
        return formatLocale;
    }

    public void setFormatLocale(Locale locale) {
        this.formatLocale = locale == null ? Locale.getDefault() : locale;
    }

    public Object getValueAt(int row, int column) {
        return formattedDataUsed ? getFormattedValueAt(row, column) : super.getValueAt(row, column);
    }

    /**
     * @return the cell's value as text, or null for a missing value.
     */
    public Object getFormattedValueAt(int row, int column) {
        Object raw = super.getValueAt(row, column);
        if (raw == null || raw instanceof String) {
            return raw;
        }
        SASFormat format = SASFormat.getInstance(getFormat(column), formatLocale);
        return format == null ? raw.toString() : format.format(raw).trim();
    }

    /** @return the format of the column's values: the one the result's metadata gives, or else one by its SQL type. */
    public String getFormat(int column) {
        try {
            String format = metaData instanceof ColumnFormatInterface
                    ? ((ColumnFormatInterface) metaData).getColumnFormat(column + 1) : null;
            if (format != null) {
                return format;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        switch (sqlType(column)) {
        case Types.DATE: return "DATE9.";
        case Types.TIME: return "TIME8.";
        case Types.TIMESTAMP: return "DATETIME18.";
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
            return "$.";
        default: return "BEST12.";
        }
    }

    private int sqlType(int column) {
        try {
            return metaData.getColumnType(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the class of the column's raw values, by its SQL type. */
    public Class getUnformattedColumnClass(int column) {
        switch (sqlType(column)) {
        case Types.DATE: return java.sql.Date.class;
        case Types.TIME: return java.sql.Time.class;
        case Types.TIMESTAMP: return java.sql.Timestamp.class;
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class;
        case Types.BIGINT: return Long.class;
        case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
        case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.class;
        case Types.BOOLEAN: case Types.BIT: return Boolean.class;
        default: return String.class;
        }
    }

    /** @return String when formatted values are given, else the class of the raw values. */
    public Class getColumnClass(int column) {
        return formattedDataUsed ? String.class : getUnformattedColumnClass(column);
    }
}
