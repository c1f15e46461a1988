package com.ralnoro.dataselectors.calculateditems;

/**
 * A calculated item being edited: its name, description, the text of its expression (such as
 * "&lt;&lt;Revenue&gt;&gt; - &lt;&lt;Cost&gt;&gt;") and the type of its values. Changes reach the business model
 * on commitChanges.
 */
public interface CalculatedItemInterface {

    /** Calculation type of numeric values. */
    int TYPE_NUMERIC = 0;
    /** Calculation type of character values. */
    int TYPE_CHARACTER = 1;
    /** Calculation type of dates. */
    int TYPE_DATE = 2;
    /** Calculation type of times. */
    int TYPE_TIME = 3;
    /** Calculation type of datetimes. */
    int TYPE_DATETIME = 4;

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    /** @return the expression's text. */
    String getExpression();

    void setExpression(String expression);

    /** @return one of the TYPE_ constants. */
    int getExpressionType();

    void setExpressionType(int type);

    /** @return true when the item is over OLAP data, whose levels have members. */
    boolean getLevelHasMembers();

    /**
     * @param calculationType one of the TYPE_ constants.
     * @param isOLAP whether the item is over OLAP data.
     * @return the iquery.metadata.expr.ExpressionInterface type of the item's expression.
     */
    int convertToExpressionType(int calculationType, boolean isOLAP);

    /**
     * Checks the expression as commitChanges would.
     *
     * @throws com.ralnoro.iquery.metadata.MetadataException when it is empty or names an unknown item.
     */
    void validateExpression() throws com.ralnoro.iquery.metadata.MetadataException;

    /**
     * Writes the item to its business model: creates its business object, or updates it.
     *
     * @return false when the item could not be written, such as when its expression names an unknown item.
     */
    boolean commitChanges();
}
