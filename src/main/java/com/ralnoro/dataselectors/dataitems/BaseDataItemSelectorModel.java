package com.ralnoro.dataselectors.dataitems;

import com.ralnoro.dataselectors.SelectorCommitInterface;
import com.ralnoro.dataselectors.SelectorProcessInterface;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.swing.visuals.dataselectors.dataitems.DisabledNode;
import com.ralnoro.util.RoleInterface;
import com.ralnoro.util.transforms.StringArrayToVectorTransform;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
Provides a data selector model dedicated to the management of data items (e.g. measure, 
columns, crosstabs, etc.. ) in order to support their selection and deselection, 
using roles.
<p>
The <code>getDataItemMap()</code> method returns a hashmap that contains as properties a 
data item's id (key) and the underlying data item object itself (value).
</p>
*/

public abstract class BaseDataItemSelectorModel implements DataItemSelectorInterface, SelectorProcessInterface, SelectorCommitInterface {

	protected ArrayList _rolesList;
	protected Map _dataItemMap = new HashMap();
	protected Locale _locale;
	protected String queryType;
	protected List originalItemList;
	protected String action;
	protected String data;
	protected String role;
	protected String[] selectedItems;
	protected String[] unselectedItems;

	public static final String RB_KEY = "BaseDataItemSelectorModel.";
	public static final String SHOW_MODE = "SHOW";
	public static final String PROCESS_MODE = "PROCESS";
	public static final String CANCEL_MODE = "CANCEL";
	public static final String COMMIT_MODE = "COMMIT";
	public static final String UPDATE_ITEMS = "updateitems";
	public static final String SORT_ITEMS = "sortitems";
	public static final String MOVE_ITEMS = "moveitems";
	public static final String CHANGE_ROLE = "changerole";
	public static final String MOVE_ITEM_UP = "moveitemup";
	public static final String MOVE_ITEM_DOWN = "moveitemdown";
	public static final String CHANGE_QUERY_TYPE = "changequerytype";
	public static final String COMMIT = "commit";
	
	// Bean Pattern
    public void setAction(String actionstr) {
        this.action = actionstr;
    }

    public String getAction() {
        return action;
    }

    public void setData(String datastr) {
        this.data = datastr;
    }

    public String getData() {
        return data;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setSelectedItems(String[] items) {
        this.selectedItems = items;
    }

    public String[] getSelectedItems() {
        return selectedItems;
    }

    public void setUnselectedItems(String[] items) {
        this.unselectedItems = items;
    }

    public String[] getUnselectedItems() {
        return unselectedItems;
    }

	/**
	* This method is called to obtain valid role objects for this data item model. 
	* @return the roles objects configured for this data item model, or an empty array if 
	* no roles have been defined 
	*/

	public RoleInterface[] getRoles() {
		// The roles list is created lazily. Each call returns a new array, so changing the array
		// does not change the model's roles.
		if (_rolesList == null) {
			_rolesList = new ArrayList();
		}

		return (RoleInterface[])_rolesList.toArray(new RoleInterface[0]);
	}

	/**
	Returns all the data items that can be assigned to the roles of this model. The model 
	must implement this method.
	*/

	public abstract List getRoleItems();

	/**
	* Gets a tree model for the roles of the data item objects currently in the roles (model roles) and 
	* available to the data item selector model for the indicated role. 
	* @param transform a valid TransformInterface providing a transform that will be applied to 
	* data item objects in model roles
	* @param selectedRole - the role that the available tree model is being generated for
	* @return TreeModel the tree containing the model roles and transformed data item objects in
	* those roles
	* @see com.ralnoro.dataselectors.dataitems.BaseDataItemSelectorModel
	* @see com.ralnoro.util.transforms.TransformInterface
	*/
	public TreeModel getAvailableTreeModel(TransformInterface transform, String selectedRole) {
		RoleInterface[] rolesUsed = getRoles();
		List available = null;
		List allItems;

		allItems = getRoleItems();
		allItems = removeNotUsableItems(allItems);
		allItems = removeDuplicateItems(allItems);
		// The original list holds ids, not items, and is captured only on the first call. Later
		// changes to getRoleItems do not update it.
		if (originalItemList == null) {
			setOriginalItemList(allItems );
		}

		if (selectedRole != null) {
			for (int i = 0, count = rolesUsed.length; i < count; i++) {
				// The role may be given by name or by label, both compared ignoring case. If none
				// matches, available stays null and is passed on as is.
				if (rolesUsed[i].getRoleName().equalsIgnoreCase(selectedRole) ||
				   (rolesUsed[i].getRoleLabel().equalsIgnoreCase(selectedRole))) {
				   	available = rolesUsed[i].getAvailableRoleItems();
					break;
				}
			}
		} else {
			// With no role given, the first role is used, so at least one role must be configured.
			available = rolesUsed[0].getAvailableRoleItems();
		}

		String querytype = getQueryType();
		if (querytype != null) {
			// For a "detail" query type, items without detail support are filtered from the
			// available list only; allItems is left whole.
			if (querytype.equalsIgnoreCase("detail")) {
				available = removeItemsNotSupportingDetail(available);
			}
		}

		return getAvailableTreeModel(allItems, available, transform);

	}


	/**
	* Returns the list of ids of the items that are available to any of the roles.
	* @param String selectedRole
	* @return List
	*/
	public List getAvailableEnabledNodeIds(String selectedRole) {

		RoleInterface[] rolesUsed = getRoles();

		List available = null;
		List allRolesAvailableItems = new ArrayList();

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			available = rolesUsed[i].getAvailableRoleItems();
			// Items available to several roles are collected once per role. Only
			// removeDuplicateItems collapses them, and it returns the list unchanged by default.
			allRolesAvailableItems.addAll(available);
		}

		allRolesAvailableItems = removeDuplicateItems(allRolesAvailableItems);
		String queryType = getQueryType();
		if (queryType != null && queryType.equalsIgnoreCase("detail")) {
			allRolesAvailableItems = removeItemsNotSupportingDetail(allRolesAvailableItems);
		}

		ArrayList availableIds = new ArrayList();

		for(int i=0;i<allRolesAvailableItems.size();i++) {
			Object thisitem = allRolesAvailableItems.get(i);
			availableIds.add(getItemID(thisitem));
		}

		return availableIds;
	}


	/**
	* Returns the ids of all usable items, leaving out the base items of calculated item references.
	* This list of ids is not the list of items that would be shown in a treemodel.
	* @param useOriginalIds - if true, reference ids are replaced by the ids of their base items
	* @return List
	*/
	public List getAllAvailableNodeIds(boolean useOriginalIds) {
		List allItems;

		allItems = getRoleItems();
		allItems = removeNotUsableItems(allItems);

		List allIds = new ArrayList();
		List calcItemRefList = new ArrayList();
		Object thisitem;
		String thisid = null;

		for (int i = 0; i < allItems.size(); i++) {
			thisitem = allItems.get(i);
			thisid = getItemID(thisitem);

			if (useOriginalIds) {
				// With useOriginalIds, a reference found in any role's reference list is reported
				// under its base item's id.
				thisid = getIdFromDataItemRefList(thisid);
			}

			if (this.isItemAReference(thisitem)) {
				if (this.isCalculatedItem(thisitem)) {
					calcItemRefList.add(thisitem);
				}
			}

			allIds.add(thisid);
		}

 		Object baseitem;

 		// Base items of calculated references are dropped by id after the scan. Items A, R and B,
 		// where R is a calculated reference to B, give [A, R]. List.remove drops only the first
 		// equal id, so with useOriginalIds and R in a role's reference list, [A, B, B] becomes [A,
 		// B].
 		for (int j = 0; j < calcItemRefList.size(); j++) {
			baseitem = getBaseItem(calcItemRefList.get(j));
			thisid = getItemID(baseitem);
			if (allIds.contains(thisid)) {
				allIds.remove(thisid);
			}

		}

		return allIds;
	}

	/**
	* Gets a list of <code>DataItemTreeNodeInfo</code> objects reprenting the data items
	* that a available for the indicated role.
	* <p>
	* The base implementation always returns null.
	* </p>
	* @param selectedRole - the role specified
	* @return List of DataItemTreeNodeInfo objects
	* @see DataItemTreeNodeInfo
	*/
	public List getAvailableItemInfoList(String selectedRole) {
		return null;
	}

	/**
	* Gets a list of <code>DataItemTreeNodeInfo</code> objects for data items in the indicated role.
	* @param selectedRole - the role of interest
	* @return List of DataItemTreeNodeInfo objects
	* @see DataItemTreeNodeInfo
	*/
	public List getSelectedItemInfoList(String selectedRole) {

		RoleInterface[] rolesUsed = getRoles();

		List selectedItems = null;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			// Only the role name is matched here, not the label. selectedRole must name a
			// configured role, because selectedItems stays null otherwise.
			if (rolesUsed[i].getRoleName().equalsIgnoreCase(selectedRole)) {
				selectedItems = rolesUsed[i].getRoleItems();
				break;
			}
		}

		ArrayList selectedItemInfo = new ArrayList();

		for(int i=0;i<selectedItems.size();i++) {
			Object item = selectedItems.get(i);
			String label = getItemLabel(item);
			DataItemTreeNodeInfo iteminfo = new DataItemTreeNodeInfo(getItemID(item),label,label);
			iteminfo.setEnabled(true);
			iteminfo.setCategory(getItemCategory(item));
			iteminfo.setItemDescription(getItemDescription(item));
			iteminfo.setDefaultImage(getItemDefaultImage(item));
			iteminfo.setDisabledImage(getItemDisabledImage(item));
			selectedItemInfo.add(iteminfo);
		}

		return selectedItemInfo;
	}

	/**
	* Gets a tree model for the roles and the selected data item objects in those roles 
	* @param transform - a valid TransformInterface providing a transform that will be applied to 
	* data item objects in model roles
	* @param selectedRole - selected role
	* @return TreeModel the tree containing the model roles and transformed data item objects in
	* those roles
	* @see com.ralnoro.dataselectors.dataitems.BaseDataItemSelectorModel
	* @see com.ralnoro.util.transforms.TransformInterface
	*/
	public TreeModel getSelectedTreeModel(TransformInterface transform, String selectedRole) {
		DataItemTreeNodeInfo rootinfo = new DataItemTreeNodeInfo("selected_rootnode","selected_rootnode","selected_rootnode");
		DefaultMutableTreeNode selectedRootNode = new DisabledNode(rootinfo);

		if (transform != null) {
			try {
				// The transform may replace the root node. If it fails, the trace is printed and
				// the untransformed root is kept, as it is when the transform gives null.
				Object transformedRoot = transform.transform(selectedRootNode);
				if (transformedRoot != null)
					selectedRootNode = (DefaultMutableTreeNode)transformedRoot;
			} catch(TransformException e) {
				e.printStackTrace();
			}
		}

		RoleInterface[] availableRoles = this.getRoles();
		int numRoles = availableRoles.length;

		for (int i=0;i<numRoles;i++) {
			TreeNode rolenode = getSelectedTreeNode(availableRoles[i], transform, selectedRole);

			// don't add an extra parent node if there is only one role
			if (numRoles <= 1) {
				int numberOfChildren = rolenode.getChildCount();
				for (int j=0; j< numberOfChildren; j++) {
					// Adding a node to another parent detaches it from this one, so the next child
					// is always at index 0. The count is read once before the loop because
					// getChildCount shrinks as each child moves.
					selectedRootNode.add((DefaultMutableTreeNode)rolenode.getChildAt(0));
				}
			} else {
				selectedRootNode.add((DefaultMutableTreeNode)rolenode);
			}
		}

		return new DefaultTreeModel(selectedRootNode);
	}

	/**
	 * This method is a convenient way to have a hashmap with ID's and their associated data item
	 * objects available to the implementation classes of this class.
	 */
	public Map getDataItemMap() {
		return _dataItemMap;
	}

	/**
	 * This method is a convenient way to have a hashmap with ID's and their associated data item
	 * objects available to the implementation classes of this class.
	 * @param map
	 */
	public void setDataItemMap(Map map) {
		_dataItemMap = map;
	}

	/**
	* Determines if the roles of this data item selector model are valid 
	* @return boolean <code>true</code> if every role holds a number of items within its minimum
	* and maximum counts (a role may be empty if its minimum count is zero). Otherwise
	* <code>false</code> is returned
	**/
	public boolean hasValidRoles() {
		RoleInterface[] roles = getRoles();
		List roleItems;
		int roleMinCount;
		int roleMaxCount;

		for (int i = 0, count = roles.length; i < count; i++) {
			roleItems = roles[i].getRoleItems();
			roleMinCount = roles[i].getMinRoleItemCount();
			roleMaxCount = roles[i].getMaxRoleItemCount();

			// A max count of zero means no upper limit, and an empty role passes only when its min
			// count is zero. For min 1 and max 3, a role with 4 items fails; with max 0 it passes.
			if (roleItems.size() == 0) {
				if (roleMinCount != 0) {
					return false;
				}
			} else if (roleItems.size() < roleMinCount ||
					(roleItems.size() > roleMaxCount && roleMaxCount != 0)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Performs data item selector model-specific resource deallocation 
	 * @param mode 
	 */
	public void cleanUp(String mode) {
	}

	/**
	* Sets the locale to be used in obtaining localized resource strings for this model 
	* @param locale 
	*/
	public void setLocale(Locale locale) {
		_locale = locale;
		
		// reset role labels after setting locale
		RoleInterface[] allRoles = getRoles();
		RoleInterface role;

		for (int i = 0; i < allRoles.length; i++) {
			role = allRoles[i];
			((Role)role).setRoleLabel(getRoleLabel(role.getRoleName()));
		}		
	}

	/**
	 * Returns the locale that will be used in obtaining localized resource strings for this model 
	 * @return Locale
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	* Returns the item object associated with this id stored in this models item map.
	* @return Object
	*/
	public Object getItemFromItemMap(String itemid) {

		Object itemFromMap = null;
		Map itemmap = getDataItemMap();

		Collection valueSet = itemmap.values();
		Object item;
		Object baseItem;

		Iterator iter = valueSet.iterator();
		while (iter.hasNext()) {

			item = iter.next();

			baseItem = getBaseItem(item);

			// Only references are checked in this loop. An id that names a base item therefore
			// returns the referencing item rather than the base item itself. With no break, the
			// last matching reference reached while iterating the map wins. Plain lookup by key is
			// the fallback.
			if (!baseItem.equals(item)) {
				if (itemid.equals(getItemID(baseItem))) {
					itemFromMap = item;
				}
			}
		}

		if (itemFromMap == null) {
			itemFromMap = itemmap.get(itemid);
		}

		return itemFromMap;

	}

	/** Returns the id of the base item for this id stored in this models item map.
	* @return String
	*/
	public String getBaseItemId(String itemid) {

		Object itemFromMap = null;
		Map itemmap = getDataItemMap();

		Collection valueSet = itemmap.values();
		Object item;
		Object baseItem;

		Iterator iter = valueSet.iterator();
		while (iter.hasNext()) {
			item = iter.next();

			// The id comparison here is case sensitive, unlike isThisItemAReferenceInItemMap. For
			// a non-reference item, getBaseItem returns the item itself by default, so its own id
			// comes back. Null is returned when no item has this id.
			if (itemid.equals(getItemID(item))) {
				baseItem = getBaseItem(item);
				return getItemID(baseItem);
			}
		}

		return null;
	}


	/**
	* Returns true if this id is associated with an item that is a reference stored in this models item map.
	* @return boolean
	*/
	public boolean isThisItemAReferenceInItemMap(String itemid) {

		Map itemmap = getDataItemMap();

		Collection valueSet = itemmap.values();
		Object item;

		Iterator iter = valueSet.iterator();
		while (iter.hasNext()) {
			item = iter.next();
			String id = getItemID(item);
			if (id.equalsIgnoreCase(itemid)) {
				if (isItemAReference(item)) {
					return true;
				}
			}
		}

		return false;
	}


	// these require knowing whether the item is on an available list for a role
	/**
	* Returns true if this models item, with this itemid, is in the list of available
	* items for the given role.
	* @return boolean
	*/
	public boolean isThisItemInAvailableList(String itemid, RoleInterface role) {

		List availableItems = role.getAvailableRoleItems();
		Object thisitem;
		String thisitemid = null;

		Iterator iter = availableItems.iterator();
		while (iter.hasNext()) {
			thisitem = iter.next();
			thisitemid = getItemID(thisitem);
			if (thisitemid.equalsIgnoreCase(itemid)) {
				return true;
			}
		}

		return false;
	}


	/**
	* Returns true if this models item, with this itemid, is in the data item
	* reference list for the given role.
	* @return boolean
	*/
	public boolean isThisItemInRoleRefList(String itemid, RoleInterface role) {

		List reflist = ((Role)role).getDataItemReferenceList();
		Object thisitem;
		String thisitemid = null;

		Iterator iter = reflist.iterator();
		while (iter.hasNext()) {
			thisitem = iter.next();
			thisitemid = getItemID(thisitem);
			if (thisitemid.equalsIgnoreCase(itemid)) {
				return true;
			}
		}

		return false;
	}

	/**
	* Returns true if a calculated item has been selected.
	* @return boolean
	*/
	public boolean isCalculatedItemSelected() {
		RoleInterface[] rolesUsed = getRoles();
		List selectedItems;
		Object thisitem;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			selectedItems = rolesUsed[i].getRoleItems();
			for (int j = 0, count2 = selectedItems.size(); j < count2; j++) {
				thisitem = selectedItems.get(j);
				if (isCalculatedItem(thisitem)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	* Returns true if all selected items include support for "detailed" usage
	* @return boolean
	*/
	public boolean queryItemsSupportDetailUsage() {
		RoleInterface[] rolesUsed = getRoles();
		List selectedItems;
		Object item;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			selectedItems = rolesUsed[i].getRoleItems();
			for (int j = 0, count2 = selectedItems.size(); j < count2; j++) {
				item = selectedItems.get(j);
				if (!isDetailUsageSupported(item)) {
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Determines if all selected items have a usage detail
	 * @return boolean
	 */
	public boolean allQueryItemsAreDetailUsage() {
		RoleInterface[] rolesUsed = getRoles();
		List selectedItems = null;
		boolean returnValue = true;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			selectedItems = rolesUsed[i].getRoleItems();
			// An empty role makes the whole check false, even if every other role holds only
			// detail items. With no roles at all the result is true.
			if (selectedItems.size() == 0) return false;
			if (selectedItems.size() == 0) returnValue = false;
			for (int j = 0, count2 = selectedItems.size(); j < count2; j++) {
				if (!isItemUsageDetail(selectedItems.get(j))) {
					returnValue = false;
					break;
				}
			}
			if (!returnValue) return returnValue;
		}

		return returnValue;
	}

	/**
	 * Sets the supported querytype for all selected items
	 * @param queryType - the queryType to set
	 */
	public void setSelectedItemsQueryType(String queryType) {
		RoleInterface[] rolesUsed = getRoles();
		Object item;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			RoleInterface thisrole = rolesUsed[i];
			List selecteditems = thisrole.getRoleItems();
			for (int j = 0, count2 = selecteditems.size(); j < count2; j++) {
				item = selecteditems.get(j);
				if (isItemActionSupported(item, queryType)) {
					setItemUsage(item, queryType);
				}
			}
		}
	}

	/**
	 * Sets a queryType
	 * @param queryType - the queryType to set
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	/**
	 * Gets the queryType
	 * @return the queryType
	 */
	public String getQueryType() {
		return queryType;
	}


	/**
	* Returns true if the highlighted list of item ids contains items that can be moved up in their
	* roles.
	* @return boolean
	*/
   public boolean isItemMoveUpValid() {

	   String[] highlightedItems = getSelectedItems();
	   // getSelectedItems must not be null here. Ids that resolve to no item in a role get
	   // position -1, so they do not block the move.
	   if (highlightedItems.length == 0) {
		   return false;
	   }

	   Object item;
	   for (int i = 0; i < highlightedItems.length; i++) {
			item = getItemFromItemMap(highlightedItems[i]);
			if(isItemFirstInRole(item)) {
				return false;
			}
	   }

	   return true;
   }


   /**
	* Returns true if the highlighted list of item ids contains items that can be moved down in their
	* roles.
	* @return boolean
	*/
   public boolean isItemMoveDownValid() {

	   String[] highlightedItems = getSelectedItems();
	   // An item found in no role is never reported last, so it does not block the move.
	   if (highlightedItems.length == 0) {
		   return false;
	   }

	   Object item;
	   for (int i = 0; i < highlightedItems.length; i++) {
			item = getItemFromItemMap(highlightedItems[i]);
			if(isItemLastInRole(item)) {
				return false;
			}
	   }

	   return true;

   }


	public String getStatusMessage() {
		if (!hasValidRoles()) {
			// Returns null when all roles are valid.
			return RB.getStringResource(RB_KEY,"invalidRole.txt", _locale);
		}
		return null;
	}

	public List getMoveTargetRoles() {
		// The list is a fixed-size view of a freshly built array.
		return Arrays.asList(getRoles());
	}

	public Map process() {
		HashMap eventInfo = new HashMap(2);

		String selectorData = getData();
		eventInfo.put("action",getAction());
		eventInfo.put("data",selectorData);

		RoleInterface workingRole = null;
		RoleInterface deleteRole = null;

		RoleInterface[] availableRoles = getRoles();
		int numRoles = availableRoles.length;

		int i = 0;

		Map itemmap = getDataItemMap();

		String action = this.getAction();

		Vector itemVector = null;
		Object obj = null;

		// action must not be null. For these actions the selected ids take precedence; the
		// unselected ids are used only when no selected ids are set.
		if (action.equalsIgnoreCase(this.UPDATE_ITEMS) ||
			action.equalsIgnoreCase(this.MOVE_ITEMS) ||
			action.equalsIgnoreCase(this.MOVE_ITEM_UP) ||
			action.equalsIgnoreCase(this.MOVE_ITEM_DOWN)) {

			StringArrayToVectorTransform itemTransform = new StringArrayToVectorTransform();
			String[] selectedItems = this.getSelectedItems();
			String[] unselectedItems = this.getUnselectedItems();

			if (selectedItems != null) {
				obj = itemTransform.transform(selectedItems);
			} else if (unselectedItems != null) {
				obj = itemTransform.transform(unselectedItems);
			}

			itemVector = (Vector)obj;
		}

		if (action.equalsIgnoreCase(this.UPDATE_ITEMS)) {

			workingRole = getRoleInterface(role);
			// The event records the role named by the role property, even when items are then
			// removed from the role named by data.
			eventInfo.put("role",workingRole);

			if (selectedItems == null) {

				// the data string names the role the items are removed from
				workingRole = getRoleInterface(selectorData);

				// In this branch the ids come from the unselected items. createAddItemsList
				// returns null by default, so subclasses override it for these actions.
				List deleteItemsList = createAddItemsList(itemVector, itemmap);
				int numItems = deleteItemsList.size();
				for (i = 0; i < numItems; i++) {
					workingRole.removeRoleItem(deleteItemsList.get(i));
				}

				return eventInfo;

			} else {
				List addItemsList = createAddItemsList(itemVector, itemmap);
				List badItems = workingRole.addRoleItems(addItemsList);
				if (badItems != null) {
					// Refused items are only counted on standard output; they are not placed in
					// the event.
					System.out.println("badItems contains " + badItems.size() + " items");
				}
			}

		} else if (action.equalsIgnoreCase(this.MOVE_ITEMS)) {

			RoleInterface targetRole = null;
			for (i = 0; i < numRoles; i++) {
				// The target role is matched by label, not name, ignoring case. With no break, the
				// last matching role wins; if none matches, targetRole stays null.
				if (availableRoles[i].getRoleLabel().equalsIgnoreCase(selectorData)) {
					targetRole = availableRoles[i];
				}
			}

			List targetAvailable = null;

			if (selectedItems != null) {
				List itemsList = createAddItemsList(itemVector,itemmap);
				moveItemsToRole(itemsList, targetRole);
			}

			return eventInfo;

		} else if (action.equalsIgnoreCase(this.MOVE_ITEM_UP) || action.equalsIgnoreCase(this.MOVE_ITEM_DOWN)) {

			List itemsList = createAddItemsList(itemVector, itemmap);

			if (action.equalsIgnoreCase(MOVE_ITEM_UP)) {
				moveItemsUpDown(itemsList, -1);
			} else if (action.equalsIgnoreCase(MOVE_ITEM_DOWN)) {
				moveItemsUpDown(itemsList, 1);
			}
		 } else if (action.equalsIgnoreCase(CHANGE_QUERY_TYPE)) {
			 // For this action the data property carries the query type to apply to the selected
			 // items.
			 this.setSelectedItemsQueryType(data);
		 }

		// Actions without a branch here, such as SORT_ITEMS and CHANGE_ROLE, return only action
		// and data.
		return eventInfo;
	}

	/**
	 * Gets the Object representation of this BaseDataItemSelectorModel class
	 * @return Object
	*/
	public Object getPropertiesBean() {
		return this;
	}

	public Map commit() {

		HashMap eventInfo = new HashMap(2);
		Map oldResultItemsMap = new HashMap();
		boolean oldItemsDeleted = false;

		try
		{
			eventInfo.put("action",COMMIT);
			RoleInterface[] rolesUsed = getRoles();

			String qType = this.getQueryType();
			if (qType == null) {
				qType = this.getQueryType();
			}

			// Old result items are removed and recorded in oldResultItemsMap before the new ones
			// are added, so a rollback has a recorded state to restore.
			deleteResultItemsFromQuery(rolesUsed, oldResultItemsMap);
			oldItemsDeleted = true;

			addResultItemsToQuery(rolesUsed, qType);

			if(!isQueryValid()) {
                List reasonsNotValid = getReasonsQueryNotValid();
                if (reasonsNotValid.size() > 0) {
                    eventInfo.put("data",getReason(reasonsNotValid.get(0)));
                }
                // On an invalid query the newly added items are removed, with no map since nothing
                // needs recording, and the recorded state is restored. Only the first reason is
                // reported under "data". getReasonsQueryNotValid returns null by default, so an
                // override of isQueryValid that can return false needs an override of it as well.
                deleteResultItemsFromQuery(rolesUsed, null);
				oldItemsDeleted = false;
				rollBackQuery(oldResultItemsMap);
			}
			else {
				deleteSortCriteriaFromQuery();
			}
		}
		catch(Exception ex)
		{
			// Exceptions do not propagate. The first one is stored under EXCEPTION_OCCURRED, and
			// once the old result items were removed, the recorded state is restored.
			if (eventInfo.get("EXCEPTION_OCCURRED") == null)
				eventInfo.put("EXCEPTION_OCCURRED", ex);
			if (oldItemsDeleted) {
				try {
					deleteResultItemsFromQuery(getRoles(), null);
					rollBackQuery(oldResultItemsMap);
				} catch (Exception rollbackEx) {
					rollbackEx.printStackTrace();
				}
			}
		}
		return eventInfo;
	}


	protected TreeModel getAvailableTreeModel(List allItems, List availableItems, TransformInterface transform) {
		return null;
	}

	protected TreeNode getSelectedTreeNode(RoleInterface role, TransformInterface transform, String selectedRole) {
		return null;
	}

	protected List removeNotUsableItems(List allDataItems)
	{
		return allDataItems;
	}

	protected List removeDuplicateItems(List allItems) {
		return allItems;
	}

	protected List removeItemsNotSupportingDetail(List items) {
		return items;
	}

	protected void setOriginalItemList(List allItems) {
		// Ids are stored in the order of allItems.
		originalItemList = new ArrayList();

		Object thisitem;
		String thisid = null;

		for (int i = 0; i < allItems.size(); i++) {
			thisitem = allItems.get(i);
			thisid = getItemID(thisitem);
			originalItemList.add(thisid);
		}
	}

	protected String getItemID(Object item) {return null;}

	protected String getItemLabel(Object item) {return null;}

	protected String  getItemDescription(Object item) {return null;}

	protected String getItemCategory(Object item) {return null;}

	protected String getItemDefaultImage(Object item) {return null;}

	protected String getItemDisabledImage(Object item) {return null;}

	protected boolean isCalculatedItem(Object item) {return false;}

	protected boolean isDetailUsageSupported(Object item) {return false;}

	protected boolean isItemUsageDetail(Object item) {return false;}

	protected boolean isItemActionSupported(Object item, String queryType) {return false;}

	protected void setItemUsage(Object item, String queryType) {}

	protected boolean isItemAReference(Object item) {return false;}


	/**
	 * Returns the itemid for this reference itemid
	 * @param itemid - the itemid of the reference
	 * @return String - the itemid
	 */
	protected String getIdFromDataItemRefList(String itemid) {

		// Every role is cast to Role. Ids are compared case sensitively and the first match across
		// roles wins. An id with no reference is returned unchanged.
		RoleInterface[] rolesUsed = getRoles();
		List roleDataItemRefList = null;
		Object ref;
		Object baseitem;
		String refid = null;

		for (int i = 0, count = rolesUsed.length; i < count; i++) {
			roleDataItemRefList = ((Role)rolesUsed[i]).getDataItemReferenceList();
			Iterator iter = roleDataItemRefList.iterator();
			while (iter.hasNext()) {
				ref = iter.next();
				refid = getItemID(ref);
				if (refid.equals(itemid)) {
					baseitem = getBaseItem(ref);
					return getItemID(baseitem);
				}
			}
		}

		return itemid;
	}


	protected Object getBaseItem(Object item) {return item;}

	public void mapDataSource() {
		// setDataItemMap may have left the map null, so it is recreated here. Otherwise the same
		// map instance is cleared, so anyone holding it sees the rebuilt contents.
		if (_dataItemMap == null) {
			_dataItemMap = new HashMap();
		} else {
			_dataItemMap.clear();
		}

		List allItems = getRoleItems();

		Object item;
		Object baseItem;

		Iterator iter = allItems.iterator();
		while (iter.hasNext()) {
			item = iter.next();
			// A reference and its base item are both keyed by their own ids. If two items share an
			// id, the one put last replaces the other.
			_dataItemMap.put(getItemID(item),item);
			baseItem = getBaseItem(item);
			if (!baseItem.equals(item)) {
				_dataItemMap.put(getItemID(baseItem), baseItem);
			}
		}
	}

	//Override the following method to provide a localized label for this role
	protected String getRoleLabel(String role) { return role; }

	protected String getRoleDetailedLabel(String role) { return role; }

	/**
	* This is a convenience method to assist in getting available roles items list for the role.
	* The default implementation gets all items and returns an empty list if the role is full.
	* Otherwise, when the model has more than one role, the items already assigned to any role
	* are removed from the returned list.
	* @param role - the role for which the available items are needed
	* @return List
	* @see Role
	*/
	protected List getAvailableRoleItems(RoleInterface role) {
		List currentRoleItems;
		List allAvailableRoleItems = getRoleItems();

		currentRoleItems = role.getRoleItems();

		if ( role.getMaxRoleItemCount() != 0 &&
			 currentRoleItems.size() == role.getMaxRoleItemCount()) {
			// This clears the list returned by getRoleItems, so implementations must hand back a
			// new list on each call rather than a shared one. A max count of zero means no limit
			// and never empties the list.
			allAvailableRoleItems.clear();
			return allAvailableRoleItems;
		}


		//  remove the items already assigned to any role
		RoleInterface[] roles = getRoles();
		List roleItems;

		// With a single role, items already in it stay on its available list. With several roles,
		// an item held by any role, including this one, is dropped. List.remove drops only the
		// first equal entry.
		if (roles.length > 1) {
			for (int i = 0, count = roles.length; i < count; i++) {
				roleItems = roles[i].getRoleItems();
				for(int j = 0, count2 = roleItems.size();j < count2;j++) {
					if (allAvailableRoleItems.contains(roleItems.get(j))) {
						allAvailableRoleItems.remove(roleItems.get(j));
					}
				}
			}
		}

		return allAvailableRoleItems;
	}


	/**
	* This method is called when a role item is to be added to its role list and
	* its id to the item map. The default implementation simply adds the item and its id
	* to the appropriate list and map.
	*
	* @param item - the item to be added
	* @param role - the role item is to be added to
	* @param roleList - the list of items currently in that role
	* @param itemMap - the item map - itemid is key, object is value
	*/
	protected void addItemToRole(Object item, RoleInterface role, List roleList, Map itemMap) {
		 roleList.add(item);
		 // An item already keyed under the same id is replaced in the map.
		 itemMap.put(getItemID(item),item);
	}


	/**
	* This method is called when an item is to be removed from its role list.
	* The default implementation simply removes the item from the role list.
	*
	* @param item - the item to be removed
	* @param roleList - the list of items currently in that role
	* @param refList - the data item reference list of that role
	*/
	protected void removeItemFromRole(Object item, List roleList, List refList) {
		 // The default ignores refList and changes only the role list. With duplicate entries,
		 // only the first is removed.
		 roleList.remove(item);
	}

    public String getReason(Object reason) {return null;}

	/**
	 * The first role whose items contain this one is returned, or null if none does.
	 */
	protected RoleInterface findRoleForItem(Object thisitem) {
		RoleInterface[] availableRoles = this.getRoles();
		int numRoles = availableRoles.length;
		int i = 0;

		RoleInterface thisrole;
		List selectedItems;

		for (i =0;i<numRoles;i++) {
			thisrole = availableRoles[i];
			selectedItems = thisrole.getRoleItems();

			if (selectedItems.contains(thisitem)) {
				return thisrole;
			}
		}

		return null;

	}

	private RoleInterface getRoleInterface(String roleString) {
		RoleInterface[] availableRoles = this.getRoles();
		int numRoles = availableRoles.length;
		int i = 0;

		for (i=0;i<numRoles;i++) {
			// Role names are matched ignoring case; null is returned if no role has this name.
			if (availableRoles[i].getRoleName().equalsIgnoreCase(roleString)) {
				 return availableRoles[i];
			 }
		 }

		return null;
	}

	protected void addResultItemsToQuery(RoleInterface[] rolesUsed, String queryType) throws Exception {}

	public void deleteResultItemsFromQuery(RoleInterface[] rolesUsed, Map oldResultItemsMap) {}

    protected boolean isQueryActionSupported() {return false;}

	protected boolean isMeasure(Object object) { return false; }

	protected Object getItemFromReference(Object object) {return null;}

    protected List createAddItemsList(Vector itemVector, Map itemmap) {return null;}

    public boolean isQueryValid() {return true;}

    public List getReasonsQueryNotValid() {return null;}

	public void rollBackQuery(Map itemMap) {}

	public void deleteSortCriteriaFromQuery() {}

	/**
	 * Returns the position within the role of the item.
	 * First item in is zero.
	 * If the item is not found in the role then -1 is returned.
	 * @param item
	 */
	protected int getItemPositionInRole(Object item) {

		// The position is taken in the first role that contains the item, using equals, so the
		// first equal entry counts.
		RoleInterface role = findRoleForItem(item);
		if (role == null) return -1;

		List roleItems = role.getRoleItems();
		if (roleItems == null) return -1;

		for (int i=0; i < roleItems.size(); i++) {
			if (item.equals(roleItems.get(i))) return i;
		}

		return -1;
	}

	/**
	* Returns the item at the given position in the role, or null if there is no item
	* at that position.
	* @param role - The role that the item exists in.
	* @param pos - The position.  First item is 0.
	* @return Object
	* @see Role
	*/
	protected Object getItemInRolePosition(RoleInterface role, int pos) {

		List roleItems = role.getRoleItems();

		if (roleItems == null) return null;

		// pos must not be negative, since List.get throws for it.
		if (pos >= roleItems.size()) return null;

		return roleItems.get(pos);
	}


	/**
	 * Returns true if the indicated item is first in its role, otherwise
	 * false is returned.
	 * @param item
	 */
	protected boolean isItemFirstInRole(Object item) {

		int pos = getItemPositionInRole(item);
		if (pos == 0) return true;

		return false;
	}


	/**
	 * Returns true if the indicated item is last in its role, otherwise
	 * false is returned.
	 * @param item
	 */
	protected boolean isItemLastInRole(Object item) {

		RoleInterface role = findRoleForItem(item);
		if (role == null) return false;

		List roleItems = role.getRoleItems();
		if (roleItems == null) return false;

		int pos = getItemPositionInRole(item);
		if (pos == roleItems.size()-1) return true;

		return false;
	}


	/**
	* Takes in a list of items and the role to move these items to. List can have items from
	* multiple roles, this is taken care of by the method.
	* @param items
	* @param targetRole - the role to move the items to
	*/
	protected void moveItemsToRole(List items, RoleInterface targetRole) {

		int numItems = items.size();
		Object thisitem;
		RoleInterface currentRole;

		for (int i = 0; i < numItems; i++) {
			thisitem = items.get(i);
			currentRole = findRoleForItem(thisitem);
			// The item is removed before it is added. In a model with more than one role, this is
			// what puts it back on the target role's available list. If the target role still
			// refuses it, the item is put back into its current role and the exception is passed
			// on. Every item must currently be in some role, since findRoleForItem returns null
			// otherwise.
			currentRole.removeRoleItem(thisitem);
			try {
				targetRole.addRoleItem(thisitem);
			} catch (RuntimeException e) {
				currentRole.addRoleItem(thisitem);
				throw e;
			}
		}
	}


	/**
	* Takes in a list of items and moves them all up or down.
	* @param items
	* @param offset - if less than zero, indicates move all items up by one.
	*                 if greater than 0, indicates move all items down by one.
	*/
   protected void moveItemsUpDown(List items, int offset) {

	   List sortedItems = sortItemListByRolePosition(items);
	   int numItems = sortedItems.size();

	   RoleInterface currentRole;
	   Object thisitem;

	   if (offset < 0) {
		   // Moving up walks from the lowest position for the same reason. Items at 1 and 2 become
		   // 0 and 1 instead of trading places.
		   for(int i = 0; i < numItems; i++) {
			   thisitem = sortedItems.get(i);
			   currentRole = findRoleForItem(thisitem);
			   currentRole.moveRoleItem(thisitem, offset);
		   }
		   return;
	   }

	   // Moving down walks from the highest position so that adjacent highlighted items do not
	   // swap with each other. For items at positions 2 and 3 in a five item role, 3 goes to 4
	   // first and then 2 goes to 3.
	   for(int i = numItems-1; i >= 0; i--) {
		   thisitem = sortedItems.get(i);
		   currentRole = findRoleForItem(thisitem);
		   currentRole.moveRoleItem(thisitem, offset);
	   }

   }


   /**
	* Takes in an unsorted list of items and sorts them based on their position in their roles.
	* @param items
	*/
	protected List sortItemListByRolePosition(List items) {
		int numItems = items.size();
		Object item;
		int pos;
		Map map = new HashMap();
		for (int i = 0; i < numItems; i++) {
			item = items.get(i);
			pos = getItemPositionInRole(item);
			map.put(item,new Integer(pos));
		}

		List sortedItems = new ArrayList();

		int itemPos;
		int numSortedItems = 0;
		Object sortedItem;
		Integer itemPosInt;
		Integer sortedItemPos;
		for (int i = 0; i < numItems; i++) {
			item = items.get(i);
			itemPosInt = (Integer)map.get(item);
			itemPos = itemPosInt.intValue();
			if (numSortedItems != 0) {
				for (int j = 0; j < numSortedItems; j++) {
					sortedItem = sortedItems.get(j);
					sortedItemPos = (Integer)map.get(sortedItem);
					// Using <= places an item before any already sorted item with the same
					// position. Equal positions happen when items come from different roles, and
					// such ties end up in reverse input order.
					if (itemPos <= sortedItemPos.intValue()) {
						sortedItems.add(j,item);
						numSortedItems++;
						break;
					}
				}
				// Before the inner loop numSortedItems equals i. It still equals i only when no
				// insertion point was found, meaning the item has the largest position so far and
				// goes to the end. Positions 3, 1, 2 sort to 1, 2, 3.
				if (numSortedItems == i) { // didn't find it
					sortedItems.add(item);
					numSortedItems++;
				}
			} else {
				sortedItems.add(item);
				numSortedItems++;
			}
		}

		return sortedItems;
   }


   /**
	* Non static inner class that defines a role.
	*
	*/
	protected class Role implements RoleInterface {

		private String _name;
		private String _label;
		private String _detailedLabel;
		private String _description;

		private int _minCount;
		private int _maxCount;

		private ArrayList _roleItems;
		private List dataItemRefList;

		private String iconOpened;
		private String iconClosed;
		private String iconDisabled;


		/**
		* Constructs and instance of this role interface class. If the <code>rolelabel</code> is null
		* then an <code>IllegalArgument</code> Exception will be thrown.
		*
		* @param name - role name used as a key for this role, not to be displayed
		* @param label - role label used to identify role in the model's user interface
		* @param description - role description giving information about the intended use of the role, not displayed
		* @param minCount - minimum number of role items or zero if no minimum exists
		* @param maxCount - maximum number of role items or zero if no maximum exists
		* @exception IllegalArgumentException thrown is <code>rolename</code> and/or rolelabel are null
		* or if <code>minCount</code> or <code>maxCount</code> is less than zero.
		*
		*/
		public Role(String name,
					String label,
					String description,
					int minCount,
					int maxCount) throws IllegalArgumentException {
			super();

			// Error messages here use the enclosing model's _locale at construction time.
			if (name != null) _name = name;
			else throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "nullRoleName.txt", _locale));

			if (label != null) _label = label;
			else throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "nullRoleLabel.txt", _locale));

			if (description != null) {
				_description = description;
			} else {
				// A null description falls back to the label at construction; a later setRoleLabel
				// does not change it.
				_description = _label;
			}

			// Zero is allowed for both counts, and hasValidRoles treats a zero max as no limit.
			if (minCount >= 0) _minCount = minCount;
			else throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "negativeMinimumCount.txt", _locale));


			if (maxCount >= 0) _maxCount = maxCount;
			else throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "negativeMaximumCount.txt", _locale));

			_roleItems = new ArrayList();
			dataItemRefList = new ArrayList();

			iconOpened = null;
			iconClosed = null;
			iconDisabled = null;
		}


		public List getDataItemReferenceList() {
			return dataItemRefList;
		}


		/**
		* Returns the name of the role.
		*
		* @return the role name that was assigned to this role
		*/
		public String getRoleName() {
			return _name;
		}

		/**
		* Returns the label of this role
		*
		* @return the label assigned to this role
		*/
		public String getRoleLabel() {
			return _label;
		}

		/**
		 * Sets the label for this role
		 *
		 * @param label
		 */
		public void setRoleLabel(String label) {
			_label = label;
		}

		/**
		* Returns the detailedLabel of this role.
		* @return String 
		*/
		public String getRoleDetailedLabel() {
			return _detailedLabel;
		}


		/**
		* Sets the detailed label of this role.
		* @param detailedLabel
		*/
		public void setRoleDetailedLabel(String detailedLabel) {
			_detailedLabel = detailedLabel;
		}

		/**
		* Returns the description of this role.
		*
		* @return the role description or the role label if no description was provided
		*/
		public String getRoleDescription() {
			return _description;
		}

	   /**
		* Returns the minimum number of items requires for this role.
		*
		* @return minimum number of items
		*/
		public int getMinRoleItemCount() {
			return _minCount;
		}


		/**
		 * @see com.ralnoro.util.RoleInterface#getMaxRoleItemCount()
		 */
		public int getMaxRoleItemCount() {
			return _maxCount;
		}


		/**
		* Returns the path to an icon to be used to represent the role in a tree when,
		this role is opened, or null if there is no icon.
		@return <code>String</code> representing the path of the roles opened icon.
		 */

		public String getRoleOpenedIcon() {
			return this.iconOpened;
		}


		/**
		* Sets the path to an icon to be used to represent the role in a tree, when
		this role is opened.
		@param iconOpened <code>String</code> representing the path of the roles opened icon.
		 */
		public void setRoleOpenedIcon(String iconOpened) {
			this.iconOpened = iconOpened;
		}

		/**
		* Returns the path to an icon to be used to represent the role in a tree when,
		this role is closed, or null if there is no icon.
		@return <code>String</code> representing the path of the roles closed icon.
		 */
		public String getRoleClosedIcon() {
			return this.iconClosed;
		}


		/**
		* Sets the path to an icon to be used to represent the role in a tree, when
		this role is closed.
		@param iconClosed <code>String</code> representing the path of the roles closed icon.
		 */
		public void setRoleClosedIcon(String iconClosed) {
			this.iconClosed = iconClosed;
		}

		/**
		* Returns the path to an icon to be used to represent the role in a tree when,
		this role is unavailable / disabled.
		@return <code>String</code> representing the path of the roles disabled icon.
		 */
		public String getRoleDisabledIcon() {
			return this.iconDisabled;
		}

		/**
		* Sets the path to an icon to be used to represent the role in a tree, when
		this role is unavailable / disabled.
		@param iconDisabled <code>String</code> representing the path of the roles disabled icon.
		 */
		public void setRoleDisabledIcon(String iconDisabled) {
			this.iconDisabled = iconDisabled;
		}


		/**
		 * Gets a list of the data item objects that are allowed to be added to the 
		 * associated role in the data item selector model
		 * @return List containing the available items that may be added to this role, or 
		 * empty list if no available items are valid
		 */
		public List getAvailableRoleItems() {
			// Availability is decided by the enclosing model's getAvailableRoleItems, which
			// subclasses may override.
			return BaseDataItemSelectorModel.this.getAvailableRoleItems(this);
		}


		/**
		* Gets a list of the data item objects that are currently assigned to this role. 
		* @return List containing the data item objects that have been added to the role, or empty list
		* if no items currently have been added.
		*/
		public List getRoleItems() {
			// A copy is returned, so callers can change the list without changing the role.
			// Membership changes go through addRoleItem, removeRoleItem or moveRoleItem.
			ArrayList items = new ArrayList();

			for ( int i = 0, count = _roleItems.size(); i < count; i++) {
				items.add(_roleItems.get(i));
			}

			return items;
		}

		/**
		 *  Swaps an individual role item with the item at the given offset from it.
		 *  Nothing happens if the target position lies outside the list.
		 *  @param item - the item to move
		 *  @param index - if less than zero, indicates move the item up by index.
		 *                 if greater than 0, indicates move item down by index.
		 */
		public void moveRoleItem(Object item, int index) {
			int currentItemIndex = _roleItems.indexOf(item);
			if (currentItemIndex >= 0) {
				int moveindex = currentItemIndex + index;
				if (moveindex >= 0 && moveindex < _roleItems.size()) {
					// This is a swap, not a shift: moving C in [A, B, C] by -2 gives [C, B, A]. A
					// target outside the list, or an item not in the role, leaves the order
					// unchanged.
					Collections.swap(_roleItems, currentItemIndex, currentItemIndex+index);
				}
			}
		}


		/**
		 * Assigns the  indicated data item object to the current role.
		 *
		 * @param item data item object that is to be assigned to the role
		 * @throws <code>IllegalArgumentException</code> if <code>item</code> cannot currently
		 * be assigned to the role (maybe a complementary role owns this item)
		* @see #getAvailableRoleItems()
		* @see #addRoleItems(List)
		 */
		public void addRoleItem(Object item) {
			addRoleItem(item,null);
		}


		/**
		 * Assigns the  indicated data item object to the current role.
		 *
		 * @param item data item object that is to be assigned to the role
		 * @param availableRoleItems list of available role items (needed if addRoleItems is calling)
		 * @throws <code>IllegalArgumentException</code> if <code>item</code> cannot currently
		 * be assigned to the role (maybe a complementary role owns this item)
		* @see #getAvailableRoleItems()
		* @see #addRoleItems(List)
		 */
		public void addRoleItem(Object item, List availableRoleItems) {

			if (availableRoleItems == null) {
				availableRoleItems = BaseDataItemSelectorModel.this.getAvailableRoleItems(this);
			}

			if (availableRoleItems.contains(item)) {
				// Adding goes through the model's addItemToRole, which by default also puts the
				// item into the model's item map under its id.
				BaseDataItemSelectorModel.this.addItemToRole(item,this,_roleItems,BaseDataItemSelectorModel.this._dataItemMap);
			} else {
				throw new IllegalArgumentException(RB.getStringResource(RB_KEY,"itemNotAvailable.txt", _locale));
			}
		}


		/**
		 * Assigns all the given items to the current role. Any items currently assigned to the
		 * role are not removed.
		 *
		 * @param items list of data item objects to be assigned to the current role
		 * @return list of not assigned items or <code>null</code> if all items were assigned
		* @see #getAvailableRoleItems()
		 */
		public List addRoleItems(List items) {

			// The available list is refreshed before each add, so the max count check in
			// getAvailableRoleItems sees the role's current size.
			ArrayList itemsNotAdded = new ArrayList();
			int count = items.size();

			for (int i = 0; i < count; i++) {
				List availableRoleItems = BaseDataItemSelectorModel.this.getAvailableRoleItems(this);
				try {
					addRoleItem(items.get(i), availableRoleItems);
				} catch(Exception e) {
					// An exception from one item is caught so the rest of the batch is still
					// tried. The refused items are returned to the caller.
					itemsNotAdded.add(items.get(i));
				}
			}

			if (itemsNotAdded.size() == 0) {
				return null;
			} else {
				return itemsNotAdded;
			}
		}


		/**
		 * Removes the indicated item from the current role and rebuilds the item map
		 * 
		 * @param item data item object that is to be removed from the role
		 * 
		*/
		public void removeRoleItem(Object item) {
			BaseDataItemSelectorModel.this.removeItemFromRole(item,_roleItems, this.getDataItemReferenceList());

			// The whole item map is rebuilt from getRoleItems after every single removal.
			BaseDataItemSelectorModel.this.mapDataSource();
		}


		/**
		 * Removes all data item objects currently assigned to this role.
		 */
		public void removeAllRoleItems() {
			// Unlike removeRoleItem, this neither rebuilds the item map nor touches the reference
			// list.
			_roleItems.clear();
		}


		/**
		* Helper method intended to provide human-readable information about the attributes of the current role
		* @return String containing a list of the roles attribute
		 */
		public String toString() {
			return " name= " + getRoleName() + " label= " + getRoleLabel() + " description= " + getRoleDescription() +
					" minRoleItemCount= " + getMinRoleItemCount() + " maxRoleItemCount= " + getMaxRoleItemCount() +
					" has " + getRoleItems().size() + " role items";
		}
	}

}
