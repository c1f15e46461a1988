/*
 * Adapts the EditorInterface calls to an advanced calculated-item edit dialog. A caller sets a
 * value and, if needed, the expected type, then shows the editor, checks isEditOK and reads the
 * result. setExpression turns its input (a FilterValueInterface, an ExpressionInterface or any
 * object whose text is parsed) into an ExpressionInterface and picks its resource scope.
 * getExpression wraps that expression in a DefaultFilterValue and caches it in _returnValue until
 * the expression changes. showEditor builds the dialog through a factory method that subclasses
 * override, and isEditOK takes the edited expression back only when the dialog returned OK.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.BaseCalculatedObjectFactory;
import com.ralnoro.dataselectors.filters.DefaultFilterValue;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.swing.dataselectors.editors.EditorInterface;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

/** Adapter from EditorInterface to AdvancedCalculatedItemEditPanel.
  *  This is the base class for Editor Adapter classes.
  */
public class BaseEditorAdapter implements EditorInterface {

    protected String docsetId = null;

    protected BusinessModel _businessModel = null;
    /**
     * Starts as business scope and is recomputed on every setExpression.
     */
    protected ResourceScope _resourceScope = ResourceScope.BUSINESS_SCOPE;
    /**
     * Type used when plain text is parsed into an expression; setExpressionType re-parses the
     * value when it changes.
     */
    protected int           _expressionType = ExpressionInterface.TYPE_UNKNOWN;
    /**
     * Raw value from the last setExpression after a FilterValueInterface is unwrapped, kept so a
     * type change can re-parse it.
     */
    protected Object        _expressionObject = null;
    /**
     * Current expression; null before any value is set or when parsing failed.
     */
    protected ExpressionInterface _expression = null;
    /**
     * Null until showEditor creates a dialog; isEditOK returns false while it is null.
     */
    protected AdvancedCalculatedItemEditorInterface _editDialog = null;
    /**
     * Cache for getExpression; null means it is rebuilt from _expression on the next call.
     */
    protected FilterValueInterface _returnValue = null;

    public BaseEditorAdapter(BusinessModel businessModel, String docsetId) {
        _businessModel = businessModel;
        this.docsetId = docsetId;
        // There is no expression yet, so the scope depends only on the model.
        _resourceScope = findScope(businessModel, null);
    }
    /**
     * An expression that carries its own scope wins. Otherwise a BusinessQuery gets BUSINESS_SCOPE
     * and any other non-null model gets BUSINESS_AND_PHYSICAL_SCOPE. A null model with no
     * scope-aware expression falls back to BUSINESS_SCOPE.
     */
    static ResourceScope findScope(BusinessModel businessModel, ExpressionInterface expression) {
        ResourceScope scope = ResourceScope.BUSINESS_SCOPE;
        if(expression instanceof ResourceAwareStringExpression) {
            scope = ((ResourceAwareStringExpression)expression).getResourceScope();
        } else if(businessModel != null) {
            if(businessModel instanceof BusinessQuery) {
                scope = ResourceScope.BUSINESS_SCOPE;
            } else {
                scope = ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE;
            }
        }
        return scope;
    }


    // EditorInterface methods

    /** Implementation of com.ralnoro.swing.dataselectors.editors.EditorInterface method.
      * @param expressionObject  Object containing data item used to specify the expression.
      */
    public void setExpression (Object expressionObject) {
        // An ExpressionInterface in the data, then one in the unformatted value, is preferred over
        // any non-null data or unformatted value. If both are null, the filter value itself stays,
        // and its toString text is parsed below.
        if(expressionObject instanceof FilterValueInterface) {
            FilterValueInterface fvi = (FilterValueInterface) expressionObject;
            Object data = fvi.getData();
            Object unformatted = fvi.getUnformattedValue();
            if(data instanceof ExpressionInterface) {
                expressionObject = data;
            } else if(unformatted instanceof ExpressionInterface) {
                expressionObject = unformatted;
            } else if(data != null) {
                expressionObject = data;
            } else if(unformatted != null) {
                expressionObject = unformatted;
            }
        }

        _expressionObject = expressionObject;

        ExpressionInterface expression = null;
        if(expressionObject instanceof ExpressionInterface) {
            expression = (ExpressionInterface) expressionObject;
            _resourceScope = findScope(_businessModel, expression);
        } else {
            _resourceScope = findScope(_businessModel, null);
            // Null becomes empty text, which is parsed with the current expected type; a parse
            // failure leaves _expression null.
            String text = (expressionObject == null) ? "" : expressionObject.toString();
            int type = _expressionType;
            expression = newExpression(text, type);
        }
        _expression = expression;
        // Drops the cached wrapper so getExpression rebuilds it for the new expression.
        _returnValue = null;
    } // setExpression


    /** Implementation of com.ralnoro.swing.dataselectors.editors.EditorInterface method.
      * @return Object set by caller
      */
    public Object getExpression() {
        // The wrapped result is cached. It is cleared by setExpression, by showEditor and by an
        // accepted edit in isEditOK.
        if(_returnValue == null) {
            _returnValue = wrapperResult(_expression);
        }
        return _returnValue;
    } // getExpression


    /** Set the expected data type.
     */
    public void setExpressionType(int type) {
        // An equal type does nothing. Otherwise only a non-expression value is re-parsed under the
        // new type, because an ExpressionInterface keeps its own type.
        if(type == _expressionType) return;
        _expressionType = type;
        if(!(_expressionObject instanceof ExpressionInterface)) {
            setExpression(_expressionObject);
        }
    }

    /** Get the type of the data as defined in ExpressionInterface.
     * @return Type
     */
    public int getExpressionType () {
       return _expressionType;
    }


    /**
      * showEditor
      * @param userData      component or Frame owner
      */
    public void showEditor(Object userData) {
        Frame parent = null;
        if(userData instanceof Frame) {
            parent = (Frame) userData;
        } else if(userData instanceof Component) {
            parent = Util.getParentFrame((Component) userData);
        } else {
            // An owner that is neither a Frame nor a Component returns without creating a dialog,
            // so any earlier dialog stays in _editDialog.
            return;
        }
        _returnValue = null;
        _editDialog = newAdvancedCalculatedItemEditorInterface(parent);
        // Only a Window is laid out and shown. The default dialog is modal, so setVisible blocks
        // until it closes and isEditOK can be called right after.
        if(_editDialog instanceof Window) {
            layoutDialog(parent);
            ((Window)_editDialog).setVisible(true);
        }
    } // showEditor


    /* Set the size and position the window on the parent. */
    protected void layoutDialog(Frame parent) {

        // A limit is passed to the dialog only after setMaxOutputObservations has been called.
        if(this._userSetMaxOutputObservations) {
            this._editDialog.setMaxOutputObservations(this.getMaxOutputObservations());
        }

        ((Window)_editDialog).pack();
        // Centered only when the parent is visible; otherwise the position is left as pack set it.
        if (parent.isVisible()) {
            Util.centerOverWindow( ((Window)_editDialog), parent);
        }

    }


    /**
      * isEditOK
      * @return boolean
      */
    public boolean isEditOK() {
        if(_editDialog == null) {
            return false;
        }

        int rc = _editDialog.getReturnValue();
        boolean success = (rc == AdvancedCalculatedItemEditorInterface.OK);
        if (success) {
            // With the default dialog this rebuilds the expression from the edited text, and it
            // may be null if that parse failed.
            _expression = getExpressionFromDialog();
            _returnValue = null;
        }
        return success;
    } // isEditOK

    
    /** Convert string/type to ExpressionInterface instance */
    private ExpressionInterface newExpression(String text, int type) {
        ExpressionInterface expression = null;
        try {
            // A MetadataException leaves the result null.
            expression = StringExpressionUtil.getInstance().newExpression (_businessModel, text, type, _resourceScope );
        } catch(MetadataException e) {
        }
        return expression;
    }


    /** Convert ExpressionInterface into returned FilterValueInterface object */
    private FilterValueInterface wrapperResult(ExpressionInterface expression) {
        // With no expression there is no wrapper, so getExpression returns null and tries again on
        // every call.
        if(expression == null) {
            return null;
        }
        // The expression serves as both value and unformatted value, which setExpression unwraps
        // again if the wrapper is passed back.
        Object value           = expression;
        Object unformattedValue = expression;
        int    dataType        = expression.getExpressionType();
        String formattedValue = null;
        try {
    
            // Scope-aware expressions are rendered in business scope, and others as readable text;
            // on a MetadataException formattedValue stays null.
            if(expression instanceof ResourceAwareStringExpression) {
                formattedValue = StringExpressionUtil.getInstance().getText(expression, ResourceScope.BUSINESS_SCOPE, null);
            } else {
                formattedValue = StringExpressionUtil.getInstance().getReadableText(expression);
            }
        } catch(MetadataException e) {
        }
        Object format = null;
        return new DefaultFilterValue(value, formattedValue, dataType, format, unformattedValue);
    }


    /** Sub-classes will build different Dialogs. */
    protected AdvancedCalculatedItemEditorInterface newAdvancedCalculatedItemEditorInterface(Frame parent) {
        return new AdvancedExpressionEditDialog(parent, true, _expression, _businessModel, docsetId);
    }

    /** Sub-classes will access different dialogs. */
    protected ExpressionInterface getExpressionFromDialog() {
        // The cast expects the dialog from newAdvancedCalculatedItemEditorInterface, so a subclass
        // that overrides one must override both.
        return ((AdvancedExpressionEditDialog)_editDialog).getExpression();
    }


    /**
     * Set only by setMaxOutputObservations and never cleared.
     */
    protected boolean _userSetMaxOutputObservations = false;
    protected int _maxMaxOutputObservations = -1;

    /* Control a limit placed on the results and output of the calculation. Return existing value
       if set, otherwise the default value. */
    public int getMaxOutputObservations() {
        if(!_userSetMaxOutputObservations) {
            // An unset limit reports the factory's DEFAULT_GOVERNING_LIMIT.
            return BaseCalculatedObjectFactory.DEFAULT_GOVERNING_LIMIT;
        } else {
            return _maxMaxOutputObservations;
        }
    }
    /* Control a limit placed on the results and output of the calculation. This is a governing limit. */
    public void setMaxOutputObservations(int max) {
        // Any value, including zero or negative, is stored and marks the limit as set.
        _maxMaxOutputObservations = max;
        _userSetMaxOutputObservations = true;
    }



}
