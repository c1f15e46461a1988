/*
 * Supplies the selectable values of a prompt bound to an OLAP data item, as a level-rooted member
 * tree, a paged member list or the result of a text search, and checks whether a unique member
 * name belongs to the item's hierarchy or level. getValues first resolves a metadata object: one
 * supplied by the user, then one from the prompt view, then one from the dynamic context, and
 * finally one created from the data item. It then either builds a tree model or reads members into
 * ValueItem lists. A search is turned into an MDX query that filters the item's members by name,
 * and the column tuples of the last search are kept in fields next to its criteria, so a later
 * page with the same operator and text is served without a new query. Metadata created from the
 * data item is owned here: the list and validation paths release it per call, and the tree path
 * keeps it in a field until clearConnection or close.
 */
package com.ralnoro.prompts.valueprovider.dynamic.iq;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicPromptValueContext;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.MemberValueValidatorInterface;
import com.ralnoro.prompts.OLAPPromptViewInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PerformanceTuning;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;
import com.ralnoro.storage.olap.tree.LevelNode;
import com.ralnoro.storage.olap.tree.MetadataEntityTreeNode;
import com.ralnoro.storage.olap.tree.MetadataTreeModel;
import com.ralnoro.storage.valueprovider.OLAPSearchCriteria;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderUtil;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

import javax.swing.tree.TreeModel;

import org.w3c.dom.Element;

/**
 * Provides values for an OLAP DataItem using SAS OLAP Cube.
 * This uses SASMDX and SAS OLAP servers.
 *
 */
public class OLAPDataItemValueProvider
        extends DataItemValueProvider
        implements MemberValueValidatorInterface {
    
    private static final long serialVersionUID = -1797295015981586441L;
    
    /**
     * Node kind handed to every LevelNode built for tree values; the constructor sets it to
     * MetadataEntityTreeNode.MEMBER_TREE and clone copies it.
     */
    private transient int valueType;
    
    /**
     * Depth of levels read for list values: a negative value reads the members that match the
     * filter directly, and n >= 0 reads the members of levels 0 through n of the hierarchy. It is
     * persisted under the "descendentLevel" attribute.
     */
    private int descendentLevel;
    
    /**
     * Tuple Array in MdX search scenarios, to avoid firing unncessary queries.
     */
    private TupleInterface[] tupleArray;
    
    /**
     * Count of the tuples in MDX search scenarios.
     */
    private int searchTupleCount;
    
    /**
     * Last Search Criteria specified in the MDX search scenarios.
     */
    private SearchCriteria lastSearchCriteria;
    
    /**
     * Metadata created from the data item for tree values.
     * SAS OLAP
     */
    private MetadataInterface _metadata;
    
    /**
     * Metadata provided by the user.
     * SAS OLAP
     */
    private MetadataInterface _userMetadata;
    
    /**
     * Calculated member defined as the constant 2 in every search query and used as the WHERE
     * slicer, so each query slices on a member it defines itself rather than on a measure of the
     * cube.
     */
    private static String TEMP_MEASURE = "[MEASURES].[__TMP]";
    
    /**
     * Default Constructor
     */
    public OLAPDataItemValueProvider() {
        // With no data item, getValues later looks the item up by info map URL and id through the
        // dynamic DataProvider.
        this(null);
    }
    
    public OLAPDataItemValueProvider(DataItem dataItem) {
        setDataItem(dataItem);
        valueType = MetadataEntityTreeNode.MEMBER_TREE;
        setThreshold(DataProviderUtil.DEFAULT_OLAP_THRESHOLD);
        // -1 selects the direct member read in getMembers; the same default is used when the XML
        // definition has no descendentLevel attribute.
        setDescendentLevel(-1);
        lastSearchCriteria = null;
    }
    
    /**
     * Set the user metadata implementation 
     *
     * @param metadata The MetadataInterface
     */
    public void setUserMetadata(MetadataInterface metadata) {
        _userMetadata = metadata;
    }
    
    /**
     * Locale and context play no part; the answer depends only on the data type of the data item.
     */
    public boolean isSearchable(Locale locale,
            DynamicPromptValueContextInterface dynamicPromptValueContext)
            throws ValueProviderException {
        return isSearchable();
    }
    
    public String getDefinitionElementName() {
        return "OLAPDataItemValueProvider";
    }
    
    
    /*
     * Helper method which returns the MetadataInterface from the
     * DynamicPromptValueContext, either directly from a
     * DynamicPromptValueContext implementation or through its
     * DataProvider.
     *
     * @param dynamicPromptValueContext The DynamicPromptValueContextInterface
     *
     * @return MetadataInterface The MetadataInterface to be
     * used to get IQ objects, or null.
     */
    private MetadataInterface getMetadataFromDynamicPromptValue(
            DynamicPromptValueContextInterface dynamicPromptValueContext)
            throws IQueryServicesException {
        // The context's own metadata is preferred; the data provider is asked only when that
        // yields nothing.
        MetadataInterface metadata = null;
        if ((dynamicPromptValueContext != null) &&
                (dynamicPromptValueContext instanceof DynamicPromptValueContext)) {
            metadata = ((DynamicPromptValueContext)dynamicPromptValueContext).
                    getMetadata();
        }
        // The data provider is cast to the dynamic DataProvider type, so a context carrying
        // another provider type fails with a ClassCastException rather than returning null.
        if ((dynamicPromptValueContext != null) &&
                ((metadata == null))) {
            com.ralnoro.prompts.valueprovider.dynamic.DataProvider dp =
                    (com.ralnoro.prompts.valueprovider.dynamic.DataProvider)dynamicPromptValueContext.
                    getDataProvider();
            if (dp != null) {
                // Requires a data item, since its business model is passed on; callers treat
                // metadata from this path as not owned and do not release it.
                metadata = dp.getOLAPMetadataFromIQ(getDataItem().getBusinessModel());
            }
        }
        
        return metadata;
    }
    
    /*
     * Helper method which returns the MetadataInterface from
     * a PromptViewInterface.
     *
     * @param promptView The PromptViewInterface
     *
     * @return MetadataInterface The MetadataInterface to be
     * used to get IQ objects, or null.
     */
    private MetadataInterface getMetadataFromPromptView(
            PromptViewInterface promptView) {
        MetadataInterface metadata = null;
        // Any view that is not an OLAPPromptViewInterface, including null, gives null so the
        // caller falls through to the next source.
        if ((promptView != null) &&
                (promptView instanceof OLAPPromptViewInterface)) {
            metadata = ((OLAPPromptViewInterface)promptView).getMetadata();
        }
        return metadata;
    }
    
    /*
     * Helper method which returns the MetadataInterface from
     * a DataItem.
     *
     * @param DataItem The DataItem
     *
     * @return MetadataInterface The MetadataInterface to be
     * used to get IQ objects.
     */
    private MetadataInterface getMetadataFromDataItem(DataItem di)
            throws IQueryServicesException {
        // Each non-null result is new metadata that the caller owns and must pass to
        // releaseMetadataFromIQ once done.
        MetadataInterface metadata = null;
        if (di != null) {
            metadata = BusinessQueryOLAPUtil.getMetadataInterface(di.getBusinessModel());
        }

        return metadata;
    }
    
    /**
     * Helper method which releases the metadata from IQ 
     * which was previously created with getMetadataInterface().
     * Metadata must be released each time it is
     * created in memory.
     */
    private void releaseMetadataFromIQ(MetadataInterface metadata) {
        if (metadata != null) {
            BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
        }
    }
    
    /**
     * Releases the tree metadata created from the data item and forgets any user-supplied
     * metadata.
     */
    public void close() {
        clearConnection();
    }
    
    
    @Override
    public boolean isValid(String memberName,
            DynamicPromptValueContextInterface dynamicPromptValueContext)
            throws ValueProviderException {
        // A member is valid when it can be found by unique name in the cube, its unique name
        // matches case-insensitively, and it lies in the data item's hierarchy (hierarchy or
        // resource string expressions) or level (level expressions). Any other outcome, including
        // a null name, gives false.
        boolean isValid = false;
        boolean iqCreatedMetadata = false;
        MetadataInterface metadata = null;
        
        if (memberName != null) {
            try {
                // Metadata from the context is borrowed; only the fallback created from the data
                // item sets iqCreatedMetadata, so the finally block releases just what this method
                // created.
                metadata = getMetadataFromDynamicPromptValue(dynamicPromptValueContext);
                if (metadata == null) {
                    metadata = getMetadataFromDataItem(getDataItem());
                    iqCreatedMetadata = true;
                }

                String cubeName = getCubeName();
                // One Filter is reused for each lookup below; reset() clears the member name
                // before the hierarchy or level name is set, so only the current lookup's name is
                // applied.
                Filter f = new Filter();
                f.setCubeName(cubeName);
                f.setUniqueMemberName(memberName);
                MemberInterface member = null;
                try {
                    // Only the first match is read, fetching at most one member starting at
                    // position 0.
                    member = metadata.getMembers(f, 0, 1)[0];
                } catch (OLAPException oe) { //Cause- dataItem bound on the deleted member, when the member is deleted.
                    // Returning from inside the try still runs the finally block, so created
                    // metadata is released on this early false as well.
                    return isValid;
                }
                // make sure the member is still valid, it might have been deleted from the cube.
                //user may specify the string in any case, so do a case-insensitive comparison of the member name.
                if (memberName.equalsIgnoreCase(member.getUniqueName())) {
                    ExpressionInterface exp = getDataItem().
                            getExpression();
                    if (exp instanceof ResourceAwareStringExpression) {
                        // A resource string expression carries no hierarchy object, so the
                        // hierarchy name is resolved from the business model before the member's
                        // hierarchy is compared.
                        String hierarchyName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().
                                getBusinessModel(),
                                getDataItem());
                        f.reset();
                        f.setCubeName(cubeName);
                        f.setUniqueHierarchyName(hierarchyName);
                        HierarchyInterface hierarchy = metadata.getHierarchy(f);
                        // if it belongs to the same hierarchy return true.
                        if (member.getLevel().getHierarchy().equals(hierarchy)) {
                            isValid = true;
                        }
                    } else if (exp instanceof Hierarchy) {
                        // Only a hierarchy that is also an OlapItem is checked; any other
                        // Hierarchy leaves the result false.
                        if ((exp instanceof OlapItem)) {
                            f.reset();
                            f.setCubeName(cubeName);
                            f.setUniqueHierarchyName(((Hierarchy)exp).getHierarchyUniqueName());
                            HierarchyInterface hierarchy = metadata.getHierarchy(f);
                            // if it belongs to the same hierarchy return true.
                            if (member.getLevel().getHierarchy().
                                    equals(hierarchy)) {
                                isValid = true;
                            }
                        }
                    }
                    // Tested outside the hierarchy branch, so a level expression is matched on the
                    // member's level and not on its hierarchy.
                    if (exp instanceof Level) {
                        f.reset();
                        f.setCubeName(cubeName);
                        f.setUniqueLevelName(((OlapItem)exp).getUniqueName());
                        LevelInterface level = metadata.getLevel(f);
                        // if it belongs to the same level return true.
                        if (member.getLevel().equals(level)) {
                            isValid = true;
                        }
                    }
                }
            } catch (IQueryServicesException se) {
                // Both service and OLAP failures are logged and rethrown as ValueProviderException
                // with the same message, so callers handle a single exception type.
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        error(se.getMessage());
                throw new ValueProviderException(se,
                        se.getMessage());
            } catch (OLAPException se) {
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        error(se.getMessage());
                throw new ValueProviderException(se,
                        se.getMessage());
            } finally {
                if (iqCreatedMetadata && (metadata != null)) {
                    releaseMetadataFromIQ(metadata);
                }
            }
        }
        LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(),
                null).
                debug("isValid:memberName=" + memberName);
        return isValid;
    }
    
    /**
     * Two criteria count as the same query either when Util.equal reports them equal or when both
     * are non-null with equal operators and equal text, which lets page requests that differ in
     * other settings reuse cached tuples.
     */
    private boolean isSameQuery(SearchCriteria sc) {
        boolean isSameSearchCriteria = false;
        if (Util.equal(this.lastSearchCriteria, sc)) {
            isSameSearchCriteria = true;
        } else if ((lastSearchCriteria != null) && (sc != null) &&
                (lastSearchCriteria.getOperator().equals(sc.getOperator())) &&
                (Util.equal(lastSearchCriteria.getTextToMatch(),
                        sc.getTextToMatch()))) {
            isSameSearchCriteria = true;
        }
        return isSameSearchCriteria;
    }
    
    
    /**
     * Throws when no data item is set; otherwise the type is derived once from the data item's
     * structure and cached in dataType for later calls.
     */
    public DataTypeInterface getDataType()
            throws ValueProviderException {
        // If the user has not not set the data item, throw a value provider exception
        if (getDataItem() == null) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(), null).
                    error(
                    RB.getStringResource("OLAPDataItemValueProvider.ValueDataItemNotSetError.txt"));
            throw new ValueProviderException(RB.
                    getStringResource("OLAPDataItemValueProvider.ValueDataItemNotSetError.txt"));
        }

        // If the data type has not been determined yet,
        // get it from the dataItem itself.
        if (dataType == null) {
            dataType = convertExpressionTypeToDataType(getDataItem());
        }

        return dataType;
    }
    
    /**
     * The context is ignored; the type comes from the data item alone.
     */
    public DataTypeInterface getDataType(
            DynamicPromptValueContextInterface dynamicContext)
            throws ValueProviderException {
        return getDataType();
    }
    
    private DataTypeInterface convertExpressionTypeToDataType(DataItem dataItem) {
        StructureOfDataItem expType = dataItem.getStructure();
        DataTypeInterface dt = null;
        
        // A measure structure maps to the default DoubleType and every other structure maps to the
        // default StringType.
        dt = (expType.equals(StructureOfDataItem.STRUCTURE_MEASURE)) ? DoubleType.DEFAULT_INSTANCE
                : StringType.DEFAULT_INSTANCE;
        
        return dt;
    }
    
    public boolean isSearchable()
            throws ValueProviderException {
        boolean isSearchable = false;
        // Only string-typed items can be searched, so a measure data item is never searchable.
        isSearchable = getDataType() instanceof StringType;
        LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(),
                null).
                debug("isSerchable=" + isSearchable);
        
        return isSearchable;
    }
    
    /**
     * Set the descendent level depth for a dynamic OLAP prompt.
     *
     */
    public void setDescendentLevel(int levelDepth) {
        this.descendentLevel = levelDepth;
    }
    
    /**
     * Gets the descendent level depth for a dynamic OLAP prompt.
     * Returns an int representing the level depth
     *
     */
    public int getDescendentLevel() {
        return this.descendentLevel;
    }
    
    /**
     * Always returns 0 and logs that counting is not supported.
     */
    public int count() {
        LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(),
                null).
                debug("Count is Not Supported yet");
        return 0;
    }
    
    @Override
    protected Object getValues(Locale locale, PromptViewInterface promptView,
            DynamicPromptValueContextInterface dynamicPromptValueContext,
            ValueType returnType, SearchCriteria searchCriteria, int index,
            int count)
            throws ValueProviderException {
        
        // if there is no value data item, look it up by id through the data provider.
        if (getDataItem() == null && dynamicPromptValueContext != null) {
            try {
                DataProviderInterface dp = dynamicPromptValueContext.
                        getDataProvider();
                if (dp != null && dp instanceof com.ralnoro.prompts.valueprovider.dynamic.DataProvider) {
                    setDataItem(((com.ralnoro.prompts.valueprovider.dynamic.DataProvider)dp).
                            getDataItemFromId(
                            this.getInfoMapUrl(), this.getDataItemId()));
                }
            } catch (ServerConnectionException se) {
                throw new ValueProviderException(se, se.getMessage());
            }
        }

        // If one of the parent prompts has not had a value set, return
        // an empty list, so that this prompt cannot get its values until
        // all parents have their values set.
        if (promptView != null &&
                !dynamicPromptValueContext.isValueSetForAllDependentPromptViews(promptView)) {
            return Collections.EMPTY_LIST;
        }
        
        if (this.getDataItem() != null) {
            // Refreshes the threshold from the data provider first, because _executeQuery sizes
            // its buffer and page from it.
            calculateThreshold(dynamicPromptValueContext);
            MetadataInterface metadata = null;
            boolean iqCreatedMetadata = false;
            try {
                // Check to see if the user has supplied his own metadata to
                // be used, if so use it.
                if (_userMetadata != null) {
                    metadata = _userMetadata;
                }

                // Get a metadata from the PromptView, if available and
                // we don't already have one.
                if (promptView != null && metadata == null) {
                    metadata = getMetadataFromPromptView(promptView);
                }

                // Get a metadata from the DynamicPromptValueContext, if
                // available and we don't already have one.
                if ((dynamicPromptValueContext != null) && (metadata == null)) {
                    metadata = getMetadataFromDynamicPromptValue(dynamicPromptValueContext);
                }

                Object returnObject = null;
                
                // A tree is attempted for TREE and TREETHENLIST; when the expression yields no
                // model, returnObject stays null and the list path below runs as a fallback.
                if (returnType == ValueType.TREE ||
                        returnType == ValueType.TREETHENLIST) {
                    returnObject = getValuesAsTree(metadata);
                }
                
                // The list path is also forced by ValueType.LIST even if a tree was already built,
                // so LIST always returns a collection.
                if (returnObject == null || returnType == ValueType.LIST) {
                    if (metadata == null) {
                        // Only here is metadata created for the list path, and the flag makes the
                        // finally block release it after the list has been read.
                        metadata = getMetadataFromDataItem(getDataItem());
                        iqCreatedMetadata = true;
                    }
                    returnObject =
                            getValuesAsList(metadata, searchCriteria, index,
                            count);
                }
                
                return returnObject;
            } catch (IQueryServicesException ie) {
                throw new ValueProviderException(ie, ie.getMessage());
            } finally {
                if (iqCreatedMetadata && (metadata != null)) {
                    releaseMetadataFromIQ(metadata);
                }
            }
        } else {
            // Reached only when the data item could not be set or resolved above.
            getLogger2().error(RB.
                    getStringResource("OLAPDataItemValueProvider.ValueDataItemNotSetError.txt"));
            throw new ValueProviderException(RB.
                    getStringResource("OLAPDataItemValueProvider.ValueDataItemNotSetError.txt"));
        }
    }
    
    /*
     * Set the threshold on this value provider.  If the dynamicPromptValueContext
     * supplies a DataProvider whose threshold map has an OLAP list threshold,
     * that threshold is used; otherwise the current threshold is kept.
     */
    private void calculateThreshold(DynamicPromptValueContextInterface dyp) {
        // Starts from the current threshold, so without a dynamic DataProvider or without an
        // OLAP_LIST_THRESHOLD entry the value is kept unchanged.
        int userThreshold = getThreshold();
        if (dyp != null) {
            DataProviderInterface dp = dyp.getDataProvider();
            if (dp instanceof com.ralnoro.prompts.valueprovider.dynamic.DataProvider) {
                Map thresholdMap =
                        ((com.ralnoro.prompts.valueprovider.dynamic.DataProvider)dp).
                        getThresholdMap();
                if (thresholdMap.containsKey(DataProviderUtil.OLAP_LIST_THRESHOLD)) {
                    // The map value must be an Integer; any other type fails the cast.
                    userThreshold =
                            ((Integer)thresholdMap.get(DataProviderUtil.OLAP_LIST_THRESHOLD)).
                            intValue();
                    getLogger2().debug("Using dataprovider threshold:",
                            String.valueOf(userThreshold));
                }
            }
        }
        setThreshold(userThreshold);
    }
    
    /*
     * Clear all metadata connections used.
     * Release any metadata which was created
     * by this provider.
     */
    @Override
    protected void clearConnection() {
        // The user metadata is only dropped because its owner releases it; the provider's own tree
        // metadata is released before the field is cleared.
        _userMetadata = null;
        if (_metadata != null) {
            releaseMetadataFromIQ(_metadata);
        }
        _metadata = null;
    }
    
    
    @Override
    protected Object getValues(Locale locale,
            DynamicPromptValueContextInterface dynamicPromptValueContext,
            ValueType returnType, SearchCriteria searchCriteria, int index,
            int count)
            throws ValueProviderException {
        // Delegates with no prompt view, which also skips the check for values of parent prompts.
        return getValues(locale, null, dynamicPromptValueContext, returnType,
                searchCriteria, index, count);
    }
    
    private TreeModel getValuesAsTree(MetadataInterface metadata)
            throws ValueProviderException {
        MetadataEntityTreeNode me = null;
        MetadataTreeModel model = null;
        
        // Trees are only possible for OLAP-structured items; other items fail with
        // UnsupportedOperationException, which is not a ValueProviderException.
        if (!getDataItem().getStructure().isOLAP()) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error("OLAPDataItemValueProvider.UnsupportedOperationError.txt");
            throw new UnsupportedOperationException(RB.
                    getStringResource("OLAPDataItemValueProvider.UnsupportedOperationError.txt"));
        } else {
            try {
                // Without borrowed metadata, metadata is created once from the data item and
                // cached in _metadata, so repeated tree requests reuse it until clearConnection
                // releases it.
                if (metadata == null) {
                    if (_metadata == null) {
                        _metadata = getMetadataFromDataItem(getDataItem());
                    }
                    metadata = _metadata;
                }
                
                String cubeName = getCubeName();
                ExpressionInterface exp = getDataItem().getExpression();
                Filter f = new Filter();
                f.setCubeName(cubeName);
                
                // For an OMA hierarchy the tree is rooted at the first level that has members; for
                // example, with levels of 0, 4 and 20 members the root is the second level.
                if (exp instanceof OMAHierarchy) {
                    f.setUniqueHierarchyName(((OMAHierarchy)exp).
                            getHierarchyUniqueName());
                    HierarchyInterface hier = metadata.getHierarchy(f);
                    LevelInterface[] levels = hier.getLevels();
                    if (levels != null && levels.length > 0) {
                        for (int i = 0; i < levels.length; i++) {
                            if (levels[i].getMemberCount() > 0) {
                                me =
                                        new LevelNode(levels[i],
                                        valueType);
                                model = new MetadataTreeModel(me);
                                break;
                            }
                        }
                    }
                }
                
                // Checked after the hierarchy branch, so a level expression roots the tree at that
                // level and replaces any model built above.
                if (exp instanceof Level) {
                    f.setUniqueLevelName(((OlapItem)exp).
                            getUniqueName());
                    LevelInterface level = metadata.getLevel(f);
                    me = new LevelNode(level, valueType);
                    model = new MetadataTreeModel(me);
                } else if (exp instanceof ResourceAwareStringExpression) {
                    String hierarchyName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().
                            getBusinessModel(),
                            getDataItem());
                    f.setUniqueHierarchyName(hierarchyName);
                    HierarchyInterface hier = metadata.getHierarchy(f);
                    // For a resource string expression the root is the hierarchy's first level,
                    // whether or not it has members.
                    LevelInterface[] levels = hier.getLevels();
                    if (levels != null && levels.length > 0) {
                        LevelInterface level = levels[0];
                        me = new LevelNode(level, valueType);
                        model = new MetadataTreeModel(me);
                    }
                }
                // Null when the expression matched none of the cases, which makes getValues fall
                // back to a list.
                return model;
            } catch (OLAPException e) {
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        error(e.getMessage());
                throw new ValueProviderException(e, e.getMessage());
            } catch (MetadataException e) {
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        error(e.getMessage());
                throw new ValueProviderException(e, e.getMessage());
            } catch (IQueryServicesException e) {
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        error(e.getMessage());
                throw new ValueProviderException(e, e.getMessage());
            }
        }
    }
    
    private void clearPreviousQueryResults() {
        this.lastSearchCriteria = null;
        this.tupleArray = null;
        // -1 marks the tuple count as unknown, so the index check in getValuesAsList is skipped
        // until a search runs again.
        this.searchTupleCount = -1;
    }
    
    /**
     * Forces the next search to run its query again instead of using cached tuples.
     */
    public void reset() {
        clearPreviousQueryResults();
    }
    
    /**
     * Three cases: an OLAPSearchCriteria lists the children of a named member, other criteria run
     * or reuse a filtered search, and no criteria reads the members of the hierarchy or level.
     */
    protected Collection getValuesAsList(MetadataInterface metadata,
            SearchCriteria searchCriteria, int index, int count)
            throws ValueProviderException {
        Collection values = Collections.EMPTY_LIST;
        if ((searchCriteria != null) &&
                (searchCriteria instanceof OLAPSearchCriteria)) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    debug("Member Search Criteria specified");
            String memberName =
                    ((OLAPSearchCriteria)searchCriteria).getUniqueMemberName();
            // An OLAP criteria without a member name gives the empty list.
            if (memberName != null) {
                values =
                        getMemberSearchValues(metadata, memberName, index, count);
            }
        } else {
            if (searchCriteria != null) {
                // Rejects case-sensitive criteria before any cache or query work, since the built
                // queries match names case-insensitively.
                verifySearchCriteria(searchCriteria);
                if (isSameQuery(searchCriteria)) { //use the cached result.
                    try {
                        // Stored again so the cached entry keeps the most recent criteria that
                        // matched it.
                        lastSearchCriteria = searchCriteria;
                        // If we have requested more results than are available, return
                        // an empty list.
                        if (searchTupleCount >= 0 && index >= searchTupleCount) {
                            return values;
                        }
                        Collection c = getList(tupleArray, index, count);
                        // If c is null, then we have not stored enough entries in
                        // tupleArray to fulfill request, so we need to make another query
                        // against data source.
                        if (c != null) {
                            // When getList cannot serve the range from tupleArray it returns null,
                            // and control falls through to run the query again.
                            return c;
                        }
                    } catch (OLAPException ve) {
                        throw new ValueProviderException(ve,
                                ve.getLocalizedMessage());
                    }
                }
                // Set before the query runs; _executeQuery sets it back to null when the query
                // fails or the index is past the end, so that result is never reused.
                lastSearchCriteria = searchCriteria;
                String searchQuery = buildSearchQuery(searchCriteria);
                LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                        getName(),
                        null).
                        debug("SearchQuery= " + searchQuery);
                values = _executeQuery(metadata, searchQuery, index, count);
            } else {
                // Plain listing drops any cached search so a later search does not reuse tuples
                // from an earlier one.
                clearPreviousQueryResults();
                values = getListValues(metadata, index, count);
            }
        }
        return values;
    }
    
    private Collection getMemberSearchValues(MetadataInterface metadata,
            String memberName, int index,
            int count)
            throws ValueProviderException {
        // Each child of the named member becomes a ValueItem with its name as label, its unique
        // name as value, and its unique name split by ValueProviderUtil.splitOLAPName as the
        // PARENT attribute.
        Collection values = new ArrayList(32);
        try {
            String cubeName = getCubeName();
            Filter f = new Filter();
            f.setCubeName(cubeName);
            f.setUniqueMemberName(memberName);
            // Only the first member matching the unique name is used and its children are
            // returned, not the member itself.
            MemberInterface[] members = metadata.getMembers(f, 0, 1);
            MemberInterface[] mem = members[0].getChildren();
            if (mem != null && mem.length > 0) {
                ValueItem vi = null;
                List path = null;
                for (int i = 0; i < mem.length; i++) {
                    vi = new ValueItem(mem[i].getName(), mem[i].getUniqueName());
                    path = ValueProviderUtil.splitOLAPName(mem[i].getUniqueName());
                    vi.setAttribute(ValueItem.PARENT, path);
                    values.add(vi);
                }
            }
        } catch (OLAPException e) {
            // OLAP errors are logged but not rethrown, so a failed lookup returns the items
            // collected so far, possibly none.
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error(e.getMessage());
        }
        return values;
    }
    
    private Collection getListValues(MetadataInterface metadata, int index,
            int count)
            throws ValueProviderException {
        Collection values = new Vector();
        try {
            String cubeName = getCubeName();
            ExpressionInterface exp = getDataItem().
                    getExpression();
            Filter f = new Filter();
            f.setCubeName(cubeName);
            // Hierarchy and resource string expressions list through the filter on the hierarchy
            // name, where the descendent level depth decides between a direct read and a level
            // read.
            if (exp instanceof ResourceAwareStringExpression) {
                String hierarchyName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().
                        getBusinessModel(), getDataItem());
                f.setUniqueHierarchyName(hierarchyName);
                getMembers(metadata, f, values, index, count);
            } else if (exp instanceof Hierarchy) {
                if (exp instanceof OlapItem) {
                    f.setUniqueHierarchyName(((Hierarchy)exp).
                            getHierarchyUniqueName());
                    getMembers(metadata, f, values, index, count);
                }
            }
            
            // A level expression reads the levels matched by the filter, and the descendent level
            // depth limits how many of the returned levels are read.
            if (exp instanceof Level) {
                f.setUniqueLevelName(((OlapItem)exp).getUniqueName());
                LevelInterface[] levels = metadata.getLevels(f);
                getMembers(levels, values, index, count);
            }
        } catch (OLAPException e) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error(e.getMessage());
            throw new ValueProviderException(e, e.getMessage());
        } catch (MetadataException e) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error(e.getMessage());
            throw new ValueProviderException(e, e.getMessage());
        }
        
        return values;
    }
    
    private void getMembers(MetadataInterface metadata, Filter filter,
            Collection values, int index, int count)
            throws OLAPException {
        // A negative descendent level reads the members matching the filter;
        // otherwise the members of the hierarchy's levels up to that depth.
        if (this.descendentLevel < 0) {
            MemberInterface[] members = metadata.getMembers(filter, index, count);
            if (members != null && members.length > 0) {
                ValueItem vi = null;
                List path = null;
                for (int i = 0; i < members.length; i++) {
                    vi = new ValueItem(members[i].getName(),
                            members[i].getUniqueName());
                    path =
                            ValueProviderUtil.splitOLAPName(members[i].getUniqueName());
                    vi.setAttribute(ValueItem.PARENT, path);
                    values.add(vi);
                }
            }
        } else {
            // The filter must name a hierarchy here, since its levels are read directly.
            LevelInterface[] levels = metadata.getHierarchy(filter).getLevels();
            getMembers(levels, values, index, count);
        }
    }
    
    private void getMembers(LevelInterface[] levels, Collection values,
            int index, int count)
            throws OLAPException {
        if ((levels != null) && (levels.length > 0)) {
            // The bound allows up to max(descendentLevel, 0) + 1 levels; for example depth 2 reads
            // levels 0, 1 and 2, and depth -1 reads level 0 only. Every level is read with the
            // same index and count, so up to (depth + 1) * count items can be returned.
            for (int i = 0; i < levels.length && i <= Math.max(this.descendentLevel, 0);
                    i++) {
                MemberInterface[] members =
                        levels[i].getMembers(index, count);
                if ((members != null) && (members.length > 0)) {
                    for (int j = 0; j < members.length; j++) {
                        ValueItem vi =
                                new ValueItem(members[j].getName(),
                                members[j].getUniqueName());
                        List path =
                                ValueProviderUtil.splitOLAPName(members[j].
                                getUniqueName());
                        vi.setAttribute(ValueItem.PARENT, path);
                        values.add(vi);
                    }
                }
            }
        }
    }
    
    private String getCubeName()
            throws ValueProviderException {
        // Requires a data item with a business model; all data sources are scanned, including
        // those found by the true argument.
        BusinessModel bm = this.getDataItem().getBusinessModel();
        String cubeName = null;
        try {
            java.util.List dataSourceList = bm.getObjects(true, DataSource.class);
            Iterator iter = dataSourceList.iterator();
            while (iter.hasNext()) {
                DataSource ds = (DataSource)iter.next();
                // When several OLAP cube sources exist the last one in the list wins, and the
                // result is null when there is none.
                if ((ds.getStructure().isOLAP() &&
                        (ds instanceof DataSourceCube))) {
                    cubeName = ((DataSourceCube)ds).getCube().getCubeName();
                }
            }
        } catch (MetadataException me) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    debug(me.getMessage());
            // The underlying metadata message is only logged at debug level; the exception carries
            // a generic query-failed resource string.
            throw new ValueProviderException(RB.
                    getStringResource("OLAPDataItemValueProvider.QueryFailedError.txt"));
        }
        LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(),
                null).
                debug("CubeName=" + cubeName);
        return cubeName;
    }
    
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        OLAPDataItemValueProvider clone =
                (OLAPDataItemValueProvider)super.clone();
        clone.businessQuery = businessQuery;
        // the metadata stays with this provider; setDataItem would release it
        clone._metadata = null;
        // setDataItem runs after _metadata is cleared, so it cannot release the metadata that this
        // instance still owns.
        clone.setDataItem(getDataItem());
        clone.valueType = valueType;
        return clone;
    }
    
    /**
     * True for null and for the empty string.
     */
    protected static boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }
    
    protected void verifySearchCriteria(SearchCriteria searchCriteria)
            throws IllegalArgumentException,
            ValueProviderException {
        // Case-sensitive criteria are refused because every query built below either passes the
        // 'i' switch or upper-cases both sides.
        if (searchCriteria.isCaseSensitiveSearch()) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error("Case sensitive search is not supported for OLAP");
            throw new ValueProviderException(RB.
                    getStringResource("OLAPDataItemValueProvider.CaseSensitiveSearchNotSupportedError.txt"));
        }
    }
    
    /**
     * Builds the MDX query for the search criteria.
     */
    protected String buildSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        // A null criteria gives an empty string; an unknown operator leaves the result null.
        if (searchCriteria == null)
            return "";
        String searchFilterMDX = null;
        SearchCriteria odSearchCriteria = searchCriteria;
        Object operator = odSearchCriteria.getOperator();

        // Find the search operator, and delegate to the relevant method
        // to build the query for this search criteria.
        if (_isContainsSearch(odSearchCriteria)) {
            String textToMatch = odSearchCriteria.getTextToMatch();

            // A contains search with null or empty text is built as a starts-with search, which
            // matches everything when the text is empty.
            if (textToMatch == null || textToMatch.length() == 0) {
                searchFilterMDX =
                        _buildStartsWithSearchQuery(odSearchCriteria);
            } else {
                searchFilterMDX =
                        _buildContainsSearchQuery(odSearchCriteria);
            }
        } else if (_isEqualsSearch(odSearchCriteria)) {
            searchFilterMDX = _buildEqualsSearchQuery(odSearchCriteria);
        } else if (SearchCriteria.OPERATOR_STARTS_WITH.equals(operator)) {
            searchFilterMDX =
                    _buildStartsWithSearchQuery(odSearchCriteria);
        } else if (SearchCriteria.OPERATOR_ENDS_WITH.equals(operator)) {
            searchFilterMDX =
                    _buildEndsWithSearchQuery(odSearchCriteria);
        } else if (SearchCriteria.OPERATOR_MATCH_PATTERN.equals(operator)) {
            searchFilterMDX =
                    _buildMatchPatternSearchQuery(odSearchCriteria);
        }
        return searchFilterMDX;
    }
    
    /**
     * Runs the search query, records the total column tuple count, fetches every column tuple into
     * tupleArray in one buffer, and returns the requested page from it.
     */
    private Collection _executeQuery(MetadataInterface metadata,
            String mdxQuery, int index, int count)
            throws ValueProviderException {
        OLAPDataSetInterface olapDataSet = null;
        try {
            // The metadata must hold a live connection; the data set is closed in the finally
            // block whatever the outcome.
            olapDataSet = new OLAPDataSet(metadata.getConnection(), mdxQuery,
                    1);
            PerformanceTuning pf = olapDataSet.getPerformanceTuning();
            if (pf == null) {
                pf = new PerformanceTuning();
            }

            ResultSetMetadataInterface resultSetMeta =
                    olapDataSet.getResultSetMetadata();

            // axis index for columns is 0
            AxisInterface colAxis =
                    resultSetMeta.getAxes(0,
                    1)[0];
            searchTupleCount = colAxis.getTupleCount();

            // The number of tuples to be buffered at a time will be set to
            // max(default number, number of rows in column axis).
            int bufferSize = Math.max(getThreshold(), searchTupleCount);

            pf.setBufferSize(PerformanceTuning.COLUMNS_AXIS_TYPE, bufferSize);
            pf.setPageSize(PerformanceTuning.COLUMNS_AXIS_TYPE, getThreshold());
            pf.setPageCount(PerformanceTuning.COLUMNS_AXIS_TYPE, 1);

            olapDataSet.setPerformanceTuning(pf);

            // A negative index is refused only after the query has run and searchTupleCount has
            // been updated.
            if (index < 0) {
                throw new ValueProviderException("Invalid Index specified " +
                        index);
            } else if (index >= searchTupleCount) {
                // the index is past the end of the result, so return an empty list
                lastSearchCriteria = null;
                return Collections.EMPTY_LIST;
            } else {
                // if the index is valid, but index + numberOfRows exceed the
                // number of rows, then the value of numberOfRows will be set
                // to the count of rows.
                if (index + count > searchTupleCount) {
                    // Count becomes the total, not the remainder; getList then trims it. Example:
                    // 120 results, index 100, count 50 gives count 120, and getList cuts it to 20.
                    count = searchTupleCount;
                }
            }

            // Get the tuples only on column axis. Rows are ignored.
            // Set the buffer to be equal to the number of rows in column axis.
            // This is to avoid executing queries once again for the same search
            // criteria.
            tupleArray = resultSetMeta.getTuples(0,
                    0,
                    bufferSize);
            
            return getList(tupleArray, index, count);
        } catch (OLAPException e) {
            // the search did not run, so a later request for it runs it again
            lastSearchCriteria = null;
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                    getName(),
                    null).
                    error(e.getMessage());
            throw new ValueProviderException(e,
                    RB.getStringResource("OLAPDataItemValueProvider.SearchFailedError.txt"));
        } finally {
            if (olapDataSet != null) {
                // always close the data set.
                try {
                    olapDataSet.close();
                } catch (OLAPException e) {
                    // A failure to close is logged and swallowed so it never replaces the result
                    // or the primary exception.
                    LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.
                            getName(),
                            null).
                            error(RB.
                            getStringResource("OLAPDataItemValueProvider.ResultSetCloseError.txt"));
                }
            }
        }
    }
    
    private Collection getList(TupleInterface[] tuples, int index, int count)
            throws OLAPException {
        // Requires a non-empty array; the first and last tuple indexes give the range that is
        // cached.
        int firstTupleIndex = tuples[0].getTupleIndex();
        int lastTupleIndex = tuples[tuples.length-1].getTupleIndex();
        
        //if the amount of values the method requests is less than the number of
        //values that can be cached, and the view index is within the range of
        //values that have been cached, we can potentially populate the list with
        //these values.  Else drop through return null.
        if (count <= tuples.length && index >= firstTupleIndex &&
                index <= lastTupleIndex && index < searchTupleCount) {
            
            // when count exceeds the actual size of result set,
            // it is cut to the end of the result set;
            // specifying count -1 will have the same effect.
            if (count < 0 || (index + count) > searchTupleCount) {
                count = searchTupleCount - index;
            }
            List l = new ArrayList(count);
            
            //get the relative index, in case this is a caller with a cached result, tuples[0] is not tuple with index zero.
            int startIndex = Math.abs(firstTupleIndex - index);
            for (int i = startIndex; i < startIndex+count; i++) {
                TupleElementInterface[] tupleElement = tuples[i].
                        getElements(0,
                        1);
                
                // Only the first element of each tuple is read; its label is the display text and
                // its name is the value.
                ValueItem vi = new ValueItem(tupleElement[0].getLabel(),
                        tupleElement[0].getName());
                List path = Collections.EMPTY_LIST;
                // only members below the topmost level
                // (level depth greater than 1) get a parent path.
                if (tupleElement[0].getLevelDepth()> 1) {
                    path =
                            ValueProviderUtil.splitOLAPName(tupleElement[0].
                            getName());
                }
                vi.setAttribute(ValueItem.PARENT, path);
                l.add(vi);
            }
            return l;
        }
        return null;
    }
    
    /**
     * Matches the positive and negated contains operators, which share one query builder.
     */
    private boolean _isContainsSearch(SearchCriteria searchCriteria) {
        Object operator = searchCriteria.getOperator();
        return (SearchCriteria.OPERATOR_CONTAINS.equals(operator) ||
                SearchCriteria.OPERATOR_NOT_CONTAINS.equals(operator));
    }
    
    /**
     * Matches the equal and not-equal operators; the negation is decided later by
     * _buildEqualsSearchQuery.
     */
    private boolean _isEqualsSearch(SearchCriteria searchCriteria) {
        Object operator = searchCriteria.getOperator();
        return (SearchCriteria.OPERATOR_EQUAL.equals(operator) ||
                SearchCriteria.OPERATOR_NOT_EQUAL.equals(operator));
    }
    
    private String _buildMatchPatternSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        String textToMatch = searchCriteria.getTextToMatch();
        // Double quotes are doubled before wildcard processing because the pattern is placed
        // inside a double-quoted string in the query.
        textToMatch = textToMatch.replaceAll("\"", "\"\"");

        // Empty text or a lone "*" matches every name, so the pattern "$" is used instead of a
        // built expression.
        if (textToMatch.length() == 0 ||
                textToMatch.equals("*")) {
            //if the search criteria is either empty or *, then the
            //regular expression matches everything.  So, in such
            //case, we do not have to build the regular expression
            //and can safely return a simple match all expression.
            return buildSearchQuery("$");
        } else {
            textToMatch = processForWildCardSymbols(textToMatch);
            // The pattern is anchored at both ends so the whole name must match; for example "a*b"
            // becomes "^a.*b$" and "a?c" becomes "^a.c$".
            textToMatch = '^' + textToMatch + '$';
            return buildSearchQuery(textToMatch);
        }
    }
    
    /**
     * Text must be non-null; empty text gives the match-all pattern "$", and otherwise the escaped
     * text is anchored at the start, e.g. "ab" becomes "^ab".
     */
    private String _buildStartsWithSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        String textToMatch = searchCriteria.getTextToMatch();
        if (textToMatch.length() == 0) {
            return buildSearchQuery("$");
        }
        textToMatch = processSpecialSymbolsForPerl(searchCriteria.getTextToMatch());
        textToMatch = '^' + textToMatch;
        return buildSearchQuery(textToMatch);
    }
    
    /**
     * Text must be non-null; empty text gives the match-all pattern "$", and otherwise the escaped
     * text is anchored at the end, e.g. "ab" becomes "ab$".
     */
    private String _buildEndsWithSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        String textToMatch = searchCriteria.getTextToMatch();
        if (textToMatch.length() == 0) {
            return buildSearchQuery("$");
        }
        textToMatch = processSpecialSymbolsForPerl(searchCriteria.getTextToMatch());
        textToMatch = textToMatch + '$';
        return buildSearchQuery(textToMatch);
    }
    
    /*
     * This method doubles double quotes, escapes the special symbols for perl
     * regular expressions and removes line breaks.
     *
     * @param textToMatch the string in which special symbols may be present.
     * @returns the escaped string.
     */
    private String processSpecialSymbolsForPerl(String textToMatch) {
        String processedText = textToMatch;
        processedText = textToMatch.replaceAll("\"", "\"\"");
        // Backslashes are doubled before the other escapes run, so the backslashes those escapes
        // add are not doubled a second time; reordering this step would corrupt every escape that
        // follows.
        processedText = processedText.replaceAll("\\\\", "\\\\\\\\");
        processedText = processedText.replaceAll("\\?", "\\\\?");
        // In these replacements "\\\\" in a Java literal stands for one literal backslash in the
        // output, so "a*b" becomes a\*b in the pattern.
        processedText = processedText.replaceAll("\\*", "\\\\\\*");
        processedText = processedText.replaceAll("\\\\&", "\\\\\\&");
        processedText = processedText.replaceAll("\\$", "\\\\\\$");
        processedText = processedText.replaceAll("\\'", "\\\\'");
        processedText = processedText.replaceAll("\\!", "\\\\!");
        processedText = processedText.replaceAll("\\~", "\\\\~");
        processedText = processedText.replaceAll("\\`", "\\\\`");
        processedText = processedText.replaceAll("\\@", "\\\\@");
        processedText = processedText.replaceAll("\\#", "\\\\#");
        processedText = processedText.replaceAll("\\^", "\\\\^");
        processedText = processedText.replaceAll("\\+", "\\\\+");
        processedText = processedText.replaceAll("\\|", "\\\\|");
        processedText = processedText.replaceAll("\\.", "\\\\.");
        processedText = processedText.replaceAll("\\(", "\\\\(");
        processedText = processedText.replaceAll("\\)", "\\\\)");
        //Remove spuriousEOL characters.
        processedText = processedText.replaceAll("\r\n", "");
        processedText = processedText.replaceAll("\n", "");
        processedText = processedText.replaceAll("\r", "");
        return processedText;
    }
    
    /*
     * This method escapes the characters that are taken literally and turns
     * the wildcards of the search criteria into a regular expression:
     * ? matches a single character and * matches any sequence of characters.
     * A backslash in front of ? or * keeps that character literal.
     *
     * @param textToMatch the string in which special symbols may be present.
     * @returns the regular expression built from the string.
     */
    private String processForWildCardSymbols(String textToMatch) {
        //All characters that are taken literally and not taken as wildcards will be escaped.
        String processedText = textToMatch;
        // Escapes characters that are literal in the wildcard syntax, including the space; ?, *
        // and the backslash are left as they are so the loop below can read them as wildcards or
        // escapes.
        processedText = processedText.replaceAll("\\\\&", "\\\\\\&");
        processedText = processedText.replaceAll("\\$", "\\\\\\$");
        processedText = processedText.replaceAll("\\'", "\\\\'");
        processedText = processedText.replaceAll("\\!", "\\\\!");
        processedText = processedText.replaceAll("\\~", "\\\\~");
        processedText = processedText.replaceAll("\\`", "\\\\`");
        processedText = processedText.replaceAll("\\@", "\\\\@");
        processedText = processedText.replaceAll("\\#", "\\\\#");
        processedText = processedText.replaceAll("\\ ", "\\\\ ");
        processedText = processedText.replaceAll("\\^", "\\\\^");
        processedText = processedText.replaceAll("\\+", "\\\\+");
        processedText = processedText.replaceAll("\\|", "\\\\|");
        processedText = processedText.replaceAll("\\.", "\\\\.");
        processedText = processedText.replaceAll("\\(", "\\\\(");
        processedText = processedText.replaceAll("\\)", "\\\\)");
        //Remove spurious EOL characters.
        processedText = processedText.replaceAll("\r\n", "");
        processedText = processedText.replaceAll("\n", "");
        processedText = processedText.replaceAll("\r", "");
        
        
        StringBuffer sb = new StringBuffer();
        
        // The first character is handled on its own because the loop below looks back one
        // character; a leading "*" also appends "$" to the text, which the loop then copies to the
        // end.
        if (processedText.charAt(0) == '?' ) {
            sb.append('.');
        } else if (processedText.charAt(0) == '*' ) {
            sb.append(".*");
            processedText = processedText + "$";
        } else if (processedText.charAt(0) == '\\') {
            if (processedText.length() == 1) {
                sb.append("\\\\");
            } else if ("$'!~`@# ^+|.()".indexOf(processedText.charAt(1)) >= 0) {
                sb.append('\\');
            } else if (processedText.charAt(1) != '?' && processedText.charAt(1) != '*') {
                sb.append("\\\\");
            }
        } else {
            sb.append(processedText.charAt(0));
        }
        
        for (int i = 1; i < processedText.length(); i++) {
            if (processedText.charAt(i) == '?' ) {
                // Example: the text \? produces the pattern \?, which matches a literal question
                // mark, while a? produces a. and matches any single character after a.
                if (processedText.charAt(i-1) == '\\')  { //if the previous character was a "\"
                    sb.append("\\?"); //then what we have is a \? which is kept as a literal ?
                } else {
                    sb.append('.');
                }
            } else if (processedText.charAt(i) =='*' ) {
                if (processedText.charAt(i-1) == '\\')  { //if the previous character was a "\"
                    sb.append("\\*"); //then what we have is a \* which is kept as a literal *
                } else {
                    // A "*" that ends the text prefixes "^" to what has been built so far; for
                    // example "ab*" yields "^ab.*".
                    if (i == processedText.length() -1 ) {
                        sb = new StringBuffer('^' + sb.toString()); //put a ^ at the start of the expression
                    }
                    sb.append(".*");
                }
            } else if (processedText.charAt(i) == '\\') {
                // Backslashes in the middle follow the same rules as a leading one, and a
                // backslash next to another backslash is not written again.
                if (i == processedText.length() - 1) { //the whole string ends with a backslash, in this case replace it by \\ in reg-exp def.
                    sb.append("\\\\");
                } else if ("$'!~`@# ^+|.()".indexOf(processedText.charAt(i + 1)) >= 0) {
                    sb.append('\\');
                } else if (processedText.charAt(i + 1) != '?' && processedText.charAt(i + 1) != '*' &&
                        (processedText.charAt(i - 1) != '\\' && processedText.charAt(i + 1) != '\\')) {
                    sb.append("\\\\");
                }
            } else {
                sb.append(processedText.charAt(i));
            }
        }
        return sb.toString();
    }
    
    /**
     * Wraps a ready pattern in the FILTER query. For a level expression the set is the level's
     * members and the name test uses the level's dimension, e.g. FILTER ({<level>.MEMBERS },
     * PRXMATCH( "'^ab'i", <dimension>.currentMember.name)).
     */
    private String buildSearchQuery(String textToMatch)
            throws ValueProviderException {
        
        // Get the OLAP search expression
        try {
            String expName = null;
            String dimensionName = null;
            
            ExpressionInterface exp = getDataItem().getExpression();
            
            // Resource string and hierarchy expressions use the same name for the member set and
            // for currentMember.
            if (exp instanceof ResourceAwareStringExpression) {
                expName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().getBusinessModel(), getDataItem());
                dimensionName = expName;
            } else if (exp instanceof Hierarchy) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = expName;
            }
            
            // Tested after the chain above, so a level expression always takes this set and
            // dimension name.
            if (exp instanceof Level) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = ((OlapItem)exp).getDimensionName();
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("WITH MEMBER ");
            sb.append(TEMP_MEASURE);
            sb.append(" AS \'2\' ");
            sb.append("SELECT FILTER (");
            // Without both names only the query prefix is built; the filter body, cube and slicer
            // are appended only when both are known.
            if (expName != null && dimensionName != null ) {
                sb.append('{');
                sb.append(expName);
                sb.append(".MEMBERS }, ");
                sb.append("PRXMATCH( ");
                sb.append('"');
                sb.append('\'');
                sb.append(textToMatch);
                // Need to pass the case insensitive switch "i"  at the end
                // of the expression to ignore the case during the search.
                sb.append("'i");
                sb.append('"');
                // end case insensitive switch.
                sb.append(", ");
                sb.append(dimensionName);
                sb.append(".currentMember.name))");
                sb.append(" ON COLUMNS FROM ");
                sb.append("[");
                // getCubeName scans the business model again each time a query is built.
                sb.append(getCubeName());
                sb.append("] ");
                sb.append("WHERE ");
                sb.append(TEMP_MEASURE);
            }
            return sb.toString();
        } catch (MetadataException oe) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(), null).error("Error generating  search query");
            throw new ValueProviderException(RB.getStringResource("OLAPDataItemValueProvider.SearchFailedError.txt"));
        }
    }
    
    /**
     * Builds a FIND query on the member name with the 'i' switch; expression names are resolved as
     * in buildSearchQuery.
     */
    private String _buildContainsSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        String searchFilterMDX = null;
        
        // Get the OLAP search expression
        try {
            String expName = null;
            String dimensionName = null;
            
            ExpressionInterface exp = getDataItem().getExpression();
            
            if (exp instanceof ResourceAwareStringExpression) {
                expName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().getBusinessModel(), getDataItem());
                dimensionName = expName;
            } else if (exp instanceof Hierarchy) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = expName;
            }
            
            if (exp instanceof Level) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = ((OlapItem)exp).getDimensionName();
            }
            
            
            String textToMatch = searchCriteria.getTextToMatch();
            // Quotes are doubled because the text is placed inside a double-quoted query string.
            textToMatch = textToMatch.replaceAll("\"", "\"\"");
            StringBuffer sb = new StringBuffer();
            sb.append("WITH MEMBER ");
            sb.append(TEMP_MEASURE);
            sb.append(" AS \'2\' ");
            sb.append("SELECT FILTER (");
            if (expName != null && dimensionName != null ) {
                sb.append('{');
                sb.append(expName);
                sb.append(".MEMBERS }, ");
                sb.append("FIND( ");
                sb.append(dimensionName);
                sb.append(".currentMember.name,  ");
                sb.append('"');
                sb.append(textToMatch);
                sb.append("\", ");
                // For NOT_CONTAINS the filter keeps members for which FIND returns 0; otherwise
                // the FIND result itself is the filter condition.
                sb.append(SearchCriteria.OPERATOR_NOT_CONTAINS.equals(searchCriteria.getOperator())
                        ? "'i') = 0) " : "'i')) "); //make the search case insensitive.
                sb.append("ON COLUMNS FROM ");
                sb.append("[");
                sb.append(getCubeName());
                sb.append("] ");
                sb.append("WHERE ");
                sb.append(TEMP_MEASURE);
            }
            searchFilterMDX = sb.toString();
            return searchFilterMDX;
        } catch (MetadataException oe) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(), null).error("Error generating contians search query");
            throw new ValueProviderException(RB.getStringResource("OLAPDataItemValueProvider.SearchFailedError.txt"));
        }
    }
    
    /**
     * Compares the upper-cased member name with the upper-cased text, which makes equality
     * case-insensitive: searching "east" matches a member named "East".
     */
    private String buildEqualsSearchQuery(SearchCriteria searchCriteria,
            boolean isNegated)
            throws ValueProviderException {
        String searchFilterMDX = null;
        
        // Get the OLAP search expression
        try {
            String expName = null;
            String dimensionName = null;
            
            ExpressionInterface exp = getDataItem().getExpression();
            
            if (exp instanceof ResourceAwareStringExpression) {
                expName = BusinessQueryOLAPUtil.getHierarchyName(getDataItem().getBusinessModel(), getDataItem());
                dimensionName = expName;
            } else if (exp instanceof Hierarchy) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = expName;
            }
            
            if (exp instanceof Level) {
                expName = ((OlapItem)exp).getUniqueName();
                dimensionName = ((OlapItem)exp).getDimensionName();
            }
            
            String textToMatch = searchCriteria.getTextToMatch();
            // Doubled quotes keep a quote in the text from ending the query string.
            textToMatch = textToMatch.replaceAll("\"", "\"\"");
            
            StringBuffer sb = new StringBuffer();
            sb.append("WITH MEMBER ");
            sb.append(TEMP_MEASURE);
            sb.append(" AS \'2\' ");
            sb.append("SELECT FILTER (");
            if (expName != null && dimensionName != null ) {
                sb.append('{');
                sb.append(expName);
                sb.append(".MEMBERS }, ");
                sb.append("SUBSTR( UPCASE( ");
                sb.append(dimensionName);
                sb.append(".currentMember.name),");
                sb.append("1 ");
                // SUBSTR from position 1 takes the whole upper-cased name; isNegated switches the
                // comparison to <> so NOT_EQUAL keeps every other member.
                sb.append(isNegated ? ") <> " : ") = ");
                sb.append('"');
                sb.append(textToMatch.toUpperCase()); //Use only upperCase characters.
                sb.append("\") ");
                sb.append("ON COLUMNS FROM ");
                sb.append("[");
                sb.append(getCubeName());
                sb.append("] ");
                sb.append("WHERE ");
                sb.append(TEMP_MEASURE);
            }
            searchFilterMDX = sb.toString();
            return searchFilterMDX;
        } catch (MetadataException oe) {
            LoggerRepository2.getLogger(OLAPDataItemValueProvider.class.getName(), null).error("Error creating equals search query");
            throw new ValueProviderException(RB.getStringResource("OLAPDataItemValueProvider.SearchFailedError.txt"));
        }
    }
    
    private String _buildEqualsSearchQuery(SearchCriteria searchCriteria)
            throws ValueProviderException {
        Object operator = searchCriteria.getOperator();
        // Only OPERATOR_NOT_EQUAL negates; every other operator that reaches here builds a plain
        // equality.
        boolean isNegated = SearchCriteria.OPERATOR_NOT_EQUAL.equals(operator);
        return buildEqualsSearchQuery(searchCriteria,isNegated);
    }
    
    
    @Override
    public void consumeAttributes(AttributesProvider provider) {
        super.consumeAttributes(provider);
        // An absent attribute restores -1, the same default the constructor sets.
        setDescendentLevel(provider.consumeIntAttr("descendentLevel", -1));
    }
    
    @Override
    protected void writeDefinition(Element element,
            PromptsWritingContext writingContext)
            throws BackingStoreException {
        super.writeDefinition(element, writingContext);
        // Written after the superclass attributes so consumeAttributes can read it back under the
        // same name.
        XmlUtil.setIntAttr(element, "descendentLevel", getDescendentLevel());
    }
    
    /**
     * Copies each filter into the data item's business model and collects the copies in
     * allFiltersList; a non-FilterItem element throws IllegalArgumentException, and the method
     * returns true in every other case.
     */
    protected boolean validateAndStoreFilters(List filters, List allFiltersList) {
        if (filters != null && !filters.isEmpty()) {
            // We have filters to persist.
            Iterator iter = filters.iterator();
            while (iter.hasNext()) {
                Object fi = iter.next();
                if (!(fi instanceof FilterItem)) {
                    throw new IllegalArgumentException("Should be a Filter Item object");
                }
                // Add a copy of the filter to the business model.
                try {
                    BusinessModel bm = this.getDataItem().getBusinessModel();
                    // The new item is added to the model before its expression is set, and the
                    // source expression is cloned so the copy does not share it with the original
                    // filter.
                    FilterItem nfi = bm.newFilterItem();
                    bm.addBusinessItem(nfi);
                    nfi.setExpression((com.ralnoro.iquery.metadata.expr.ExpressionInterface)(((com.ralnoro.iquery.metadata.business.FilterItem)fi).getExpression()).clone());
                    allFiltersList.add(nfi);
                } catch (CloneNotSupportedException se) {
                    // Clone and metadata failures are logged as warnings and the loop moves on to
                    // the next filter.
                    getLogger2().warn(se.getMessage(), se);
                } catch (MetadataException me) {
                    getLogger2().warn(me.getMessage(), me);
                }
            }
        }
        return true;
    }
    
}
