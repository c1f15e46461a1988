/*
 * Describes a relational substring test: a value, and the text it must contain. A contains test
 * cannot exist without a business model, because the constructor refuses null. The two operands
 * are set afterwards and rendered by conditionText.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A text test: what CONTAINS text.
 */
public class SimpleConditionalExpression_Contains extends ConditionalExpression {

    /**
     * Final and never null after construction, so getBusinessModel always returns the model the
     * test was built with.
     */
    private final BusinessModel businessModel;
    private ExpressionInterface whatToCompare;
    private ExpressionInterface whatToContain;

    /**
     * @param businessModel the model whose server runs the test.
     * @throws MetadataException when no model is given.
     */
    public SimpleConditionalExpression_Contains(BusinessModel businessModel) throws MetadataException {
        // Fails at construction rather than later, so a test with no model to run it is never
        // created.
        if (businessModel == null) {
            throw new MetadataException("A contains test needs the model whose server runs it");
        }
        this.businessModel = businessModel;
    }

    public BusinessModel getBusinessModel() {
        return businessModel;
    }

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    public ExpressionInterface getWhatToContain() {
        return whatToContain;
    }

    public void setWhatToContain(ExpressionInterface whatToContain) {
        this.whatToContain = whatToContain;
    }

    /**
     * For a value "NAME" and a text "'son'", this yields "NAME CONTAINS 'son'".
     */
    protected String conditionText() {
        return text(whatToCompare) + " CONTAINS " + text(whatToContain);
    }
}
