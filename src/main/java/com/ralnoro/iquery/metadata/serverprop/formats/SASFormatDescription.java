/*
 * Holds one server format's fixed description: its category, base name, example and description,
 * plus limits for width and decimal width, each given as a minimum, a maximum and a default. Every
 * value is set once in the constructor and only read afterwards, and isDecimalWidthSupported is
 * the one answer derived from them.
 */
package com.ralnoro.iquery.metadata.serverprop.formats;

/**
 * A format a server knows: its base name (such as COMMA), an example and description, and the widths and
 * decimals it allows.
 */
public class SASFormatDescription {

    /**
     * ServerProperties.getSASFormatDescriptions filters on this group with ==, so it must be one
     * of the SASFormatCategory constants.
     */
    private final SASFormatCategory category;
    private final String baseFormatName;
    private final String example;
    private final String description;
    private final int minWidth;
    private final int maxWidth;
    private final int defaultWidth;
    private final int minDecimalWidth;
    private final int maxDecimalWidth;
    private final int defaultDecimalWidth;

    /**
     * A format without decimals has a maximum decimal width of 0.
     */
    public SASFormatDescription(SASFormatCategory category, String baseFormatName, String example, String description,
            int minWidth, int maxWidth, int defaultWidth, int minDecimalWidth, int maxDecimalWidth,
            int defaultDecimalWidth) {
        // Values are stored as given, with no check that the minimum, default and maximum widths
        // are in order.
        this.category = category;
        this.baseFormatName = baseFormatName;
        this.example = example;
        this.description = description;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.defaultWidth = defaultWidth;
        this.minDecimalWidth = minDecimalWidth;
        this.maxDecimalWidth = maxDecimalWidth;
        this.defaultDecimalWidth = defaultDecimalWidth;
    }

    public SASFormatCategory getCategory() {
        return category;
    }

    public String getBaseFormatName() {
        return baseFormatName;
    }

    public String getExample() {
        return example;
    }

    public String getDescription() {
        return description;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getMinDecimalWidth() {
        return minDecimalWidth;
    }

    public int getMaxDecimalWidth() {
        return maxDecimalWidth;
    }

    public int getDefaultDecimalWidth() {
        return defaultDecimalWidth;
    }

    /**
     * True only when at least one decimal place is allowed: a maxDecimalWidth of 0 gives false and
     * one of 2 gives true. The minimum and default decimal widths are not consulted.
     */
    public boolean isDecimalWidthSupported() {
        return maxDecimalWidth > 0;
    }
}
