package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.expressions.visuals.DataSourceTreeInterface;
import com.ralnoro.expressions.visuals.FunctionTreeInterface;
import com.ralnoro.expressions.visuals.OperationListInterface;
import com.ralnoro.iquery.metadata.expr.ResourceScope;

import java.util.List;
import java.util.Map;

/**
 * Makes the calculated items of a business model and writes them to it as data items; gives an item editor the
 * measures, levels, members, resources, functions and operators an expression may use.
 */
public interface CalculatedObjectFactoryInterface {

    /**
     * Gives the icons an expression builder shows for the nodes of its trees.
     */
    interface ImageIconFactoryInterface {
    }

    /** @return true when the model is over OLAP data, whose levels have members. */
    boolean getLevelHasMembers();

    /** @return the names of the measures an expression may use. */
    String[] getMeasureNames();

    /** @return measure names mapped to the names an expression uses for them. */
    Map getMeasureNameMap();

    /** @return the names of the OLAP levels, as "dimension.level" when asked. */
    String[] getLevelNames(boolean includeHierarchyName);

    /** @return level names (as getLevelNames gives them) mapped to the levels' unique names. */
    Map getLevelNameMap(boolean includeHierarchyName);

    /** @return the captions of a level's members, at most getMaxOutputObservations of them. */
    String[] getMemberNames(String levelName);

    DataSourceTreeInterface getDataSourceTree();

    DataSourceTreeInterface getBusinessDataSourceTree();

    DataSourceTreeInterface getPhysicalDataSourceTree();

    DataSourceTreeInterface getPromptDataSourceTree();

    FunctionTreeInterface getFunctionListTree();

    OperationListInterface getOperationList();

    /** @return the resources an expression's text may name. */
    ResourceScope getResourceScope();

    /** @return the data items of the model that are calculated items. */
    List getBusinessModelCalculatedItemObjects(boolean includeBaseModels);

    /** @return an item over the business object, or a new empty item for null. */
    CalculatedItemInterface newCalculatedItemFromBusinessObject(Object bmObject);

    /** @return a copy of the item that writes to the same business object. */
    CalculatedItemInterface newCalculatedItem(CalculatedItemInterface toBeCloned);

    /**
     * @return the item's expression text parsed in the model and the factory's resource scope.
     * @throws com.ralnoro.iquery.metadata.MetadataException when the text is empty or names an unknown item.
     */
    com.ralnoro.iquery.metadata.expr.ExpressionInterface newExpression(CalculatedItemInterface item)
            throws com.ralnoro.iquery.metadata.MetadataException;

    /** @return the new data item made from the item and added to the model, or null when that fails. */
    Object newBusinessModelCalculatedItemObject(CalculatedItemInterface item);

    /** @return false when the item could not be written to the business object. */
    boolean updateBusinessModelCalculatedItemObject(Object bmObject, CalculatedItemInterface item);

    /** Takes the data item out of the model. */
    void removeBusinessModelCalculatedItemObject(Object bmObject);

    boolean canRemoveAllCalculatedItems();

    /** @return the most values a list of members or values gives. */
    int getMaxOutputObservations();

    void setMaxOutputObservations(int max);
}
