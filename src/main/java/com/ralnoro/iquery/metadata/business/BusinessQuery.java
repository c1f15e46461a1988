package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A query over a business model: the data items it shows, each in a role (rows, columns, background ...), the
 * filters it applies, how it sorts, the steps (OLAP navigation and filters) applied to each axis, and the
 * totals it adds. Every list a getter returns is a copy; changes go through the setters.
 */
public abstract class BusinessQuery extends BusinessModel {

    /** The total type of an axis without totals. */
    public static final String TOTAL_NONE = "TOTAL_NONE";

    private final List resultItems = new ArrayList();
    private final Map roles = new HashMap();
    private final Map selectedItems = new HashMap();
    private List filters = new ArrayList();
    private final Map sortCriteria = new HashMap();
    private final Map sortDirections = new HashMap();
    private final Map steps = new HashMap();
    private final Map totalTypes = new HashMap();
    private List sortOrderPrecedence = new ArrayList();
    private final Map queryProperties = new HashMap();
    private com.ralnoro.prompts.PromptValuesInterface promptValues;
    private com.ralnoro.entities.EntityInterface entity;

    /**
     * @param businessModel the model the query is built on.
     */
    protected BusinessQuery(BusinessModel businessModel) {
        super(businessModel);
    }

    /**
     * @return the query's own business model: the query itself, whose objects include, with its parents', those of
     *         the model it is built on (getParentBusinessModel).
     */
    public BusinessModel getBusinessModel() {
        return this;
    }

    /** @return the kind of data the query reads: that of the model it is built on. */
    public StructureOfData getInputStructure() {
        return getParentBusinessModel() == null ? getStructure() : getParentBusinessModel().getStructure();
    }

    // ---------------------------------------------------------------- result items

    /**
     * @return the result items, in order: those shown, then the hidden ones, which only sort or filter and have
     *         no column in the result.
     */
    public List getResultItems() {
        List items = new ArrayList();
        List hidden = new ArrayList();
        for (Iterator it = resultItems.iterator(); it.hasNext();) {
            Object item = it.next();
            (roles.get(item) == Role.HIDDEN ? hidden : items).add(item);
        }
        items.addAll(hidden);
        return items;
    }

    /** @return the result items in a role, in order. */
    public List getResultItems(Role role) throws MetadataException {
        List result = new ArrayList();
        for (Iterator it = resultItems.iterator(); it.hasNext();) {
            Object item = it.next();
            if (roles.get(item) == role) {
                result.add(item);
            }
        }
        return result;
    }

    /** @return the item's role, or null when it is not a result item. */
    public Role getResultItemRole(Object item) throws MetadataException {
        return (Role) roles.get(item);
    }

    /**
     * Adds an item at the end of the result items in a role; an item already there only changes role.
     */
    public void addResultItem(Object item, Role role) throws MetadataException {
        if (!(item instanceof DataItem)) {
            throw new MetadataException("Not a data item: " + item);
        }
        if (!resultItems.contains(item)) {
            resultItems.add(item);
        }
        roles.put(item, role);
    }

    public void addResultItems(List items, Role role) throws MetadataException {
        for (Iterator it = items.iterator(); it.hasNext();) {
            addResultItem(it.next(), role);
        }
    }

    /**
     * Places an item in a role at a position among that role's items.
     *
     * @param index the position among the role's items; at or past their count puts it last.
     */
    public void insertResultItemsAt(DataItem item, Role role, int index) throws MetadataException {
        resultItems.remove(item);
        List inRole = getResultItems(role);
        int at;
        if (index < inRole.size()) {
            at = resultItems.indexOf(inRole.get(Math.max(0, index)));
        } else if (inRole.isEmpty()) {
            at = resultItems.size();
        } else {
            at = resultItems.indexOf(inRole.get(inRole.size() - 1)) + 1;
        }
        resultItems.add(at, item);
        roles.put(item, role);
    }

    public void setResultItemRole(DataItem item, Role role) throws MetadataException {
        if (!resultItems.contains(item)) {
            throw new MetadataException("Not a result item: " + item);
        }
        roles.put(item, role);
    }

    /**
     * Removes a result item, with the sort criteria that refer to it. Its place in the sort order and its selected
     * item stay, so that an item put back, as a moved column is, keeps its sort and its format type.
     */
    public void removeResultItem(DataItem item) throws MetadataException {
        resultItems.remove(item);
        roles.remove(item);
        for (Iterator it = sortCriteria.values().iterator(); it.hasNext();) {
            ((List) it.next()).remove(item);
        }
    }

    public void removeResultItems(List items) throws MetadataException {
        for (Iterator it = items.iterator(); it.hasNext();) {
            removeResultItem((DataItem) it.next());
        }
    }

    /**
     * @param id a data item's ID.
     * @return the position of the result item with that ID among the result's columns, or -1.
     */
    public int getResultSetIndex(String id) {
        List items = getResultItems();
        for (int i = 0; i < items.size(); i++) {
            if (id != null && id.equals(((DataItem) items.get(i)).getIntraModelID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the result items as selected items, which say whether raw or formatted values are wanted. Each
     *         item keeps its selected item, so a format type set on one stays.
     */
    public List getSelectedItems() {
        List result = new ArrayList();
        for (Iterator it = getResultItems().iterator(); it.hasNext();) {
            DataItem item = (DataItem) it.next();
            SelectedItem si = (SelectedItem) selectedItems.get(item);
            if (si == null) {
                si = new SelectedItem(item, item.isFormattingForced() ? 2 : 0);
                selectedItems.put(item, si);
            }
            result.add(si);
        }
        return result;
    }

    // ---------------------------------------------------------------- filters

    /** @return the filters the query applies. */
    public List getFilters() {
        return new ArrayList(filters);
    }

    public void setFilters(List filters) {
        this.filters = filters == null ? new ArrayList() : new ArrayList(filters);
    }

    /** @return the filters in effect when the query runs, usable or not. */
    public List getEffectiveFilters() {
        return getFilters();
    }

    // ---------------------------------------------------------------- sorting

    /** @return the items an axis is sorted by (an OLAP sort by cells), in order. */
    public List getSortCriteria(Role role) {
        List l = (List) sortCriteria.get(role);
        return l == null ? new ArrayList() : new ArrayList(l);
    }

    public void setSortCriteria(List criteria, Role role) throws MetadataException {
        sortCriteria.put(role, criteria == null ? new ArrayList() : new ArrayList(criteria));
    }

    /** @return how an axis is sorted by its criteria; SORT_NONE unless set. */
    public BusinessQueryActionType getSortDirection(Role role) throws MetadataException {
        BusinessQueryActionType d = (BusinessQueryActionType) sortDirections.get(role);
        return d == null ? BusinessQueryActionType.SORT_NONE : d;
    }

    public void setSortDirection(BusinessQueryActionType direction, Role role) throws MetadataException {
        sortDirections.put(role, direction);
    }

    /** @return the sorted result items in the order their sorts apply (relational queries). */
    public List getSortOrderPrecedence() {
        List result = new ArrayList();
        for (Iterator it = sortOrderPrecedence.iterator(); it.hasNext();) {
            DataItem item = (DataItem) it.next();
            if (resultItems.contains(item) && item.getSortDirection() != DataItemActionType.SORT_NONE) {
                result.add(item);
            }
        }
        return result;
    }

    public void setSortOrderPrecedence(List items) throws MetadataException {
        this.sortOrderPrecedence = items == null ? new ArrayList() : new ArrayList(items);
    }

    // ---------------------------------------------------------------- steps and totals

    /** @return the steps applied to an axis as a whole (ranks, data-based filters), in order. */
    public List getSteps(Role role) {
        List l = (List) steps.get(role);
        return l == null ? new ArrayList() : new ArrayList(l);
    }

    public void setSteps(List stepList, Role role) throws MetadataException {
        steps.put(role, stepList == null ? new ArrayList() : new ArrayList(stepList));
    }

    /**
     * @return the totals along an axis: TOTAL_NONE, GRANDTOTAL, SUBTOTAL or ALLTOTAL.
     */
    public String getTotalType(Role role) {
        String t = (String) totalTypes.get(role);
        return t == null ? TOTAL_NONE : t;
    }

    public void setTotalType(String totalType, Role role) throws MetadataException {
        totalTypes.put(role, totalType);
    }

    // ---------------------------------------------------------------- properties and rules

    public boolean getQueryProperty(BusinessQueryProperty property) {
        return Boolean.TRUE.equals(queryProperties.get(property));
    }

    public void setQueryProperty(BusinessQueryProperty property, boolean value) {
        queryProperties.put(property, Boolean.valueOf(value));
    }

    /**
     * Tells what may be done to the query. Result items, filters, totals and the plain sort directions are
     * for any query; sort criteria (sorting an axis by cells) and hierarchical sorts are for OLAP queries only.
     */
    public boolean isActionSupported(BusinessQueryActionType action) {
        if (action == BusinessQueryActionType.SORT_CRITERIA
                || action == BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING
                || action == BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING) {
            return getInputStructure() == StructureOfData.OLAP;
        }
        return action != null;
    }

    /** @return the values given to the query's prompts, or null. */
    public com.ralnoro.prompts.PromptValuesInterface getPromptValues() {
        return promptValues;
    }

    public void setPromptValues(com.ralnoro.prompts.PromptValuesInterface promptValues) {
        this.promptValues = promptValues;
    }

    /** @return the entity holding the query's prompt values as attributes named after the prompts, or null. */
    public com.ralnoro.entities.EntityInterface getEntity() {
        return entity;
    }

    public void setEntity(com.ralnoro.entities.EntityInterface entity) {
        this.entity = entity;
    }

    /**
     * Copies the query's contents into another query, which shares its business items: its result items, roles, filters, sorts, steps, totals and
     * properties.
     */
    protected void copyInto(BusinessQuery copy) {
        shareItemsWith(copy);
        copy.resultItems.addAll(resultItems);
        copy.roles.putAll(roles);
        copy.filters = new ArrayList(filters);
        for (Iterator it = sortCriteria.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            copy.sortCriteria.put(e.getKey(), new ArrayList((List) e.getValue()));
        }
        copy.sortDirections.putAll(sortDirections);
        for (Iterator it = steps.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            copy.steps.put(e.getKey(), new ArrayList((List) e.getValue()));
        }
        copy.totalTypes.putAll(totalTypes);
        copy.sortOrderPrecedence = new ArrayList(sortOrderPrecedence);
        copy.queryProperties.putAll(queryProperties);
        copy.promptValues = promptValues;
        copy.entity = entity;
    }
}
