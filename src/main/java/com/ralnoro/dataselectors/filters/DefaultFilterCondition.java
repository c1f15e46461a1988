package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;

import java.util.Locale;

/**
 * A filter condition read from the resource bundle: its label is the resource KEY.txt and the
 * sentence that words a test with it is KEY.fmt.txt ({0} the item, {1}, {2} the values). The
 * native object decides how many values it takes: none for a null test, two for a between, any
 * number for an in-list, one otherwise.
 */
public class DefaultFilterCondition implements FilterConditionInterface {

    protected String _key;
    protected Object _condition;
    protected boolean _negated;
    protected String _label;
    protected String _messageFormat;
    private boolean _messageFormatSet;

    public DefaultFilterCondition(String key, Object condition, boolean negated, Locale locale) {
        _key = key;
        _condition = condition;
        _negated = negated;
        setLocale(locale);
    }

    /**
     * @param key the resource key of the condition, e.g. "DefaultFilterCondition.IS_EQUALS".
     * @param nativeObject the ComparisonOperator, expression Class or FunctionNameID the condition stands for.
     */
    public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated) {
        return new DefaultFilterCondition(key, nativeObject, isNegated, null);
    }

    public Object getCondition() {
        return _condition;
    }

    public boolean isConditionObjectNegated() {
        return _negated;
    }

    public int getConditionArgumentCount() {
        if (_condition == SimpleConditionalExpression_TestForNull.class) {
            return 0;
        }
        if (_condition == SimpleConditionalExpression_Between.class) {
            return 2;
        }
        if (_condition == SimpleConditionalExpression_In.class) {
            return -1;
        }
        return 1;
    }

    public String getConditionLabel() {
        return _label;
    }

    public boolean isValueListAllowed() {
        return getConditionArgumentCount() != 0;
    }

    public String getConditionMessageFormat() {
        return _messageFormat;
    }

    /** Sets the sentence for this condition; it then stays through later changes of locale. */
    public void setConditionMessageFormat(String format) {
        _messageFormat = format;
        _messageFormatSet = true;
    }

    public void setLocale(Locale locale) {
        _label = RB.getStringResource(_key + ".txt", locale);
        if (!_messageFormatSet) {
            // a key the bundle lacks comes back as itself: the condition then has no sentence
            String key = _key + ".fmt.txt";
            _messageFormat = RB.getStringResource(key, locale);
            _messageFormat = key.equals(_messageFormat) ? null : _messageFormat;
        }
    }

    public String toString() {
        return _label;
    }
}
