/*
 * Holds the settings of one display format as plain properties, set one by one and read back
 * unchanged; toString gives the base name, so a list of these shows format names.
 */
package com.ralnoro.models.formats;

/**
 * A format offered to the user, free of any server's types: its base name (such as COMMA), an example, a
 * description, and the widths and decimal widths it allows.
 */
public class FormatDescription {

    /**
     * Also what toString returns, so an instance whose base name was never set gives null there.
     */
    private String baseFormatName;
    private String example;
    private String description;
    /**
     * The width fields start at 0 and the setters store values as given, so keeping minWidth <=
     * defaultWidth <= maxWidth is left to whoever fills the object.
     */
    private int minWidth;
    private int maxWidth;
    private int defaultWidth;
    /**
     * The decimal widths are kept apart from decimalWidthSupported: setting them does not set the
     * flag, so readers should check the flag before using them.
     */
    private int minDecimalWidth;
    private int maxDecimalWidth;
    private int defaultDecimalWidth;
    private boolean decimalWidthSupported;

    public String getBaseFormatName() {
        return baseFormatName;
    }

    public void setBaseFormatName(String baseFormatName) {
        this.baseFormatName = baseFormatName;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public int getMinDecimalWidth() {
        return minDecimalWidth;
    }

    public void setMinDecimalWidth(int minDecimalWidth) {
        this.minDecimalWidth = minDecimalWidth;
    }

    public int getMaxDecimalWidth() {
        return maxDecimalWidth;
    }

    public void setMaxDecimalWidth(int maxDecimalWidth) {
        this.maxDecimalWidth = maxDecimalWidth;
    }

    public int getDefaultDecimalWidth() {
        return defaultDecimalWidth;
    }

    public void setDefaultDecimalWidth(int defaultDecimalWidth) {
        this.defaultDecimalWidth = defaultDecimalWidth;
    }

    public boolean isDecimalWidthSupported() {
        return decimalWidthSupported;
    }

    public void setDecimalWidthSupported(boolean decimalWidthSupported) {
        this.decimalWidthSupported = decimalWidthSupported;
    }

    public String toString() {
        return baseFormatName;
    }
}
