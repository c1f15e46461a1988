package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.BusinessModelCalculatedObjectFactory;
import com.ralnoro.dataselectors.calculateditems.BusinessModelToCalculatedItemAdapter;
import com.ralnoro.dataselectors.calculateditems.BusinessQueryCalculatedObjectFactory;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.calculateditems.CalculatedObjectFactoryInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;

import java.awt.Frame;

/**  Use this dialog to edit ExpressionInterface objects.
 *  Only AdvancedExpression.name/type/expression set by returned ExpressionInterface.
 */
public class AdvancedExpressionEditDialog extends AdvancedCalculatedItemEditDialog {
    /* Resource Bundle key prefix */
    public static final String RB_KEY = "AdvancedExpressionEditDialog.";

    // Used by getExpression to update the expression
    ExpressionInterface    _expression = null;
    BusinessModel _businessModel = null;
    CalculatedObjectFactoryInterface _factory = null;

    /**
     * The factory depends on the model's runtime type: a BusinessQuery gets the query-specific
     * factory and any other model the general one. The same factory later supplies the resource
     * scope used to rebuild the expression.
     */
    public AdvancedExpressionEditDialog(Frame parent,
                                        boolean modal,
                                        ExpressionInterface expression,
                                        BusinessModel businessModel,
                                        String docsetId,
                                        CalculatedObjectFactoryInterface.ImageIconFactoryInterface iconFactory) {
        super(parent, modal);

        // Wrap the expression as a CalculatedItemInterface for base class
        if (businessModel instanceof BusinessQuery) {
            _factory = new BusinessQueryCalculatedObjectFactory((BusinessQuery)businessModel, iconFactory);
        } else {
            _factory = new BusinessModelCalculatedObjectFactory(businessModel, iconFactory);
        }

        // The factory must exist before this wrapper is built, and init needs the wrapper, so
        // these steps stay in this order.
        CalculatedItemInterface calcItem = new BusinessModelToCalculatedItemAdapter(_factory, expression);


        init(parent, modal, calcItem, docsetId);

        // Save to use to recreate Expression object in getExpression
        _expression = expression;
        _businessModel = businessModel;

        // Don't let user change name or description
        m_advCalcPanel.setNameVisible(false);
        m_advCalcPanel.setDescriptionVisible(false);
        // Only let the type be editable if the incoming expression is a readable text string.
        // We disable this for complex expressions where changing the ExpressionType would be damaging.
        boolean enableType = false;
        if (expression != null) {
            // A null expression leaves the type locked, and only expression type TYPE_UNKNOWN unlocks it.
            enableType = (expression.getExpressionType() == ExpressionInterface.TYPE_UNKNOWN);
        }
        m_advCalcPanel.setTypeEnabled(enableType);
    }

    public AdvancedExpressionEditDialog(Frame parent,
                                        boolean modal,
                                        ExpressionInterface expression,
                                        BusinessModel businessModel,
                                        String docsetId) {
        this(parent, modal, expression, businessModel, docsetId, new DefaultImageIconFactory());
}


    /** Retrieve the expression wrapped in the CalculatedItemInterface used as a base class.
      *  Return the same object passed in if no changes made.
      */
    public ExpressionInterface getExpression() {

        int rc = getReturnValue();
        // Only return value OK counts as accepted. Anything else returns the expression given to
        // the constructor, or the last one rebuilt.
        boolean success = (rc == AdvancedCalculatedItemEditorInterface.OK);
        if (success) {
            // Get the CalculatedItemInterface
            CalculatedItemInterface calcItem = getCalculatedItem();
            //      Create the updated ExpressionInterface.
            String exprText = calcItem.getExpression();
            int calcType = calcItem.getExpressionType();
            boolean isOLAP = calcItem.getLevelHasMembers();
            // The calculation type and the OLAP flag together decide the expression type the new
            // expression is built with.
            int exprType = calcItem.convertToExpressionType(calcType, isOLAP);
            ResourceScope resourceScope = _factory.getResourceScope();
            ExpressionInterface expression = null;
            try {
                expression = StringExpressionUtil.getInstance ().newExpression (_businessModel, exprText, exprType, resourceScope );
            } catch (MetadataException me) {
                reportAndDisplayError(me);
            }
            // If parsing failed, this stores null, so the caller gets null rather than the
            // original expression.
            _expression = expression;
        } // if
        return _expression;
    }
}
