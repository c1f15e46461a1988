package com.ralnoro.storage.jdbc;

import java.sql.SQLException;

/**
 * Result set metadata that knows the format of each column's values, as the result of a business query gives it
 * from its data items.
 */
public interface ColumnFormatInterface {

    /**
     * @param column the one-based column index.
     * @return the format of the column's values, such as "DOLLAR12.2", or null when the column has none.
     */
    String getColumnFormat(int column) throws SQLException;
}
