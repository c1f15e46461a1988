package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;

/**
 * A calculated item over a business object: a data item of the factory's model, or none yet for a new item.
 * It reads the data item's label, description, expression text and type, keeps the edits, and on commit has
 * the factory create or update the data item.
 */
public abstract class BaseCalculatedItemAdapter implements CalculatedItemInterface {

    private static final String RB_KEY = "BaseCalculatedItemAdapter.";
    private static final String[] TYPE_KEYS = { "TypeNumeric.txt", "TypeCharacter.txt", "TypeDate.txt",
            "TypeTime.txt", "TypeDatetime.txt" };

    protected final CalculatedObjectFactoryInterface factory;
    protected Object businessObject;
    private String name;
    private String description;
    private String expression = "";
    private int expressionType = TYPE_NUMERIC;

    /**
     * @param bmObject the data item, or null for a new item.
     */
    protected BaseCalculatedItemAdapter(CalculatedObjectFactoryInterface factory, Object bmObject) {
        this.factory = factory;
        if (bmObject instanceof DataItem) {
            DataItem di = (DataItem) bmObject;
            businessObject = di;
            name = di.getLabel();
            description = di.getDescription();
            read(di.getExpression());
        }
    }

    /** Takes the text and type of the expression, in the factory's resource scope. */
    protected void read(ExpressionInterface e) {
        if (e == null) {
            return;
        }
        expressionType = convertFromExpressionType(e.getExpressionType(), getLevelHasMembers());
        try {
            expression = StringExpressionUtil.getInstance().getText(e, factory.getResourceScope(), null);
        } catch (MetadataException ex) {
            expression = e.toString();
        }
    }

    /** @return the data item the item writes to, or null before its first commit. */
    public Object getBusinessObject() {
        return businessObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    public boolean getLevelHasMembers() {
        return factory.getLevelHasMembers();
    }

    public int convertToExpressionType(int calculationType, boolean isOLAP) {
        return toExpressionType(calculationType, isOLAP);
    }

    /**
     * Relational calculations give numbers, text, dates, times or datetimes; OLAP calculated members give
     * numbers or text only.
     */
    static int toExpressionType(int calculationType, boolean isOLAP) {
        switch (calculationType) {
        case TYPE_CHARACTER: return ExpressionInterface.TYPE_CHARACTER;
        case TYPE_DATE: return isOLAP ? ExpressionInterface.TYPE_NUMERIC : ExpressionInterface.TYPE_DATE;
        case TYPE_TIME: return isOLAP ? ExpressionInterface.TYPE_NUMERIC : ExpressionInterface.TYPE_TIME;
        case TYPE_DATETIME: return isOLAP ? ExpressionInterface.TYPE_NUMERIC : ExpressionInterface.TYPE_DATETIME;
        default: return ExpressionInterface.TYPE_NUMERIC;
        }
    }

    /**
     * @return the calculation type of an expression type; a type without a calculation type is numeric.
     */
    static int convertFromExpressionType(int expressionType, boolean isOLAP) {
        switch (expressionType) {
        case ExpressionInterface.TYPE_CHARACTER: return TYPE_CHARACTER;
        case ExpressionInterface.TYPE_DATE: return isOLAP ? TYPE_NUMERIC : TYPE_DATE;
        case ExpressionInterface.TYPE_TIME: return isOLAP ? TYPE_NUMERIC : TYPE_TIME;
        case ExpressionInterface.TYPE_DATETIME: return isOLAP ? TYPE_NUMERIC : TYPE_DATETIME;
        default: return TYPE_NUMERIC;
        }
    }

    /**
     * @param expressionType an iquery.metadata.expr.ExpressionInterface type.
     * @param isOlap whether the data is OLAP, where calculations give numbers or text only.
     * @return the localized name of the type of values a calculation of that type gives.
     */
    public static String getExpressionTypeLabel(int expressionType, boolean isOlap) {
        return RB.getStringResource(RB_KEY, TYPE_KEYS[convertFromExpressionType(expressionType, isOlap)]);
    }

    public void validateExpression() throws MetadataException {
        factory.newExpression(this);
    }

    /**
     * Creates the business object of a new item, or writes the edits to the existing one.
     */
    public boolean commitChanges() {
        if (businessObject == null) {
            businessObject = factory.newBusinessModelCalculatedItemObject(this);
            return businessObject != null;
        }
        return factory.updateBusinessModelCalculatedItemObject(businessObject, this);
    }

    public String toString() {
        return name;
    }
}
