package com.ralnoro.dataselectors.filters;

/**
 * Qualifies what a filter item tests (an OLAP measure, a member property, or a list of qualifiers
 * combined into one): a label and the native object.
 */
public interface FilterQualifierInterface {

    /** @return the qualifier's label. */
    String getQualifierLabel();

    /** @return the native qualifier: a DataItem, Measure, MemberPropertyQualifierData, expression or List of qualifiers. */
    Object getQualifier();
}
