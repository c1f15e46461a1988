package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.calculateditems.BaseCalculatedItemAdapter;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.AttributeTypeFactory;
import com.ralnoro.entities.persist.EntityHelper;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServices;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.serverprop.FunctionNameID;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 *   
 * BaseAdvancedFilterObjectFactory extends BaseFilterObjectFactory with advanced filter conditions.
 */

public class BaseAdvancedFilterObjectFactory extends BaseFilterObjectFactory
{
	
	/**
	 * Construct an object factory with a specific BusinessModel.
	 */
	public BaseAdvancedFilterObjectFactory(BusinessModel businessModel)
	{
		super(businessModel);
		Logger.debug("_DEBUG_:BusinessModel Constructor", this.getClass());
		_businessModel = businessModel;
	}

	/**
	 * Construct an object factory with a specific BusinessModel and ResourceScope.
	 * 
	 */
	public BaseAdvancedFilterObjectFactory(BusinessModel businessModel, ResourceScope scope)
	{
		super(businessModel, scope);
		Logger.debug("_DEBUG_:BusinessModel and Scope Constructor", this.getClass());
		_businessModel = businessModel;
	}
	
	/**
	 * Construct an object factory with a specific BusinessQuery.
	 * 
	 */
	public BaseAdvancedFilterObjectFactory(BusinessQuery businessQuery)
	{
		// A null query gives a factory with a null model. Most builders then return empty or null
		// results.
		this((businessQuery != null) ? businessQuery.getBusinessModel() : null);
		Logger.debug("_DEBUG_:BusinessQuery Constructor", this.getClass());
		_businessQuery = businessQuery;
	}

	/**
	 * Construct an object factory with a specific BusinessQuery and ResourceScope.
	 * 
	 */
	public BaseAdvancedFilterObjectFactory(BusinessQuery businessQuery, ResourceScope scope)
	{
		this(businessQuery);
		Logger.debug("_DEBUG_:BusinessQuery and Scope Constructor", this.getClass());
		// The chained constructor only passes the model to the base class, so the scope is
		// assigned afterwards.
		_scope = scope;
	}
	
	/**
	 * The BusinessQuery owning the BusinessModel.
	 */
	protected BusinessQuery _businessQuery = null;

	/**
	 * A FilterItemInterface that acts as a template for a qualified OLAP item.
	 */
	private static FilterItemInterface _defaultQualifiedItem = null;

	/**
	 * A FilterItemInterface that acts as a template for an OLAP item with a character value 
	 * (i.e. string measure, OLAP sort field, etc.).
	 */
	private static FilterItemInterface _defaultCharacterQualifiedItem = null;

	/**
	 * A FilterItemInterface that acts as a template for an OLAP item with a numeric value 
	 * (i.e. numeric measure, OLAP sort field, etc.).
	 */
	private static FilterItemInterface _defaultNumericQualifiedItem = null;

    public static final String RB_KEY = "BaseAdvancedFilterObjectFactory.";
    public static final String RB_KEY2 = "DefaultAdvancedFilterCondition.";
	
	// -----------------------------------------------------------------
	// Default/standard/traditional SAS conditions with slight UI "label" variations
	// -----------------------------------------------------------------
	public FilterConditionInterface OLAP_EQUAL_TO = getConditionFromRB(RB_KEY+"OLAP_EQUAL_TO", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_EQ, false, false);
	public FilterConditionInterface OLAP_IS_NOT_EQUAL_TO = getConditionFromRB(RB_KEY+"OLAP_IS_NOT_EQUAL_TO", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_EQ, true, false);
	
	/**
	 * These fields are built per instance while the factory is constructed, from keys under
	 * RB_KEY. Their labels follow the factory's locale through setLocale.
	 */
	public FilterConditionInterface IS_IN_LIST_OR_EQUAL_TO = getConditionFromRB(RB_KEY+"IS_IN_LIST_OR_EQUAL_TO", SimpleConditionalExpression_In.class, false); 
	public FilterConditionInterface IS_NOT_IN_LIST_OR_EQUAL_TO = getConditionFromRB(RB_KEY+"IS_NOT_IN_LIST_OR_EQUAL_TO", SimpleConditionalExpression_In.class, true);
	
	// -----------------------------------------------------------------
	// Default advanced conditions that are allowed a specific UI presentation
	// -----------------------------------------------------------------
    public FilterConditionInterface CONTAINS = getConditionFromRB(RB_KEY2+"CONTAINS", FunctionNameID.CONTAINS, false, true, false, true, (Locale)null);
    /**
     * The flags are, in order: negated, prompts allowed, no value list, user values allowed. A
     * list of values cannot be picked for these text conditions.
     */
    public FilterConditionInterface DOES_NOT_CONTAIN = getConditionFromRB(RB_KEY2+"DOES_NOT_CONTAIN", FunctionNameID.CONTAINS, true, true, false, true, (Locale)null);
    public FilterConditionInterface LIKE = getConditionFromRB(RB_KEY2+"LIKE", FunctionNameID.LIKE, false, true, false, true, (Locale)null);

    // -----------------------------------------------------------------
	// Alternate conditions based on the relational expression classes
	// -----------------------------------------------------------------
	public FilterConditionInterface ALT_CONTAINS = getConditionFromRB(RB_KEY2+"CONTAINS", SimpleConditionalExpression_Contains.class, false, true, false, true, (Locale)null);
	/**
	 * These alternates reuse the resource keys of CONTAINS, DOES_NOT_CONTAIN and LIKE, so they
	 * have the same labels. They carry relational expression classes instead of a FunctionNameID.
	 * That decides which branch of newRelationalFilterExpression builds them.
	 */
	public FilterConditionInterface ALT_NOT_CONTAINS = getConditionFromRB(RB_KEY2+"DOES_NOT_CONTAIN", SimpleConditionalExpression_Contains.class, true, true, false, true, (Locale)null);
	public FilterConditionInterface ALT_LIKE = getConditionFromRB(RB_KEY2+"LIKE", SimpleConditionalExpression_Like.class, false, true, false, true, (Locale)null);
	public FilterConditionInterface ALT_NOT_LIKE = getConditionFromRB(RB_KEY2+"IS_NOT_LIKE", SimpleConditionalExpression_Like.class, true, true, false, true, (Locale)null);

	// Date, time and datetime comparisons worded as before/after, and a free expression ("code block") filter
	public FilterConditionInterface IS_BEFORE = getConditionFromRB(BaseFilterObjectFactory.RB_KEY2+"IS_BEFORE", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_LT, false);
	public FilterConditionInterface IS_BEFORE_OR_EQUAL = getConditionFromRB(BaseFilterObjectFactory.RB_KEY2+"IS_BEFORE_OR_EQUAL", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_LE, false);
	public FilterConditionInterface IS_AFTER = getConditionFromRB(BaseFilterObjectFactory.RB_KEY2+"IS_AFTER", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_GT, false);
	public FilterConditionInterface IS_AFTER_OR_EQUAL = getConditionFromRB(BaseFilterObjectFactory.RB_KEY2+"IS_AFTER_OR_EQUAL", com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_GE, false);
	public FilterConditionInterface CODE_BLOCK = getConditionFromRB(RB_KEY2+"CODE_BLOCK", com.ralnoro.iquery.metadata.expr.ConditionalExpression.class, false, false, false, true, (Locale)null);

	public FilterConditionInterface [] getRelationalTimeConditions()
	{
		return new FilterConditionInterface [] { IS_IN_LIST_OR_EQUAL_TO, IS_NOT_IN_LIST_OR_EQUAL_TO, IS_BEFORE, IS_BEFORE_OR_EQUAL, IS_AFTER, IS_AFTER_OR_EQUAL, IS_BETWEEN, IS_NOT_BETWEEN, IS_NULL, IS_NOT_NULL };
	}

	protected List getAlternateConditions()
	{
		return Arrays.asList(new Object [] { ALT_CONTAINS, ALT_NOT_CONTAINS, ALT_LIKE, ALT_NOT_LIKE, IS_NOT_EQUALS, IS_EQUALS});
	}

	/**
     * Creates a new filter condition from a given resource key and native object,
     * with no specific locale.
     *
     * @param key the resource bundle key
     * @param nativeObject the native object associated with the condition
     * @param isNegated true if the condition is negated
     *
     * @see FilterConditionInterface
     *
     */
	public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated)
	{
		// The call goes through the Locale overload, so prompts are allowed.
		return getConditionFromRB(key, nativeObject, isNegated, (Locale)null);
	}

    /**
     * Creates a new filter condition from a given resource key and native object,
     * with the given promptability and no specific locale.
     *
     * @param key the resource bundle key
     * @param nativeObject the native object associated with the condition
     * @param isNegated true if the condition is negated
     * @param promptsAllowed true if prompts may be used with the condition
     *
     * @see FilterConditionInterface
     *
     */
	public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated, boolean promptsAllowed)
	{
		return getConditionFromRB(key, nativeObject, isNegated, promptsAllowed, (Locale)null);
	}

    /**
     * Creates a new promptable filter condition from a given resource key and native object.
     *
     * @param key the resource bundle key
     * @param nativeObject the native object associated with the condition
     * @param isNegated true if the condition is negated
     * @param locale the locale of the condition label
     *
     * @see FilterConditionInterface
     *
     */
	public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated, Locale locale)
	{
		// Prompts are always allowed on this path.
		return getConditionFromRB(key, nativeObject, isNegated, true, locale);
	}

    /**
     * Creates a new filter condition from a given resource key and native object
     * through DefaultAdvancedFilterCondition.
     *
     * @param key the resource bundle key
     * @param nativeObject the native object associated with the condition
     * @param isNegated true if the condition is negated
     * @param promptsAllowed true if prompts may be used with the condition
     * @param locale the locale of the condition label
     *
     * @see FilterConditionInterface
     *
     */
	public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated, boolean promptsAllowed, Locale locale)
	{
		return DefaultAdvancedFilterCondition.getAdvancedConditionFromRB(key, nativeObject, isNegated, promptsAllowed, locale);
	}

    /**
     * Creates a new filter condition from a given resource key and native object
     * and sets whether value lists and user values are allowed.
     *
     * @param key the resource bundle key
     * @param nativeObject the native object associated with the condition
     * @param isNegated true if the condition is negated
     * @param promptsAllowed true if prompts may be used with the condition
     * @param isValueListAllowed true if a list of values is allowed
     * @param isUserValueAllowed true if user entered values are allowed
     * @param locale the locale of the condition label
     *
     * @see FilterConditionInterface
     *
     */
	public static FilterConditionInterface getConditionFromRB(String key, Object nativeObject, boolean isNegated, boolean promptsAllowed, boolean isValueListAllowed, boolean isUserValueAllowed, Locale locale)
	{
		// The cast requires getAdvancedConditionFromRB to return a DefaultAdvancedFilterCondition.
		// Any other result throws a ClassCastException.
		DefaultAdvancedFilterCondition condition = (DefaultAdvancedFilterCondition)DefaultAdvancedFilterCondition.getAdvancedConditionFromRB(key, nativeObject, isNegated, promptsAllowed, locale);
		
		condition.setValueListAllowed(isValueListAllowed);
		condition.setUserValueAllowed(isUserValueAllowed);
		
		return condition;
	}
	
	/**
	 * Returns a list of all the data items that can be used in filters. 
	 * Data item references and items that are not usable in a query are left out.
	 * @param includeBaseModels True to include data items from the base datacontainer that 
	 * underlies the {@link BusinessModel}, if any exists.
	 * @return A list of all the data items that can be used in filters.
	 */
	public List getEligibleFilterItems(boolean includeBaseModels)
	{
		Logger.debug("_DEBUG_:getEligibleFilterItems: ENTERing method...", getClass());
		
		List items = null;
		if (_businessModel != null)
		{
			// The list from getObjects is edited in place by the loop below.
			items = _businessModel.getObjects(includeBaseModels ? BusinessModel.INCLUDE_PARENTS : 0, DataItem.class);
			
			// Remove any DataItemReference objects from the list
			// Items with a usage that should not be displayed should also be removed.
			if (items != null)
			{
				// The loop runs backwards so that removing an entry never shifts the entries not
				// yet visited. Example: removing index 3 of 5 leaves 0 to 2 in place.
				for (int i = items.size()-1; i >= 0; i--)
				{
					if (items.get(i) instanceof DataItemReference)
					{
						items.remove(i);
					}
					else if (!((DataItem)items.get(i)).isUsableInQuery())
					{
						items.remove(i);
					}
					else if (Logger.isDebugEnabled(this.getClass()))
					{
						DataItem di = ((DataItem)items.get(i));
						DataItemActionType aType = di.getUsage();
						String uText = aType.getPersistentForm(); 
						Logger.debug("_DEBUG_: DataItem["+di.getLabel()+"] usage: "+uText, this.getClass());
					}
				}
			}
		}
		// Null is returned when there is no model or getObjects returns null.
		return items;	
	}

	public FilterQualifierListInterface getQualifiers(java.util.List itemList)
	{
		List listOfItems = new ArrayList();
		if (itemList != null)
		{
			Iterator iter = itemList.iterator();
			DataItem dataItem = null;
			while (iter.hasNext())
			{
				dataItem = (DataItem)iter.next();
				
				// Only OLAP items are included as qualifiers
				if (dataItem != null)
				{
					// Only OLAP items become qualifiers. Null entries are skipped, and a
					// non-DataItem entry throws a ClassCastException.
					if (dataItem.getStructure().isOLAP())
					{
						String itemName = dataItem.getLabel();
						listOfItems.add(new DefaultFilterQualifier(itemName, dataItem));
					}
				}
			}
		}
		if (listOfItems.size() == 0)
		{
			// When there are no OLAP items, null is returned rather than an empty list. Converters
			// then skip the qualifier setup.
			return null;
		}
		FilterQualifierListInterface result = new DefaultFilterQualifierList(listOfItems);
		return result;
	}

	/**
	 * Returns a list of all the data items that can be used in filters, converted to FilterItemInterface objects. 
	 * The data items are obtained from {@link #getEligibleFilterItems(boolean)}.
	 * @param includeBaseModels True to include data items from the base datacontainer that 
	 * underlies the {@link BusinessModel}, if any exists.
	 * @param filterItemLookup The mapping for the DataItem and its associated FilterItemInterface object.
	 * @return A list of all the data items that can be used in filters.
	 */
	public List getFilterableItems(boolean includeBaseModels, java.util.Map filterItemLookup)
	{
		List listOfItems = new ArrayList();
	    if (_businessModel == null)
	    {
	    	// This method never returns null. Both early exits return an empty list.
	    	return listOfItems;
	    }
	    
	    List items = getEligibleFilterItems(includeBaseModels);
	    if (items == null)
	    {
	    	return listOfItems;
	    }
	    
	    // Get a list of all the qualifiers for the filter items:
	    FilterQualifierListInterface qualifiers = getQualifiers(items);
	    
    	Iterator iter = items.iterator();
		DataItem dataItem = null;
    	while (iter.hasNext())
    	{
    		dataItem = (DataItem)iter.next();
    		if (dataItem != null)
    		{
    			FilterItemInterface filterItem = null;
    			filterItem = convertToFilterableItem(dataItem, qualifiers);
    			if (filterItem != null)
    			{
    				listOfItems.add(filterItem);
    				if (filterItemLookup != null)
    				{
    					// Only items that were converted get a lookup entry. The key is the
    					// DataItem.
    					filterItemLookup.put(dataItem, filterItem);	
    				}
    			}
    			else if (Logger.isDebugEnabled(this.getClass()))
    			{
    			    // Failed conversions are logged only when debug is enabled, even though the
    			    // message is logged at warn level.
    			    Logger.warn("_DEBUG_:### Could not convert DataItem to FilterItemInterface (class = "+dataItem.getClass().getName()+" for "+dataItem.getLabel()+" ["+dataItem+"])", this.getClass());	
    			}
    		}
    	}
    	return listOfItems;
	}

	public FilterItemInterface convertToFilterableItem(com.ralnoro.iquery.metadata.expr.StringExpression stringExpression, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
	{
		if (Logger.isDebugEnabled(this.getClass()))
		{
			boolean isOlap = false;
			if ((_businessModel != null) && (_businessModel.getStructure() != null))
			{
				isOlap = _businessModel.getStructure().isOLAP();
			}
			String msg = isOlap ? "<OLAP - StringExpression>" : "<Relational - StringExpression>";
			Logger.debug("_DEBUG_:   " + msg + " Name = " + getExpressionUtilText(stringExpression), this.getClass());

		}
		DefaultFilterItem filterItem = null;
		// Get a list of all the supported advanced conditions for that item
		FilterConditionListInterface conditions = getConditionList(dataItem);
		List dataValues = null;
		
		// Here the values are fetched up front, whatever the lookup type. The DataItem overload
		// chooses by lookup type instead. With a null dataItem, the condition list above is null.
		dataValues = getDataServiceValues(dataItem);		
		boolean allowUserValue = true;
		List possibleValues = null;
		filterItem = new DefaultFilterItem(itemName, conditions, allowUserValue, possibleValues, dataValues);
		if (filterItem != null)
		{
			filterItem.setItem(dataItem);
			if (qualifiers != null)
			{
				filterItem.setQualifierList(qualifiers);
				
				FilterItemInterface qualifiedItem = getQualifiedItem(dataItem, filterItem, qualifiers);
				if (qualifiedItem != null)
				{
					filterItem.setQualifiedItem(qualifiedItem);
				}
			}
		}
		return filterItem;	
	}

	/**
	 * Returns the FilterItemInterface for the given DataItem using the list of FilterQualifierListInterface for qualifiers. 
	 * @param dataItem The DataItem for which to obtain the FilterItemInterface.
	 * @param qualifiers The list of OLAP item qualifiers.
	 * @return The FilterItemInterface for the given DataItem. If no FilterItemInterface could be determined,
	 * then null is returned.
	 */
	public FilterItemInterface convertToFilterableItem(DataItem dataItem, FilterQualifierListInterface qualifiers)
	{
	    DefaultFilterItem filterItem = null;
		// dataItem must not be null. getFilterableItems skips null entries before calling here.
		String label = dataItem.getLabel();

		// Get a list of all the supported advanced conditions for that item
		FilterConditionListInterface conditions = getConditionList(dataItem);
		
		boolean allowUserValue = true;
		// OLAP items carry both shared templates. The character template has only equal/not equal,
		// and the numeric template has the measure comparisons.
		if (dataItem.getStructure().isOLAP())
		{
            OLAPFilterItem olapFilterItem = new OLAPFilterItem(label, conditions, allowUserValue, (List)null, (List)null);
            olapFilterItem.setCharacterQualifiedItem(getCharacterQualifiedItem());
            olapFilterItem.setNumericQualifiedItem(getNumericQualifiedItem());
            filterItem = olapFilterItem;
		}
		else
		{
			filterItem = new DefaultFilterItem(label, conditions, allowUserValue, (List)null, (List)null);		
		}
		if (filterItem != null)
		{
			filterItem.setItem(dataItem);
			setFilterItemProperties(filterItem, dataItem);
			
			if (qualifiers != null)
			{
				filterItem.setQualifierList(qualifiers);
				
				FilterItemInterface qualifiedItem = getQualifiedItem(dataItem, filterItem, qualifiers);
				if (qualifiedItem != null) 
				{ 
					filterItem.setQualifiedItem(qualifiedItem);	
				}			
			}
		
			// Set up the values according to the lookup type of the data item
			com.ralnoro.iquery.metadata.business.Lookup lookup = dataItem.getLookupType();
			
			// The lookup type decides where values come from. LookupNotAllowed means user values
			// only. LookupByDataItem fetches actual values now. LookupList defers fetching until
			// the list is read.
			if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupNotAllowed)
			{
				filterItem.setUserValueAllowed(true);
			}
			else if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupByDataItem)
			{
				// This fetch can throw DataRetrievalError for dimension, hierarchy and level
				// items. Measures give null, so no values are set.
				FilterValuesInterface actualValues = getActualFilterValues(dataItem);
				if (actualValues != null)
				{
					filterItem.setActualValues(actualValues);
				}
			}
			// Get the list of possible values.
			else if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupList)
			{
				FilterValuesInterface possibleValues = _getPossibleFilterValues((com.ralnoro.iquery.metadata.business.LookupList)lookup, dataItem);
				if (possibleValues != null)
				{
					filterItem.setPossibleValues(possibleValues);
				}
			}
		}				
		return filterItem;	
	}

	/**
	 * Returns the FilterItemInterface for the given Column using the list of FilterQualifierListInterface for qualifiers. 
	 * @param columnItem The Column for which to obtain the FilterItemInterface.
	 * @param itemName The name of the column item.
	 * @param dataItem The business representation of the column item
	 * @param qualifiers The list of OLAP item qualifiers from the business level.
	 * @return The FilterItemInterface for the given DataItem. If no FilterItemInterface could be determined,
	 * then null is returned.
	 */
	public FilterItemInterface convertToFilterableItem(Column columnItem, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
	{
		DefaultFilterItem filterItem = null;
		List dataValues = null;
		
		// Column items have no qualified item, and the qualifier list is set even when it is null.
		filterItem = new DefaultFilterItem(itemName, getRelationalConditions(columnItem), true, (List)null, dataValues);
		if (filterItem != null)
		{
			filterItem.setItem(dataItem);
			filterItem.setQualifierList(qualifiers);

			// Set up the values according to the lookup type of the data item
			com.ralnoro.iquery.metadata.business.Lookup lookup = dataItem.getLookupType();

			if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupNotAllowed)
			{
				filterItem.setUserValueAllowed(true);
			}
			else if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupByDataItem)
			{
				FilterValuesInterface actualValues = getActualFilterValues(dataItem);
				if (actualValues != null)
				{
					filterItem.setActualValues(actualValues);
				}
			}
			else if (lookup instanceof com.ralnoro.iquery.metadata.business.LookupList)
			{
				FilterValuesInterface possibleValues = _getPossibleFilterValues((com.ralnoro.iquery.metadata.business.LookupList)lookup, dataItem);
				if (possibleValues != null)
				{
					filterItem.setPossibleValues(possibleValues);
				}
			}
		}
		return filterItem;	
	}
	
	private FilterValuesInterface _getPossibleFilterValues(com.ralnoro.iquery.metadata.business.LookupList lookup, DataItem dataItem)
	{
		FilterValuesInterface values = null;
		String listLabel = null;
		// Nothing is fetched here. The lookup is read on the first retrieve() call.
		List possibleValues = new LookupDeferredRetrievalList(lookup, dataItem);
		values = new DefaultFilterValueList(possibleValues);
		if (listLabel != null)
		{
			((DefaultFilterValueList)values).setListLabel(listLabel);
		}
		return values;
	}
	
	/**
	 * Returns the FilterItemInterface that has to be used strictly for the given list of qualifiers.
	 * @param filterItem The base FilterItemInterface to which the qualifier is applied.
	 * @param qualifiers The list of OLAP item qualifiers.
	 * @return The shared default qualified FilterItemInterface if qualifiers are given; otherwise
	 * the original filterItem is returned.
	 */
	public synchronized FilterItemInterface getQualifiedItem(DataItem dataItem, FilterItemInterface filterItem, FilterQualifierListInterface qualifiers)
	{
		// When no qualifiers are defined, just return whatever FilterItemInterface was built.
		if ((qualifiers == null) || (qualifiers.getFilterQualifierList() == null) || (qualifiers.getFilterQualifierList().size() == 0))
		{
			return filterItem;
		}
		
		// If no default filter item for "qualified" items has been constructed, 
		// then construct one now.
		synchronized (BaseAdvancedFilterObjectFactory.class)
		{
		if (_defaultQualifiedItem == null)
		{
			// Conditions
			Object [] conditionArray = getDefaultOLAPMeasureConditions();
			
			// The label is null, because it will be set on the fly at run-time based on labels to be 
			// selected by the user...
			String label = null;
			FilterConditionListInterface conditions = new DefaultFilterConditionList(Arrays.asList(conditionArray));
			boolean allowUserValues = true;
			List possibleValues = null;
			List actualValues = null;
			// This template is static, so every factory instance shares it. Its item type comes
			// from the first qualifier of whichever call builds it. Later calls get the same
			// object whatever their own qualifiers are.
			_defaultQualifiedItem = new DefaultFilterItem(label, conditions, allowUserValues, possibleValues, actualValues);
			long type = _getQualifiedItemType(qualifiers);
			((DefaultFilterItem)_defaultQualifiedItem).setItemType(type);
		}
		// Return that default item...
		return _defaultQualifiedItem;
		}
	}

	public synchronized FilterItemInterface getCharacterQualifiedItem()
	{
		// If no default "character" qualified item has been constructed, construct one at this point.
		synchronized (BaseAdvancedFilterObjectFactory.class)
		{
		if (_defaultCharacterQualifiedItem == null)
		{
			// Basically these are the default qualifiers for a Measure or a Sort By
			Object [] conditionArray = new Object [] { this.IS_EQUALS, this.IS_NOT_EQUALS };
			// The label is null, because it will be set on the fly at run-time based on labels to be 
			// selected by the user...
			String label = null;
			FilterConditionListInterface conditions = new DefaultFilterConditionList(Arrays.asList(conditionArray));
			boolean allowUserValues = true;
			List possibleValues = null;
			List actualValues = null;
			// Item type TYPE_CHARACTER (character) allows only equal/not equal.
			_defaultCharacterQualifiedItem = new DefaultFilterItem(label, conditions, allowUserValues, possibleValues, actualValues);
			// Character type
			((DefaultFilterItem)_defaultCharacterQualifiedItem).setItemType(com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_CHARACTER);
		}
		// Return that default item...
		return _defaultCharacterQualifiedItem;
		}
	}

	public synchronized FilterItemInterface getNumericQualifiedItem()
	{
		// If no default "numeric" qualified item has been constructed, construct one at this point.
		synchronized (BaseAdvancedFilterObjectFactory.class)
		{
		if (_defaultNumericQualifiedItem == null)
		{
			// Basically these are the default qualifiers for a Measure or a Sort By
			Object [] conditionArray = getDefaultOLAPMeasureConditions();
			// The label is null, because it will be set on the fly at run-time based on labels to be 
			// selected by the user...
			String label = null;
			FilterConditionListInterface conditions = new DefaultFilterConditionList(Arrays.asList(conditionArray));
			boolean allowUserValues = true;
			List possibleValues = null;
			List actualValues = null;
			// Item type TYPE_NUMERIC (numeric) uses the measure conditions.
			_defaultNumericQualifiedItem = new DefaultFilterItem(label, conditions, allowUserValues, possibleValues, actualValues);
			// Numeric type
			((DefaultFilterItem)_defaultNumericQualifiedItem).setItemType(com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_NUMERIC);
		}
		// Return that default item...
		return _defaultNumericQualifiedItem;
		}
	}
    
	/**
	 * Returns the expression type for a given qualifier. Currently it only supports a 1-value list.
	 */
	private long _getQualifiedItemType(FilterQualifierListInterface qualifiers)
	{
		// Numeric type by default
		long type = com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_NUMERIC;
		
		// Always do a qualifier test on the FIRST qualifier...
		Object o = _getPrimaryQualifier(qualifiers);
		// A qualifier wrapped in a FilterQualifierInterface is unwrapped to the object it
		// qualifies before its type is read.
		if (o instanceof FilterQualifierInterface)
		{
			o = ((FilterQualifierInterface)o).getQualifier();
		}
		if (o instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface)
		{
			// A qualifier that is not an expression keeps the numeric default.
			type = ((com.ralnoro.iquery.metadata.expr.ExpressionInterface)o).getExpressionType();
		}
		return type;
	}

	private Object _getPrimaryQualifier(FilterQualifierListInterface qList)
	{
		if (qList != null)
		{
			List qualifiers = qList.getFilterQualifierList();
			return _getPrimaryQualifier(qualifiers);
		}
		else
		{
			return null;
		}
	}
	
	private Object _getPrimaryQualifier(List qualifiers)
	{
		Object qualifier = null;
		if ((qualifiers != null) && (qualifiers.size() > 0))
		{
			// Nested lists are followed through their first entry. Example: [[a, b], c] gives a.
			// An empty list at any level gives null.
			qualifier = qualifiers.get(0);
			if (qualifier instanceof List)
			{
				qualifier = _getPrimaryQualifier((List)qualifier);
			}
		}
		return qualifier;
	}
	
	/**
	 * Returns the "actual" filter values for the given data item.
	 * @param item The DataItem to use to obtain the actual filter values.
	 * @return The actual filter values of the data item, or null if none could be obtained. This
	 * object can be added to a FilterItemInterface object as both the "allowable" and
	 * the "actual" list.
	 */
	public FilterValuesInterface getActualFilterValues(DataItem item)
	{
		String listLabel = null;
		List list = null;
		FilterValuesInterface result = null;
		if (item != null) 
		{
			StructureOfDataItem itemStructure = item.getStructure();
			
			// Standard relational column:
			if (itemStructure == StructureOfDataItem.STRUCTURE_COLUMN)
			{
				// Relational columns get their values from data services. Measure values are never
				// retrieved, so measures give null.
				list = getDataServiceValues(item);
			}
			// Can not retrieve actual OLAP measure data values:		
			else if (itemStructure == StructureOfDataItem.STRUCTURE_MEASURE)
			{
			    Logger.debug("_DEBUG_:Skipping measure data item "+item.getLabel(), this.getClass());
			}
			// Dimensional item, retrieve the values:
			else if ((itemStructure == StructureOfDataItem.STRUCTURE_DIMENSION) || (itemStructure == StructureOfDataItem.STRUCTURE_HIERARCHY))
			{
			    try
			    {
			    	result = new OLAPMemberValueAndTreeModel(item, getMetadataInterface());
			    }
			    catch (MetadataException me)
			    {
			    	// A MetadataException is rethrown as a DataRetrievalError with a localized
			    	// message. The original exception is kept as its cause.
			    	throw new com.ralnoro.dataselectors.filters.DataRetrievalError(RB.getStringResource("BaseFilterObjectFactory.", "ErrorGettingValues.txt", _locale), me);
			    }
			}
			// Level item, retrieve the values:
			else if (itemStructure == StructureOfDataItem.STRUCTURE_LEVEL)
			{
				try
				{
					result = new OLAPLevelMemberTreeModel(item, getMetadataInterface());
				}
				catch (MetadataException me)
				{
					throw new com.ralnoro.dataselectors.filters.DataRetrievalError(RB.getStringResource("BaseFilterObjectFactory.", "ErrorGettingValues.txt", _locale), me);
				}
			}
		}
		if ((result == null) && (list != null))
		{
			result = new DefaultFilterValueList(list);
			if (listLabel != null)
			{
				((DefaultFilterValueList)result).setListLabel(listLabel);
			}
		}
		return result;
	}
	
	public List getMembersForOLAPItem(DataItem item)
	{
		return getMembersForOLAPItem(item, -1);
	}
	
	public List getMembersForOLAPItem(DataItem item, int step)
	{
		IQDataServices dataService = initDataService(item.getBusinessModel());
		List list = null;
		
		// Measures have no members, so they give null. A data services failure is thrown as a
		// DataRetrievalError.
		if (item.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE)
		{
			try
			{
				list = dataService.getMembers(item, step);
			}
			catch (DataServicesException dse)
			{
				throw new com.ralnoro.dataselectors.filters.DataRetrievalError(RB.getStringResource("BaseFilterObjectFactory.", "ErrorGettingValues.txt", _locale), dse);
			}
		}
		
		return list;
	}
	
	public com.ralnoro.iquery.metadata.expr.ExpressionInterface newRelationalFilterExpression(FilterLogicTestNodeInterface testNode, Object itemObject, int exprType, Object conditionObject, boolean conditionNegated, List valueObjects)
	{
		com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = null;
		if ((itemObject == null) || (conditionObject == null))
		{
			return null;
		}

		// Need to check if we are doing an "function call" or a "relational expression"
		if (conditionObject instanceof FunctionNameID) 
		{
			// A function condition needs the item to be an expression, because the item becomes
			// the function's first argument. Any other item is rejected with an
			// IllegalArgumentException.
			if (itemObject instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface)
			{
				expression = newConditionalFunctionExpression((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject, exprType, (FunctionNameID)conditionObject, conditionNegated, valueObjects);
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}
		else
		{
			expression = newConditionalExpression(testNode, itemObject, exprType, conditionObject, conditionNegated, valueObjects);
		}

		return expression;
	}

	public com.ralnoro.iquery.metadata.expr.ExpressionInterface newConditionalFunctionExpression(com.ralnoro.iquery.metadata.expr.ExpressionInterface item, int exprType, FunctionNameID functionName, boolean functionNegated, List valueObjects)
	{
		com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = null;
		
		// Sanity check
		if ((item == null) || (functionName == null))
		{
			return null;
		}
		
		// Qualify the function through the ServerProperties of the business model
		try
		{
			ServerProperties srvProps = _businessModel.getServerProperties();
			Function function = srvProps.getFunctionByNameID(functionName);
			// If the server properties do not know the function, null is returned.
			if (function != null)
			{
				// The argument order is the item first, then each value in order. Example:
				// CONTAINS on item "name" with value 'abc' gives CONTAINS(name, 'abc').
				List functionArgs = new ArrayList();
				
				// First argument to the "function" is the original item:
				functionArgs.add(item);
				
				// The remainder are static values (i.e. "CONTAINS(name, char)" is of the format "CONTAINS(object, condition)" therefore we will have to loop around the valueObjects).
				for (int i = 0; (valueObjects != null) && (i < valueObjects.size()); i++)
				{
					Object obj = valueObjects.get(i);
					// Get the static object!
					com.ralnoro.iquery.metadata.expr.ExpressionInterface cExpr = newConstantExpression(exprType);
					if (obj instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface)
					{
						cExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)obj;
					}
					else if (obj != null)
					{
						cExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)obj;
					}
					functionArgs.add(cExpr);
				}
				expression = newConditionalFunctionExpression(function, functionArgs, functionNegated);
			}
		}
		catch (MetadataException me)
		{
			// A metadata failure is only printed, and the method then returns null.
			me.printStackTrace();
		}
		return expression;
	}
	
	public com.ralnoro.iquery.metadata.expr.ExpressionInterface newConditionalFunctionExpression(Function function, List functionArgs, boolean functionNegated)
	{
		com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = new FunctionCall(function, functionArgs);
		if (functionNegated)
		{
			// Negation wraps the call in a compound expression that has only a left side. The
			// function call itself is never negated.
			com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression negate = new com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression();
			negate.setIsNegated(true);
			negate.setLeftExpression(expression);
			expression = negate;
		}
		return expression;
	}
	
	public com.ralnoro.iquery.metadata.expr.ConditionalExpression newConditionalExpression(FilterLogicTestNodeInterface testNode)
	{
		FilterConditionInterface	condition	= testNode.getCondition(); 
		FilterItemInterface			item		= testNode.getFilterItem();
		testNode.getFilterItemQualifiers();
		List						values		= testNode.getTestValuesList();
		
		if (item == null) { return null; }
		if (condition == null) { return null; }
		
		Object itemObject = item.getItem();

		// The type stays TYPE_UNKNOWN unless the item is an expression. A DataItem is checked
		// second, so its type ignoring forced formatting wins. That matches the forced-formatting
		// override applied to each comparison below.
		int exprType = com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_UNKNOWN;
		if (itemObject instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface)
		{
			exprType = ((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject).getExpressionType();
		}
		
		if (itemObject instanceof DataItem) {
			DataItem di = (DataItem)itemObject;
			exprType = di.getExpressionTypeIgnoringFormattingForced();
		}
		
		Object conditionObject = condition.getCondition();
		boolean conditionNegated = condition.isConditionObjectNegated();
		List valueObjects = _getExpressionListForValues(values, exprType);
		
		// Check for prompt expression, force prompt type to be expression type
		setPromptTypeAttributes(valueObjects, exprType);

		return newConditionalExpression(testNode, itemObject, exprType, conditionObject, conditionNegated, valueObjects);	
	}

	/**
	 * Returns a SimpleConditionalExpression
	 * @param testNode The test node the expression is built for.
	 * @param itemObject The string expression (or data item) being compared.
	 * @param exprType The expression type that is being tested.
	 * @param conditionObject The condition to associate with the expression type (eq, gt, lt, contains, not null, etc.). 
	 * @param conditionNegated True to indicate that the condition should be negated ("in" versus "not in"). 
	 * @param valueObjects The list of <b>ExpressionInterface</b> objects being used in the condition.
	 * @return A SimpleConditionalExpression object that can be used in a boolean filter, or null if the condition is not supported.
	 */
	private com.ralnoro.iquery.metadata.expr.ConditionalExpression newConditionalExpression(FilterLogicTestNodeInterface testNode, Object itemObject, int exprType, Object conditionObject, boolean conditionNegated, List valueObjects)
	{
		com.ralnoro.iquery.metadata.expr.ConditionalExpression expression = null;

		// An exception to the rule; if the condition object is really an "IN"  on the iQ side, then we have the option to convert it to an
		// EQ (determined by user selection).
		if ((conditionObject == SimpleConditionalExpression_In.class) && (valueObjects != null) && (valueObjects.size()==1))
		{
			boolean useEquals = true;
            Object val = valueObjects.get(0);
            
            if (val instanceof FilterValueInterface)
            {
            	// A FilterValueInterface is unwrapped first, so a prompt held inside a filter
            	// value is still recognised.
            	val = ((FilterValueInterface)val).getData();
            }
            
			if (val instanceof com.ralnoro.iquery.metadata.business.Prompt)
			{
                boolean isMulti = isPromptMultipleSelection((com.ralnoro.iquery.metadata.business.Prompt)val);
                useEquals = !isMulti;
			}
			
			// Only use = (eq) if the prompt allows single selection only. If the prompt allows multi-selection, then use an "IN".
			if (useEquals)
			{
				conditionObject = com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_EQ;
			}
		}
		
		if (conditionObject instanceof com.ralnoro.iquery.metadata.expr.ComparisonOperator)
		{
			com.ralnoro.iquery.metadata.expr.ExpressionInterface leftExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject;
			com.ralnoro.iquery.metadata.expr.ExpressionInterface rightExpr;
			// Only the first value is compared. With no values, the right side is an empty
			// constant of the item's type.
			if ((valueObjects != null) && (valueObjects.size() > 0))
			{
				rightExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)valueObjects.get(0);
			}
			else
			{
				rightExpr = newConstantExpression(exprType);
			}
			com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison compExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison();
			compExpr.setComparisonOperator((com.ralnoro.iquery.metadata.expr.ComparisonOperator)conditionObject);
			compExpr.setIsNegated(conditionNegated);
			compExpr.setLeftExpression(leftExpr);
			compExpr.setRightExpression(rightExpr);

			if (leftExpr instanceof DataItem)
			{
				DataItem di = (DataItem)leftExpr;
				if (di.isFormattingForced())
				{
					// Forced formatting is switched off for this comparison. The values were
					// converted with the type that ignores forced formatting, so both sides
					// compare unformatted data. The IN, BETWEEN, null-test, CONTAINS and LIKE
					// branches below do the same.
					compExpr.setFormattingForcedOverridden(true);
					compExpr.setFormattingForcedOverrideValue(false);
				}
			}
			
			expression = compExpr;
		}
		else if (conditionObject == SimpleConditionalExpression_In.class)
		{
			com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In inExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In();
			inExpr.setIsNegated(conditionNegated);
			inExpr.setWhatToCompare((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject);
			// Every value goes into the comparison list, including a single prompt that allows
			// multiple selection.
			inExpr.setComparisonList(valueObjects);
			
			
			if (itemObject instanceof DataItem)
			{
				DataItem di = (DataItem)itemObject;
				if (di.isFormattingForced())
				{
					inExpr.setFormattingForcedOverridden(true);
					inExpr.setFormattingForcedOverrideValue(false);
				}
			}

			expression = inExpr;			
		}
		else if (conditionObject == SimpleConditionalExpression_Between.class)
		{
			// Threshold types
			com.ralnoro.iquery.metadata.expr.ExpressionInterface leftExpr = newConstantExpression(exprType);
			// The first two values are the lower and upper bound, and any extra values are
			// ignored. A missing bound stays an empty constant of the item's type.
			com.ralnoro.iquery.metadata.expr.ExpressionInterface rightExpr = newConstantExpression(exprType);

			if (valueObjects != null)
			{
				if (valueObjects.size() > 0)
				{
					leftExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)valueObjects.get(0);
				}
				if (valueObjects.size() > 1)
				{
					rightExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)valueObjects.get(1);
				}
			}
			com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between betweenExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between();
			betweenExpr.setIsNegated(conditionNegated);
			betweenExpr.setWhatToCompare((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject);
			betweenExpr.setLeftExpression(leftExpr);
			betweenExpr.setRightExpression(rightExpr);

			if (itemObject instanceof DataItem)
			{
				DataItem di = (DataItem)itemObject;
				if (di.isFormattingForced())
				{
					betweenExpr.setFormattingForcedOverridden(true);
					betweenExpr.setFormattingForcedOverrideValue(false);
				}
			}

			expression = betweenExpr;			
		}
		else if (conditionObject == SimpleConditionalExpression_TestForNull.class)
		{
			// A null test uses no values.
			com.ralnoro.iquery.metadata.expr.ExpressionInterface whatToCompare = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject;
			com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull nullExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull();
			nullExpr.setIsNegated(conditionNegated);
			nullExpr.setWhatToCompare(whatToCompare);

			if (itemObject instanceof DataItem)
			{
				DataItem di = (DataItem)itemObject;
				if (di.isFormattingForced())
				{
					nullExpr.setFormattingForcedOverridden(true);
					nullExpr.setFormattingForcedOverrideValue(false);
				}
			}

			expression = nullExpr;			
		}		
		else if (conditionObject == SimpleConditionalExpression_Contains.class)
		{
			com.ralnoro.iquery.metadata.expr.ExpressionInterface whatToCompare = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject;
			com.ralnoro.iquery.metadata.expr.ExpressionInterface whatToContain;
			if ((valueObjects != null) && (valueObjects.size() > 0))
			{
				whatToContain = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)valueObjects.get(0);
			}
			else
			{
				whatToContain = newConstantExpression(exprType);	
			}

			try
			{
				// This expression is built against the business model. A MetadataException leaves
				// the result null.
				com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains containsExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains(_businessModel);
				containsExpr.setIsNegated(conditionNegated);
				containsExpr.setWhatToCompare(whatToCompare);
				containsExpr.setWhatToContain(whatToContain);
				
				if (itemObject instanceof DataItem)
				{
					DataItem di = (DataItem)itemObject;
					if (di.isFormattingForced())
					{
						containsExpr.setFormattingForcedOverridden(true);
						containsExpr.setFormattingForcedOverrideValue(false);
					}
				}

				expression = containsExpr;												
			}
			catch (MetadataException me)
			{
				// No expression can be built; null is returned
				Logger.warn("_DEBUG_:### Could not build contains expression: "+me.getMessage(), this.getClass());
			}
		}
		else if (conditionObject == SimpleConditionalExpression_Like.class)
		{
			com.ralnoro.iquery.metadata.expr.ExpressionInterface whatToCompare = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject;
			com.ralnoro.iquery.metadata.expr.ExpressionInterface patternExpr;
			if ((valueObjects != null) && (valueObjects.size() > 0))
			{
				patternExpr = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)valueObjects.get(0);
			}
			else
			{
				patternExpr = newConstantExpression(exprType);	
			}
			com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like likeExpr = new com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like();
			likeExpr.setIsNegated(conditionNegated);
			likeExpr.setWhatToCompare(whatToCompare);
			likeExpr.setPatternExpression(patternExpr);

			if (itemObject instanceof DataItem)
			{
				DataItem di = (DataItem)itemObject;
				if (di.isFormattingForced())
				{
					likeExpr.setFormattingForcedOverridden(true);
					likeExpr.setFormattingForcedOverrideValue(false);
				}
			}

			expression = likeExpr;												
		}
		
		// Null is returned when the condition object matches no branch, for example a
		// FunctionNameID that reached this path.
		return expression;
	}

	private com.ralnoro.iquery.metadata.expr.ExpressionInterface newOLAPFilterExpression(FilterLogicTestNodeInterface testNode, Object itemObject, int exprType, Object conditionObject, boolean conditionNegated, List valueObjects) 
	{
		if (itemObject == null) return null;
		if (conditionObject == null) return null;
		com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = null;
		
		// OLAP filter qualifiers
		List qualifiers = testNode.getFilterItemQualifiers();
		// A null or empty qualifier list gives a member filter, and any other list gives a
		// data-based filter.
		if ((qualifiers != null) && (qualifiers.size() > 0))
		{
			com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression filterExpression = new com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression();
			// The filter is on the data item to be filtered.
			filterExpression.setWhatToFilter((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject);
			// Does the data item have to be included or excluded?
			filterExpression.setIsNegated(conditionNegated);
			// Setup the value:
			List memberValues = valueObjects;
			
			// The member names come from the qualifiers of the test node
			List memberNames = getMemberListFromTestNodeQualifiers(testNode);
			// With qualifiers, the member names come from the test node's qualifiers and the
			// member values come from the converted values.
			filterExpression.setLeftExpression(memberNames);
			filterExpression.setRightExpression(memberValues);
			// The operator is set only for comparison conditions. Any other condition object
			// leaves it unset on the data-based filter.
			if (conditionObject instanceof com.ralnoro.iquery.metadata.expr.ComparisonOperator)
			{
				filterExpression.setComparisonOperator((com.ralnoro.iquery.metadata.expr.ComparisonOperator)conditionObject);
			}
			expression = filterExpression;
		}
		else
		{
			// Without qualifiers, a member filter is built. Its member names come from the test
			// node values and not from valueObjects.
			com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression memberExpression = new com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression();
			memberExpression.setWhatToCompare((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject);
			memberExpression.setIsNegated(conditionNegated);
			
			// Set the actual member name(s):
			List members = getExpressionListFromTestNodeValues(testNode);
			memberExpression.setMemberNames(members);
			expression = memberExpression;
		}
		return expression;
	}

	/**
	 * Returns the list of <b>ExpressionInterface</b> objects based on the following expression type.
	 * @param values The list of values to convert to <b>ExpressionInterface</b> objects.
	 * @param expressionType The expression type of the resulting <b>ExpressionInterface</b> object. 
	 */
	private List _getExpressionListForValues(List values, int expressionType)
	{
		// A null values list stays null rather than becoming empty, so callers must handle both
		// cases.
		if (values == null)
		{
			return null;
		}
		
		List valueObjects = new ArrayList();
		
		for (int i = 0; i < values.size(); i++)
		{
			// Take the value, convert it to a native "java" type; then create an expression on that...
			Object value = values.get(i);
			// A value whose data is already an expression, such as a prompt, is kept as is.
			// Otherwise the unformatted value is used, so display formatting never reaches the
			// query.
			if (value instanceof FilterValueInterface)
			{
				FilterValueInterface filterValue = (FilterValueInterface) value; 
				if (filterValue.getData() instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface)
				{
					value = filterValue.getData();
				}
				else
				{
					value = filterValue.getUnformattedValue();
				}
			}
			
			// Always initialize a filter based on the actual item *value*
			if (!(value instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface))
			{
				// Example: a native 42 with expressionType TYPE_NUMERIC becomes a constant expression of that
				// type. An ExpressionInterface passes through unchanged.
				value = createExpressionFromNative(value, expressionType);
			}
			valueObjects.add(value);
		}
		return valueObjects;
	}
	
	/**
	 * Conditionally set expressionType into the attribute descriptor of the prompt objects, if 
	 * the expected expression type does not match the prompt type
	 * @param expressions
	 * @param exprType
	 */
	private void setPromptTypeAttributes(List expressions, int exprType)
	{
		if (expressions != null)
		{
			Iterator i = expressions.iterator();
			while(i.hasNext()) 
			{
				Object obj = i.next();
				if (obj instanceof com.ralnoro.iquery.metadata.business.Prompt)
				{
					com.ralnoro.iquery.metadata.business.Prompt prompt = (com.ralnoro.iquery.metadata.business.Prompt)obj;
					int promptType = prompt.getExpressionType();
					
					// If expression type requested for prompt doesn't match prompt type, then set attribute descriptor
					if (promptType != exprType)
					{
						// Prompts are retyped only when their type differs from the tested item's
						// type. The attribute type and the quote style then follow the item. Type
						// TYPE_NUMERIC (numeric, as the switch in getRelationalConditions labels it) gives
						// NUMBER, and any other type gives STRING.
						AttributeType attrType = getAttributeType(exprType);
						
						AttributeDescriptorInterface attrDesc = prompt.getAttributeDescriptor();
						if (attrDesc != null)
						{
							Logger.debug("_DEBUG_: Setting Prompt expression type to: "+exprType, this.getClass());
							attrDesc.setType(attrType);
							
							// Also set the quote style to match the type (numeric type or not)
							if (exprType == com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_NUMERIC)
							{
								prompt.getAttributeDescriptor().setSupplementalProperty("IQ_Quote_Style", "NUMBER");
							}
							else
							{
								prompt.getAttributeDescriptor().setSupplementalProperty("IQ_Quote_Style", "STRING");
							}
						}
					}
				}
			}
		}
	}
	
	private AttributeType getAttributeType(int expressionType)
	{
		// Obtain the list of jdbc types supported by the expression;
		// the last one in the list is used
		List jdbcTypes = ExpressionUtil.getJdbcTypes(expressionType);

		// If there are no JDBC types for the expression type, the string attribute type is used.
		if (jdbcTypes == null)
		{
			return AttributeTypeFactory.STRING_ATTRIBUTE_TYPE;
		}
		else
		{
			// The last JDBC type in the list is used. A non-null list is expected to hold at least
			// one entry.
			int last = jdbcTypes.size()-1;
			Integer bestType = (Integer)jdbcTypes.get(last);

			// Certain attributes types need to have specified values in order for the
			// IQ server to handle them correctly on the backend.  Therefore, it's safe
			// to just take the last element in the list.
			
			int jdbcType = bestType;
			
			boolean isOlap = false;
			if ((_businessModel != null) && (_businessModel.getStructure() != null))
			{
				isOlap = _businessModel.getStructure().isOLAP();
			}
			
			// The label depends on whether the model is OLAP. The JDBC type does not.
			String labelType = BaseCalculatedItemAdapter.getExpressionTypeLabel(expressionType, isOlap);
			
			return new AttributeType(labelType, jdbcType);
		}
	}

	public com.ralnoro.iquery.metadata.expr.ExpressionInterface newFilterExpression(FilterLogicTestNodeInterface testNode)
	{
		com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = null;

		FilterItemInterface			item		= testNode.getFilterItem();
		FilterConditionInterface	condition	= testNode.getCondition(); 
		
		if ((item == null) || (condition == null)) { return null; }
		
		List values = testNode.getTestValuesList();

		Object itemObject = item.getItem();

		// The item type from the test node takes precedence. The expression's own type is used
		// only when that type is TYPE_UNKNOWN.
		int exprType = (int)getItemType(testNode);

		// Unknown type: fall back on the type of the expression itself
		if ((exprType == com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_UNKNOWN) && (itemObject instanceof com.ralnoro.iquery.metadata.expr.ExpressionInterface))
		{
			exprType = ((com.ralnoro.iquery.metadata.expr.ExpressionInterface)itemObject).getExpressionType();
		}
		
		Object conditionObject = condition.getCondition();
		boolean conditionNegated = condition.isConditionObjectNegated();
		List valueObjects = _getExpressionListForValues(values, exprType);
		
		// Check for prompt expression, set prompt type using expression
		setPromptTypeAttributes(valueObjects, exprType);
		
		// Which builder runs depends on the model structure. If there is no model, the structure
		// is neither OLAP nor relational, or the builder returns null, the base class builder is
		// used.
		if (_businessModel != null) 
		{
			if (_businessModel.getStructure().isOLAP())
			{
				expression = newOLAPFilterExpression(testNode, itemObject, exprType, conditionObject, conditionNegated, valueObjects);
			}
			else if (_businessModel.getStructure().isRelational())
			{
				expression = newRelationalFilterExpression(testNode, itemObject, exprType, conditionObject, conditionNegated, valueObjects);
			}
		}
		
		if (expression == null)
		{
			expression = super.newConditionalExpression(testNode);
		}
		return expression;
	}

	public boolean updateSimpleFilterFromTestNode(FilterItem filterItem, FilterLogicTestNodeInterface testNode) 
	{
		String name = testNode.getFilterLabel();
		String description = testNode.getFilterDescription();
		com.ralnoro.iquery.metadata.expr.ExpressionInterface result = null;
		result = newFilterExpression(testNode);
		// If no expression can be built, false is returned and the filter item is left untouched.
		if (result == null)
		{
			return false;
		}
		
		if (filterItem != null)
		{
			if (!updateSimpleFilter(filterItem, name, description, result))
			{
				return false;
			}
		}

		// Add the filter item if it isn't already added to the business model.
		if (_businessModel != null)
		{
			// Once the filter is updated, it is added to the model whenever a model exists.
			addFilterItem(filterItem);
		}
						
		// All is well...
		return true;
	}

	public boolean updateCompoundFilter(FilterItem filterItem, FilterItem left, FilterItem right, com.ralnoro.iquery.metadata.expr.ConditionalRelationType relationType, boolean isNegated)
	{
		// Only compound filters are accepted.
		if (!(filterItem instanceof CompoundFilter))
		{
			throw new IllegalArgumentException();
		}

		CompoundFilter cFilter = (CompoundFilter)filterItem;

		cFilter.setLeftFilter(left);
		cFilter.setRightFilter(right);
		cFilter.setIsNegated(isNegated);

		// If one or more of the child filter items is not valid,
		// then the relation type is meaningless 
		if ((left == null) || (right == null))
		{
			// A compound filter with a missing child keeps no relation type. The method still
			// returns true.
			cFilter.setRelationType(null);
		}
		else
		{
			cFilter.setRelationType(relationType);
		}
				
		// Add the filter item if it isn't already added to the business model.
		if (_businessModel != null)
		{
			addFilterItem(cFilter);
		}

		// All is well...
		return true;
	}

	/**
	 * Returns the list of FilterConditionInterface objects that make up the allowable conditions for the
	 * <b>DataItem</b> object.
	 * @param item The DataItem to obtain condition objects for.
	 * @return The FilterConditionListInterface of conditions that can be applied to the data item. A null value is returned
	 * if the item is null.
	 */
	public FilterConditionListInterface getConditionList(DataItem item)
	{
		// A null item gives null here. The getRelationalConditions and getOLAPConditions methods
		// give an empty list instead.
		if (item == null) {	return null; }
		
		// OLAP items get member or measure conditions. All other items get the relational set
		// chosen by expression type without forced formatting.
		if (item.getStructure().isOLAP())
		{
			return getOLAPConditions(item);
		}
		else
		{
			return getRelationalConditions(item, false);
		}
	}

	public FilterConditionListInterface getRelationalConditions(com.ralnoro.iquery.metadata.expr.ExpressionInterface expression, boolean forcedFormatting)
	{
		DefaultFilterConditionList model = new DefaultFilterConditionList();
		
		if (expression != null)
		{
			Object [] conditions = null;

			int exprType;
			boolean useForcedFormattingConditionSet;
			
			// The item's normal type is used when forcedFormatting is requested, when the item is
			// not a DataItem, or when the item does not force formatting. Only a DataItem that
			// forces formatting is typed without that formatting.
			if (forcedFormatting || !(expression instanceof DataItem) || !((DataItem)expression).isFormattingForced()) {
				exprType = expression.getExpressionType();
				useForcedFormattingConditionSet = false;
			}
			else {
				exprType = ((DataItem)expression).getExpressionTypeIgnoringFormattingForced();
				useForcedFormattingConditionSet = true;				
			}

			Logger.debug("_DEBUG_:Expression type: "+exprType, this.getClass());

			// Type TYPE_UNKNOWN gets the general set, which also has IS_IN_LIST and IS_NOT_IN_LIST. Type TYPE_CHARACTER
			// adds CONTAINS and LIKE. Every other type gets the numeric set.
			switch (exprType)
			{
				case com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_UNKNOWN:	// Unknown type
					conditions = getRelationalConditions(useForcedFormattingConditionSet);
					break;
				case com.ralnoro.iquery.metadata.expr.ExpressionInterface.TYPE_CHARACTER:	// Character type
					conditions = getRelationalCharacterConditions(useForcedFormattingConditionSet);
					break;
				default:
					conditions = getRelationalNumericConditions(useForcedFormattingConditionSet);
					break;
			}
			model.setConditionList(Arrays.asList(conditions));
		}
		return model;
	}

	public FilterConditionInterface [] getRelationalConditions(boolean forcedFormatting)
	{

		FilterConditionInterface [] conditions = new FilterConditionInterface [] 
		       	{ 
					this.IS_IN_LIST_OR_EQUAL_TO,
					this.IS_NOT_IN_LIST_OR_EQUAL_TO,
					this.IS_IN_LIST,
					this.IS_NOT_IN_LIST,
					this.IS_LESS_THAN,
					this.IS_LESS_THAN_OR_EQUAL,
					this.IS_GREATER_THAN,
					this.IS_GREATER_THAN_OR_EQUAL,
					this.IS_BETWEEN,
					this.IS_NOT_BETWEEN,
					this.IS_NULL,
					this.IS_NOT_NULL
				};
		return conditions;
	}

	public FilterConditionInterface [] getRelationalCharacterConditions(boolean forcedFormatting)
	{

		FilterConditionInterface [] conditions = new FilterConditionInterface [] 
		       	{ 
					this.IS_IN_LIST_OR_EQUAL_TO,
					this.IS_NOT_IN_LIST_OR_EQUAL_TO,
					this.IS_LESS_THAN,
					this.IS_LESS_THAN_OR_EQUAL,
					this.IS_GREATER_THAN,
					this.IS_GREATER_THAN_OR_EQUAL,
					this.IS_BETWEEN,
					this.IS_NOT_BETWEEN,
					this.CONTAINS,
					this.LIKE,
					this.IS_NULL,
					this.IS_NOT_NULL
				};
		return conditions;
	}

	public FilterConditionInterface [] getRelationalNumericConditions(boolean forcedFormatting)
	{

		FilterConditionInterface [] conditions = new FilterConditionInterface [] 
		       	{ 
					this.IS_IN_LIST_OR_EQUAL_TO,
					this.IS_NOT_IN_LIST_OR_EQUAL_TO,
					this.IS_LESS_THAN,
					this.IS_GREATER_THAN,
					this.IS_LESS_THAN_OR_EQUAL,
					this.IS_GREATER_THAN_OR_EQUAL,
					this.IS_BETWEEN,
					this.IS_NOT_BETWEEN,
					this.IS_NULL,
					this.IS_NOT_NULL
				};
		return conditions;
	}
	
	public Object [] getDefaultOLAPNonMeasureConditions()
	{
		return new Object [] { this.OLAP_EQUAL_TO, this.OLAP_IS_NOT_EQUAL_TO };
	}
	public Object [] getDefaultOLAPMeasureConditions()
	{
		return new Object [] { this.IS_EQUALS, this.IS_NOT_EQUALS, this.IS_LESS_THAN, this.IS_GREATER_THAN, this.IS_LESS_THAN_OR_EQUAL, this.IS_GREATER_THAN_OR_EQUAL };
	}

	/**
	 * Returns the conditions for an OLAP item, based on the structure of the item.
	 */
	public FilterConditionListInterface getOLAPConditions(DataItem item)
	{
		DefaultFilterConditionList model = new DefaultFilterConditionList();
		if (item != null)
		{
			Object [] conditions = null;
			
			Logger.debug("_DEBUG_:OLAP Item structure: "+item.getStructure(), this.getClass());
			
			// Dimension, hierarchy and level items get member equal/not equal. Measures get the
			// comparison set.
			if ((item.getStructure() == StructureOfDataItem.STRUCTURE_DIMENSION) || (item.getStructure() == StructureOfDataItem.STRUCTURE_HIERARCHY) || (item.getStructure() == StructureOfDataItem.STRUCTURE_LEVEL))
			{
				conditions = getDefaultOLAPNonMeasureConditions();
			}
			else if (item.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE)
			{
				conditions = getDefaultOLAPMeasureConditions();
			}

			if (conditions == null)
			{
				// Any other structure falls back to member equal/not equal.
				conditions = new Object [] { this.OLAP_EQUAL_TO, this.OLAP_IS_NOT_EQUAL_TO };
			}
			model.setConditionList(Arrays.asList(conditions));

		}
		return model;
	}
	
	/**
	 * Returns a new logic test node object based on the passed in information. One should note that if there
	 * is no matching DataItem, or if there are no valid filter conditions that may correspond to the method passed in, then
	 * <b>null</b> is returned.
	 * @param name The name to associate with the test node. May be null.
	 * @param desc The description to associate with the test node. May be null.
	 * @param item The business object that the test node is operating on, specifically it can be a
	 * DataItem, ResourceAwareStringExpression, or FunctionCall object.
	 * @param conditionObject The condition itself; this is of the Expression class type. 
	 * @param isNegated <b>true</b> to indicate that the condition should be negated. 
	 * @param values The FilterValueInterface or plain native values to set into the test node. May be null.
	 * @param filterItemList The list of available FilterItemInterface objects that are available.
	 * @return A new test node based on the parameters passed in.
	 */
	public FilterLogicTestNodeInterface newTestNode(String name, String desc, Object item, Object conditionObject, boolean isNegated, List values, FilterItemListInterface filterItemList)
	{
		DataItem dataItem;
		
		if (item instanceof DataItem)
		{
			dataItem = (DataItem)item;
		}
		else
		{
			dataItem = null;
		}
		// Find the matching FilterItemInterface object match...
		FilterItemInterface filterLogicItem = findMatchingFilterItem(filterItemList, item);
		// Create the FilterItem if it doesn't exist.
		// This is now done by converting a known object type into a FilterItemInterface.
		if (filterLogicItem == null)
		{
			// Only string expressions, DataItems and function calls can become new filter items.
			// Any other unmatched item gives null.
			if ((!(item instanceof com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression)) && (!(item instanceof DataItem)) && (!(item instanceof FunctionCall)))
			{
				return null;
			}
			
			com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)item;

			String label = null;
			if (item instanceof DataItem)
			{
				label = dataItem.getLabel();
				// For a DataItem, "item" becomes its expression from here on. The cache entry
				// below is still keyed by the DataItem itself, while other kinds of item are keyed
				// by the original object.
				item = dataItem.getExpression();
			}
			else
			{
				label = getExpressionUtilText(expression);
			}
			
			// Create the FilterItem text for the object
			FilterItemInterface newItem;
			
			// Qualifiers are never passed on this path, so no qualified item is attached.
			FilterQualifierListInterface qualifiers = null;
			
			if (dataItem != null)
			{
				newItem = convertToFilterableItem(dataItem, qualifiers);	
			}
			else
			{
				newItem = convertToFilterableItem(expression, label, dataItem, qualifiers);	
			}

			if (filterItemList != null)
			{
				Logger.debug("_DEBUG_:Adding new filter item to list: "+label, this.getClass());
				// The new item is appended to the caller's list. An AbstractFilterItemListBase
				// also gets it cached, so the next lookup finds it.
				filterItemList.getFilterItemList().add(newItem);
				
				// Make a cache of the item for faster reference next time...
				if (filterItemList instanceof AbstractFilterItemListBase)
				{
					if (dataItem != null)
					{
						((AbstractFilterItemListBase)filterItemList)._filterItemLookup.put(dataItem, newItem);
					}
					else
					{
						((AbstractFilterItemListBase)filterItemList)._filterItemLookup.put(item, newItem);
					}
				}
			}
			filterLogicItem = newItem;
		}

		// Qualifiers not yet supported in the UI
		List filterLogicQualifiers = null;

		// This is the reverse of the IN-to-EQ rewrite in newConditionalExpression. For a
		// relational model, an EQ test is shown as the IN-list-or-equal condition if the item
		// offers one. Only if it does not is a plain EQ condition looked up.
		FilterConditionInterface filterLogicCondition = null;
		// Find the matching condition object
		
		if ((_businessModel != null) && !_businessModel.getStructure().isOLAP() && (conditionObject == com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_EQ))
		{
			// The UI doesn't want a user to see the "odd" inline IN list condition; but if the test node contains only 1
			// value for the IN list, it should show the equivalent EQUAL condition instead...
			filterLogicCondition = findMatchingConditionObject(filterLogicItem, SimpleConditionalExpression_In.class, isNegated);
			if (filterLogicCondition == null)
			{
				filterLogicCondition = findMatchingConditionObject(filterLogicItem, conditionObject, isNegated);
			}
		}
		else
		{
			filterLogicCondition = findMatchingConditionObject(filterLogicItem, conditionObject, isNegated);
		}
		// The condition may belong to none of the item's own conditions. The alternates are
		// matched by condition object and negation: the relational CONTAINS and LIKE classes, and
		// IS_EQUALS/IS_NOT_EQUALS. If none of them matches either, no test node is built.
		if (filterLogicCondition == null)
		{
			// Try some of the alternate options...
			List altConditions = getAlternateConditions();
			// Try putting in the alternates, then try to find the condition again!
			DefaultFilterConditionList fcli = new DefaultFilterConditionList(altConditions);
			filterLogicCondition = findMatchingConditionObject(conditionObject, isNegated, fcli);
			if (filterLogicCondition == null)
			{
				return null;
			}
		}
		
		// Finally, we can build the values for this thing.  They shouldn't have to match the original
		// values since this could result in prompt coercing etc..
		long type = com.ralnoro.dataselectors.filters.BaseFilterObjectFactory.getAdjustedFilterItemType(filterLogicItem);
		// Values are rebuilt with the filter item's adjusted type and SAS format, not taken as
		// given, so that prompts can be coerced.
		String sasFormatText  = getFilterItemSASFormatText(filterLogicItem);
		
		List valuesList = null;
		if (values != null)
		{
			valuesList = new ArrayList(values.size());
			Iterator i = values.iterator();
			Object v;
			while(i.hasNext())
			{
				v = i.next();
				FilterValueInterface filterValue;
				
				// Items with forced formatting get their values through the four-argument variant
				// with false. All other items use the three-argument form.
				if ((dataItem != null) && dataItem.isFormattingForced()) {
					filterValue = createFilterValueFromNative(v, type, sasFormatText, false);
				}
				else {
					filterValue = createFilterValueFromNative(v, type, sasFormatText);
				}
				
				valuesList.add(filterValue);
			}
		}
		// Create and return the new expression!
		DefaultFilterLogicTestNode ftest = new DefaultFilterLogicTestNode(filterLogicItem, filterLogicQualifiers, filterLogicCondition, valuesList);
		if (name != null)
		{
			ftest.setFilterLabel(name);
		}

		if (desc != null)
		{
			ftest.setFilterDescription(desc);
		}

		return ftest;
	}

	/**
	 * Returns FilterItemInterface in the FilterItemListInterface for a Resource Aware String, DataItem or a Function Call object.
	 * @param fili The FilterItemListInterface to look in. If null is passed in, then null is returned.
	 * @param itemObject The object to use for the matching FilterItemInterface. Note: If itemObject is null, then null is returned.
	 * @return The matching FilterItemInterface, or null if no match could be found.
	 */
	public FilterItemInterface findMatchingFilterItem(FilterItemListInterface fili, Object itemObject)
	{
		Object found = null;
		// Do a high-speed lookup in the cache first so that we aren't always re-doing things...
		if (fili instanceof FilterItemLookupInterface)
	    {
	        found = ((FilterItemLookupInterface)fili).lookupFilterItem(itemObject);
	    }

		// First try a DataItem to compare with!
	    // The following code will avoid comparing FilterItemLookups with DataItemReferences,
	    // as well as compare two DataItemReferences together - they are supposed to be unique
		if ((found == null) && (itemObject instanceof DataItem) && (fili != null) && (!(itemObject instanceof DataItemReference)))
		{
			// The full scan runs only when the cache gives no result. It runs only for a DataItem
			// that is not itself a reference, and never for a null list.
			List itemList = fili.getFilterItemList();
			
			Iterator i = itemList.iterator();
			FilterItemInterface filterItem;
			while(i.hasNext())
			{
				filterItem = (FilterItemInterface)i.next();
				Object o = filterItem.getItem();
				
				// Equivalent to Parent check, since the code above already avoids having two DataItemReferences compared together
				if ((o instanceof DataItemReference) && itemObject.equals(((DataItemReference)o).getBaseDataItem()))
				{
					DataItemReference ref = (DataItemReference)o;
					DataItem item = (DataItem)itemObject;
					
					if (ref.isEquivalentToParent())
					{
						found = filterItem;
						break;
					}					
				}
				else if (o instanceof DataItem)
				{
					// Need to test the references to the objects if are not null
					com.ralnoro.iquery.metadata.expr.ExpressionInterface e1 = ((DataItem)o).getExpression();
					com.ralnoro.iquery.metadata.expr.ExpressionInterface e2 = ((DataItem)itemObject).getExpression();
					// Two plain DataItems match when they share the same expression instance or
					// have equal expressions. Two items that both have a null expression also
					// match.
					if ((e1 == e2) || ((e1 != null) && e1.equals(e2)))
					{
						found = filterItem;
						break;
					}
				}
			}
		}

		// At this point the result should be set, so return that.
		return (FilterItemInterface)found;
	}

	/**
	 * Returns a new logic test node object based on the passed in information. One should note that if there
	 * is no matching DataItem, or if there are no valid filter conditions that may correspond to the method passed in, then
	 * <b>null</b> is returned.
	 * @param name The name to associate with the test node. May be null.
	 * @param desc The description to associate with the test node. May be null.
	 * @param item The business object that the test node is operating on, specifically it can be a
	 * DataItem or ResourceAwareStringExpression object.
	 * @param qualifiers The list of qualifiers. May be null.
	 * @param conditionObject The condition itself; this is of the Expression class type. 
	 * @param isNegated <b>true</b> to indicate that the condition should be negated. 
	 * @param values The FilterValueInterface or plain native values to set into the test node. May be null.
	 * @param filterItemList The list of available FilterItemInterface objects that are available.
	 * @return A new test node based on the parameters passed in.
	 */
	public FilterLogicTestNodeInterface newTestNode(String name, String desc, Object item, List qualifiers, Object conditionObject, boolean isNegated, List values, FilterItemListInterface filterItemList)
	{
		// Find the matching FilterItemInterface object match...
		FilterItemInterface filterLogicItem = findMatchingFilterItem(filterItemList, item);
		// Create the FilterItem if it doesn't exist.
		// This is now done by converting a known object type into a FilterItemInterface.
		if (filterLogicItem == null)
		{
			// Function calls are not accepted here, unlike in the overload without qualifiers.
			if ((!(item instanceof com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression)) && (!(item instanceof DataItem)))
			{
				return null;
			}
			
			com.ralnoro.iquery.metadata.expr.ExpressionInterface expression = (com.ralnoro.iquery.metadata.expr.ExpressionInterface)item;

			DataItem dataItem = null;
			String label = null;
			if (item instanceof DataItem)
			{
				dataItem = (DataItem)item;
				label = dataItem.getLabel();
				item = dataItem.getExpression();
			}
			else
			{
				label = getExpressionUtilText(expression);
			}
			
			// Create the FilterItem text for the object
			FilterQualifierListInterface qList = null;
			if (qualifiers != null)
			{
				// The raw qualifier list is wrapped so that convertToFilterableItem can attach the
				// shared qualified item.
				qList = new DefaultFilterQualifierList(qualifiers);
			}
			FilterItemInterface newItem = convertToFilterableItem((com.ralnoro.iquery.metadata.expr.ExpressionInterface)item, label, dataItem, qList);	
			if (filterItemList != null)
			{
				filterItemList.getFilterItemList().add(newItem);
			}
			filterLogicItem = newItem;
		}
		
		// Unlike the overload without qualifiers, this one has no second lookup with EQ and no
		// alternate conditions. If the IN condition or the given condition is not found, null is
		// returned.
		FilterConditionInterface filterLogicCondition = null;
		// Find the matching condition object
		
		if ((_businessModel != null) && !_businessModel.getStructure().isOLAP() && (conditionObject == com.ralnoro.iquery.metadata.expr.ComparisonOperator.COMPARE_EQ))
		{
			// The UI doesn't want a user to see the "odd" inline IN list condition; but if the test node contains only 1
			// value for the IN list, it should show the equivalent EQUAL condition instead...
			filterLogicCondition = findMatchingConditionObject(filterLogicItem, SimpleConditionalExpression_In.class, isNegated, qualifiers);
		}
		else
		{
			filterLogicCondition = findMatchingConditionObject(filterLogicItem, conditionObject, isNegated, qualifiers);
		}
		
		if (filterLogicCondition == null)
		{
			return null;
		}
	
		// Finally, we can build the values for this thing.  They shouldn't have to match the original
		// values since this could result in prompt coercing etc..
		long type = com.ralnoro.dataselectors.filters.BaseFilterObjectFactory.getAdjustedFilterItemType(filterLogicItem);
		String sasFormatText = getFilterItemSASFormatText(filterLogicItem);
		
		List valuesList = null;
		if (values != null)
		{
			valuesList = new ArrayList(values.size());
			Iterator i = values.iterator();
			Object v;
			while(i.hasNext())
			{
				v = i.next();
				FilterValueInterface filterValue = createFilterValueFromNative(v, type, sasFormatText);
				valuesList.add(filterValue);
			}
			values = null;
		}
		// Create and return the new expression!
		DefaultFilterLogicTestNode ftest = new DefaultFilterLogicTestNode(filterLogicItem, qualifiers, filterLogicCondition, valuesList);
		if (name != null)
		{
			ftest.setFilterLabel(name);
		}

		if (desc != null)
		{
			ftest.setFilterDescription(desc);
		}

		return ftest;
	}

	public void setLocale(Locale locale)
	{
		super.setLocale(locale);
		// Update the conditions defined in this class as well
		FilterConditionInterface [] conditions = new FilterConditionInterface [] { IS_IN_LIST_OR_EQUAL_TO, IS_NOT_IN_LIST_OR_EQUAL_TO, OLAP_EQUAL_TO, OLAP_IS_NOT_EQUAL_TO, CONTAINS, LIKE };
		// Only these six conditions are relabeled here. DOES_NOT_CONTAIN and the ALT_ conditions
		// keep the labels from construction.
		for (int i = 0; i < conditions.length; i++)
		{
			conditions[i].setLocale(locale);
		}
	}

    /**
     * Determines if the prompt can be used to select multiple values
     * 
     * @param prompt
     * @return true if prompt supports multiselection, false if the prompt is single
     * or the prompt does not indicate whether multi-selectable or not
     */
    private boolean isPromptMultipleSelection(com.ralnoro.iquery.metadata.business.Prompt prompt) 
    {
        // Check Multiple Values allowed flag, and the value type
        boolean multi = false;
        AttributeDescriptorInterface attr = prompt.getAttributeDescriptor();
        // This is false unless the prompt's attribute descriptor allows multiple values.
        multi = EntityHelper.isMultipleValuesAllowed(attr, null);
        return multi;
    }
	
	/**
	 * This list fills itself from a LookupList on the first read and keeps the values afterwards.
	 */
	private class LookupDeferredRetrievalList extends com.ralnoro.dataselectors.filters.BaseFilterObjectFactory.DeferredRetrievalList
	{
		protected com.ralnoro.iquery.metadata.business.LookupList _lookup;
		public LookupDeferredRetrievalList(com.ralnoro.iquery.metadata.business.LookupList lookup, DataItem dataItem)
		{
			super(null, dataItem);
			_lookup = lookup;
		}
		public void retrieve() throws com.ralnoro.dataselectors.filters.DataRetrievalError
		{
			if (isRetrieved())
			{
				// Already ran the seed code
				return;
			}
			// Retrieval happens at most once for each list.
			_isRetrieved = true;

			List lookupValues = _lookup.getValuesList();	// This a list of LookupValue objects...

			if (lookupValues != null)
			{
				_retrievedValues = new ArrayList(lookupValues.size());
				Logger.debug("_DEBUG_: Number of actual values for  "+_dataItem.getLabel()+" = "+lookupValues.size(), this.getClass());
				Iterator it = lookupValues.iterator();
				com.ralnoro.iquery.metadata.business.LookupValue fvalue = null;
				while (it.hasNext())
				{
				    // FilterValue
					fvalue = (com.ralnoro.iquery.metadata.business.LookupValue)it.next();
					// Each LookupValue is turned into a filter value by the enclosing factory,
					// using the data item.
					_retrievedValues.add(BaseAdvancedFilterObjectFactory.this.newFilterDataValue(fvalue, _dataItem));
				}
			}
			else
			{
				// No lookup values available
				_retrievedValues = new ArrayList();
				// A lookup without values leaves an empty list, not null.
				Logger.warn("_DEBUG_:### No support for values of "+_dataItem.getLabel(), this.getClass());
			}
		}
	}

}
