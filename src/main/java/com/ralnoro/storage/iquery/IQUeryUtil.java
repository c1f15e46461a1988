package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.valueprovider.dynamic.iq.IQIdentityValueProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;
import com.ralnoro.util.UserInfoInterface;
import com.ralnoro.util.ValidateArg;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helper methods for information map metadata, OLAP legend members
 * and levels, and identity-driven properties and prompts.
 */
public class IQUeryUtil
{
	/**
	 * A cache to hold the metadata associated with an information map
	 */
	private static Map mapMetaDataCache = null;
	/**
	 * Logging
	 */
    private static CommonLoggerInterface log = null;
    // column numbers for get authorizations to get names and values
    private static final int GET_VALUES_NAME_COL = 0;
    /**
     * Rows from the values call hold the name in column 0, the value in column 2 and the null flag
     * in column 3.
     */
    private static final int GET_VALUES_VALUE_COL = 2;
    
    // value for null is zero (not null) and one (null). If getAuth returns
    // null but sets the value for this column to zero then it really isn't
    // null but is just an empty (or zero-length) string.
    private static final int GET_VALUES_NULL_COL = 3;
    private static final String GET_VALUES_NULL_FALSE = "0";

    static {
		// Access order (the third argument true) makes iteration run from least to most recently
		// used, which enforceCacheMaxSize depends on. The initial capacity of 1000 at load factor
		// .75 means the table only resizes past 750 entries, so the 500-entry cap never triggers a
		// resize.
		mapMetaDataCache = Collections.synchronizedMap(new LinkedHashMap(1000, .75F, true));		
	}
    
    /**
     * Private constructor
     */
    private IQUeryUtil()
    {
        
    }
    
    
    
    /**
     * Get a dataset containing the legend members for the input data item
     * 
     * @param dataItem input dataset
     * @return OLAPDataSetInterface the dataset containing the legend members
     * @throws MetadataException if metadata retrieval fails
     * @throws ExecutionException on query execution failure
     * @throws DataRetrievalException on data retrieval failure
     * @throws OLAPException on OLAP failure
     */
    public static OLAPDataSetInterface getLegendMembers(DataItem dataItem) throws MetadataException, ExecutionException, DataRetrievalException, OLAPException
    {
        // Declare the return
        OLAPDataSetInterface olapDataSet = null;
        
        // Retrieve DS
        ResultSetInterface iqResultSet = null;
        
        // Declare the DS
        DataSelection dataSelection = null; 
        
        try
        {
        	//get the business model
        	BusinessModel businessModel = dataItem.getBusinessModel();

	        // Construct the Data Selection
        	dataSelection = DataSelectionFactory.newDataSelection(businessModel);
        	DataItemReference dataItemRef = dataSelection.newDataItemReference(dataItem);

            // The reference carries the item's own steps, so the query sees the item as it is
            // defined.
            dataItemRef.setSteps(dataItem.getSteps());

            // An OLAPException from the time-dimension check propagates, but the finally block
            // still disposes the selection.
            if(isTimeDimension(businessModel, dataItem))
            {
            	//sort the results in ascending order if the input dataitem is a time dimension
            	if(dataItemRef.isActionSupported(DataItemActionType.SORT_ASCENDING))
            	{
            		// Each sort direction is set only when the reference supports it; otherwise
            		// the default ordering stands.
            		dataItemRef.setSortDirection(DataItemActionType.SORT_ASCENDING);
            	}
            }
            else
            {
            	if(dataItemRef.isActionSupported(DataItemActionType.SORT_NONE))
            	{
            		dataItemRef.setSortDirection(DataItemActionType.SORT_NONE);
            	}
            }
            
            // The reference is added both as a column result item and as a business item of the
            // selection.
            dataSelection.addResultItem(dataItemRef, Role.COLUMN);
            dataSelection.addBusinessItem(dataItemRef);

	        // Put data selection into a list (QueryConnector speaks only lists)
	        List selectionList = new ArrayList();
	        selectionList.add(dataSelection);
	        
	        // Run the query
	        QueryConnector connector = new QueryConnector();
            
            // The result map is keyed by each data selection's ID, which is how the single result
            // is found below.
            Map results = connector.retrieveQueryResultMap(selectionList);
            
            // Get this out of the map
			iqResultSet = (ResultSetInterface)results.get(dataSelection.getID());
            
            // Get the olap data set
			olapDataSet = (OLAPDataSetInterface)iqResultSet.getResultSet();
		}
		finally 
		{
			//dispose the data selection
			if(dataSelection != null)
            {
            	// Runs on success too, after the dataset has been taken from the result set, and
            	// also when the query throws.
            	dataSelection.dispose();
            }			
		}
        
        return olapDataSet;
    }

    
    /**
     * @param businessModel current business model
     * @param dataItem input dataset
     * @return boolean to indicate if the input dataitem is a time dimension
     * @throws OLAPException on OLAP failure
     */
    public static boolean isTimeDimension(BusinessModel businessModel, DataItem dataItem) throws OLAPException
    {
    	//use the BusinessQuery 2 Adapter to check if the dataitem
    	//is a time dimension
    	return BusinessQueryToOLAPDataSetAdapter.isTimeDimension(businessModel, dataItem);
    }
    
    /**
     * @param businessModel current business model
     * @param dataItem input dataset
     * @return int indicating the dimension type
     * @throws OLAPException on OLAP failure
     */
    public static int getDimensionType(BusinessModel businessModel, DataItem dataItem) throws OLAPException
    {
	    //use the BusinessQuery 2 Adapter to get the dimension type
    	return BusinessQueryToOLAPDataSetAdapter.getDimensionType(businessModel, dataItem);
    }
    
    

    /**
     * Returns from metadata the levels in the hierarchy identified by
     * the input data item, or returns null (quietly) on failure. Releases
     * the <code>MetadataInterface</code> it obtains.
     * 
     * @param dataItem the item whose hierarchy's level or levels are sought
     * @return levels the levels for the hierarchy implied by the input item
     */
    public static LevelInterface[] getLevels(DataItem dataItem)
    {
    	//declare the return object
        LevelInterface[] levels = null;
        MetadataInterface metadata = null;
        
        // A null item returns null without touching metadata.
        if (dataItem != null)
        {
        	try 
			{
        		//obtain the business model
            	BusinessModel businessModel = dataItem.getBusinessModel();
            
                // Only the first cube data source is used.
                List sources = businessModel.getObjects(BusinessModel.INCLUDE_PARENTS, DataSourceCube.class);
                
                DataSourceCube dataSource = null;
                String cubeName = null;
                
                // A model with no cube source returns null.
                if ( !sources.isEmpty())
                {
                    dataSource = (DataSourceCube) (sources.get(0));
                    cubeName = dataSource.getCube().getCubeName();
                    metadata = BusinessQueryOLAPUtil.getMetadataInterface(businessModel);

                    // When no metadata interface is returned, the result is null and there is
                    // nothing to release.
                    if (metadata != null)
                    {
                    	//obtain the unique hierarchy name using the BusinessQueryOLAPUtil
                        String hierarchyName = BusinessQueryOLAPUtil.getHierarchyName(businessModel, dataItem);
                        
                        //create filter and set the cube name and hierarchy name
                        Filter filter = new Filter();
                        
                        filter.setCubeName(cubeName);
                        filter.setUniqueHierarchyName(hierarchyName);
                        
                        //get the levels from the metadata interface
                        try
                        {
                            // An OLAPException here is swallowed and levels stays null.
                            levels = metadata.getLevels(filter);
                        }
                        catch (OLAPException e)
                        {
                            //ignore the exception
                        }
                    }
                }
			} 
        	catch (MetadataException e) 
			{			
        		//ignore the exception
			}
			catch (IQueryServicesException e)
			{			
				//ignore the exception
			}
			finally
			{
				// The metadata interface is released on every path once it has been obtained,
				// including after swallowed exceptions.
				if (metadata != null)
				{				
					BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
				}
			}
        }
        return levels;
    }

    
    /**
     * <p>
     * Get metadata associated (key + last update time) with an information map<br>
     * Will return an existing metadata object if it is in the cache, otherwise
     * will fetch the information map from the repository and build the metadata
     * object. Then add to the cache.
     * </p>
	 *
	 * @param entityKey the key of the information map
	 * @param modifyTime the last update time of the information map
	 * @param repos the repository to fetch the information map from
	 * 
	 * @return an InformationMapMetaData object or null 
	 */
    public static InformationMapMetaData getInfoMapMetaData(String entityKey, long modifyTime,RepositoryInterface repos)
	{
		if(entityKey == null)
		{
			return null;
		}		
		//declare the return object
		InformationMapMetaData metaData =  null;
		//create the keys for us to look for in our map		
		String cacheKey = entityKey + modifyTime;
		
		try
        {			

			// The lock makes lookup, fetch and put one atomic step, so a miss is never built twice
			// for the same key. It is held across the remote fetch, so other lookups wait until it
			// returns.
			synchronized(mapMetaDataCache)
			{
				// A get on an access-ordered map also counts as a use and moves the entry to the
				// most recent end.
				metaData = (InformationMapMetaData)mapMetaDataCache.get(cacheKey);
				
				//We found something 
				if(metaData != null)
				{
					return metaData;
				}				
				//nothing found and no repository passed in return null
				if(repos == null)
				{
					return null;
				}
				//We didn't find anything in our map, so we gotta make you
				//Grab it from the input repository 
				Object reposItem = repos.fetch(entityKey);
								
				// instanceof is also false for a null fetch result, so a missing item returns null
				// and nothing is cached.
				if(!(reposItem instanceof BriefInformationMap))
				{
					return null;
				}				
				//Got a BriefInformationMap let's get the structure
				StructureOfData structure = ((BriefInformationMap)reposItem).getStructure();
				
				if(structure == null)
				{
					return null;
				}				
				//Cool we have drilled to the structure, so we will create our metadata object
				metaData = new InformationMapMetaData(); 				
				metaData.setOLAP(structure.isOLAP());
				metaData.setRelational(structure.isRelational());				
				//Stuff our new metaData into our map
				mapMetaDataCache.put(cacheKey, metaData);
				//Check and enforce MAX size
				enforceCacheMaxSize(mapMetaDataCache, 500, 100);
			}
        }
		catch (ServiceException se)
    	{
            // Both catches come from the fetch or structure step, before metaData is assigned, so
            // null is returned and nothing is cached.
            getLog().error(se.getMessage(), se);
    	}
		catch (RemoteException re)
    	{
            getLog().error(re.getMessage(), re);
    	}
		return metaData;
	}
    
	/**
	 * Shares the same cache as the repository overload, so an entry built through either one is
	 * returned by both.
	 */
	public static InformationMapMetaData getInfoMapMetaData(String entityKey, long modifyTime,ServerInterface server)
	{		
		if(entityKey == null)
		{
			return null;
		}
		//declare the return object
		InformationMapMetaData metaData =  null;
		//create the keys for us to look for in our map		
		String cacheKey = entityKey + modifyTime;
		
		try
        {
			
			synchronized(mapMetaDataCache)
			{
				metaData = (InformationMapMetaData)mapMetaDataCache.get(cacheKey);
				
				//We found something 
				if(metaData != null)
				{
					return metaData;
				}				
				//nothing found and no server passed in return null
				if(server == null)
				{
					return null;
				}
				//We didn't find anything in our map, so we gotta make you
				//Grab it from the input server 
				Object reposItem = server.fetch(entityKey);
								
				if(!(reposItem instanceof BriefInformationMap))
				{
					return null;
				}
				
				//Got a BriefInformationMap let's get the structure
				StructureOfData structure = ((BriefInformationMap)reposItem).getStructure();
				
				if(structure == null)
				{
					return null;
				}
				
				//Cool we have drilled to the structure, so we will create our metadata object
				metaData = new InformationMapMetaData(); 				
				metaData.setOLAP(structure.isOLAP());
				metaData.setRelational(structure.isRelational());				
				//Stuff our new metaData into our map
				mapMetaDataCache.put(cacheKey, metaData);
				//Check and enforce MAX size
				enforceCacheMaxSize(mapMetaDataCache, 500, 100);
			}
        }
		catch (ServiceException se)
    	{
            getLog().error(se.getMessage(), se);
    	}
		catch (RemoteException re)
    	{
            getLog().error(re.getMessage(), re);
    	}
		return metaData;
	}
	
	/**
	 * This method should be used transactionally. It enforces the max size of the passed in map.
	 * @param mapMetaDataCache We are playing with this cache
	 * @param maxSize The max number of items that can be in the cache
	 * @param trimSize How much the cache is trimmed if it overruns the MAX
	 * size 
	 * */
	private static void enforceCacheMaxSize(Map mapMetaDataCache,int maxSize, int trimSize)
	{
		//Grab the cache size to see if we need to do anything
		int cacheSize = mapMetaDataCache.size();
		//Cache is cool just return nothing to remove
		if(cacheSize < maxSize)
		{
			// The trim starts at maxSize itself. With 500 and 100, a put that brings the size to
			// 500 leaves 400 entries, while 499 entries are left alone.
			return;
		}
		//Trim it
		int trimCount = 0;
		//Get the iterator
		Iterator keyIter = mapMetaDataCache.keySet().iterator();
		// Removes entries from the front of the access-ordered key set, so the least recently used
		// go first. Iterating a synchronized map's key set needs the map's lock, which both
		// callers hold.
		while(keyIter.hasNext())
		{
			keyIter.next();
			//Remove the key; in access order the first keys are the least recently used
			keyIter.remove(); 
			trimCount++;
			//Once we reach the max, break
			if(trimCount >= trimSize)
			{
				// The loop stops after trimSize removals, or sooner if the map runs out of keys.
				break;
			}
			
		}
	}

	private static CommonLoggerInterface getLog(){
    	if (log == null){
    		// The logger is obtained on first use with a null factory rather than at class load.
    		log = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), null);
    	}
    	return log;
    }

    
	/**
	 * Gets the first or last unique member name of the level specified
	 * via MDX. This should only be used as a back-up approach when
	 * we do not have metadata access.
	 * 
	 * @param isFirstWanted - indicates whether the first or last member wanted.
	 * @param cubeName - cube to query (cannot be null)
	 * @param uniqueLevelName - level to query (cannot be null).
	 * @param connection - the connection used to open the OLAP data set (cannot be null).
	 * @return the unique name of the first or last member, or null if none was found
	 */
	public static String getFirstLastMemberUniqueNameViaMDX(boolean isFirstWanted, 
                                    String cubeName, 
                                    String uniqueLevelName,
                                    Object connection)
    {
    	
        String firstLastMemberUniqueName = null; 
    	
    	StringBuffer query = null;
    	
    	// The query is built only when both names are non-blank and a connection is given.
    	if(cubeName != null && !cubeName.trim().equals("") &&
    		uniqueLevelName != null && !uniqueLevelName.trim().equals("") &&
				connection != null)
        {
    		query = new StringBuffer("SELECT ");
    		
            if(isFirstWanted)
    		{
    			query.append("OPENINGPERIOD(");
    		}
    		else
    		{
    			query.append("CLOSINGPERIOD(");
    		}
    		// The level name goes in as given and the cube is wrapped in brackets. For example,
    		// true, "Sales" and "[Time].[Year]" give SELECT OPENINGPERIOD([Time].[Year]) ON
    		// COLUMNS FROM [Sales].
    		query.append(uniqueLevelName).append(") ON COLUMNS FROM ").append("[").append(cubeName).append("]");
    		
        }
        
        if(query == null)
        {
        	return firstLastMemberUniqueName;
        }
        
		// Declared outside the try so it can be closed in the finally
		OLAPDataSet olapDataSet = null;
		
        try 
		{
			// Open the OLAPDataSet
			olapDataSet = new OLAPDataSet(connection, query.toString());
				
			// Get the column axis of the data set
			AxisInterface columnAxis = olapDataSet.getResultSetMetadata().getAxes(0, 1)[0];

			// Get the tuples of the axes
			TupleInterface[] tempTuples = columnAxis.getTuples(0,-1);
			
			// We should only get one tuple on each axis 
			if (tempTuples.length > 0)
			{
				// Only the first element of the first tuple is read; any others are ignored.
				TupleElementInterface[] tupleElements = tempTuples[0].getElements(0,-1);
				if (tupleElements.length > 0){									
						// We should only get one tuple element per tuple
						firstLastMemberUniqueName = tupleElements[0].getName();					
				}
			}			
			
		}
		catch (OLAPException e) 
		{
			// OLAP failures are logged and the method returns null.
			getLog().error(e.getMessage(), e);
		}
		finally 
		{
			if (olapDataSet != null) 
			{
				// A failure on close is logged, not thrown, so it cannot replace the name already
				// found.
				try 
				{
					//close the olap data set
					olapDataSet.close();
				}
				catch (OLAPException e) 
				{
					getLog().error(e.getMessage(), e);
				}
			}
		}

		return firstLastMemberUniqueName;
	}
	
    /**
     * Method for obtaining the identity-driven property names that are 
     * system-provided only.
     * 
     * @param repo - the OMIRepositoryInterface to use for the call.
     * @return String[][] of the name, description, and caseInsensitive
     *          flag
     * @throws ServiceException 
     * @throws RemoteException 
     */
	public final static String[][] getIdentityDrivenPropertyNames(OMIRepositoryInterface repo) throws ServiceException, RemoteException
	{
    	return repo.getAuthorizations("getIdentityDrivenPropertyNames","", "", "");
	}
    
    
    /**
     * Method returns a map of the system-provided only names and their values.
     * Names not found in metadata are not returned. Names from metadata
     * will be mapped to an empty string if no value found. 
     *
     * 
     * @param repo the OMIRepositoryInterface to use for the call
     * @param logFactory - the null-safe factory to use for logging
     * @return Map of a HashMap of names and values. Note the returned values
     *          are not masked and need to be treated securely.
     * @throws ServiceException if the repository is bad
     * @throws RemoteException if a fault happens in the metadata server
     * @throws an IllegalArgumentException on errors
     */
    public final static Map getIdentityDrivenPropertyValues(OMIRepositoryInterface repo, LoggerFactoryInterface logFactory) 
        throws ServiceException, RemoteException
    {
        ValidateArg.notNull(repo, "repository");
        CommonLoggerInterface logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), logFactory);
        Map propsMap;

        
        // call getAuth twice; the first to get the list of names.
        // For the second call, use a comma-delimited list of names
        String[][] namesInfo = getIdentityDrivenPropertyNames(repo);
        // Builds the name list for the second call. For example, names "X" and "Y" give "X,Y".
        // With no names, the empty string is passed on.
        String commaDelimitedNames = "";
        for (int propRow = 0; propRow < namesInfo.length; propRow++)
        {
            if ( commaDelimitedNames.length() > 0 )
                commaDelimitedNames += ",";
            commaDelimitedNames += namesInfo[propRow][GET_VALUES_NAME_COL];
            // The trim applies to the whole accumulated string, so only the last name's trailing
            // blanks and the first name's leading blanks are dropped. For example, "A " then " B"
            // gives "A, B".
            commaDelimitedNames = commaDelimitedNames.trim();
        }
        
        logger.debug("getIdentityDrivenPropertyValues() The comma-delimited names are:");
        logger.debug(commaDelimitedNames);
        
        propsMap = getValues(repo, commaDelimitedNames);
        
        logger.debug("Authorizations returned from metadata:", Integer.toString(propsMap.size()));
        
        return propsMap;
    }

    
    /**
     * Returns the value of a single identity-driven property.
     * 
     * @param repo
     * @param logFactory
     * @param name
     * @return the value, an empty string if the value is null, or null if the name is not found
     * @throws ServiceException 
     * @throws RemoteException 
     * @pre params not null, repo is instance of OMIRepositoryInterface
     */
    public final static String getIdentityDrivenPropertyValue(OMIRepositoryInterface repo, LoggerFactoryInterface logFactory, String name) 
		    throws ServiceException, RemoteException
		{
		    ValidateArg.notNull(repo, "repository");
		    CommonLoggerInterface logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), logFactory);
		    
		    logger.debug("getIdentityDrivenPropertyValue()- name is:", name);
    
		    // get value in map then return with null converted to empty string
		    Map propsMap = getValues(repo, name);
		    // Only an absent name gives null. A name whose flag marks it null is present and maps
		    // to "".
		    if ( propsMap.containsKey(name) )
            {
                logger.debug("Found a value for the name, although it might be null.");
            }
		    // getValues already turned flagged-null values into "", so no further conversion
		    // happens here.
		    return (String)propsMap.get(name);
		}

    
    
    /**
     * Helper method to get names and values.
     * 
     * @param repo OMIRepositoryInterface object to call for the auth 
     * @param names Comma-delimited list of names 
     * @return Map of a HashMap of names and values. Note the returned values are
     *          not masked and need to be treated securely.
     * @throws ServiceException if the repository is bad
     * @throws RemoteException if a fault happens in the metadata server
     * @pre objects not null, repository is good 
     * @post Map created. Returned values not masked; need to be treated securely
     */
    private static Map getValues(OMIRepositoryInterface repo, String names) throws ServiceException, RemoteException
    {
        String[][] valuesInfo = repo.getAuthorizations("getIdentityDrivenPropertyValues", "", names, "");
        HashMap propsMap = new HashMap(); // the map is initially empty
        String iddPropVal;
        
        // convert null to empty string
        for (int propRow = 0; propRow < valuesInfo.length; propRow++)
        {
            // if null flag on, value really is null but return empty string
            iddPropVal = "";
            // Column 3 is compared with "0" ignoring case. Any other flag value maps the name to
            // an empty string. For example, {"p", _, "v", "0"} gives p to "v", and {"p", _, "v",
            // "1"} gives p to "". A later row with the same name overwrites an earlier one.
            if ( valuesInfo[propRow][GET_VALUES_NULL_COL].equalsIgnoreCase(GET_VALUES_NULL_FALSE) )
            {
                iddPropVal = valuesInfo[propRow][GET_VALUES_VALUE_COL];
            }
            
            propsMap.put(valuesInfo[propRow][GET_VALUES_NAME_COL], iddPropVal);
        }
        return propsMap;
    } // end getValues    
    
    
    /**
     * Method returns system-provided prompts for all identity-driven 
     * properties.
     * 
     * @param repo - the OMIRepositoryInterface to use for the call
     * @param flogger - the null-safe factory to use for logging
     * @return List of Prompt definition objects
     * @throws ServiceException - if the repository is bad
     * @throws RemoteException - if a fault happens in the metadata server
     * @pre none
     */
    public static List getIdentityDrivenPrompts(OMIRepositoryInterface repo, LoggerFactoryInterface flogger)
    throws ServiceException, RemoteException
    {
        // grab names, descriptions, and case-sensitive flags
        String[][] outInfo = IQUeryUtil.getIdentityDrivenPropertyNames(repo);
        List list = new ArrayList();
        CommonLoggerInterface logger;

        logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), flogger);
        logger.debug("getIdentityDrivenPrompts() for list of size:",Integer.toString(outInfo.length));

        int propRow;
        for (propRow = 0; propRow < outInfo.length; propRow++)
        {
            // Column 0 of the names call is the name and column 1 is the description.
            String name = outInfo[propRow][0]; 
            logger.debug("create identity prompt for name:", name);
            TextDefinition def = new TextDefinition();
            // Label and description are set for the JVM default locale only.
            def.setPromptLabel(name, Locale.getDefault());
            def.setPromptName(name);
            def.setPromptDescription(outInfo[propRow][1], Locale.getDefault());
            // Fixed and hidden together keep the prompt out of user entry; its value comes only
            // from the value provider.
            def.setFixed(true);
            def.setHidden(true);
            // isSystemIdentityPrompt detects these prompts by the IDENTITYDRIVEN string, so the
            // two must stay in step.
            def.addUserInfo("IDENTITYDRIVEN", " ");
            IQIdentityValueProvider vp = new IQIdentityValueProvider();
            vp.initialize(repo, name);			
            def.setValueProvider(vp);
            list.add(def);				
        }

        return list;
        
    } // end getIdentityDrivenPrompts

    
    /**
     * Method for obtaining the identity-driven property names that are 
     * system-provided only.
     * 
     * @param server - the MetadataServerInterface to use for the call.
     * @return String[][] of the name, description, and caseInsensitive
     *          flag
     * @throws ServiceException 
     * @throws RemoteException 
     */
	public final static String[][] getIdentityDrivenPropertyNames(MetadataServerInterface server) throws ServiceException, RemoteException
	{
		return server.getAuthorizations("getIdentityDrivenPropertyNames","", "", "");
	}
	
	/** 
	 * Method returns a map of the system-provided only names and their values.
	 * Names not found in metadata are not returned. Names from metadata
	 * will be mapped to an empty string if no value found. 
	 *
	 * 
	 * @param server the MetadataServerInterface to use for the call
	 * @param flogger - the null-safe factory to use for logging
	 * @return Map of a HashMap of names and values. Note the returned values
	 *          are not masked and need to be treated securely.
	 * @throws ServiceException if the repository is bad
	 * @throws RemoteException if a fault happens in the metadata server
	 * @throws an IllegalArgumentException on errors
	 */
	public final static Map getIdentityDrivenPropertyValues(MetadataServerInterface server, LoggerFactoryInterface flogger) 
		throws ServiceException, RemoteException
	{
		ValidateArg.notNull(server, "server");
    	CommonLoggerInterface logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), flogger);
		Map propsMap;

		
		// call getAuth twice; the first to get the list of names.
		// For the second call, use a comma-delimited list of names
		String[][] namesInfo = getIdentityDrivenPropertyNames(server);
		String commaDelimitedNames = "";
		for (int propRow = 0; propRow < namesInfo.length; propRow++)
		{
			if ( commaDelimitedNames.length() > 0 )
				commaDelimitedNames += ",";
			commaDelimitedNames += namesInfo[propRow][GET_VALUES_NAME_COL];
			// Same accumulation and trim as the repository variant. Blanks inside the list after a
			// comma are kept.
			commaDelimitedNames = commaDelimitedNames.trim();
		}
		
		logger.debug("getIdentityDrivenPropertyValues() The comma-delimited names are:");
		logger.debug(commaDelimitedNames);
		
		propsMap = getValues(server, commaDelimitedNames);
		
		logger.debug("Authorizations returned from metadata:", Integer.toString(propsMap.size()));
		
		return propsMap;
	}

	
	/** 
	 * Returns the value of a single identity-driven property.
	 * 
	 * @param server
	 * @param flogger
	 * @param name
	 * @return the value, an empty string if the value is null, or null if the name is not found
	 * @throws ServiceException 
	 * @throws RemoteException 
	 * @pre params not null
	 */
	public final static String getIdentityDrivenPropertyValue(MetadataServerInterface server, LoggerFactoryInterface flogger, String name) 
		   throws ServiceException, RemoteException
		{
			ValidateArg.notNull(server, "server");
	    	CommonLoggerInterface logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), flogger);
		    
		    logger.debug("getIdentityDrivenPropertyValue()- name is:", name);
    
		    // get value in map then return with null converted to empty string
		    Map propsMap = getValues(server, name);
		    // As in the repository variant, null here means the name was not returned, not that
		    // its value was null.
		    String value = (String)propsMap.get(name);
		    if (logger.isDebugEnabled() && null != value)
            {
                logger.debug("Found a non-null value for the name.");
            }
		    
		    return value;
		}


	/** 
	 * Method to return the Identity Groups collection with each group named.
	 * 
	 * @param server
	 * @param flogger
	 * @return List of group names; an entry is null where the value is null
	 * @throws ServiceException 
	 * @throws RemoteException 
	 * @pre params not null
	 */
	public final static List getIdentityGroups(MetadataServerInterface server, LoggerFactoryInterface flogger) 
		   throws ServiceException, RemoteException
		{
			ValidateArg.notNull(server, "server");
	    	CommonLoggerInterface logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), flogger);
	    	
	    // The property name is the same literal that getIdentityDrivenPrompts checks to allow
	    // unlimited values.
	    String[][] valuesInfo = server.getAuthorizations("getIdentityDrivenPropertyValues", "", "SAS.IdentityGroups", "");
	    ArrayList list = new ArrayList();
	    String iddPropVal;
	    
	    for (int propRow = 0; propRow < valuesInfo.length; propRow++)
        {
	    	// if null flag on, value really is null but return null
            iddPropVal = null;
            // Unlike getValues, a set null flag yields a null entry rather than an empty string.
            // The list keeps one entry per row in row order and ignores the name column.
            if ( valuesInfo[propRow][GET_VALUES_NULL_COL].equalsIgnoreCase(GET_VALUES_NULL_FALSE) )
            {
                iddPropVal = valuesInfo[propRow][GET_VALUES_VALUE_COL];
            }
        
            list.add(iddPropVal);
        }
	    
	    if (logger.isDebugEnabled())
        {
            logger.debug("getIdentityGroups() returning a list sized:", Integer.toString(list.size()));
        }
	    
        return list;
		}

		
	/** 
	 * Helper method to get names and values.
	 * 
	 * @param server MetadataServerInterface object to call for the auth 
	 * @param names Comma-delimited list of names 
	 * @return Map of a HashMap of names and values. Note the returned values are
	 *          not masked and need to be treated securely. 
	 * @throws ServiceException if the repository is bad
	 * @throws RemoteException if a fault happens in the metadata server
	 * @pre objects not null, repository is good 
	 * @post Map created. Returned values not masked; need to be treated securely
	 */
	private static Map getValues(MetadataServerInterface server, String names) throws ServiceException, RemoteException
	{
		String[][] valuesInfo = server.getAuthorizations("getIdentityDrivenPropertyValues", "", names, "");
		HashMap propsMap = new HashMap(); // the map is initially empty
		String iddPropVal;
		
		// convert null to empty string
		for (int propRow = 0; propRow < valuesInfo.length; propRow++)
        {
            // if null flag on, value really is null but return empty string
            iddPropVal = "";
            // Same null-flag rule as the repository variant: only a flag of "0" keeps the value,
            // and anything else yields an empty string.
            if ( valuesInfo[propRow][GET_VALUES_NULL_COL].equalsIgnoreCase(GET_VALUES_NULL_FALSE) )
            {
                iddPropVal = valuesInfo[propRow][GET_VALUES_VALUE_COL];
            }
            
            propsMap.put(valuesInfo[propRow][GET_VALUES_NAME_COL], iddPropVal);
        }
		return propsMap;
	} // end getValues	
	
	
	/**
	 * Method returns system-provided prompts for all identity-driven 
	 * properties.
	 * 
	 * @param server - the MetadataServerInterface to use for the call
	 * @param flogger - the null-safe factory to use for logging
	 * @return List of Prompt definition objects
	 * @throws ServiceException - if the repository is bad
	 * @throws RemoteException - if a fault happens in the metadata server
	 * @pre none
	 */
	public static List getIdentityDrivenPrompts(MetadataServerInterface server, LoggerFactoryInterface flogger)
    throws ServiceException, RemoteException
	{
		// grab names, descriptions, and case-sensitive flags
		String[][] outInfo = IQUeryUtil.getIdentityDrivenPropertyNames(server);
		List list = new ArrayList();
		CommonLoggerInterface logger;

    	logger = LoggerRepository2.getLogger(IQUeryUtil.class.getName(), flogger);
		logger.debug("getIdentityDrivenPrompts() for list of size:",Integer.toString(outInfo.length));

		int propRow;
		for (propRow = 0; propRow < outInfo.length; propRow++)
		{
		    String name = outInfo[propRow][0]; 
		    logger.debug("create identity prompt for name:", name);
			TextDefinition def = new TextDefinition();
			def.setPromptLabel(name, Locale.getDefault());
			def.setPromptName(name);
			def.setPromptDescription(outInfo[propRow][1], Locale.getDefault());
			def.setFixed(true);
			def.setHidden(true);
			def.addUserInfo("IDENTITYDRIVEN", " ");
			IQIdentityValueProvider vp = new IQIdentityValueProvider();
			
			Map options = new HashMap();
            options.put("SERVER", server);
            options.put("NAME", name);
            // The server variant passes its server and name through an options map under the keys
            // SERVER and NAME. The repository variant uses the two-argument initialize instead.
            vp.initialize(options);			
			def.setValueProvider(vp);
			// Identity groups can hold many values, so this prompt's value count is unbounded.
			// Only the server variant sets this.
			if ("SAS.IdentityGroups".equals(name)) {
				def.setMaximumValueCount(Integer.MAX_VALUE );
			}
			list.add(def);				
		}

		return list;
		
	} // end getIdentityDrivenPrompts
	
	
	/**
	 * Convenience method to check the passed prompt against our 
	 * System identity prompts, so that IQ system identity prompts
	 * can be left out of lists returned to the user.
	 * 
	 * @param prompt <code>Prompt</code> The prompt to be interrogated.
	 * @return boolean True if the passed prompt is an IQ System identity prompt 
	 * */
	public static boolean isSystemIdentityPrompt(Prompt prompt)
	{
		//What we will return
		boolean isSystemIdentityPrompt = false;		
		//Make sure for our own sanity we get a prompt to work with
		if((prompt != null) && prompt.getPromptDefinition() != null)
		{
			//Go get the user info
			UserInfoInterface userInfo = prompt.getPromptDefinition().getUserInfo();
			//If we found the info peek for our claim to fame
			if(userInfo != null && userInfo.contains("IDENTITYDRIVEN"))
			{
				//We found it ...set the flag
				isSystemIdentityPrompt = true;
			}
		}		
		//Return our results
		return isSystemIdentityPrompt;
	}
}
