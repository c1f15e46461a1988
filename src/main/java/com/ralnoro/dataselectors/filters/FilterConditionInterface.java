package com.ralnoro.dataselectors.filters;

import java.util.Locale;

/**
 * A condition a filter can test with (is equal to, is between, contains ...): the native object it
 * stands for (a ComparisonOperator, an expression Class or a FunctionNameID), whether it is negated,
 * how many values it takes and how it reads.
 */
public interface FilterConditionInterface {

    /** @return the native condition object: a ComparisonOperator, an expression Class or a FunctionNameID. */
    Object getCondition();

    /** @return true when the native condition is negated (is not in list, is not between ...). */
    boolean isConditionObjectNegated();

    /** @return the number of values the condition takes: 0, 1, 2, or -1 for any number. */
    int getConditionArgumentCount();

    /** @return the condition's label in the current locale. */
    String getConditionLabel();

    /** @return true when values may be picked from a list of values. */
    boolean isValueListAllowed();

    /** @return the MessageFormat that words a test with this condition: {0} the item, {1}, {2} ... the values. */
    String getConditionMessageFormat();

    void setConditionMessageFormat(String format);

    /** Relabels the condition in the locale. */
    void setLocale(Locale locale);
}
