package com.ralnoro.swing.event;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table model event of a kind TableModelEvent does not have: a column label changed (with the old and new
 * label) or a column moved (with its new index).
 */
public class SwingTableModelEvent extends TableModelEvent {

    private static final long serialVersionUID = 1L;

    /** Type of a change of a column's label. */
    public static final int LABEL_CHANGED = 17;
    /** Type of a move of a column. */
    public static final int COLUMN_MOVED = 44;

    private String oldLabel;
    private String newLabel;
    private int newIndex = -1;

    /** The label before the change, or null if this is not a label change. */
    public String getOldLabel() {
        return oldLabel;
    }

    /** The label after the change, or null if this is not a label change. */
    public String getNewLabel() {
        return newLabel;
    }

    /** The new index of the moved column, or -1 if this is not a column move. */
    public int getNewIndex() {
        return newIndex;
    }

    /** An event of a label change. */
    public SwingTableModelEvent(TableModel source, int firstRow, int lastRow, int column, int type, String oldLabel,
            String newLabel) {
        super(source, firstRow, lastRow, column, type);
        this.oldLabel = oldLabel;
        this.newLabel = newLabel;
    }

    /** An event of a column move. */
    public SwingTableModelEvent(TableModel source, int firstRow, int lastRow, int column, int type, int newIndex) {
        super(source, firstRow, lastRow, column, type);
        this.newIndex = newIndex;
    }
}
