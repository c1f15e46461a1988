package com.ralnoro.dataselectors.dataitems;

/**
 * What a node of a data item tree shows: the item's ID, its label and tooltip, whether it is a branch (a
 * folder or role) and enabled, whether it is expanded, its category, description and images.
 */
public class DataItemTreeNodeInfo {

    private final String id;
    private final String label;
    private final String tooltip;
    private final boolean branch;
    private boolean enabled;
    private boolean expanded;
    private String category;
    private String itemDescription;
    private String defaultImage;
    private String disabledImage;
    private String imagePath;

    /**
     * A leaf node, enabled.
     */
    public DataItemTreeNodeInfo(String id, String label, String tooltip) {
        this(id, label, tooltip, false, true);
    }

    public DataItemTreeNodeInfo(String id, String label, String tooltip, boolean branch, boolean enabled) {
        this.id = id;
        this.label = label;
        this.tooltip = tooltip;
        this.branch = branch;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setDisabledImage(String disabledImage) {
        this.disabledImage = disabledImage;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String toString() {
        return label;
    }
}
