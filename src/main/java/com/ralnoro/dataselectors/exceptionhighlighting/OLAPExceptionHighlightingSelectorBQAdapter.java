/*
 * Adapts an OLAP-backed business query for the exception highlighting selector. getHierarchies
 * matches the query's hierarchy result items to cube hierarchies by unique name. getLevelTreeModel
 * turns each matched hierarchy into a dimension node with one child per non-ALL level, and flags
 * as default the level currently shown on a result axis. The data set must be set with
 * setOLAPDataSetInterface before the hierarchy or tree methods run, since they call through it.
 * OLAP errors are logged and give partial or empty results.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * A <code>ExceptionHighlightingSelectorModel</code> adapter for OLAPExceptionHighlightingSelector.
 * 
 */
public class OLAPExceptionHighlightingSelectorBQAdapter extends ExceptionHighlightingSelectorBQAdapter {

	/**
	 * Supplies the cube name, database metadata and result set metadata; it is null until
	 * setOLAPDataSetInterface is called.
	 */
	protected OLAPDataSetInterface odsi;
	
	/**
	 * Sets the {@link OLAPDataSetInterface} data set instance.
	 * 
	 * @param odsi
	 *           the data set instance
	 */
	public void setOLAPDataSetInterface(OLAPDataSetInterface odsi) {
		this.odsi = odsi;
	}
	
	/**
	 * Returns the underlying OLAP data set.
	 * 
	 * @return the {@link OLAPDataSetInterface} data set instance
	 */
	public OLAPDataSetInterface getOLAPDataSetInterface() {
		return odsi;
	}
	
	/**
	 * Keys are result set IDs, so two measures sharing an ID keep only the later label;
	 * non-measure items are skipped.
	 */
	public Map getMeasureNames() {
		Map measures = new HashMap();
		Iterator dataItemIterator = ((BusinessQuery)getModel()).getResultItems().iterator();
		while (dataItemIterator.hasNext()) {
			DataItem dataItem = (DataItem)dataItemIterator.next();
			if (dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
				measures.put(dataItem.getResultSetID(), dataItem.getLabel());
			}
		}
		return measures;
	}

	/**
	 * Returns "" when the hierarchy is on neither axis or the metadata call fails; the second axis
	 * is searched only when the first gives no match.
	 */
	protected String getMostDetailedVisibleLevelForHierarchy(HierarchyInterface hierarchy) {
		String uniqueLevelName = "";
		try {
			AxisInterface rowAxis = getOLAPDataSetInterface().getResultSetMetadata().getAxes(1, 1)[0];
			AxisInterface columnAxis = getOLAPDataSetInterface().getResultSetMetadata().getAxes(0, 1)[0];
			String[] hiers = rowAxis.getHierarchyNames();
			String[] levs = rowAxis.getUniqueLevelNames();
			// hiers and levs are parallel arrays, so entry i of levs is the level shown for
			// hierarchy i; if a hierarchy appears twice, the last match wins.
			for (int i = 0; i < hiers.length; i++) {
				if (hiers[i].equalsIgnoreCase(hierarchy.getUniqueName())) {
					uniqueLevelName = levs[i];
				}
			}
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
		    LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
		}
		return uniqueLevelName;
	}

	public TreeModel getLevelTreeModel() {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
		Map hierarchies = getHierarchies();
		// HashMap key order is not guaranteed, so the order of dimension nodes need not follow the
		// query's order.
		Iterator hierarchyIterator = hierarchies.keySet().iterator();
		while (hierarchyIterator.hasNext()) {
			String hierarchyKey = (String)hierarchyIterator.next();
			HierarchyInterface hierarchy = (HierarchyInterface)hierarchies.get(hierarchyKey);
			String defaultLevel = getMostDetailedVisibleLevelForHierarchy(hierarchy);
			DefaultMutableTreeNode dimensionNode = null;
			try {
				dimensionNode = new DefaultMutableTreeNode(hierarchy.getDimension().getLabel());
			} catch (OLAPException e) {
			    LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			    // A hierarchy whose dimension label cannot be read is left out of the tree rather
			    // than added as an empty node.
			    continue;
			}
			try {
				LevelInterface[] levels = hierarchy.getLevels();
				for (int i = 0; i < levels.length; i++) {
					LevelInterface level = levels[i];
					// ALL levels are skipped, so a hierarchy with only an ALL level gives a
					// dimension node with no children.
					if (level.getType() != LevelInterface.TYPE_ALL) {
						DefaultMutableTreeNode levelNode = new DefaultMutableTreeNode();
						HashMap map = new HashMap(2);
						map.put("Text", level.getLabel());
						// For example, hierarchy [Time] with level Month gives the value
						// [Time].[Month].
						map.put("Value", hierarchy.getUniqueName() + ".[" + level.getName() + "]");
						// When the default level is "", no level of this hierarchy is flagged as
						// default.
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
			    LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			}
			// Added even when reading levels failed, so the node may hold only the levels read
			// before the failure.
			rootNode.add(dimensionNode);
		}
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		return treeModel;
	}

	public boolean isOLAP() {
		return true;
	}
	
	protected Map getHierarchies() {
		// Starts empty so that a failed metadata call leaves no cube hierarchies to match, and the
		// method returns an empty map.
		HierarchyInterface[] hiers = new HierarchyInterface[0];
		try {
			Filter filter = new Filter();
			filter.setCubeName(getOLAPDataSetInterface().getCubeName());
			hiers = getOLAPDataSetInterface().getDatabaseMetadata().getHierarchies(filter);
		} catch (OLAPException e) {
		    LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
		}
		Map hierarchies = new HashMap();
		Iterator dataItemIterator = ((BusinessQuery)getModel()).getResultItems().iterator();
		while (dataItemIterator.hasNext()) {
			DataItem dataItem = (DataItem)dataItemIterator.next();
			if (dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_HIERARCHY)) {
				String hierarchyName = null;
				try {
					hierarchyName = BusinessQueryOLAPUtil.getHierarchyName(dataItem.getBusinessModel(), dataItem);
				} catch (MetadataException e1) {
					e1.printStackTrace();
				}
				// Repeated names are skipped, and a name with no matching cube hierarchy is never
				// stored, so it gets no node in the level tree.
				if (hierarchyName != null && !hierarchies.containsKey(hierarchyName)) {
					for (int i = 0; i < hiers.length; i++) {
						HierarchyInterface hier = hiers[i];
						try {
							if (hier.getUniqueName().equalsIgnoreCase(hierarchyName)) {
								hierarchies.put(hierarchyName, hier);
								break;
							}
						} catch (OLAPException e) {
						    LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
						}
					}
				}
			}
		}
		return hierarchies;
	}
}
