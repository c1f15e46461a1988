package com.ralnoro.dataselectors.dataitems;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.util.RoleInterface;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * The data item selector model of a business query: the items of the query's information map can be put in
 * the query's roles (columns for a relational query; columns, rows and the background for an OLAP one).
 * The roles start with the query's result items; commit puts the roles' items back into the query.
 */
public class BusinessQueryDataItemSelectorModel extends BaseDataItemSelectorModel {

    private final BusinessQuery query;

    /**
     * @param query the query whose items are selected.
     * @param locale the locale of the role labels, or null for the default.
     */
    public BusinessQueryDataItemSelectorModel(BusinessQuery query, Locale locale) {
        this.query = query;
        _locale = locale;
        _rolesList = new ArrayList();
        boolean olap = query.getInputStructure().isOLAP();
        com.ralnoro.iquery.metadata.business.Role[] queryRoles = olap
                ? new com.ralnoro.iquery.metadata.business.Role[] { com.ralnoro.iquery.metadata.business.Role.COLUMN,
                        com.ralnoro.iquery.metadata.business.Role.ROW, com.ralnoro.iquery.metadata.business.Role.BACKGROUND }
                : new com.ralnoro.iquery.metadata.business.Role[] { com.ralnoro.iquery.metadata.business.Role.COLUMN };
        for (int i = 0; i < queryRoles.length; i++) {
            String name = queryRoles[i].getName();
            Role role = new Role(name, getRoleLabel(name), null, i == 0 ? 1 : 0, 0);
            _rolesList.add(role);
            try {
                for (Iterator it = query.getResultItems(queryRoles[i]).iterator(); it.hasNext();) {
                    role.addRoleItem(getBaseItem(it.next()));
                }
            } catch (MetadataException e) {
                throw new IllegalStateException(e);
            }
        }
        mapDataSource();
    }

    public BusinessQuery getBusinessQuery() {
        return query;
    }

    /** @return the data items of the query's model, a new list on each call. */
    public List getRoleItems() {
        BusinessModel model = query.getParentBusinessModel();
        return model == null ? new ArrayList() : model.getObjects(0, DataItem.class);
    }

    protected String getRoleLabel(String role) {
        return RB.getStringResource("BusinessQueryDataItemSelectorModel.", role + ".txt", _locale);
    }

    protected List removeNotUsableItems(List allDataItems) {
        List usable = new ArrayList();
        for (Iterator it = allDataItems.iterator(); it.hasNext();) {
            DataItem item = (DataItem) it.next();
            if (item.isUsableInQuery()) {
                usable.add(item);
            }
        }
        return usable;
    }

    /** @return the items, each once, in the order they first come. */
    protected List removeDuplicateItems(List allItems) {
        List items = new ArrayList();
        for (Iterator it = allItems.iterator(); it.hasNext();) {
            Object item = it.next();
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    protected TreeModel getAvailableTreeModel(List allItems, List availableItems, TransformInterface transform) {
        return BusinessModelTreeModelFactory.getTreeModel(allItems, availableItems, transform, false, _locale, null,
                (InformationMap) query.getParentBusinessModel());
    }

    protected TreeNode getSelectedTreeNode(RoleInterface role, TransformInterface transform, String selectedRole) {
        return BusinessModelTreeModelFactory.getSelectedModelNode(role.getRoleLabel(), role.getRoleName(),
                role.getRoleItems(), transform, selectedRole);
    }

    protected String getItemID(Object item) {
        return ((DataItem) item).getIntraModelID();
    }

    protected String getItemLabel(Object item) {
        return ((DataItem) item).getLabel();
    }

    protected String getItemDescription(Object item) {
        return ((DataItem) item).getDescription();
    }

    protected String getItemCategory(Object item) {
        return ((DataItem) item).getStructure().toString();
    }

    protected boolean isCalculatedItem(Object item) {
        return ((DataItem) item).isCalculatedItem();
    }

    protected boolean isItemAReference(Object item) {
        return item instanceof DataItemReference;
    }

    protected Object getBaseItem(Object item) {
        while (item instanceof DataItemReference && ((DataItemReference) item).getBaseDataItem() != null) {
            item = ((DataItemReference) item).getBaseDataItem();
        }
        return item;
    }

    protected boolean isMeasure(Object item) {
        return ((DataItem) item).getStructure() == StructureOfDataItem.STRUCTURE_MEASURE
                || ((DataItem) item).getUsage() == DataItemActionType.USAGE_AGGREGATE;
    }

    /** @return the items the IDs name, in order; IDs the item map does not hold are skipped. */
    protected List createAddItemsList(Vector itemVector, Map itemmap) {
        List items = new ArrayList();
        for (Iterator it = itemVector.iterator(); it.hasNext();) {
            Object item = itemmap.get(it.next());
            if (item == null) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Makes the item map hold every item of the model, so that items not yet in a role can be named by ID.
     */
    public void mapDataSource() {
        super.mapDataSource();
        for (Iterator it = getRoleItems().iterator(); it.hasNext();) {
            Object item = it.next();
            _dataItemMap.put(getItemID(item), item);
        }
    }

    /**
     * Takes the query's result items out of it, recording each with its role.
     */
    public void deleteResultItemsFromQuery(RoleInterface[] rolesUsed, Map oldResultItemsMap) {
        try {
            for (Iterator it = query.getResultItems().iterator(); it.hasNext();) {
                DataItem item = (DataItem) it.next();
                if (oldResultItemsMap != null) {
                    oldResultItemsMap.put(item, query.getResultItemRole(item));
                }
                query.removeResultItem(item);
            }
        } catch (MetadataException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts each role's items into the query in that role, as references to the model's items; an item the
     * query already holds a reference to keeps it.
     */
    protected void addResultItemsToQuery(RoleInterface[] rolesUsed, String queryType) throws Exception {
        Map refs = new HashMap();
        for (Iterator it = query.getObjects(0, DataItemReference.class).iterator(); it.hasNext();) {
            DataItemReference ref = (DataItemReference) it.next();
            refs.put(ref.getBaseDataItem(), ref);
        }
        for (int i = 0; i < rolesUsed.length; i++) {
            com.ralnoro.iquery.metadata.business.Role role = com.ralnoro.iquery.metadata.business.Role
                    .getRole(rolesUsed[i].getRoleName());
            for (Iterator it = rolesUsed[i].getRoleItems().iterator(); it.hasNext();) {
                DataItem base = (DataItem) it.next();
                DataItemReference ref = (DataItemReference) refs.get(base);
                if (ref == null) {
                    ref = query.newDataItemReference(base);
                    query.addBusinessItem(ref);
                    refs.put(base, ref);
                }
                query.addResultItem(ref, role);
            }
        }
    }

    /** @return true when the query has at least one result item. */
    public boolean isQueryValid() {
        return !query.getResultItems().isEmpty();
    }

    public List getReasonsQueryNotValid() {
        List reasons = new ArrayList();
        if (!isQueryValid()) {
            reasons.add(RB.getStringResource("BusinessQueryDataItemSelectorModel.", "noResultItems.txt", _locale));
        }
        return reasons;
    }

    public String getReason(Object reason) {
        return String.valueOf(reason);
    }

    /**
     * Puts back the result items recorded by deleteResultItemsFromQuery, in their roles.
     */
    public void rollBackQuery(Map itemMap) {
        try {
            for (Iterator it = itemMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                query.addResultItem(e.getKey(), (com.ralnoro.iquery.metadata.business.Role) e.getValue());
            }
        } catch (MetadataException e) {
            throw new IllegalStateException(e);
        }
    }
}
