package com.ralnoro.dataselectors.memberproperties;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An OLAP implementation of the <code>DataSource</code> interface required by the <code>MemberPropertiesSelector</code>.
 * 
 */
public class MemberPropertiesSelectorOLAPDataSource implements MemberPropertiesSelectorDataSourceInterface {
    
    /**
     * Default constructor.
     */
    public MemberPropertiesSelectorOLAPDataSource() {
        // The model starts as null. Every public operation calls validateModel, so each one throws
        // IllegalStateException until a model is set.
        this(null);
    }
    
    /**
     * Constructor.
     * @param model OLAPDataSetInterface used to populate the list of member properties
     */
    public MemberPropertiesSelectorOLAPDataSource(BusinessQueryProviderInterface model) {
        setModel(model);
    }

    /**
     * Assigns a OLAPDataSetInterface data model to this data source.
     * 
     * @param model OLAPDataSetInterface to be used as the model for this data source.
     */
    protected void setModel(BusinessQueryProviderInterface model) {
        this.model = model;
    }
    
    /**
     * Returns a OLAPDataSetInterface data model for this data source.
     * 
     * @return OLAPDataSetInterface associated with this data source. If not set then returns null.
     */
    protected BusinessQueryProviderInterface getModel() {
        return model;
    }
    
    /**
     * Returns a list of members and properties that may be selected.
     * 
     * @return List of NodeInfo objects.
     */
    public List getAvailableProperties() {
        
        List availableProperties = new ArrayList();
        BusinessQueryProviderInterface model = getModel();
        // validateModel guarantees the provider also implements OLAPDataSetInterface, and the cast
        // below depends on that.
        validateModel(model);
        
        OLAPDataSetInterface olapDataSet = (OLAPDataSetInterface) model;
        try {
            MetadataInterface metadata = olapDataSet.getDatabaseMetadata();
            
            Filter metaFilter = new Filter();
            metaFilter.setCubeName(olapDataSet.getCubeName());
            
            // The label maps must be rebuilt before the axis walk, because
            // populateAvailableListForAxis reads the hierarchy and level label maps. At this point
            // the filter holds only the cube name, so the maps cover the whole cube.
            initMetaDataNameMaps(metadata,metaFilter);
            
            // -1 requests all axes
            final int axisNumber = -1;
            AxisInterface[] axes = olapDataSet.getResultSetMetadata().getAxes(0,axisNumber);
            
            for (int i = 0; i < axes.length; i++) {
                // Each axis appends its own hierarchies, so the result is grouped by axis in axis
                // order.
                populateAvailableListForAxis(availableProperties,axes[i],metaFilter,metadata);
            }
            return availableProperties;
        }
        catch (OLAPException oe) {
            // OLAPException is checked. It is wrapped here so the interface methods need not
            // declare it.
            throw new RuntimeException(oe);
        }
    }
    
    /**
     * Returns a list of hierarchy names for the specified axis.
     * 
     * @param axis AxisInterface containing a list of visible hierarchy names.
     */
    private List getVisibleHierarchyNames(AxisInterface axis) {
        
        List visibleHierarchies = new ArrayList();
        // A null axis, or an axis with no hierarchy names, gives an empty list.
        if (axis == null) {
            return visibleHierarchies;
        }
        String[] hierarchyNames = null;
        try {
            hierarchyNames = axis.getHierarchyNames();
        } catch (OLAPException oe) {
            throw new RuntimeException(oe);
        }
        if (hierarchyNames == null) {
            return visibleHierarchies;
        }
        // Duplicate names are dropped and the first occurrence is kept. For example, A, B, A gives
        // A, B.
        for (int i = 0; i < hierarchyNames.length; i++) {
            if (!visibleHierarchies.contains(hierarchyNames[i])) {
                visibleHierarchies.add(hierarchyNames[i]);
            }
        }
        return visibleHierarchies;
    }
    
    /**
     * Queries the metadata service for the properties in levels within the given axis, and populates the
     * <code>dimensionNodeList</code> with a node for each visible hierarchy that has levels with properties.
     * 
     * @param dimensionNodeList List of available properties.
     * @param axis AxisInterface containing a list of visible hierarchy names.
     * @param filter Filter used to constrain retrieved metadata objects.
     * @param metadata MetadataInterface object.
     */
    private void populateAvailableListForAxis(List dimensionNodeList,
    											AxisInterface axis,
    											Filter filter,
    											MetadataInterface metadata) {
        try {
			// axis number -1 is skipped
			if (axis.getAxisNumber() == -1) {
			    return;                                               
			}
		}
		catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
        
        List visibleHierarchies = getVisibleHierarchyNames(axis);
        
        NodeInfo dimensionNodeInfo;
        int numberOfHierarchies = visibleHierarchies.size();
        for (int i = 0; i < numberOfHierarchies; i++) {
            // The shared filter is narrowed to one hierarchy for the level lookup and then
            // cleared. Otherwise the next hierarchy, and the next axis, would be queried with a
            // stale hierarchy name.
            filter.setUniqueHierarchyName((String) visibleHierarchies.get(i));
            List levelNodeInfos = getNodeInfosForLevelsWithProperties(filter, metadata, levelUniqueNameToLabelMap);
            filter.setUniqueHierarchyName(null);
            
            int numberOfLevels = levelNodeInfos.size();
            // A hierarchy with no level that carries properties gets no node at all.
            if (numberOfLevels > 0) {
                dimensionNodeInfo = new NodeInfo();
                // If the hierarchy was missing when the maps were built, the map lookup returns
                // null and the node text is null.
                dimensionNodeInfo.setText((String) hierarchyUniqueNameToLabelMap.get((String) visibleHierarchies.get(i)));
                dimensionNodeInfo.setUniqueName((String) visibleHierarchies.get(i));
                for (int j = 0; j < numberOfLevels; j++) {
                    dimensionNodeInfo.add((NodeInfo) levelNodeInfos.get(j));
                }
                dimensionNodeList.add(dimensionNodeInfo);
            }
        }
    }
    
    /**
     * Retrieves, from the database metadata, member properties for levels belonging to specified hierarchy.
     * 
     * <p>Only returns levels outside a measures dimension which have properties.</p>
     * 
     * @param filter Filter used to constrain retrieved metadata objects
     * @param metadata MetadataInterface object.
     * @param levelNameToLabelMap Map of names and labels for all levels.
     * @return List of child nodes for a <i>Level</i>.
     */
    private List getNodeInfosForLevelsWithProperties(Filter filter, MetadataInterface metadata, Map levelNameToLabelMap) {
        List levelNodeInfos = new ArrayList();
        try {
            LevelInterface[] levels = metadata.getLevels(filter);
            if (levels == null) {
                return levelNodeInfos;
            }
            
            NodeInfo levelNodeInfo;
            
            for (int i = 0; i < levels.length; i++) {
                LevelInterface level = levels[i];
                // dimension type TYPE_MEASURE is the measures dimension
                if (level.getHierarchy().getDimension().getType() == DimensionInterface.TYPE_MEASURE) {
                    continue;
                }
                String uniqueLevelName = level.getUniqueName();
                // The level name is set on a filter that still holds the hierarchy name, so
                // properties are limited to this one level. Only the level name is cleared
                // afterwards; the caller clears the hierarchy name.
                filter.setUniqueLevelName(uniqueLevelName);
                List memberPropertyNodeInfos = getMemberPropertyNodeInfos(filter, metadata);
                filter.setUniqueLevelName(null);
                
                int numberOfProperties = memberPropertyNodeInfos.size();
                // Levels without properties are omitted, so an empty result here means the
                // hierarchy is skipped.
                if (numberOfProperties > 0) {
                    levelNodeInfo = new NodeInfo();
                    levelNodeInfo.setText((String) levelNameToLabelMap.get(uniqueLevelName));
                    levelNodeInfo.setUniqueName(uniqueLevelName);                                                    
                    for (int j = 0; j < numberOfProperties; j++) {
                        levelNodeInfo.add((NodeInfo) memberPropertyNodeInfos.get(j));
                    }
                    levelNodeInfos.add(levelNodeInfo);
                }
            }
            
            return levelNodeInfos;
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
    }
    
    /**
     * Retrieves all member properties of a specified <i>Level</i>.
     * 
     * @param filter Filter used to constrain retrieved properties to those on a single level.
     * @param metadata MetadataInterface object.
     * @return A list containing NodeInfo objects representing properties of a specified <i>Level</i> in a
     * hierarchy.
     */
    private List getMemberPropertyNodeInfos(Filter filter, MetadataInterface metadata) {
        List propertyNodeInfos = new ArrayList();
        PropertyInterface[] properties = null;
        
        try {
            properties = metadata.getProperties(filter);
            
            // A null properties array is treated as a level with no properties.
            if (properties == null) {
                return propertyNodeInfos;
            }
            
            NodeInfo propertyNodeInfo;
            
            for (int i = 0; i < properties.length; i++) {
                propertyNodeInfo = new NodeInfo();
                propertyNodeInfo.setText(properties[i].getLabel());
                // The unique name is the property's plain name. populateCurrentList matches
                // selected member properties against this same getName value.
                propertyNodeInfo.setUniqueName(properties[i].getName());
                // Property nodes are always leaves of the tree.
                propertyNodeInfo.setAllowsChildren(false);
                propertyNodeInfos.add(propertyNodeInfo);
            }

            return propertyNodeInfos;
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
    }
    
    /**
     * Initializes maps for retrieval of dimension, hierarchy, and level labels and unique member names, given
     * a valid OLAP metadata service object and a filter.
     * 
     * @param metadata MetadataInterface metadata service object
     * @param filter Filter used to constrain retrieved metadata objects
     */
    private void initMetaDataNameMaps(MetadataInterface metadata,Filter filter) {
        // NOTE: Must call this before calling builders that access these maps.
        dimensionUniqueNameToLabelMap = new HashMap();
        // Each call replaces every map with a new one, so labels from an earlier cube are
        // discarded. A later entry with the same key overwrites an earlier one.
        dimensionNameToUniqueNameMap = new HashMap();
        
        try {
            DimensionInterface[] dimensions = metadata.getDimensions(filter);
            for (int i = 0; i < dimensions.length; i++) {
                dimensionUniqueNameToLabelMap.put(dimensions[i].getUniqueName(),          
                                                  dimensions[i].getLabel());    
                dimensionNameToUniqueNameMap.put(dimensions[i].getName(),
                                                  dimensions[i].getUniqueName());                                              
            }
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
        
        hierarchyUniqueNameToLabelMap = new HashMap();
        try {
            HierarchyInterface[] hierarchies = metadata.getHierarchies(filter);
            for (int i = 0; i < hierarchies.length; i++) {
                hierarchyUniqueNameToLabelMap.put(hierarchies[i].getUniqueName(),
                                                  hierarchies[i].getLabel());
            }
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
        
        levelUniqueNameToLabelMap = new HashMap();
        try {
            // This map holds every level the filter returns, including levels of the measures
            // dimension, because no exclusion happens here.
            LevelInterface[] levels = metadata.getLevels(filter);
            for (int i = 0; i < levels.length; i++) {
                levelUniqueNameToLabelMap.put(levels[i].getUniqueName(), levels[i].getLabel());
            }
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
    }
    
    /**
     * Returns a list of NodeInfo objects matching the current values for member properties in the data source model.
     * 
     * @return List of NodeInfo objects.
     */
     public List getProperties() {        
        List currentList = new ArrayList();
        BusinessQueryProviderInterface bqProvider = getModel();
        validateModel(bqProvider);

        OLAPDataSetInterface olapDataSet = (OLAPDataSetInterface) bqProvider;
        BusinessQuery businessQuery = bqProvider.getBusinessQuery();

        try {
            MetadataInterface metadata = olapDataSet.getDatabaseMetadata();
            
            Filter metaFilter = new Filter();
            metaFilter.setCubeName(olapDataSet.getCubeName());
            
            initMetaDataNameMaps(metadata,metaFilter);

            // As in getAvailableProperties, -1 requests all axes. The axes are used to find the
            // hierarchy currently shown for each dimension.
            AxisInterface[] axes = olapDataSet.getResultSetMetadata().getAxes(0,-1);
            
            List resultItems = businessQuery.getResultItems();
            int numberOfItems = resultItems.size();

            // Each result item adds its selected member properties. Nodes are found or created
            // rather than always added, so items that share a hierarchy or level end up under one
            // node.
            for (int i = 0; i < numberOfItems; i++) {
                DataItem dataItem = (DataItem) resultItems.get(i);
                populateCurrentList(currentList,dataItem,metaFilter,metadata,businessQuery,axes);
            }
            return currentList;
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}        
     }
    
    /**
     * Returns the unique hierarchy name given a dimension name and the current axes.
     *
     * @param dimensionName Name of a dimension.
     * @param axes Array containing the visible hierarchy.
     * @return Unique name of the hierarchy at the dimension's position on its axis, or null if not found.
     */
    private String getUniqueHierarchyNameFromDimensionName(String dimensionName, AxisInterface[] axes) {
        try {
        int axisPosition = 0;
        int namePosition = -1;
        // Both loops stop at the first match. The dimension's index on its axis is used as an
        // index into that axis's hierarchy names, so the two arrays must be parallel. For example,
        // dimensions Time, Geo with hierarchies TimeH, GeoH map Geo at index 1 to GeoH.
        for (int i = 0; i < axes.length && namePosition == -1; i++) {
            String[] dimensionNames = axes[i].getDimensionNames();
            if (dimensionNames != null) {
                for (int j = 0; j < dimensionNames.length && namePosition == -1; j++) {
                    if (dimensionName.equals(dimensionNames[j])) {
                        namePosition = j;
                        axisPosition = i;
                    }
                }
            }
        }
        
        // Null means no axis shows the dimension.
        if (namePosition == -1) {
            return null;
        }
        
        String[] hierarchyUniqueNames = axes[axisPosition].getHierarchyNames();
        return hierarchyUniqueNames[namePosition];
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
    }
    
    /**
     * Retrieves database metadata for the member properties of the visible hierarchy and appends them to a list
     * of <code>NodeInfo</code> objects.
     * 
     * <p>This list is used to update the current list of member property selections.</p>
     * 
     * @param currentList List to be updated with member properties of visible hierarchy levels.
     * @param dataItem Data item to be added if it is not a measure.
     * @param metaFilter Filter used to constrain metadata retrieval.
     * @param metadata MetadataInterface metadata object.
     * @param businessQuery BusinessQuery object.
     * @param axes Axes of the result set.
     */
    private void populateCurrentList(List currentList,DataItem dataItem,
    									Filter metaFilter,MetadataInterface metadata,
        								BusinessQuery businessQuery,AxisInterface[] axes) {
        if (dataItem == null) {
            return;
        }
        
        try {
			boolean isMeasure = BusinessQueryOLAPUtil.isInMeasureDimension(businessQuery.getBusinessModel(), dataItem);
			// Items in the measures dimension contribute nothing to the property tree.
			if (isMeasure) {
			    return;
			}
			String dimensionName = BusinessQueryOLAPUtil.getDimensionName(businessQuery.getBusinessModel(), dataItem);
			String uniqueHierarchyName = getUniqueHierarchyNameFromDimensionName(dimensionName,axes);
			
			// uniqueHierarchyName may be null here. If it is, getDimensionNodeInfo returns null,
			// so no nodes are added even when a property name matches.
			metaFilter.setUniqueHierarchyName(uniqueHierarchyName);
			PropertyInterface[] properties = metadata.getProperties(metaFilter);
			
			List memberProperties = dataItem.getMemberProperties();
			
			int numberOfProperties = memberProperties.size();
			
			// Names are compared with getName, and every match is added. A name defined on several
			// levels of the hierarchy therefore produces a node under each of those levels.
			for (int i = 0; i < numberOfProperties; i++) {
			    String propertyName = (String) memberProperties.get(i);
			    if (properties == null) {
			        continue;
			    }
			    for (int j = 0; j < properties.length; j++) {
			        PropertyInterface property = properties[j];
			        if (propertyName.equals(property.getName())) {
			            String uniqueLevelName = property.getLevel().getUniqueName();
			            // Dimension, level and property nodes are found or created in turn, so
			            // repeated selections reuse existing nodes instead of duplicating them.
			            NodeInfo dimensionNodeInfo  = getDimensionNodeInfo(currentList,uniqueHierarchyName,
			                                                            (String) hierarchyUniqueNameToLabelMap.get(uniqueHierarchyName));
			            NodeInfo levelNodeInfo      = getLevelNodeInfo(dimensionNodeInfo,uniqueLevelName,
			                                                            (String) levelUniqueNameToLabelMap.get(uniqueLevelName));
			            getPropertyNodeInfo(levelNodeInfo,property.getName(),property.getLabel());
			        }
			    }
			}
        }
        catch (MetadataException mde) {
			throw new RuntimeException(mde);
		}
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
    }
    
    /**
     * Finds and returns the given <code>dimensionName</code> in the <code>currentList</code>, or adds
     * and returns it.
     * 
     * @param currentList Child list of selected dimension.
     * @param uniqueName Unique dimension name.
     * @param text Descriptive text of the dimension name.
     * @return NodeInfo for the given dimension name.
     */
    private NodeInfo getDimensionNodeInfo(List currentList,String uniqueName,String text) {
        // A null argument returns null. The level and property helpers pass that null on, so the
        // whole branch is dropped.
        if (currentList == null || uniqueName == null) {
            return null;
        }
        // Nodes are matched by unique name. The caller passes a hierarchy unique name, so these
        // top nodes are keyed by hierarchy.
        NodeInfo dimensionNodeInfo = findNodeInfo(currentList,uniqueName,true);
        if (dimensionNodeInfo == null) {
            dimensionNodeInfo = newNodeInfo(uniqueName,text,true);
            currentList.add(dimensionNodeInfo);
        }
        return dimensionNodeInfo;
    }
    
    /**
     * Finds and returns the given <code>levelName</code> from the dimensionNodeInfo, or add and return
     * it.
     * 
     * @param dimensionNodeInfo NodeInfo for the dimension that owns the levels.
     * @param uniqueName Unique level name.
     * @param text Descriptive text of the level.
     * @return NodeInfo for the given level name.
     */
    private NodeInfo getLevelNodeInfo(NodeInfo dimensionNodeInfo,String uniqueName,String text) {
        if (dimensionNodeInfo == null || uniqueName == null) {
            return null;
        }
        NodeInfo levelNodeInfo = findNodeInfo(dimensionNodeInfo.getChildren(),uniqueName,true);
        if (levelNodeInfo == null) {
            levelNodeInfo = newNodeInfo(uniqueName,text,true);
            dimensionNodeInfo.add(levelNodeInfo);
        }
        return levelNodeInfo;
    }
    
    /**
     * Finds and returns the given <code>propertyName</code> from the levelNodeInfo, or add and return
     * it.
     * 
     * @param levelNodeInfo NodeInfo for the level that owns the properties.
     * @param uniqueName Unique property name.
     * @param text Descriptive property name.
     * @return NodeInfo for the given property name.
     */    
    private NodeInfo getPropertyNodeInfo(NodeInfo levelNodeInfo,String uniqueName,String text) {
        // Unlike the dimension and level lookups, properties are matched by text, and a null text
        // is what aborts. Two properties with the same label on one level collapse into a single
        // node.
        if (levelNodeInfo == null || text == null) {
            return null;
        }
        NodeInfo propertyNodeInfo = findNodeInfo(levelNodeInfo.getChildren(),text,false);
        if (propertyNodeInfo == null) {
            propertyNodeInfo = newNodeInfo(uniqueName,text,false);
            levelNodeInfo.add(propertyNodeInfo);
        }
        return propertyNodeInfo;
    }
    
    /**
     * Searches a list of <code>NodeInfo</code> objects to find one with a matching text, (or unique name if
     * <code>uniqueName</code> parameter is <code>true</code>).
     * 
     * @param list NodeInfo list to search.
     * @param key Value to use for comparison.
     * @param uniqueName Specifies whether to compare by text or unique name.
     * @return NodeInfo object whose text (or unique name) matches <code>key</code>.
     */
    private NodeInfo findNodeInfo(List list,String key,boolean uniqueName) {
        if (list == null || key == null) {
            return null;
        }
        final int size = list.size();
        NodeInfo nodeInfo;
        // The first match wins.
        for (int i = 0; i < size; i++) {
            nodeInfo = (NodeInfo) list.get(i);
            if (uniqueName) {
                if (key.equals(nodeInfo.getUniqueName())) {
                    return nodeInfo;
                }
            }
            else {
                if (key.equals(nodeInfo.getText())) {
                    return nodeInfo;
                }
            }
        }
        return null;
    }
    
    /**
     * Instantiates a single new <code>NodeInfo</code> object and populates it with the given text and
     * unique name.
     * 
     * @param uniqueName Unique name of the new node.
     * @param text Descriptive text of the new node.
     * @param allowsChildren Whether the new node may have children.
     * @return A new NodeInfo object.
     */
    private NodeInfo newNodeInfo(String uniqueName,String text,boolean allowsChildren) {
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setText(text);
        nodeInfo.setUniqueName(uniqueName);
        nodeInfo.setAllowsChildren(allowsChildren);
        return nodeInfo;
    }

    /**
     * Refreshes the current <code>BusinessQuery</code>.
     */
    public void commit() {
        BusinessQueryProviderInterface model = getModel();
        validateModel(model);
        BusinessQuery businessQuery = model.getBusinessQuery();
        try {
            // The provider's own BusinessQuery is passed back. Its data items are the objects that
            // addItem and removeAllItems edit.
            model.refreshBusinessQuery(businessQuery);
        
        } catch (IntelligentQueryException iqe) {
            throw new RuntimeException(iqe);
        }
    }

    /**
     * Adds a <code>MemberPropertyItem</code> selection to the member properties of
     * the current business query.
     * 
     * @param itemInfo MemberPropertyItem with selection details.
     */
    public void addItem(MemberPropertyItem itemInfo) {
        BusinessQueryProviderInterface model = getModel();
        validateModel(model);
        OLAPDataSetInterface olapDataSet = (OLAPDataSetInterface) model;
        try {
            DataItem dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(model.getBusinessQuery(),olapDataSet,itemInfo.getUniqueLevelName(),BusinessQueryToOLAPDataSetAdapter.LEVEL_NAME);
            
            // The list is copied and the copy is set back, so the data item's own list is never
            // changed in place.
            List memberProperties = new ArrayList(dataItem.getMemberProperties());
            // A property that is already selected is not added a second time.
            if (!memberProperties.contains(itemInfo.getPropertyName())) {
                memberProperties.add(itemInfo.getPropertyName());
            }
            dataItem.setMemberProperties(memberProperties);
        }
        catch (OLAPException oe) {
			throw new RuntimeException(oe);
		}
        catch (MetadataException me) {
			throw new RuntimeException(me);
		}
        return;
    }

    /**
     * Removes all member properties from the current business query.
     */
    public void removeAllItems() {
        BusinessQueryProviderInterface businessQueryProvider = getModel();
        validateModel(businessQueryProvider);
        BusinessQuery businessQuery = businessQueryProvider.getBusinessQuery();
        try {
            List resultItems = businessQuery.getResultItems();
            int numberOfItems = resultItems.size();
            for (int i = 0; i < numberOfItems; i++) {
                DataItem dataItem = (DataItem) resultItems.get(i);
                // Only items whose expression is a Hierarchy are cleared; other result items keep
                // their member properties. Each item gets its own new list.
                if ((dataItem.getExpression() != null) && (dataItem.getExpression() instanceof Hierarchy)) {
                    dataItem.setMemberProperties(new ArrayList());
                }
            }
        }
        catch (MetadataException me) {
            throw new RuntimeException(me);
        }
    }

    /**
     * Ensures that the model is not null and right type.
     * 
     * @param bqProvider the business query provider or model. 
     */
    private void validateModel(BusinessQueryProviderInterface bqProvider){
        if (bqProvider == null) {
            // The message key is RB_KEY plus a suffix, for example
            // MemberPropertiesSelectorOLAPDataSource.nullModel.txt, looked up in the object's
            // locale.
            throw new IllegalStateException(RB.getStringResource(RB_KEY,"nullModel.txt",getLocale()));
        }
        // The provider must also be an OLAPDataSetInterface, because callers cast it to that type
        // right after validation.
        if (!(bqProvider instanceof OLAPDataSetInterface)) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY,"invalidModel.txt",getLocale()));
        }
    }
    
    /**
     * Sets the Locale instance for this object.
     * 
     * @param locale Locale to set.
     */
    public void setLocale(Locale locale) {
        // Within this class the locale only selects the language of the validateModel messages.
        this.locale = locale;
    }
    
    /**
     * Returns the Locale instance for this object.
     * 
     * @return Locale instance.
     */
    public Locale getLocale() {
        return locale;
    }
    
    /**
     * A constant String used to name the class and uniquely identify this data
     * source's internationalized resources.
     */
    private String RB_KEY = "MemberPropertiesSelectorOLAPDataSource.";
    
    /**
     * The object used to obtain locale-specific information to display to the user.
     */
    private Locale locale;
    
    
    /**
     * Map of unique dimension names to dimension labels.
     */
    private Map dimensionUniqueNameToLabelMap;
    
    /**
     * Map of dimension names to unique dimension names.
     */
    private Map dimensionNameToUniqueNameMap;
    
    /**
     * Map of unique level names to level labels.
     */
    private Map levelUniqueNameToLabelMap;
    
    /**
     * Map of unique hierarchy names to hierarchy labels.
     */
    private Map hierarchyUniqueNameToLabelMap;
    
    /**
     * The model.
     */
    protected BusinessQueryProviderInterface model;
}
