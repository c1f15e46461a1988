package com.ralnoro.table;

/**
 * A table model that describes its columns by named infos (such as NAME and LABEL), one of which gives the
 * column headers.
 */
public interface StaticColumnInfoInterface {

    /**
     * @param index the one-based column index.
     * @param columnInfoName one of getColumnInfoNames().
     */
    Object getColumnInfo(int index, String columnInfoName) throws TableException;

    String[] getColumnInfoNames() throws TableException;

    String getColumnInfoUsed();

    void setColumnInfoUsed(String columnInfoName);
}
