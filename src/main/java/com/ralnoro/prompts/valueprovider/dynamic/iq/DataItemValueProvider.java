package com.ralnoro.prompts.valueprovider.dynamic.iq;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.iquery.dataretrieval.QueryConnectorInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.models.MutableThresholdInterface;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicListSearchInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.datatypes.values.StringValue;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ResourceReferencesInterface;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.IntegratedReadingContext;
import com.ralnoro.util.xmlpersist.IntegratedWritingContext;
import com.ralnoro.util.xmlpersist.MetadataDescriptor;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.RelatedObjectListsHolder;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;
import com.ralnoro.util.xmlpersist.impl.PersistHelper;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Dynamic Value provider class to provide prompt values for a DataItem
 * object.
 * <p>
 * This class represents a query-based value provider bound to <code>DataItem</code>
 * objects.
 * <p>
 * The public <code>getValues</code> methods are convenience wrappers that
 * fill in defaults (value type, search criteria, index and threshold) and
 * delegate to the two protected abstract <code>getValues</code> methods,
 * which subclasses implement:
 * <p>
 * <b>
 * {@link #getValues(Locale, PromptViewInterface, DynamicPromptValueContextInterface, 
 * ValueType, SearchCriteria, int, int)}</b>
 * <p>
 * <b>
 * {@link #getValues(Locale, DynamicPromptValueContextInterface, 
 * ValueType, SearchCriteria, int, int)}</b>
 */
public abstract class DataItemValueProvider extends AbstractPersistence
   implements ValueProviderInterface, DynamicValueProviderInterface,
   ListSearchInterface, DynamicListSearchInterface,
   ResourceReferencesInterface,
   MutableThresholdInterface
{
   static final String RB_KEY="DataItemValueProvider.";
   /**
    * This field is not final. Changing it alters the threshold of new instances and the default
    * used when reading and writing.
    */
   public static int DEFAULT_THRESHOLD = DataProviderUtil.DEFAULT_RELATIONAL_THRESHOLD;

   private String infoMapUrl;
   private String dataItemId;
   protected DataTypeInterface dataType;
   protected boolean displayValue;
   protected BusinessQuery businessQuery;
   /**
    * Left out of Java serialization. getDataItem can resolve it again from infoMapUrl and
    * dataItemId when a DataProvider is set.
    */
   private transient DataItem valueDataItem;
   private int threshold;
   private List filterList;
   protected List allFilterList;
   private QueryConnectorInterface queryConnector;

   // Stashing the information needed to support DataProvider access;
   // it can be set by the driver class by calling setDataProvider().
   private DataProvider dataProvider = null;

   /**
    * The dependent prompts.
    */
   protected List dependentPrompts;
   public static final int _DIRECT_PROMPT_REFERENCE_SEARCH_FLAG;

   /**
    * Clearing bits 2 and 1 from 0x0000ffff leaves 0x0000fffc. Every other bit in the low 16 stays
    * set, and the high 16 bits stay clear.
    */
   static
   {
     // all search flags except the flat list and recursive search bits
     int i=0x0000ffff;
     i &= ~2;
     i &= ~1;
     _DIRECT_PROMPT_REFERENCE_SEARCH_FLAG = i;
   }

   /**
    * Constructor for this class.
    */
   protected DataItemValueProvider()
   {
      dependentPrompts = new LinkedList();
      // setThreshold is final, so this constructor call cannot reach a subclass override before
      // the subclass is initialised.
      setThreshold(DEFAULT_THRESHOLD);
   }

   /**
    * Sets a threshold for which regardless of the search criteria,
    * only the threshold number of values are provided by this value
    * provider.
    *
    * @param userThreshold an integer representing the threshold. 
    */
   final public void setThreshold(int userThreshold)
   {
      this.threshold = userThreshold;
   }

   /**
    * Gets the threshold.
    *
    * @return the threshold
    */
   public int getThreshold()
   {
      return threshold;
   }

   /**
    * Sets whether the DataItemValueProvider
    * should display both values and labels of resolved values.
    * @param displayValue whether displays values
    */
   public void setValueDisplayed(boolean displayValue)
   {
      this.displayValue = displayValue;
   }

   /**
    * Returns whether the DataItemValueProvider currently
    * should display both values and labels of resolved values.
    * @return whether displays values
    */
   public boolean isValueDisplayed()
   {
      return displayValue;
   }

   /**
    * Get the infoMapUrl for this value provider.
    * 
    * @return infoMapUrl
    */
   public String getInfoMapUrl()
   {
      return infoMapUrl;
   }

   /**
    * Sets the DataItem ID.
    */
   public void setDataItemId(String dataItemId)
   {
      this.dataItemId = dataItemId;
      // Lets subclasses drop state tied to the previous data item source. The base implementation
      // does nothing.
      this.clearConnection();
   }

   /**
    * Set the infoMapUrl for this value provider.
    * 
    * @param infoMapUrl to set
    */
   public void setInfoMapUrl(String infoMapUrl)
   {
      this.infoMapUrl = infoMapUrl;
      this.clearConnection();
   }

   /**
    * Called when the data item source changes; does nothing by default.
    */
   protected void clearConnection()
   {
   }
   
   /**
    * Returns the DataItem ID.
    */
   protected String getDataItemId()
   {
      return this.dataItemId;
   }
   
   /**
    * Sets the query connector.
    */
   public void setQueryConnector(QueryConnectorInterface queryConnector)
   {
      this.queryConnector = queryConnector;
   }

   /**
    * Gets the query connector.
    *
    * @return the query connector
    */
   public QueryConnectorInterface getQueryConnector()
   {
      return queryConnector;
   }

   /**
    * Returns the values defined by this ValueProvider.
    * @param locale the locale to be used to retrieve values
    * @param returnType a <code>ValueType</code>
    * @return the value(s)
    * @throws <code>ValueProviderException</code> if the value cannot be resolved
    */
   public Object getValues(Locale locale, ValueType returnType)
	  throws ValueProviderException
   {
      // When no count is given, the threshold is used as the count, starting at index 0.
      return getValues(locale, returnType, null, 0, getThreshold());
   }

   /**
    * Returns the values defined by this ValueProvider.<p>
    * @param locale the locale to be used to retrieve values
    *
    * @param returnType a <code>ValueType</code>
    * @param index the index locating where to begin iterating.
    * This index is zero-based.
    * @param count the number of values than can be returned
    * by the method.
    * @return the value(s)
    * @throws <code>ValueProviderException</code> if the value cannot be resolved
    * @see com.ralnoro.storage.valueprovider.ValueProviderInterface#getValues
    */
   public Object getValues(Locale locale, ValueType returnType, int index, int count)
	  throws ValueProviderException
   {
      return getValues(locale, returnType, null, index, count);
   }

   /**
    * Returns the values defined by this ValueProvider.
    * @param locale the locale to be used to retrieve values
    * @return the list of values
    * @throws <code>ValueProviderException</code> if the value cannot be resolved
    */
   public Object getValues(Locale locale)
	  throws ValueProviderException
   {
      return getValues(locale, ValueType.LIST, null, 0, getThreshold());
   }

   /**
    * Returns the list of values defined by this ValueProvider.<p>
    * @param locale the locale to be used to retrieve values
    *
    * @param index the index locating where to begin iterating. This
    * index is zero-based.
    * @param count the number of values than can be returned
    * by the method.
    * @return the list of values
    * @throws <code>ValueProviderException</code> if the value cannot be resolved
    */
   public Object getValues(Locale locale,int index, int count)
	  throws ValueProviderException
   {
      return getValues(locale, ValueType.LIST, null, index, count);
   }

   /**
    * Returns the values defined by this ValueProvider.
    * @param locale the locale to be used to retrieve values
    *
    * @param searchCriteria a <code>SearchCriteria</code> object
    * used to filter results
    * @return the list of values
    * @throws <code>ValueProviderException</code> if the value
    * cannot be resolved or if the search criteria is not valid
    */
   public Object getValues(Locale locale, SearchCriteria searchCriteria)
	  throws ValueProviderException
   {
      return getValues(locale, ValueType.LIST, searchCriteria, 0, getThreshold());
   }

   /**
    * Returns the values defined by this ValueProvider.<p>
    * @param locale the locale to be used to retrieve values
    *
    * @param searchCriteria a <code>SearchCriteria</code> object
    * used to filter results
    * @param index the index locating where to begin iterating. This
    * index is zero-based.
    * @param count the number of values than can be returned
    * by the method.
    * @return the list of values
    * @throws <code>ValueProviderException</code> if the value
    * cannot be resolved or if the search criteria is not valid
    */
   public Object getValues(Locale locale, SearchCriteria searchCriteria, 
	  int index, int count)
	  throws ValueProviderException
   {
	   // ValueType.LIST results must be a Collection, or this cast fails.
	   Collection c = (Collection) getValues(locale, ValueType.LIST, 
			   searchCriteria, index, count);
	   return c;
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param returnType a <code>ValueType</code>
    * @param searchCriteria a <code>SearchCriteria</code> object
    * used to filter results
    * @param index the index locating where to begin iterating. This
    * index is zero-based.
    * @param count the number of values than can be returned
    * by the method.
    * @return the value(s)
    * @throws <code>ValueProviderException</code> if the value
    * cannot be resolved or if the search criteria is not valid
    */
   protected Object getValues(Locale locale,
							  ValueType returnType,
							  SearchCriteria searchCriteria,
							  int index,
							  int count)
	  throws ValueProviderException
   {
	   // from the interface, this method does not pass a dynamic prompt value context, hence the null
      return getValues(locale, null, returnType, searchCriteria, 
         index, count);
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param dynamicPromptValueContext a DynamicPromptValueContextInterface
    * @param searchCriteria a <code>SearchCriteria</code> object
    * used to filter results
    * @param index the index locating where to begin iterating
    * @param count the value of the count field
    * @return the list of values
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
						   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   SearchCriteria searchCriteria,
						   int index,
						   int count)
	  throws ValueProviderException
   {
	   return getValues(locale, dynamicPromptValueContext, 
			   ValueType.LIST, searchCriteria, index, count);
   }


   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param dynamicPromptValueContext a DynamicPromptValueContextInterface
    * @param returnType a <code>ValueType</code>
    * @param index the index locating where to begin iterating
    * @param count the value of the count field
    * @return the value(s)
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
						   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   ValueType returnType, int index, int count)
	  throws ValueProviderException
   {
	   return getValues(locale, dynamicPromptValueContext, returnType, null, index, count);
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param dynamicPromptValueContext a DynamicPromptValueContextInterface
    * @param returnType a <code>ValueType</code>
    * @return a <code>value</code>
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
						   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   ValueType returnType)
	  throws ValueProviderException
   {
	   return getValues(locale, dynamicPromptValueContext, returnType, null, 0, getThreshold());
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param dynamicPromptValueContext a DynamicPromptValueContextInterface
    * @param searchCriteria a <code>SearchCriteria</code> object
    * used to filter results
    * @return the list of values
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
      					   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   SearchCriteria searchCriteria)
	  throws ValueProviderException
   {
	   return getValues(locale, dynamicPromptValueContext, ValueType.LIST,
			   searchCriteria, 0, getThreshold());
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param promptView a <code>PromptViewInterface</code>
    * @param dynamicPromptValueContext a <code>DynamicPromptValueContextInterface</code>
    * @param returnType a <code>ValueType</code>
    * @return a values object
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
						   PromptViewInterface promptView,
						   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   ValueType returnType)
	  throws ValueProviderException
   {
      return getValues(locale, promptView, dynamicPromptValueContext, 
         returnType, null, 0, getThreshold());
   }

   /**
    * Returns the values defined by this ValueProvider.
    *
    * @param locale a locale
    * @param promptView a <code>PromptViewInterface</code>
    * @param dynamicPromptValueContext a <code>DynamicPromptValueContextInterface</code>
    * @param returnType a <code>ValueType</code>
    * @param index the index locating where to begin iterating
    * @param count the value of the count field
    * @return a values object
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
						   PromptViewInterface promptView,
						   DynamicPromptValueContextInterface dynamicPromptValueContext,
						   ValueType returnType, int index, int count)
	  throws ValueProviderException
   {
	   return getValues(locale, promptView,
			   dynamicPromptValueContext, returnType, null, index, count);
   }

   /**
    * Returns the values defined by this ValueProvider.<p>
    * @param locale a locale
    * @param promptView a PromptViewInterface
    * @param dynamicPromptValueContext a DynamicPromptValueContextInterface
    * @param searchCriterion a search criterion
    * @param index the index
    * @param count the number of values that can be returned
    * @return the list of values
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   public Object getValues(Locale locale,
                           PromptViewInterface promptView,
                           DynamicPromptValueContextInterface dynamicPromptValueContext,
                           SearchCriteria searchCriterion,
						   int index,
						   int count)
	  throws ValueProviderException
   {
	   return getValues(locale, promptView, dynamicPromptValueContext, 
			   ValueType.LIST, searchCriterion, index, count);
   }

    /**
    * This method is the crux of the value provider functionality.
    * It is responsible for returning a standard list of values.
    *
    * @param locale a locale used in accordance with the user's setting
    * @param promptView the prompt view associated with the dynamic value provider
    * @param dynamicPromptValueContext this object is used to obtain information about the
    * state of dependent prompts on which the value provider depends
    * @param returnType - determines how the result set will be returned
    * to the client
    * @param searchCriterion a search criterion used
    * to filter results
    * @param index the beginning index
    * @param count the total count of items in the list returned to client
    * @return the value(s)
	*
    * @throws ValueProviderException if the list of search criteria is invalid
    */
   protected abstract Object getValues(Locale locale,
				PromptViewInterface promptView,
				DynamicPromptValueContextInterface dynamicPromptValueContext,
				ValueType returnType, SearchCriteria searchCriterion,
                int index, int count)
	  throws ValueProviderException;


   protected abstract Object getValues(Locale locale,
				DynamicPromptValueContextInterface dynamicPromptValueContext,
				ValueType returnType, SearchCriteria searchCriterion,
                int index, int count)
	  throws ValueProviderException;

   /**
    * Sets the filter list this value provider is to use to restrict values.
    */
   public void setFilterList(List filters)
   {
	  // Dependent prompts came from the old filters, so they are cleared. allFilterList is left
	  // until getDependentPrompts rebuilds it.
	  filterList = filters;
      // reset the dependent prompt list
      dependentPrompts.clear();
   }

   /**
    * Gets the filter list.
    *
    * @return the filter list
    */
   public List getFilterList()
   {
      // The list is created lazily so callers can add to the returned list. The created list is
      // stored, so later writes see it.
      if( null == filterList )
      {
         // in case UI needs to add to it
         filterList = new ArrayList(  );
      }

	  return filterList;
   }

   /**
    * Sets the business item that this dynamic value provider uses to
    * determine a list of values.
    * @param dataItem a <code>DataItem</code> object
    */
   public void setDataItem(DataItem dataItem)
   {
      this.valueDataItem = dataItem;
      // The data type belongs to the old item, so it is cleared along with it.
      this.dataType = null;
      this.clearConnection();
   }

   /**
    * Returns the business item that this dynamic value provider uses to
    * determine a list of values, or <code>null</code> if this dynamic
    * value provider does not currently use a business item.
    * @return a <code>DataItem</code>
    */
   public DataItem getDataItem()
   {
	   // Lazy resolution needs infoMapUrl, dataItemId and a DataProvider all to be set. If any is
	   // missing, the cached field, possibly null, is returned unchanged.
	   if (null == this.valueDataItem && null != this.getInfoMapUrl()
	         && null != this.getDataItemId() && null != getDataProvider())
	      {
	         try
	         {
	            this.valueDataItem = (DataItem)this.dataProvider.getDataItemFromId((String)this
	               .getInfoMapUrl(), this.getDataItemId());
	            if( this.valueDataItem == null )
	            {
	               String msg = MessageFormat.format(
	                  RB.getStringResource(RB_KEY + "invalidDataItemID.txt.fmt"),
	                        new Object[] { this.getDataItemId() });
	               // An id the provider cannot find is an IllegalStateException here.
	               // writeDefinition catches exactly this type.
	               throw new IllegalStateException(msg);
	            }
	         }
	         catch (ServerConnectionException e)
	         {
	            // A connection failure is only logged, so null is returned. The lookup is retried
	            // on the next call because the field is still null.
	            getLogger2().error(e.getMessage(), e);
	         }
	        
	      }
      return valueDataItem;
   }

   /**
    * Query the server and resolve the DataItem using the data item id.
    * @return valueDataItem
    * @throws ValueProviderException
    */
   protected DataItem getDataItemFromID()
      throws ValueProviderException
   {
      // Same resolution as getDataItem. The difference is that an unknown id raises the checked
      // ValueProviderException instead of IllegalStateException. Connection failures are still
      // only logged, and null is returned.
      if (null == this.valueDataItem && null != this.getInfoMapUrl()
         && null != this.getDataItemId() && null != getDataProvider())
      {
         try
         {
            this.valueDataItem = (DataItem)this.dataProvider.getDataItemFromId((String)this
               .getInfoMapUrl(), this.getDataItemId());
            if( this.valueDataItem == null )
            {
               String msg = MessageFormat.format(
                  RB.getStringResource(RB_KEY + "invalidDataItemID.txt.fmt"),
                        new Object[] { this.getDataItemId() });
               throw new ValueProviderException(msg);
            }
         }
         catch (ServerConnectionException e)
         {
            getLogger2().error(e.getMessage(), e);
         }        
      }
      return valueDataItem;
   }
   
   
   public void setBusinessQuery(BusinessQuery bq)
   {
      this.businessQuery = bq;
   }

   /**
    * Returns all of the dependent prompt definitions for this value provider
    * found on any of the referenced filter items.
    *
    * @param locale the locale
    * @param dynamicPromptValueContext dynamic prompt context
    *
    * @return dependent prompts
    */
   public Collection getDependentPrompts(Locale locale,
                                      DynamicPromptValueContextInterface dynamicPromptValueContext)
   {
      try
      {
         // save the complete list of filter items referenced by value provider
         this.allFilterList = new ArrayList();
         // Both allFilterList and dependentPrompts are rebuilt from scratch on every call.
         this.dependentPrompts.clear();
         addFilterPrompts(dynamicPromptValueContext);

      }
      catch (ServerConnectionException se)
      {
         // A connection failure is logged, not rethrown. The caller gets whatever definitions were
         // gathered before the failure.
         getLogger2().error(se.getMessage(), se);
      }

      // return just the prompt definitions
      return this.dependentPrompts;
   }

   private void addFilterPrompts(DynamicPromptValueContextInterface dynamicPromptValueContext)
      throws ServerConnectionException
   {
      if( this.filterList != null && !this.filterList.isEmpty() )
      {
         addFilterPrompts(this.filterList, dynamicPromptValueContext);
      }
   }

   /**
    * Add all the required filters
    * @param filters the filters to resolve
    * @param dynamicPromptValueContext dynamic prompt context
    */
   protected void addFilterPrompts(Collection filters, DynamicPromptValueContextInterface dynamicPromptValueContext)
      throws ServerConnectionException
   {
      
      // Entries may be an ExpressionInterface (wrapped in a new FilterItem), a FilterItem (used as
      // is) or a String id (looked up). Entries of any other type are skipped. String ids are
      // skipped when the context is null.
      Iterator iter = filters.iterator();
      while( iter.hasNext() )
      {
         Object fi = iter.next();
         FilterItem filterItem = null;
         if( fi instanceof ExpressionInterface)
         {
            ExpressionInterface exp = (ExpressionInterface)fi;
            
			try
			{
			   // the filter item is created from the business model, not the business query
				DataItem di = this.getDataItem();
				if( null != di )
				{
				   filterItem = di.getBusinessModel().newFilterItem();
				   filterItem.setExpression( exp );
				   this.allFilterList.add(filterItem);
				}
			}
			catch( MetadataException me )
			{
                // The expression is logged and skipped. Processing continues with the remaining
                // filters.
                getLogger2().warn(RB.getStringResource("DataItemValueProvider.InvalidFilterItemError.txt"));

			}
         }
         else
         if( fi instanceof FilterItem )
         {
            filterItem = (FilterItem)fi;
            this.allFilterList.add(filterItem);
         }
         else
         if( fi instanceof String && dynamicPromptValueContext != null)
         {
            DataProviderInterface dp = dynamicPromptValueContext.getDataProvider();
            // A String id is looked up only when the context supplies a DataProvider and
            // infoMapUrl is set. Otherwise filterItem stays null.
            if (dp instanceof DataProvider && this.infoMapUrl != null )
            {
               filterItem = ((DataProvider) dynamicPromptValueContext.getDataProvider()).getFilterItemFromId(this.infoMapUrl,
                  (String) fi);
            }
            // This add runs even when the lookup was not possible, so allFilterList can hold null
            // entries.
            this.allFilterList.add(filterItem);
         }

         if( null != filterItem )
         {
            // Only prompts referenced directly by the filter item are collected, because of the
            // flag computed in the static block. Each prompt's definition is appended without a
            // duplicate check.
            List prompts = filterItem.getPrompts(
               this._DIRECT_PROMPT_REFERENCE_SEARCH_FLAG);

            Iterator iterator = prompts.iterator();
            while (iterator.hasNext())
            {
               Prompt p = (Prompt) iterator.next();
               this.dependentPrompts.add(p.getPromptDefinition());
            }
         }
      }
   }
     

   public Object clone()
	  throws CloneNotSupportedException
   {
      DataItemValueProvider clone = (DataItemValueProvider)super.clone();
      // These fields are reassigned explicitly after super.clone. Other fields are left as the
      // superclass clone leaves them.
      clone.threshold = this.threshold;
      clone.valueDataItem = this.valueDataItem;
      clone.dataType = this.dataType;
      clone.dependentPrompts = new LinkedList(this.dependentPrompts);
      if( null != this.filterList )
      {
         clone.filterList = new ArrayList(this.filterList);
      }

      return clone;
   }
   
   /**
    * Returns a list of objects contained by <tt>this</tt> that are
    * required by <tt>this</tt> in order to function properly.
    *
    * @param   type - the class type of the objects to include in the list.
    * If null, then all objects with be included.  The objects contained in
    * the list shall be limited to an instance of this type.
    * @param	recursive - determines if should recursively call
    * <code>getReferencedResources</code> for those elements that implement
    * <code>ResourceReferencesInterface</code>
    * @return a list (possibly empty) of all objects of the given
    * <tt>type</tt> required by <tt>this</tt> in order to function properly.
    */
   public List getReferencedResources(Class type, 
                                      boolean recursive)
   {
      ArrayList list = new ArrayList(2);
            
      // This may trigger lazy resolution, and it throws IllegalStateException when the stored id
      // is unknown.
      DataItem di = this.getDataItem();

      if (di != null)
      {
         if ( null != type && type.isInstance(di))
         {
            list.add(di);
         } else if ( null == type) 
         {
            list.add(di);
         }
      }
      
      // getFilterList creates an empty list when none is set. After this call filterList is never
      // null, so writeDefinition will then write an empty FilterList instead of none.
      List currentFilterList = this.getFilterList();
      if (currentFilterList != null && currentFilterList.size() > 0)
      {
         // A null type includes every entry, including String ids that are not yet resolved. A
         // non-null type keeps only entries that are instances of it.
         if ( null != type)
         {
            for (Iterator iterator = currentFilterList.iterator(); iterator.hasNext();)
            {
               Object element = iterator.next();
               if (type.isInstance(element))
               {
                  list.add(element);
               }
            }
         } else if ( null == type ) 
         {
            list.addAll(currentFilterList);
         }
      }

      return list;
   }

   /**
    * Given a container representing related objects,
    * the model is to configure <tt>this</tt> to hold references, if needed,
    * to the resource objects so that they can be looked up at runtime.
    * Here the filter list is loaded.
    *
    * @param roHolder a container of the related objects associated with
    * <tt>this</tt>.
    * @throws SAXException
    */
   public void consumeRelatedObjects(RelatedObjectListsHolder roHolder)
	  throws SAXException
   {
      super.consumeRelatedObjects(roHolder);
      getLogger2().debug("consumeRelObjects, processing filters.");
      // "FilterList" must match the name passed to writeRelatedObjects in writeDefinition.
      List filterIdList = roHolder.consumeObjects("FilterList");

      // An empty list leaves filterList as it was before reading.
      if( !filterIdList.isEmpty() )
      {
         PromptsReadingContext rc = (PromptsReadingContext) roHolder.getReadingContext();
         processFilterIdList(filterIdList, rc);
      }
   }

   /**
    * The ids arrive as StringValue elements, the same form getWritableFilterIds writes. Any other
    * element type fails the cast.
    */
   private void processFilterIdList(List filterIdList, PromptsReadingContext rc)
   {
      this.filterList = new ArrayList(filterIdList.size());
      // With an outer reading context, every id must resolve to a FilterItem, or reading stops
      // with IllegalStateException. Without one, the raw String ids are kept and resolved later in
      // addFilterPrompts.
      if( null != rc && null != rc.getReadingContext() )
      {
         getLogger2().debug("processFilterIdList(), handling reference id's from outer reading context.");
         IntegratedReadingContext irc = rc.getReadingContext();
         int cnt = filterIdList.size();
         for ( int i = 0; i < cnt; i++)
         {
            String referenceId = (String) ((StringValue) filterIdList.get(i)).getValue();
            getLogger2().debug("Looking for this filter id in outer context:", referenceId);
            Object out = irc.getObject(referenceId);

            if (out == null || !(out instanceof FilterItem))
            {
               String msg = MessageFormat.format(
                  RB.getStringResource(RB_KEY + "noFilterItem.txt.fmt"),
                  new Object[] { referenceId });
               throw new IllegalStateException(msg);
            }

            this.filterList.add(out);
         }
      }
      else
      {
         getLogger2().debug("processFilterIdList(), handling string id's.");
         Iterator iter = filterIdList.iterator();
         while( iter.hasNext() )
         {
            StringValue element = (StringValue) iter.next();
            this.filterList.add(element.getValue());
         }
      }
   }

   /**
    * Consumes all the attributes from the given provider.
    *
    * @param provider the <code>AttributesProvider</code> from which to read attributes
    */
   public void consumeAttributes(AttributesProvider provider)
   {
   	  super.consumeAttributes(provider);
   	  getLogger2().debug("Running consumeAttributes().");
      // These defaults must stay equal to the ones given to XmlUtil in writeDefinition, so a value
      // equal to the default reads back unchanged.
      setThreshold(provider.consumeIntAttr("threshold", DEFAULT_THRESHOLD));
      setValueDisplayed(provider.consumeBooleanAttr("valueDisplayed", false));
      // Fields are assigned directly rather than through the setters, so clearConnection is not
      // called while reading.
      this.dataItemId = provider.consumeAttr("dataItemId");
      // writeDefinition prefixes the stored URL with "URL::". This parse is the reading side of
      // that.
      this.infoMapUrl = PersistHelper.parseSBIPUrl(provider.consumeAttr("infoMapUrl"));
      
      String refId = provider.consumeAttr("referenceId");
      if( null != refId )
      {
         PromptsReadingContext rc = (PromptsReadingContext) provider.getReadingContext();
         if( null != rc )
         {
            // A referenceId that does not resolve to a DataItem aborts reading. Only a missing
            // reading context is tolerated, and it is merely logged.
            Object obj = rc.getObject(refId);
            
            if( null != obj && obj instanceof DataItem )
            {
               this.setDataItem((DataItem)obj);
               getLogger2().debug("Found a DataItem for this id:", refId);
            }
            else
            {
               String msg = MessageFormat.format(
                  RB.getStringResource(RB_KEY + "noDataItem.txt.fmt"),
                  new Object[] { refId });
               throw new IllegalStateException( msg );
            }
            
         } 
         else 
         {
            // no reading context to resolve the reference
            getLogger2().warn(RB.getStringResource(RB_KEY + "noReadingContext.txt"));
         }   
      }      

      // A DataProvider is built only when no DataItem was resolved and the options map holds a
      // USER_CONTEXT. This lets getDataItem resolve the item later from dataItemId and infoMapUrl.
      if( null == this.valueDataItem )
      {
         // set up a DataProvider so the DataItem can be resolved later from its id
         getLogger2().debug("The valueDataItem is still null.");
         PromptsReadingContext rc = (PromptsReadingContext) provider.getReadingContext();
         if( null != rc && null != rc.getOptionsMap() )
         {
            Map optionsMap = rc.getOptionsMap();
            UserContextInterface userContext = (UserContextInterface) optionsMap.get("USER_CONTEXT");
            if( null != userContext )
            {
               getLogger2().debug("Found a user context, so can make a DataProvider.");
               dataProvider = new DataProvider(userContext);
               ServerInterface server = (ServerInterface) rc.getServer();
               // The metadata server is optional. Without it the DataProvider is still kept.
               if( null != server )
               {
                  dataProvider.setMetadataServer(server);
                  getLogger2().debug("found a server from the reading context, set it on dataprovider");
               }
            }
         }
      }
   }

   /**
    * Writes a named design.
    *
    * @param element the element into which the design is written
    * @param writingContext the context in which it is being written
    * @throws BackingStoreException if the design cannot be written
    */
   protected void writeDefinition(Element element,
                                  PromptsWritingContext writingContext)
      throws BackingStoreException
   {
      super.writeDefinition(element, writingContext);
      getLogger2().debug("Writing definition.");
      XmlUtil.setIntAttr(element, "threshold", getThreshold(),
                                  DEFAULT_THRESHOLD);
      XmlUtil.setBooleanAttr(element, "valueDisplayed", isValueDisplayed(), false);
      
      List list2 = getWritableFilterIds(writingContext);
      
      if (list2 != null)
      {
         writeRelatedObjects(list2, element, writingContext, "FilterList");
      }
      
      IntegratedWritingContext outer = writingContext.getOuterContext();
      DataItem di = null;
      // An unknown data item id only produces a warning here. Writing continues with the local id
      // and URL fields.
      try
      {
         di = getDataItem(); 
      }
      catch( IllegalStateException ie )
      {
         String msg = MessageFormat.format(
            RB.getStringResource(RB_KEY + "invalidDataItemIDInDataSource.txt.fmt"),
            new Object[] { getDataItemId() });
         getLogger2().warn(msg);         
      }
      
      // With an outer context, only a referenceId is written, and dataItemId and infoMapUrl are
      // omitted. If the reference is missing, nothing identifying the data item is written at all.
      if( null != outer && null != di )
      {
         String refId = outer.getReference(di);
         if( null != refId )
         {
            getLogger2().debug("Writing DataItem reference:", refId);
            XmlUtil.setAttr(element, "referenceId", refId );
         }
         else
         {
            // ERROR!  This is probably not present in the list of mappings or objects
            getLogger2().error(RB.getStringResource("DataItemValueProvider.noRefID.txt"));
         }            
      }
      else 
      {
         //If the reference object does not exist; this is valid for web service prompts.
         getLogger2().debug("Writing dataItemId and infoMapUrl for web service and shared prompt cases.");

         if( null != di )
         {
            // Try to take values from the object.
            try
            {
               getLogger2().debug("Writing id and url for real DataItem.");
               XmlUtil.setAttr(element, "dataItemId",di.getID());
               XmlUtil.setAttr(element, "infoMapUrl", "URL::" + DataProvider.getPathUrl(di));
               // A data item written by id also records an INFORMATION_MAP descriptor carrying the
               // same URL.
               createMetadataDescriptor(di, writingContext);
            }
            catch( InvalidIDException e )
            {
               // An id that cannot be read aborts the whole write.
               throw new BackingStoreException(e);
            }
         }
         else
         {
            // Try to take values from local fields.
            getLogger2().debug("Writing local fields for id and url. dataItemId= ", this.dataItemId);
            // dataItemId is written even when null. infoMapUrl is written only when set.
            XmlUtil.setAttr(element, "dataItemId",this.dataItemId);
            if( null != this.infoMapUrl )
            {
               XmlUtil.setAttr(element, "infoMapUrl", "URL::"+this.infoMapUrl);
            }
         }
      }
   }

   /**
    * Adds a MetadataDescriptor of type INFORMATION_MAP with additional
    * info representing the URL to the writing context.
    * @param dataItem the DataItem
    * @param writingContext the context in which it is being written.
    */
   protected final void createMetadataDescriptor(DataItem dataItem, PromptsWritingContext writingContext)
   {
      try
      {
         String url = DataProvider.getPathUrl(dataItem);
         MetadataDescriptor md = PersistenceFactory.newMetadataDescriptor(null);
         Map info = new HashMap();
         info.put("SBIP_URL", url);
         md.setAdditionalInfo(info);
         md.setType("INFORMATION_MAP");
         writingContext.addMetadataDescriptor(md);
      }
      catch( IllegalStateException e )
      {
         // A failure to build the descriptor is only a warning. The descriptor is then not added
         // to the writing context.
         getLogger2().warn(
            RB.getStringResource("DataItemValueProvider.noDescriptor.txt"),
            null, e );
      }
   }

   private List getWritableFilterIds(PromptsWritingContext writingContext)
      throws BackingStoreException
   {
      // Returning null means writeDefinition writes no FilterList at all. An empty list is written
      // as an empty FilterList.
      if( this.filterList == null )
      {
         // no filters to write
         return null;
      }

      int count = this.filterList.size();
      List idList = new ArrayList(count);
      for (int i = 0; i < count; i++)
      {
         // A fresh StringValue is needed on each pass because every added value is kept in idList.
         StringValue value = new StringValue();
         Object obj = filterList.get(i);
         // is this a string?
         if( obj instanceof String )
         {
            value.setValue(obj);
            idList.add(value);
         }
         else
         {
            IntegratedWritingContext outer = writingContext.getOuterContext();
            if( null != outer )
            {
	            String refId = outer.getReference(obj);
	            if( null != refId )
	            {
	               getLogger2().debug("Writing FilterItem reference:", refId);
	               value.setValue(refId);
	               idList.add(value);
	            }
	            else
	            {
	               // An entry without a reference is logged and dropped, so idList can be shorter
	               // than filterList.
	               getLogger2().error(RB.getStringResource("DataItemValueProvider.noRefID.txt"));
	            }            
            }
            else 
            {
               if ( obj instanceof FilterItem )
               {
                  try
                  {
                     FilterItem fi = (FilterItem)obj;
                     // This reads the cached field directly and does not trigger lazy resolution.
                     // Without a data item, the id is written unchecked.
                     BusinessModel busModel = (null == this.valueDataItem) ? null : this.valueDataItem.getBusinessModel();
                     if (null == busModel)
                     {
                        value.setValue(fi.getID());
                        idList.add(value);
                     }
                     else if (busModel instanceof InformationMap)
                     { 
                        // A FilterItem's id is written only when the information map still
                        // resolves it. Otherwise the entry is silently dropped.
                        if ( DataProvider.getFilterItemFromId((InformationMap) busModel, fi.getID()) != null )
                        {
                           value.setValue(fi.getID());
                           idList.add(value);
                        }
                     }                     
                  }
                  catch (InvalidIDException ie)
                  {
                     getLogger2().error(RB.getStringResource("DataItemValueProvider.noRefID.txt"));
                  }
                  catch (ServerConnectionException e)
                  {
                     // A connection failure aborts the whole write.
                     throw new BackingStoreException(e);
                  }
               }
            }
         }
      }

      return idList;
   }

   /**
    * Replace any object found in this object or any of its sub-objects
    * with some other object. The referencedObject argument should be one of
    * the other objects that this object returns from its
    * <code>getReferencedResources</code> method.
    *
    * @param referencedObject the object to be replaced
    * @param replacementObject the replacement object
    */
   public void replace(Object referencedObject, Object replacementObject)
   {
      // Comparison is by identity, not equals. getDataItem may resolve the item lazily or throw
      // IllegalStateException.
      if ( null != getDataItem() && getDataItem() == referencedObject )
      {
         // A replacement that is not a DataItem fails the cast.
         setDataItem((DataItem)replacementObject);
      }
   }
   
   /**
    * Allow DataItemValueProvider to access the DataProvider as it needs 
    * to for DataItem and FilterItem resolution.
    * @return the data provider
    */
   protected final DataProvider getDataProvider()
   {
      return this.dataProvider;
   }
   
   /**
    * Sets the data provider.
    *
    * @param dataProvider the new data provider
    */
   protected final void setDataProvider(
      DataProvider dataProvider)
   {
      this.dataProvider = dataProvider;
   }
   
}
