package com.ralnoro.table;

/**
 * A table model that says how each column's values are aligned.
 */
public interface ColumnAlignmentInterface {

    /** Alignment of text (the value of javax.swing.SwingConstants.LEFT). */
    int LEFT = 2;
    /** Alignment of numbers and dates (the value of javax.swing.SwingConstants.RIGHT). */
    int RIGHT = 4;

    /** @return LEFT or RIGHT. */
    int getColumnAlignment(int columnIndex);
}
