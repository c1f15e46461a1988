package com.ralnoro.iquery.metadata.business;

/**
 * A data item selected in a relational query, and which values the result gives for it: its raw values (0), its
 * raw and its formatted values (1, a dual result), or its formatted values only (2).
 */
public class SelectedItem {

    private final DataItem item;
    private int formatType;

    public SelectedItem(DataItem item, int formatType) {
        this.item = item;
        this.formatType = formatType;
    }

    public DataItem getItem() {
        return item;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }
}
