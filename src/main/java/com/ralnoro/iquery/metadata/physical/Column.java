package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.expr.AbstractExpression;

/**
 * A column of a relational table, as an expression.
 */
public class Column extends AbstractExpression {

    private final String tableName;
    private final String columnName;
    private final int expressionType;

    /**
     * @param tableName the table.
     * @param columnName the column.
     * @param expressionType the expression type of its values (2 numeric, 3 character, 4 date ...).
     */
    public Column(String tableName, String columnName, int expressionType) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.expressionType = expressionType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public boolean equals(Object o) {
        return o instanceof Column && ((Column) o).tableName.equalsIgnoreCase(tableName)
                && ((Column) o).columnName.equalsIgnoreCase(columnName);
    }

    public int hashCode() {
        return columnName.toUpperCase().hashCode();
    }

    public String toString() {
        return columnName;
    }
}
