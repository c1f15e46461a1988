package com.ralnoro.dataselectors.dataitems;

import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.swing.visuals.dataselectors.dataitems.DisabledNode;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Factory class for creating tree models for the ItemSelector.
 * The datamodel here is DataItems.
 */

public class BusinessModelTreeModelFactory {

	public static final String HIERARCHIES = "Hierarchies";
	public static final String LEVELS = "Levels";
	public static final String MEASURES = "Measures";
	public static final String DIMENSIONS = "Dimensions";
	public static final String COLUMNS = "Columns";

	public final static String RB_KEY = "BusinessModelTreeModelFactory.";

	// LOCAL GIF CONSTANTS
	private static final String MEASURE_ITEM_IMAGE = "MeasureItemType.gif";
	private static final String MEASURE_ITEM_DISABLED_IMAGE = "MeasureItemType_disabled.gif";

	private static final String CATEGORY_ITEM_IMAGE = "CategoryItemType.gif";
	private static final String CATEGORY_ITEM_DISABLED_IMAGE = "CategoryItemType_disabled.gif";

	private static final String OLAP_MEASURE_ITEM_IMAGE = "OLAPMeasure.gif";
	private static final String OLAP_MEASURE_ITEM_DISABLED_IMAGE = "OLAPMeasure_disabled.gif";

	private static final String LEVEL_ITEM_IMAGE = "OLAPLevel.gif";
	private static final String LEVEL_ITEM_DISABLED_IMAGE = "OLAPLevel_disabled.gif";

	private static final String DIMENSION_ITEM_IMAGE = "OLAPDimension.gif";
	private static final String DIMENSION_ITEM_DISABLED_IMAGE = "OLAPDimension_disabled.gif";

	private static final String HIERARCHY_ITEM_IMAGE = "OLAPHierarchy.gif";
	private static final String HIERARCHY_ITEM_DISABLED_IMAGE = "OLAPHierarchy_disabled.gif";

	private static final String IMAGE_PATH = "GIF_16/";



	/** Creates a tree model object for use in the data item selection dialog.
	 * Takes a transform so you can sort or otherwise morph the tree structure during creation.
	 * If root name is null, "rootnode" will be used.
	 * @param allItems All data items to display in the tree
	 * @param availableItems Items that are available to be selected.  Items that are not in this may be displayed disabled
	 * @param transform A tree transform that modifies the original tree structure.  Can be null.
	 * @param groupitems Not used.
	 * @param locale Locale.
	 * @param rootName Name of root node.  If null, default name of "rootnode" will be used.
	 * @param infomap BusinessInformationMap associated with the items.  Can retrieve MapFolder from this.
	 * @return TreeModel tree model to use in the dialog or anywhere else.
	 */

	public static TreeModel getTreeModel (List allItems, List availableItems, TransformInterface transform, boolean groupitems, Locale locale, String rootName, InformationMap infomap) {

		if (rootName == null) {
			rootName = "rootnode";
		}

		//build root info
		DataItemTreeNodeInfo rootinfo = new DataItemTreeNodeInfo("rootnode", rootName, "rootnode");
		DefaultMutableTreeNode availableRootNode = new DisabledNode(rootinfo);
		// The root goes through the transform like every other node. _transformNode returns null
		// when the transform throws or yields something other than a DefaultMutableTreeNode.
		DefaultMutableTreeNode transformedRoot = _transformNode (transform, (DisabledNode)availableRootNode);
		if (transformedRoot != null) {
			availableRootNode = transformedRoot;
		}


		MapFolder rootMapFolder = null;
		try {
			rootMapFolder = infomap.getRootMapFolder();
		} catch (MetadataException e2) {
				LoggerRepository2.getLogger(BusinessModelTreeModelFactory.class.getName(), null).error(e2.getMessage(), e2);       
		}

		//create folders first
		Map allFolders = new HashMap();

		if (rootMapFolder != null) {
			List folderList = rootMapFolder.getSubfolders();            
			// The root folder maps to the root node, so items in the root folder land directly
			// under the root, the same as items with no folder.
			allFolders.put(rootMapFolder, availableRootNode);
			// Folder nodes must all be in allFolders before addDataItems runs, because each item
			// finds its parent node by looking up its folder there.
			createFolderNodes(folderList, availableRootNode, availableItems, transform, allFolders);
		}

		//next set data items into their folders        
		addDataItems(allItems, availableItems, transform, allFolders, infomap, availableRootNode);

		List itemsNotInFolder = null;
		try {
			itemsNotInFolder = infomap.getBusinessItemsNotInMapFolders();
			int itemsSize = itemsNotInFolder.size();
			for (int i=0; i<itemsSize; i++) {
				// Only entries that are themselves MutableTreeNode instances are attached. Other
				// entries are skipped, and a MetadataException leaves the tree without any of
				// them.
				if (itemsNotInFolder.get(i) instanceof MutableTreeNode) {
					availableRootNode.add((MutableTreeNode)itemsNotInFolder.get(i));
				} 
			}
		} catch (MetadataException e) {
		}


		//Use the DefaultTreeModel to create the tree model.
		DefaultTreeModel availableModel = new DefaultTreeModel(availableRootNode);			
		// Leaf status comes from getAllowsChildren rather than child count. Items show as leaves,
		// and folders still show as branches when they hold no items.
		availableModel.setAsksAllowsChildren(true);

		return availableModel;
	}

	//@todo...optimize this method!
	private static void createFolderNodes(List folderList, DefaultMutableTreeNode addToNode, List availableItems, TransformInterface transform, Map folderMap) {

		DefaultMutableTreeNode newNode = null;
		int folderListSize = folderList.size();

		for (int i = 0; i < folderListSize; i++) {

			MapFolder thisfolder = (MapFolder)folderList.get(i);
			List subfolders = thisfolder.getSubfolders();                   

			newNode = _newBranch(transform, thisfolder.getLabel());
			if (newNode == null) {
				continue;
			}
			// The item pass later looks up the folder returned by getMapFolderContaining, so that
			// folder must be equal to this key for the item to find its node.
			folderMap.put(thisfolder, newNode);
			addToNode.add(newNode);

			if (subfolders.size() > 0) {
				createFolderNodes(subfolders, newNode, availableItems, transform, folderMap);
			}                        
		}
	}


	/**
	 * Adds one leaf per item under its folder's node. Items outside availableItems are still
	 * added, only marked disabled.
	 */
	private static void addDataItems(List itemlist, List availableItems, TransformInterface transform, Map folderMap, InformationMap infomap, DefaultMutableTreeNode rootnode) {

		String thisid = null;

		for (int j = 0; j < itemlist.size(); j++) {
			DataItem thisitem = (DataItem)itemlist.get(j);
			DataItem baseItem = thisitem;
			thisid = null;

			//get base item in case this is a reference
			while (baseItem instanceof DataItemReference) {
				baseItem = ((DataItemReference)baseItem).getBaseDataItem();                        
			}

			try { 
				thisid = thisitem.getID();
			} catch (InvalidIDException e) {
				LoggerRepository2.getLogger(BusinessModelTreeModelFactory.class.getName(), null).error(e.getMessage(), e);      
			}


			MapFolder folder = null;
			try {
				folder = infomap.getMapFolderContaining(baseItem);
			} catch (MetadataException e1) {
				LoggerRepository2.getLogger(BusinessModelTreeModelFactory.class.getName(), null).error(e1.getMessage(), e1);      
			}
			DefaultMutableTreeNode addToNode = null;

			// A null folder covers both an item outside every folder and a failed lookup. Either
			// way the item goes under the root.
			if (folder == null) {
				addToNode = rootnode;
			} else {
				addToNode = (DefaultMutableTreeNode)folderMap.get(folder);
				if (addToNode == null) {
					addToNode = rootnode;
				}
			}

			//now determine whether this node is enabled or disabled
			boolean itemenabled = true;

			// Availability is a List.contains check, so it depends on equals and scans
			// availableItems once per item.
			if (!availableItems.contains(thisitem)) {
				itemenabled = false;
			}

			/////TREE INFO
			DataItemTreeNodeInfo iteminfo = new DataItemTreeNodeInfo (thisid, thisitem.getLabel(), thisitem.getLabel());
			iteminfo.setEnabled(itemenabled);
			iteminfo.setItemDescription(thisitem.getDescription());

			StructureOfDataItem sodi = thisitem.getStructure();
			DataItemActionType itemusage = thisitem.getUsage();
			setItemInfoProperties(iteminfo, sodi, itemusage);


			//now create the node
			DefaultMutableTreeNode newNode = new DisabledNode(iteminfo);
			((DisabledNode)newNode).setEnabled(itemenabled);
			newNode.setAllowsChildren(false);


			if (transform!=null) {
				newNode = _transformNode(transform, (DisabledNode)newNode);

				// A null from the transform drops the item, so the transform can also act as a
				// filter.
				if (newNode ==null) {
					continue;
				}
			}

			// The transform may hand back a different node, so the leaf flag is set again on the
			// node that is actually added.
			newNode.setAllowsChildren(false);
			addToNode.add(newNode);
		}
	}




	/**
	 * Sets the image path, the enabled and disabled icons, and the category from the item's
	 * structure. A structure matching none of the branches leaves icons and category unset.
	 */
	private static void setItemInfoProperties (DataItemTreeNodeInfo iteminfo, StructureOfDataItem sodi, DataItemActionType usage) {
		iteminfo.setImagePath(IMAGE_PATH);
		if (sodi.equals(StructureOfDataItem.STRUCTURE_HIERARCHY)) {
			iteminfo.setDefaultImage(HIERARCHY_ITEM_IMAGE);
			iteminfo.setDisabledImage(HIERARCHY_ITEM_DISABLED_IMAGE);
			iteminfo.setCategory(HIERARCHIES);
		} else if (sodi.equals(StructureOfDataItem.STRUCTURE_DIMENSION)) {
			iteminfo.setDefaultImage(DIMENSION_ITEM_IMAGE);
			iteminfo.setDisabledImage(DIMENSION_ITEM_DISABLED_IMAGE);
			iteminfo.setCategory(DIMENSIONS);
		} else if (sodi.equals(StructureOfDataItem.STRUCTURE_LEVEL)) {
			iteminfo.setDefaultImage(LEVEL_ITEM_IMAGE);
			iteminfo.setDisabledImage(LEVEL_ITEM_DISABLED_IMAGE);
			iteminfo.setCategory(LEVELS);
		} else if (sodi.equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
			iteminfo.setDefaultImage(OLAP_MEASURE_ITEM_IMAGE);
			iteminfo.setDisabledImage(OLAP_MEASURE_ITEM_DISABLED_IMAGE);
			iteminfo.setCategory(MEASURES);
		} else if (sodi.equals(StructureOfDataItem.STRUCTURE_COLUMN)) {
			// A column with aggregate usage gets the measure icon. Every other column gets the
			// category icon, and all columns share the COLUMNS category.
			if (usage == DataItemActionType.USAGE_AGGREGATE) { //if DM measure
				iteminfo.setDefaultImage(MEASURE_ITEM_IMAGE);
				iteminfo.setDisabledImage(MEASURE_ITEM_DISABLED_IMAGE);
			} else {
				iteminfo.setDefaultImage(CATEGORY_ITEM_IMAGE);
				iteminfo.setDisabledImage(CATEGORY_ITEM_DISABLED_IMAGE);
			}
			iteminfo.setCategory(COLUMNS);
		}
	}

	// Returns null if the transform fails or does not yield a DefaultMutableTreeNode
	private static DefaultMutableTreeNode _transformNode (TransformInterface transform, DisabledNode oldNode) {

		if (oldNode == null) {
			return null;
		}

		Object node = oldNode;

		// With no transform the node passes through unchanged, apart from the
		// DefaultMutableTreeNode check below.
		if (transform != null) {
			try {
				node = transform.transform(oldNode);
			} catch (TransformException e) {
				// A failed transform is reported on standard output only, and the null return
				// drops the node.
				System.out.println("Error transforming node: " + oldNode);
				return null;
			}
		}

		if (node instanceof DefaultMutableTreeNode) {
			return (DefaultMutableTreeNode)node;
		} else {
			return null;
		}
	}

	/**
	 * Folder branch whose ID, label and third field are all the folder label, so two folders with
	 * the same label get identical node info.
	 */
	private static DefaultMutableTreeNode _newBranch (TransformInterface transform, String label) {
		DataItemTreeNodeInfo nodeinfo = new DataItemTreeNodeInfo(label, label, label, true, true);
		return _transformNode (transform, new DisabledNode (nodeinfo));
	}






	/**
	* READ ONLY
	*  Creates a tree model object for use displaying selections in the data item selection dialog.
	*
	* @param roleLabel			Node label
	* @param roleName		 	Tree access name
	* @param selectedItems		List of items (dataitems) in the role
	* @param transform			Transform to alter the tree
	* @param selectedRole		Which tree to expand when this loads
	*/
	public static TreeNode getSelectedModelNode(String roleLabel, String roleName, List selectedItems, TransformInterface transform, String selectedRole) {

		int numItems = selectedItems.size();

		//the node that will contain the items in the role
		DataItemTreeNodeInfo rootinfo = new DataItemTreeNodeInfo(roleName, roleLabel, roleLabel);

		// The role name matches selectedRole ignoring case. Only a matching role starts expanded.
		if (roleName.equalsIgnoreCase(selectedRole)) {
			rootinfo.setExpanded(true);
		}

		DefaultMutableTreeNode rolenode = new DisabledNode(rootinfo);
		rolenode.setAllowsChildren(true);
		if (transform!=null) {//@todo...need to test with transform....
			DefaultMutableTreeNode transformedRole = _transformNode(transform, (DisabledNode)rolenode);
			if (transformedRole != null) {
				rolenode = transformedRole;
			}
		}

		for (int j = 0; j < numItems; j++) {
			DataItem thisitem = (DataItem)selectedItems.get(j);

			String thisid = null;
			try {
				thisid = thisitem.getID();
			} catch (InvalidIDException e) {
				LoggerRepository2.getLogger(BusinessModelTreeModelFactory.class.getName(), null).error(e.getMessage(), e);      
			}

			DataItemTreeNodeInfo iteminfo = new DataItemTreeNodeInfo(thisid, thisitem.getLabel(), thisitem.getLabel());

			//need to categorize the item...this code is duplicated in 2 places!  need to fix
			StructureOfDataItem sodi = thisitem.getStructure();
			DataItemActionType usage = thisitem.getUsage();
			iteminfo.setImagePath(IMAGE_PATH);

			// The category stays null for a structure matching none of the branches below.
			String category = null;
			if (sodi.equals(StructureOfDataItem.STRUCTURE_HIERARCHY)) {
				category = HIERARCHIES;
				iteminfo.setDefaultImage(HIERARCHY_ITEM_IMAGE);
				iteminfo.setDisabledImage(HIERARCHY_ITEM_DISABLED_IMAGE);
			} else if (sodi.equals(StructureOfDataItem.STRUCTURE_DIMENSION)) {
				// In this tree, dimensions take the HIERARCHIES category.
				category = HIERARCHIES;
				iteminfo.setDefaultImage(DIMENSION_ITEM_IMAGE);
				iteminfo.setDisabledImage(DIMENSION_ITEM_DISABLED_IMAGE);
			} else if (sodi.equals(StructureOfDataItem.STRUCTURE_LEVEL)) {
				category = LEVELS;
				iteminfo.setDefaultImage(LEVEL_ITEM_IMAGE);
				iteminfo.setDisabledImage(LEVEL_ITEM_DISABLED_IMAGE);
			} else if (sodi.equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
				category = MEASURES;
				iteminfo.setDefaultImage(OLAP_MEASURE_ITEM_IMAGE);
				iteminfo.setDisabledImage(OLAP_MEASURE_ITEM_DISABLED_IMAGE);
			} else if (sodi.equals(StructureOfDataItem.STRUCTURE_COLUMN)) {
				if (usage == DataItemActionType.USAGE_AGGREGATE) { //if DM measure
					iteminfo.setDefaultImage(MEASURE_ITEM_IMAGE);
					iteminfo.setDisabledImage(MEASURE_ITEM_DISABLED_IMAGE);
				} else {
					iteminfo.setDefaultImage(CATEGORY_ITEM_IMAGE);
					iteminfo.setDisabledImage(CATEGORY_ITEM_DISABLED_IMAGE);
				}
				category = COLUMNS;
			}

			iteminfo.setCategory(category);
			iteminfo.setItemDescription(thisitem.getDescription());

//@todo...gotta be a more elegant way to just constantly override this!
			iteminfo.setEnabled(true);

DefaultMutableTreeNode newNode = new DisabledNode(iteminfo);
newNode.setAllowsChildren(false);
if (transform!=null){//@todo...testing the transform
newNode = _transformNode(transform, (DisabledNode)newNode);
}

			if (newNode != null) {
				rolenode.add(newNode);
			}

		}

		return rolenode;

	}







}
