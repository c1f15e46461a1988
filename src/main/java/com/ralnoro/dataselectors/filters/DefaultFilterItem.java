/*
 * Every constructor ends in the nine-argument one, which turns arrays and lists of values into
 * filter values through toValues. Values given as a collection are wrapped lazily: OLAP items
 * among them become DefaultFilterValue objects only when read, one per item instance, and other
 * elements pass through unchanged. The item type is worked out on each call from a type that was
 * set or from the native item. A qualified item is handed out only for a non-empty list of
 * qualifiers.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.OlapItem;

import java.text.Format;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A filterable item: a label, the conditions it can be tested with, its values (possible values
 * offered, and actual values from the data), its qualifiers and the item qualifying them, sub-items,
 * the native item it stands for and its type. Unless a type is set, the type is the native item's
 * expression type.
 */
public class DefaultFilterItem implements FilterItemInterface {

    private String _label;
    private FilterConditionListInterface _conditions;
    private boolean _userValueAllowed;
    private FilterValuesInterface _possibleValues;
    private FilterValuesInterface _actualValues;
    private FilterQualifierListInterface _qualifiers;
    private boolean _qualifiersRequired;
    private FilterItemListInterface _subitems;
    private boolean _subitemsRequired;
    private FilterItemInterface _qualifiedItem;
    private Object _item;
    /**
     * Null means no type was set, and getItemType then asks the native item.
     */
    private Long _itemType;
    private Format _userValueFormatter;

    /**
     * No label, no conditions, no values, and typed values allowed (the one-argument constructor
     * passes true).
     */
    public DefaultFilterItem() {
        this(null);
    }

    public DefaultFilterItem(String label) {
        this(label, null, true);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues) {
        // The casts choose the List overload, since a bare null would match the Object[] and List
        // overloads alike.
        this(label, conditions, allowUserValues, (List) null, (List) null);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            Object[] possibleValues, Object[] actualValues) {
        // Arrays become fixed-size Arrays.asList views backed by the caller's array, so later
        // writes to the array show in the item's values.
        this(label, conditions, allowUserValues, asList(possibleValues), asList(actualValues));
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            Object[] possibleValues, Object[] actualValues, FilterItemListInterface subitems, boolean subitemsRequired) {
        this(label, conditions, allowUserValues, asList(possibleValues), asList(actualValues), null, false, subitems,
                subitemsRequired);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            Object[] possibleValues, Object[] actualValues, FilterQualifierListInterface qualifiers, boolean qualifiersRequired) {
        this(label, conditions, allowUserValues, asList(possibleValues), asList(actualValues), qualifiers, qualifiersRequired,
                null, false);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            Object[] possibleValues, Object[] actualValues, FilterQualifierListInterface qualifiers, boolean qualifiersRequired,
            FilterItemListInterface subitems, boolean subitemsRequired) {
        // Same as the List form; a null array leaves those values null.
        this(label, conditions, allowUserValues, asList(possibleValues), asList(actualValues), qualifiers, qualifiersRequired,
                subitems, subitemsRequired);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            List possibleValues, List actualValues) {
        this(label, conditions, allowUserValues, possibleValues, actualValues, null, false, null, false);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            List possibleValues, List actualValues, FilterItemListInterface subitems, boolean subitemsRequired) {
        this(label, conditions, allowUserValues, possibleValues, actualValues, null, false, subitems, subitemsRequired);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            List possibleValues, List actualValues, FilterQualifierListInterface qualifiers, boolean qualifiersRequired) {
        this(label, conditions, allowUserValues, possibleValues, actualValues, qualifiers, qualifiersRequired, null, false);
    }

    public DefaultFilterItem(String label, FilterConditionListInterface conditions, boolean allowUserValues,
            List possibleValues, List actualValues, FilterQualifierListInterface qualifiers, boolean qualifiersRequired,
            FilterItemListInterface subitems, boolean subitemsRequired) {
        // Fields are set in this order, but nothing here depends on it.
        _label = label;
        _conditions = conditions;
        _userValueAllowed = allowUserValues;
        // A List matches the Collection overload, so the values pass through toValues; null stays
        // null.
        setPossibleValues(possibleValues);
        setActualValues(actualValues);
        // The qualifier list and sub-item list are kept as given, with no copy.
        _qualifiers = qualifiers;
        _qualifiersRequired = qualifiersRequired;
        _subitems = subitems;
        _subitemsRequired = subitemsRequired;
    }

    /**
     * A null array gives null, not an empty list, so the item then has no values at all rather
     * than an empty set.
     */
    private static List asList(Object[] values) {
        return values == null ? null : Arrays.asList(values);
    }

    public String getItemLabel() {
        return _label;
    }

    public Object getItem() {
        return _item;
    }

    public void setItem(Object item) {
        _item = item;
    }

    /** @return the type set, else the native item's type ignoring forced formatting, else 0. */
    public long getItemType() {
        // A type that was set wins over the native item, even a type of 0.
        if (_itemType != null) {
            return _itemType.longValue();
        }
        // A DataItem is tested first, so it reports its type ignoring forced formatting.
        if (_item instanceof DataItem) {
            return ((DataItem) _item).getExpressionTypeIgnoringFormattingForced();
        }
        // Any other native object, or none, gives 0.
        return _item instanceof ExpressionInterface ? ((ExpressionInterface) _item).getExpressionType() : 0L;
    }

    public void setItemType(long type) {
        _itemType = Long.valueOf(type);
    }

    public FilterConditionListInterface getConditionList() {
        return _conditions;
    }

    public FilterQualifierListInterface getQualifierList() {
        return _qualifiers;
    }

    public void setQualifierList(FilterQualifierListInterface qualifiers) {
        _qualifiers = qualifiers;
    }

    /** @return the item set as qualified item when qualifiers are given; null for no qualifiers. */
    public FilterItemInterface getQualifiedItem(List qualifiers) {
        // With null or an empty list the result is null even when a qualified item is set; with
        // any non-empty list it is the one item that was set, whichever qualifiers are passed.
        return qualifiers == null || qualifiers.isEmpty() ? null : _qualifiedItem;
    }

    public void setQualifiedItem(FilterItemInterface item) {
        _qualifiedItem = item;
    }

    public FilterValuesInterface getActualValues() {
        return _actualValues;
    }

    /**
     * These overloads store the filter values as given; the Collection overloads wrap them through
     * toValues.
     */
    public void setActualValues(FilterValuesInterface values) {
        _actualValues = values;
    }

    public void setActualValues(Collection values) {
        _actualValues = toValues(values);
    }

    public FilterValuesInterface getPossibleValues() {
        return _possibleValues;
    }

    public void setPossibleValues(FilterValuesInterface values) {
        _possibleValues = values;
    }

    public void setPossibleValues(Collection values) {
        _possibleValues = toValues(values);
    }

    /**
     * @return the values as filter values: an OLAP item among them (a hierarchy's level, a level's member) is
     *         read as a filter value that holds it, shown by its caption. A list that fetches its values on first
     *         access is still read only when they are asked for.
     */
    private static FilterValuesInterface toValues(Collection values) {
        if (values == null) {
            return null;
        }
        // A List is used as is, so later changes to it show in the values; any other collection is
        // copied once, fixing its order and contents then.
        final List list = values instanceof List ? (List) values : new java.util.ArrayList(values);
        return new DefaultFilterValueList(new AbstractList() {
            // Keyed by identity, so repeated reads of one OLAP item return the same wrapper, while
            // two equal but distinct items get separate wrappers.
            private final Map wrapped = new IdentityHashMap();

            public Object get(int index) {
                // Each read goes to the backing list, so a list that fetches lazily is touched
                // only for the index asked.
                Object o = list.get(index);
                if (!(o instanceof OlapItem)) {
                    return o;
                }
                if (!wrapped.containsKey(o)) {
                    // The wrapper holds the item as data, its caption as shown text, the character
                    // type, no format and the item's toString as unformatted value.
                    wrapped.put(o, new DefaultFilterValue(o, ((OlapItem) o).getCaption(), ExpressionInterface.TYPE_CHARACTER,
                            null, o.toString()));
                }
                return wrapped.get(o);
            }

            public int size() {
                // Size comes from the backing list, so it follows later changes to a list that was
                // used as is.
                return list.size();
            }
        });
    }

    public void setUserValueAllowed(boolean allowed) {
        _userValueAllowed = allowed;
    }

    /** @return the format that shows and reads the values a user types (dates, times), or null. */
    public Format getUserValueFormatter() {
        return _userValueFormatter;
    }

    public void setUserValueFormatter(Format formatter) {
        _userValueFormatter = formatter;
    }

    public String toString() {
        return _label;
    }
}
