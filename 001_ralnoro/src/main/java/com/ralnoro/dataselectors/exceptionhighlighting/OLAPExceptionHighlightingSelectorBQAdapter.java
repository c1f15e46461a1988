/*
 * Adapts an OLAP data set and its business query for exception-highlighting selection. Measures
 * are listed by result-set id, and the query's hierarchy result items are matched against the
 * cube's metadata hierarchies. Those hierarchies then become a Swing tree of dimension nodes
 * holding their non-All levels, with the level currently placed on a result axis flagged as
 * default. The data set must be set through setOLAPDataSetInterface before getHierarchies or
 * getLevelTreeModel is called, and getModel's result is cast to BusinessQuery. OLAP failures are
 * printed and skipped rather than thrown, so callers can get partial or empty results.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * An ExceptionHighlightingSelectorBQAdapter for OLAP data sets.
 */
public class OLAPExceptionHighlightingSelectorBQAdapter extends ExceptionHighlightingSelectorBQAdapter {

    /**
     * Source of the result-set axis metadata and the database metadata used for level and
     * hierarchy lookup; it stays null until setOLAPDataSetInterface is called.
     */
    protected OLAPDataSetInterface odsi;

    /**
     * @param odsi An OLAPDataSetInterface to embed in the adapter
     */
    public void setOLAPDataSetInterface(OLAPDataSetInterface odsi) {
        this.odsi = odsi;
    }

    /**
     * @return OLAPDataSetInterface embedded in the adapter
     */
    public OLAPDataSetInterface getOLAPDataSetInterface() {
        return this.odsi;
    }

    /**
     * Retrieves the target query's measures
     * 
     * @return Map Key: business query measure id, Value: measure name
     */
    public Map getMeasureNames() {
        // A HashMap, so the order of measures is unspecified, and two items with the same
        // result-set id keep only the last label.
        Map measures = new HashMap();

        Iterator dataItemIterator = ((BusinessQuery) getModel()).getResultItems().iterator();
        while (dataItemIterator.hasNext()) {
            DataItem dataItem = (DataItem) dataItemIterator.next();
            // Only measure items are collected; hierarchy items are handled by getHierarchies
            // instead.
            if (dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
                measures.put(dataItem.getResultSetID(), dataItem.getLabel());
            }
        }

        return measures;
    }

    /**
     * Returns the default most detailed visible level based on the query
     * analysis based hierarchy passed.
     * 
     * @param hierarchy A DBMD HierarchyInterface
     * @return the most nested unique level name
     */
    protected String getMostDetailedVisibleLevelForHierarchy(HierarchyInterface hierarchy) {

        // An empty string means no match and is what is returned when the hierarchy is on neither
        // axis or the metadata lookup fails.
        String uniqueLevelName = "";

        try {
            // axis 1 is the row axis, axis 0 the column axis
            AxisInterface rowAxis = this.getOLAPDataSetInterface().getResultSetMetadata().getAxes(1, 1)[0];
            AxisInterface columnAxis = this.getOLAPDataSetInterface().getResultSetMetadata().getAxes(0, 1)[0];

            String[] hiers = rowAxis.getHierarchyNames();
            String[] levs = rowAxis.getUniqueLevelNames();
            // The loop does not break, so if the hierarchy name occurs more than once on the row
            // axis, the last match wins; levs is read by the same index as hiers.
            for (int i = 0; i < hiers.length; i++) {
                if (hiers[i].equalsIgnoreCase(hierarchy.getUniqueName())) {
                    uniqueLevelName = levs[i];
                }
            }

            // The column axis is searched only when the row axis gave no match, so the row axis
            // takes precedence.
            if ("".equals(uniqueLevelName)) {
                hiers = columnAxis.getHierarchyNames();
                levs = columnAxis.getUniqueLevelNames();
                for (int i = 0; i < hiers.length; i++) {
                    if (hiers[i].equalsIgnoreCase(hierarchy.getUniqueName())) {
                        uniqueLevelName = levs[i];
                    }
                }

            }
        } catch (OLAPException e) {
            e.printStackTrace();
        }

        return uniqueLevelName;
    }

    /**
     * Builds a tree of the query's dimensions and their levels.
     * 
     * @return TreeModel The level tree
     */
    public TreeModel getLevelTreeModel() {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");

        // Keys come from a HashMap, so the order of dimension nodes under the root is unspecified.
        Map hierarchies = this.getHierarchies();
        Iterator hierarchyIterator = hierarchies.keySet().iterator();
        while (hierarchyIterator.hasNext()) {
            String hierarchyKey = (String) hierarchyIterator.next();
            HierarchyInterface hierarchy = (HierarchyInterface) hierarchies.get(hierarchyKey);

            String defaultLevel = getMostDetailedVisibleLevelForHierarchy(hierarchy);

            DefaultMutableTreeNode dimensionNode = null;
            try {
                dimensionNode = new DefaultMutableTreeNode(hierarchy.getDimension().getName());
            } catch (OLAPException e1) {
                e1.printStackTrace();
                // A hierarchy whose dimension name cannot be read is left out of the tree
                // entirely.
                continue;
            }

            try {
                LevelInterface[] levels = hierarchy.getLevels();
                for (int i = 0; i < levels.length; i++) {
                    LevelInterface level = levels[i];

                    // Do not include the All level
                    if (level.getType() != 2) {

                        DefaultMutableTreeNode levelNode = new DefaultMutableTreeNode();

                        // The user object carries the display name, a value built from the
                        // hierarchy unique name and the level name (for example "[D].[H]" and "L"
                        // give "[D].[H].[L]"), and the default flag.
                        Map map = new HashMap(2);
                        map.put("Text", level.getName());
                        map.put("Value", hierarchy.getUniqueName() + ".[" + level.getName() + "]");

                        // The match is case-insensitive against the axis level name; with an empty
                        // defaultLevel, no level that has a non-empty unique name is flagged.
                        if (defaultLevel.equalsIgnoreCase(level.getUniqueName())) {
                            map.put("Default", new Boolean(true));
                        } else {
                            map.put("Default", new Boolean(false));
                        }
                        levelNode.setUserObject(map);

                        dimensionNode.add(levelNode);
                    }
                }
            } catch (OLAPException e) {
                // A failure while reading levels still adds the dimension node, possibly with only
                // some of its levels or none.
                e.printStackTrace();
            }
            rootNode.add(dimensionNode);
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

        return treeModel;
    }

    /**
     * @return true
     */
    public boolean isOLAP() {
        return true;
    }

    /**
     * Retrieves the target query's hierarchies, based on the underlying cube
     * metadata.
     * 
     * @return Map Key: hierarchy name, Value: HierarchyInterface
     */
    protected Map getHierarchies() {
        // Starting from an empty array means a metadata failure leaves the matching loop with
        // nothing to scan, so the map comes back empty.
        HierarchyInterface[] hiers = new HierarchyInterface[0];
        try {
            Filter filter = new Filter();
            filter.setCubeName(this.getOLAPDataSetInterface().getCubeName());
            hiers = this.getOLAPDataSetInterface().getDatabaseMetadata().getHierarchies(filter);
        } catch (OLAPException e1) {
            e1.printStackTrace();
        }

        Map hierarchies = new HashMap();

        Iterator dataItemIterator = ((BusinessQuery) getModel()).getResultItems().iterator();
        while (dataItemIterator.hasNext()) {
            DataItem dataItem = (DataItem) dataItemIterator.next();

            if (dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_HIERARCHY)) {
                String hierarchyName = dataItem.getLabel();
                // Only the first item with a given label is looked up; later duplicates are
                // skipped.
                if (!hierarchies.containsKey(hierarchyName)) {

                    for (int i = 0; i < hiers.length; i++) {
                        HierarchyInterface hier = hiers[i];
                        try {
                            // Names match case-insensitively, and the break keeps the first
                            // matching cube hierarchy; labels with no match never enter the map.
                            if (hier.getName().equalsIgnoreCase(hierarchyName)) {
                                hierarchies.put(hierarchyName, hier);
                                break;
                            }
                        } catch (OLAPException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return hierarchies;
    }

}
