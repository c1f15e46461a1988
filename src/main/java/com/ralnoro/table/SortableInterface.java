package com.ralnoro.table;

/**
 * A table model whose rows can be sorted by named columns.
 */
public interface SortableInterface {

    /** Direction of an ascending sort. */
    int ASCENDING = 0;
    /** Direction of a descending sort. */
    int DESCENDING = 1;

    /**
     * @param columnNames the columns to sort by, the first deciding first; none removes the sort.
     * @param directions ASCENDING or DESCENDING for each column.
     */
    void sort(String[] columnNames, int[] directions) throws SortException;

    boolean isColumnSortable(String columnName);

    boolean isSortAllowed();

    String[] getSortedColumns();

    int[] getSortedDirections();
}
