/*
 * Builds Swing tree models of business data items for a data-item selector. getTreeModel first
 * walks the information map's folder hierarchy depth-first, creating one branch node per folder.
 * It records each folder's node in a map that addDataItems then uses to hang each item under its
 * folder, or under the root when no node is found. Items missing from availableItems are kept but
 * marked disabled. getSelectedModelNode instead builds a single role node holding each selected
 * item as an enabled leaf. Nodes built here go through the optional transform, which may replace a
 * node or drop it by returning anything that is not a DefaultMutableTreeNode.
 */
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

public class BusinessModelTreeModelFactory
{
    /**
     * Category names stored on each item's node info, chosen from the item's structure.
     */
    public static final String HIERARCHIES = "Hierarchies";
    public static final String LEVELS = "Levels";
    public static final String MEASURES = "Measures";
    public static final String DIMENSIONS = "Dimensions";
    public static final String COLUMNS = "Columns";

    public static final String RB_KEY = "BusinessModelTreeModelFactory.";

    /**
     * Icon file names set on node infos; column items get only a default image and no disabled
     * one.
     */
    private static final String MEASURE_ITEM_IMAGE = "MeasureItemType.gif";
    private static final String CATEGORY_ITEM_IMAGE = "CategoryItemType.gif";
    private static final String OLAP_MEASURE_ITEM_DISABLED_IMAGE = "OLAPMeasure_disabled.gif";
    private static final String OLAP_MEASURE_ITEM_IMAGE = "OLAPMeasure.gif";
    private static final String LEVEL_ITEM_DISABLED_IMAGE = "OLAPLevel_disabled.gif";
    private static final String LEVEL_ITEM_IMAGE = "OLAPLevel.gif";
    private static final String DIMENSION_ITEM_DISABLED_IMAGE = "OLAPDimension_disabled.gif";
    private static final String DIMENSION_ITEM_IMAGE = "OLAPDimension.gif";
    private static final String HIERARCHY_ITEM_DISABLED_IMAGE = "OLAPHierarchy_disabled.gif";
    private static final String HIERARCHY_ITEM_IMAGE = "OLAPHierarchy.gif";

    /**
     * A null rootName becomes "rootnode". If the root folder cannot be read, no folder branches
     * are built and every item lands directly under the root. The returned model's root is never
     * null, because a dropped root falls back to the untransformed one.
     */
    public static TreeModel getTreeModel(List allItems, List availableItems, TransformInterface transform, boolean groupitems, Locale locale, String rootName, InformationMap infomap)
    {
        if (rootName == null)
            rootName = "rootnode";

        DataItemTreeNodeInfo rootinfo = new DataItemTreeNodeInfo("rootnode", rootName, "rootnode");

        DefaultMutableTreeNode availableRootNode;

        availableRootNode = new DisabledNode(rootinfo);

        // Keeps the untransformed root when the transform drops it, so the model always has a root
        // node.
        DefaultMutableTreeNode transformedRoot = _transformNode(transform, (DisabledNode) availableRootNode);
        if (transformedRoot != null)
            availableRootNode = transformedRoot;

        MapFolder rootMapFolder = null;

        try
        {
            // A failure is only printed; rootMapFolder stays null and the folder walk is skipped.
            rootMapFolder = infomap.getRootMapFolder();
        } catch (MetadataException e2)
        {
            e2.printStackTrace();
        }

        // Maps MapFolder to tree node and is filled by createFolderNodes. The root folder maps to
        // the root node, so items sitting directly in the root folder end up there.
        Map allFolders = new HashMap();

        if (rootMapFolder != null)
        {
            List folderList = rootMapFolder.getSubfolders();

            allFolders.put(rootMapFolder, availableRootNode);

            createFolderNodes(folderList, availableRootNode, availableItems, transform, allFolders);
        }

        // Runs after the folder walk because each item looks up its folder's node in allFolders; a
        // folder missing from the map falls back to the root node.
        addDataItems(allItems, availableItems, transform, allFolders, infomap, availableRootNode);

        List itemsNotInFolder = null;

        try
        {
            // Only entries that are already MutableTreeNodes are appended, untransformed, to the
            // root; any other entry is ignored. A MetadataException here is swallowed and the
            // model is returned without these entries.
            itemsNotInFolder = infomap.getBusinessItemsNotInMapFolders();

            int itemsSize = itemsNotInFolder.size();

            for (int i = 0; i < itemsSize; i++)
            {

                if (itemsNotInFolder.get(i) instanceof MutableTreeNode)
                    availableRootNode.add((MutableTreeNode) itemsNotInFolder.get(i));
            }

        } catch (MetadataException e)
        {
        }

        DefaultTreeModel availableModel = new DefaultTreeModel(availableRootNode);
        // With this flag, DefaultTreeModel decides leafness from getAllowsChildren rather than
        // child count. Empty folders therefore still show as branches, and items, which disallow
        // children, show as leaves.
        availableModel.setAsksAllowsChildren(true);

        return availableModel;
    }

    /**
     * Recurses depth-first, adding each folder's node to its parent's node and to folderMap. A
     * folder whose branch the transform drops is skipped together with its whole subtree. For
     * example, if folder A holding subfolder B is dropped, neither A nor B gets a node, and their
     * items later fall back to the root.
     */
    private static void createFolderNodes(List folderList, DefaultMutableTreeNode addToNode, List availableItems, TransformInterface transform, Map folderMap)
    {
        DefaultMutableTreeNode newNode = null;

        int folderListSize = folderList.size();
        for (int i = 0; i < folderListSize; i++)
        {
            MapFolder thisfolder = (MapFolder) folderList.get(i);

            List subfolders = thisfolder.getSubfolders();

            newNode = _newBranch(transform, thisfolder.getLabel());

            if (newNode == null)
                continue;

            folderMap.put(thisfolder, newNode);

            addToNode.add(newNode);

            if (subfolders.size() > 0)
            {
                createFolderNodes(subfolders, newNode, availableItems, transform, folderMap);
            }
        }
    }

    /**
     * Each item becomes a leaf under the node of the folder containing its base item. Id, label,
     * description and the enabled check all come from the item itself, which may be a reference.
     */
    private static void addDataItems(List itemlist, List availableItems, TransformInterface transform, Map folderMap, InformationMap infomap, DefaultMutableTreeNode rootnode)
    {
        for (int j = 0; j < itemlist.size(); j++)
        {
            DataItem thisitem = (DataItem) itemlist.get(j);
            String thisid = null;

            DataItem baseItem = thisitem;

            // follow the reference chain to the underlying item
            while (baseItem instanceof DataItemReference)
                baseItem = ((DataItemReference) baseItem).getBaseDataItem();

            try
            {
                // If the id cannot be read, it stays null and the node is still built with a null
                // id.
                thisid = thisitem.getID();
            } catch (InvalidIDException e)
            {
                e.printStackTrace();
            }

            MapFolder folder = null;

            try
            {
                folder = infomap.getMapFolderContaining(baseItem);
            } catch (MetadataException e1)
            {
                e1.printStackTrace();
            }

            DefaultMutableTreeNode addToNode = null;

            if (folder == null)
                addToNode = rootnode;
            else
                addToNode = (DefaultMutableTreeNode) folderMap.get(folder);

            // A folder that was found but has no node, because its branch or an ancestor's was
            // dropped by the transform, also falls back to the root.
            if (addToNode == null)
                addToNode = rootnode;

            boolean itemenabled = true;

            // Availability uses List.contains, that is equals against the item itself, not its
            // base item.
            if (!availableItems.contains(thisitem))
                itemenabled = false;

            DataItemTreeNodeInfo iteminfo = new DataItemTreeNodeInfo(thisid, thisitem.getLabel(), thisitem.getLabel());
            iteminfo.setEnabled(itemenabled);
            iteminfo.setItemDescription(thisitem.getDescription());

            StructureOfDataItem sodi = thisitem.getStructure();
            DataItemActionType itemusage = thisitem.getUsage();

            setItemInfoProperties(iteminfo, sodi, itemusage);

            DefaultMutableTreeNode newNode = new DisabledNode(iteminfo);

            ((DisabledNode) newNode).setEnabled(itemenabled);
            newNode.setAllowsChildren(false);

            // Without a transform the node is added as built. With one, the returned node is added
            // instead, and nothing is added if the transform throws or returns a
            // non-DefaultMutableTreeNode. setAllowsChildren(false) is repeated because the
            // replacement node may allow children.
            if (transform == null || (newNode = _transformNode(transform, (DisabledNode) newNode)) != null)
            {
                newNode.setAllowsChildren(false);
                addToNode.add(newNode);
            }

        }
    }

    /**
     * sodi must be non-null, since equals is called on it. A structure matching none of the five
     * cases leaves the images and category unset. Usage is compared by identity and matters only
     * for columns, where aggregate usage picks the measure image and anything else the category
     * image.
     */
    private static void setItemInfoProperties(DataItemTreeNodeInfo iteminfo, StructureOfDataItem sodi, DataItemActionType usage)
    {

        if (sodi.equals(StructureOfDataItem.STRUCTURE_HIERARCHY))
        {
            iteminfo.setDefaultImage(HIERARCHY_ITEM_IMAGE);
            iteminfo.setDisabledImage(HIERARCHY_ITEM_DISABLED_IMAGE);
            iteminfo.setCategory(HIERARCHIES);
        } else if (sodi.equals(StructureOfDataItem.STRUCTURE_DIMENSION))
        {
            iteminfo.setDefaultImage(DIMENSION_ITEM_IMAGE);
            iteminfo.setDisabledImage(DIMENSION_ITEM_DISABLED_IMAGE);
            iteminfo.setCategory(DIMENSIONS);
        } else if (sodi.equals(StructureOfDataItem.STRUCTURE_LEVEL))
        {
            iteminfo.setDefaultImage(LEVEL_ITEM_IMAGE);
            iteminfo.setDisabledImage(LEVEL_ITEM_DISABLED_IMAGE);
            iteminfo.setCategory(LEVELS);
        } else if (sodi.equals(StructureOfDataItem.STRUCTURE_MEASURE))
        {
            iteminfo.setDefaultImage(OLAP_MEASURE_ITEM_IMAGE);
            iteminfo.setDisabledImage(OLAP_MEASURE_ITEM_DISABLED_IMAGE);
            iteminfo.setCategory(MEASURES);
        } else if (sodi.equals(StructureOfDataItem.STRUCTURE_COLUMN))
        {
            if (usage == DataItemActionType.USAGE_AGGREGATE)
                iteminfo.setDefaultImage(MEASURE_ITEM_IMAGE);
            else
                iteminfo.setDefaultImage(CATEGORY_ITEM_IMAGE);
            iteminfo.setCategory(COLUMNS);
        }

    }

    private static DefaultMutableTreeNode _transformNode(TransformInterface transform, DisabledNode oldNode)
    {
        // A null node yields null. With no transform the same node is returned unchanged.
        if (oldNode == null)
            return null;

        Object node = oldNode;

        if (transform != null)
        {
            try
            {
                node = transform.transform(oldNode);
            } catch (TransformException e)
            {
                System.out.println("Error transforming node: " + oldNode);
                return null;
            }
        }
        // Any result that is not a DefaultMutableTreeNode, including null, also drops the node.
        if (node instanceof DefaultMutableTreeNode)
            return (DefaultMutableTreeNode) node;

        return null;
    }

    private static DefaultMutableTreeNode _newBranch(TransformInterface transform, String label)
    {
        // The folder label serves as id, name and label, so two folders with the same label get
        // infos with the same id.
        DataItemTreeNodeInfo branchNodeInfo = new DataItemTreeNodeInfo(label, label, label, true, true);

        DisabledNode node = new DisabledNode(branchNodeInfo);

        return _transformNode(transform, node);
    }

    /**
     * Builds one role node whose children are all the selected items, each marked enabled.
     * roleName must be non-null. The node starts expanded when roleName equals selectedRole
     * ignoring case.
     */
    public static TreeNode getSelectedModelNode(String roleLabel, String roleName, List selectedItems, TransformInterface transform, String selectedRole)
    {
        int numItems = selectedItems.size();

        DataItemTreeNodeInfo rootinfo = null;
        rootinfo = new DataItemTreeNodeInfo(roleName, roleLabel, roleLabel);

        // set node that opens automatically
        if (roleName.equalsIgnoreCase(selectedRole))
            rootinfo.setExpanded(true);

        DefaultMutableTreeNode rolenode = new DisabledNode(rootinfo);
        rolenode.setAllowsChildren(true);

        if (transform != null)
        {
            // If the transform drops the role node, the untransformed one is kept, so the method
            // never returns null.
            DefaultMutableTreeNode transformedRole = _transformNode(transform, (DisabledNode) rolenode);
            if (transformedRole != null)
                rolenode = transformedRole;
        }

        for (int j = 0; j < numItems; j++)
        {
            DataItem thisitem = (DataItem) selectedItems.get(j);
            String thisid = null;

            try
            {
                // An unreadable id is printed and left null, and the leaf is still created.
                thisid = thisitem.getID();
            } catch (InvalidIDException e)
            {
                e.printStackTrace();
            }

            DataItemTreeNodeInfo iteminfo = new DataItemTreeNodeInfo(thisid, thisitem.getLabel(), thisitem.getLabel());

            StructureOfDataItem sodi = thisitem.getStructure();
            DataItemActionType usage = thisitem.getUsage();
            String category = null;

            // Icons follow the same rules as setItemInfoProperties. A structure matching no case
            // leaves category null, which is then set on the info.
            if (sodi.equals(StructureOfDataItem.STRUCTURE_HIERARCHY))
            {
                category = HIERARCHIES;
                iteminfo.setDefaultImage(HIERARCHY_ITEM_IMAGE);
                iteminfo.setDisabledImage(HIERARCHY_ITEM_DISABLED_IMAGE);
            } else if (sodi.equals(StructureOfDataItem.STRUCTURE_DIMENSION))
            {
                category = HIERARCHIES;
                iteminfo.setDefaultImage(DIMENSION_ITEM_IMAGE);
                iteminfo.setDisabledImage(DIMENSION_ITEM_DISABLED_IMAGE);
            } else if (sodi.equals(StructureOfDataItem.STRUCTURE_LEVEL))
            {
                category = LEVELS;
                iteminfo.setDefaultImage(LEVEL_ITEM_IMAGE);
                iteminfo.setDisabledImage(LEVEL_ITEM_DISABLED_IMAGE);
            } else if (sodi.equals(StructureOfDataItem.STRUCTURE_MEASURE))
            {
                category = MEASURES;
                iteminfo.setDefaultImage(OLAP_MEASURE_ITEM_IMAGE);
                iteminfo.setDisabledImage(OLAP_MEASURE_ITEM_DISABLED_IMAGE);
            } else if (sodi.equals(StructureOfDataItem.STRUCTURE_COLUMN))
            {
                if (usage == DataItemActionType.USAGE_AGGREGATE)
                    iteminfo.setDefaultImage(MEASURE_ITEM_IMAGE);
                else
                    iteminfo.setDefaultImage(CATEGORY_ITEM_IMAGE);
                category = COLUMNS;
            }

            iteminfo.setCategory(category);
            iteminfo.setItemDescription(thisitem.getDescription());
            iteminfo.setEnabled(true);
            DefaultMutableTreeNode newNode = new DisabledNode(iteminfo);

            newNode.setAllowsChildren(false);

            // A leaf the transform drops comes back null and is skipped by the check below.
            if (transform != null)
                newNode = _transformNode(transform, (DisabledNode) newNode);

            if (newNode != null)
                rolenode.add(newNode);
        }

        return rolenode;
    }

}
