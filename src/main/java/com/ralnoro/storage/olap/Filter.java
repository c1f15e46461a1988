package com.ralnoro.storage.olap;

/**
 * Says which metadata objects a MetadataInterface lookup wants: those of a cube, and of a dimension,
 * hierarchy, level, member or property given by name. A tree operator widens a member lookup to the member's
 * relatives.
 */
public class Filter {

    /** Tree operator: the member itself. */
    public static final int SELF_TREE_OPERATOR = 1;
    /** Tree operator: the member's children. */
    public static final int CHILDREN_TREE_OPERATOR = 2;
    /** Tree operator: the member's ancestors. */
    public static final int ANCESTORS_TREE_OPERATOR = 4;
    /** Tree operator: the member's descendants. */
    public static final int DESCENDANTS_TREE_OPERATOR = 8;

    private String cubeName;
    private String dimensionName;
    private String uniqueHierarchyName;
    private String uniqueLevelName;
    private String uniqueMemberName;
    private String propertyName;
    private int treeOperator = SELF_TREE_OPERATOR;

    /** Clears every criterion. */
    public void reset() {
        cubeName = null;
        dimensionName = null;
        uniqueHierarchyName = null;
        uniqueLevelName = null;
        uniqueMemberName = null;
        propertyName = null;
        treeOperator = SELF_TREE_OPERATOR;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getUniqueHierarchyName() {
        return uniqueHierarchyName;
    }

    public void setUniqueHierarchyName(String uniqueHierarchyName) {
        this.uniqueHierarchyName = uniqueHierarchyName;
    }

    public String getUniqueLevelName() {
        return uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        this.uniqueLevelName = uniqueLevelName;
    }

    public String getUniqueMemberName() {
        return uniqueMemberName;
    }

    public void setUniqueMemberName(String uniqueMemberName) {
        this.uniqueMemberName = uniqueMemberName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /** @return SELF_TREE_OPERATOR or an OR of the tree operators. */
    public int getTreeOperator() {
        return treeOperator;
    }

    public void setTreeOperator(int treeOperator) {
        this.treeOperator = treeOperator;
    }
}
