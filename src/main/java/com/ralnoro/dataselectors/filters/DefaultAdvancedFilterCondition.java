package com.ralnoro.dataselectors.filters;

import java.util.Locale;

/**
 * A filter condition of the advanced filter model, which also says whether prompts, a list of
 * values and typed values may be used with it.
 */
public class DefaultAdvancedFilterCondition extends DefaultFilterCondition {

    private boolean _promptsAllowed;
    private Boolean _valueListAllowed;
    private Boolean _userValueAllowed;

    public DefaultAdvancedFilterCondition(String key, Object condition, boolean negated, boolean promptsAllowed,
            Locale locale) {
        super(key, condition, negated, locale);
        _promptsAllowed = promptsAllowed;
    }

    public static FilterConditionInterface getAdvancedConditionFromRB(String key, Object nativeObject, boolean isNegated,
            boolean promptsAllowed, Locale locale) {
        return new DefaultAdvancedFilterCondition(key, nativeObject, isNegated, promptsAllowed, locale);
    }

    public boolean isValueListAllowed() {
        return _valueListAllowed != null ? _valueListAllowed.booleanValue() : super.isValueListAllowed();
    }

    public void setValueListAllowed(boolean allowed) {
        _valueListAllowed = Boolean.valueOf(allowed);
    }

    public void setUserValueAllowed(boolean allowed) {
        _userValueAllowed = Boolean.valueOf(allowed);
    }
}
