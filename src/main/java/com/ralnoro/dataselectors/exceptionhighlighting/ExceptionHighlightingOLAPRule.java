/*
 * Turns a rule's measure, condition, values and selected levels into an expression string through
 * ExpressionUtil. The measure always gets a "$" prefix. A value gets one only when it was not
 * typed by the user, so user literals pass through unchanged while chosen values are prefixed like
 * the measure. The setters only store what ExceptionHighlightingRemoteScriptingHandler passes in,
 * and getExpression reads the levels afresh each time it runs.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.rpf.expr.SerializationException;

import java.util.ArrayList;

/**
 * Represents an OLAP exception highlighting rule
 */
public class ExceptionHighlightingOLAPRule extends ExceptionHighlightingRule implements ExceptionHighlightingOLAPRuleInterface{

    /**
     * Stored as given by the handler; getExpression does not read it.
     */
    protected String applyToSelectedIndex;
    protected String[] selectedLevels;


    /**
     * Builds the expression string for this rule.
     */
    public String getExpression() {

        String expression = null;

        // Stays null when no levels are set, so ExpressionUtil receives null rather than an empty
        // list.
        ArrayList expLevels = null; // ok if no levels selected

        if(selectedLevels != null){
            expLevels = new ArrayList();
            for(int i =0; i < selectedLevels.length; i++){
                expLevels.add(selectedLevels[i]);
            }
        }

        // Only the exact string "between" takes the two-bound branch; every other condition builds
        // a simple comparison.
        if(getCondition().equals("between")){

            // Example: with measure Sales, a user-defined min of 10 and a max Target that is not
            // user-defined, the arguments passed on are "$Sales", "10" and "$Target".
            String expMeasure = "$" + getMeasure();
            String expMin = getMinValue();
            String expMax = getMaxValue();

            if(!isMinValueUserDefined()){
                expMin = "$" + expMin;
            }

            if(!isMaxValueUserDefined()){
                expMax = "$" + expMax;
            }

            try {
                expression = ExpressionUtil.betweenExpression(expMeasure,expMin,expMax,expLevels).getExpressionString();
            } catch (SerializationException e) {
                // On a serialization failure the trace is printed and expression stays null, so
                // callers get null rather than an exception.
                e.printStackTrace();
            }
        }else{
            String expMeasure = "$" + getMeasure();
            String expValue = getValue();
            if(!isValueUserDefined()){
                expValue = "$" + expValue	;
            }

            // the missing-value condition takes no value
            if(getCondition().equals("==missing")){
                // This runs after the prefixing above, so even a value that is not user-defined
                // ends up empty instead of "$"-prefixed.
                expValue = "";
            }

            try {
                expression = ExpressionUtil.simpleExpression(expMeasure, getCondition(), expValue,expLevels).getExpressionString();
            } catch (SerializationException e) {
                e.printStackTrace();
            }
        }

        return expression;
    }


    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRuleInterface#getApplyToSelectedIndex()
     */
    public String getApplyToSelectedIndex(){
        return this.applyToSelectedIndex;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRuleInterface#setApplyToSelectedIndex(String)
     */
    public void setApplyToSelectedIndex(String applyToSelectedIndex){
        this.applyToSelectedIndex = applyToSelectedIndex;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRuleInterface#getSelectedLevels()
     */
    public String[] getSelectedLevels(){
        return selectedLevels;
    }

    /**
     * @see com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRuleInterface#setSelectedLevels(String[])
     */
    public void setSelectedLevels(String[] selectedLevels){
        this.selectedLevels = selectedLevels;
    }


}
