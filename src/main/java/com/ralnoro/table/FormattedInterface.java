package com.ralnoro.table;

/**
 * A table model that gives each cell's value both formatted, as text, and unformatted.
 */
public interface FormattedInterface {

    String getFormattedValueAt(int rowIndex, int columnIndex);

    Object getUnformattedValueAt(int rowIndex, int columnIndex);

    Class getUnformattedColumnClass(int columnIndex);

    /** @return the format of the column's values, such as "DOLLAR12.2". */
    String getFormat(int columnIndex);

    /** Sets whether getValueAt gives formatted values. */
    void setFormattedDataUsed(boolean used);

    boolean isFormattedDataUsed();
}
