package com.ralnoro.dataselectors.propertyeditor;

import com.ralnoro.beans.PropertyChangeSupport;
import com.ralnoro.dataselectors.filters.BusinessQueryToAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.EntityRB;
import com.ralnoro.entities.EntityUtil;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility;
import com.ralnoro.entities.persist.EntityHelper;
import com.ralnoro.entities.persist.ParsedConfigurationXMLObject;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface;
import com.ralnoro.swing.visuals.dataselectors.propertyeditor.PropertyValueInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.StringToMissingValuesTransform;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An adapter class that provides a model for a visual bean (currently under development) that can be used to select possible values
 * from enumerations, lookup tables or dynamically generated values for any of an entity's attributes.<br><br>
 * This class can use a supplied business query object to populate a filter tree so that the user can determine exactly which columns
 * of information the query is using.
 */
public class EntityAttributeValueSelectorAdapter implements EntityAttributeValueModelInterface {

    public static final String RB_KEY = "EntityAttributeValueSelectorAdapter.";

    protected PropertyChangeSupport  propertyChangeSupport;

    protected BusinessQuery          query;
    protected RemoteEntityInterface  entity;
    protected Map                    currentValues;
    protected Map                    selectionModeMap;
    protected Map                    availableValues;
    protected Object                 applicationData;
    protected Map                    businessQueryExtendedProperties;
    protected Map                    supplementalProperties;
    protected Map                    editorInstructionTextMap;
    protected Map                    propertyEditorInstructionText;
    protected Map                    defaultEditorMap;
    protected Map                    queryInfo;
    protected Map                    dvHandlers;
    protected Map                    attributesMap;
    protected String                 emptyStringText;

    /**
     * Constructs a model for selecting property values for a single entity.
     * 
     * @param entity the entity that this model represents
     */
    public EntityAttributeValueSelectorAdapter(RemoteEntityInterface entity) {
        // Null dvHandlers and queryInfo mean dynamic value providers get no configuration and a
        // null query argument.
        this(entity, null, null);
    }

    /**
     * Constructs a model for selecting property values for a single entity.
     * 
     * @param entity the entity that this model represents
     * @param dvHandlers information to configure any dynamic value handlers required, as described in {@link com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility#createParsedConfigurationXMLObject(String,Map)}
     * @param queryInfo a Map with information about dynamic value queries
     */
    public EntityAttributeValueSelectorAdapter(RemoteEntityInterface entity, Map dvHandlers, Map queryInfo) {
        this.entity = entity;
        this.dvHandlers = dvHandlers;
        this.queryInfo = queryInfo;
        initializeComponents();
    }

    /**
     * Constructs a model for selecting property values for a business query.
     * 
     * @param businessQuery the business query that this model represents
     */
    public EntityAttributeValueSelectorAdapter(BusinessQuery businessQuery) {
        this(businessQuery, null, null);
    }

    /**
     * Constructs a model for selecting property values for a business query.
     * 
     * @param businessQuery the business query that this model represents
     * @param dvHandlers information to configure any dynamic value handlers required, as described in {@link com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility#createParsedConfigurationXMLObject(String,Map)}
     * @param queryInfo a Map with information about dynamic value queries
     */
    public EntityAttributeValueSelectorAdapter(BusinessQuery businessQuery, Map dvHandlers, Map queryInfo) {
        this.query = businessQuery;
        this.dvHandlers = dvHandlers;
        this.queryInfo = queryInfo;
        if (query != null) {
			// Use the query's entity
	        this.entity = query.getEntity();
        }
        initializeComponents();
        // This must run after the entity has been taken from the query, since it returns early
        // when entity is null.
        setBusinessQueryExtendedProperties();
    }

    /**
     * Set up the local instance variables.
     */
    protected void initializeComponents() {
        // These caches must exist before the default editor and instruction maps are built.
        currentValues = new HashMap();
        availableValues = new HashMap();
        supplementalProperties = new HashMap();
        propertyEditorInstructionText = new HashMap();
        attributesMap = new HashMap();

        createDefaultEditorInstructionText();
        createDefaultEditorMappings();
        // This is the default label shown for empty enumeration labels.
        emptyStringText = "  ";
    }

    /**
     * Parse the business query to figure out which filters use which prompts.
     * If we cannot use the query to determine filters, then do nothing.
     */
    protected void setBusinessQueryExtendedProperties() {

        // The map exists even when entity is null, so getSupplementalProperties can read it. Only
        // visible attributes get an entry. Prompts are matched to attributes by prompt label, and
        // labels that are not a visible attribute name are ignored.
        businessQueryExtendedProperties = new HashMap();
        if (entity == null) {
        	return;
        }

        // First set up default properties 
        try {
	        AttributeDescriptorInterface[] attributes = entity.getAttributeDescriptors();
	        for (int i=0; i < attributes.length; i++) {
	            AttributeDescriptorInterface adi = attributes[i];
				if (adi.isVisible()) {
		            businessQueryExtendedProperties.put(adi.getName(), new HashMap());
				}
	        }
        }
        catch (RemoteException re) {
			// Cannot do anything
        	return;
        }

		// If we have a query, see if we can tell the user anything more about the attributes
        if (query != null) {
	        BusinessQueryToAdvancedFilterModelAdapter adapter = new BusinessQueryToAdvancedFilterModelAdapter(query);
	        Iterator filters = adapter.getSelectionTree().getUnderstoodTestNodeList().iterator();
	        while (filters.hasNext()) {
	            FilterLogicTestNodeInterface filterItem = (FilterLogicTestNodeInterface)filters.next();
	            Iterator valuesIter = filterItem.getTestValuesList().iterator();
	            Object value;
	            while (valuesIter.hasNext()) {
	                value = valuesIter.next();
	                // Only prompted test values whose data is a Prompt are recorded.
	                if (adapter.isPromptedValue(value) && value instanceof FilterValueInterface) {
	                    value = ((FilterValueInterface)value).getData();
	                    if (value instanceof Prompt) {
	                        String promptName = ((Prompt)value).getLabel();
	                        String dataItemLabel = filterItem.getFilterItem().getItemLabel();
	                        if (businessQueryExtendedProperties.containsKey(promptName)) {
	                            Map supMap = (Map)businessQueryExtendedProperties.get(promptName);
	                            String filterName = adapter.getFilterLabel();
	                            // Every match stores the same adapter-level filter label. Data
	                            // item labels are kept once each, in the order found.
	                            supMap.put("supplementalProperty_filterName", filterName);
	                            List dataItems = (List)supMap.get("supplementalProperty_dataItem");
	                            if (dataItems == null) {
	                                dataItems = new ArrayList();
	                                supMap.put("supplementalProperty_dataItem", dataItems);
	                            }
	                            if (!dataItems.contains(dataItemLabel)) {
	                                dataItems.add(dataItemLabel);
	                            }
	                        }
	                    }
	                }
	            }
	        }
        }
        else {
			// Cannot do anything
        	return;
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getProperties(java.util.Locale)
     */
    public Map getProperties(Locale locale) {
        Map properties = new HashMap();
        if (entity == null) {
        	return properties;
        }

        try {
            AttributeDescriptorInterface[] attributes = entity.getAttributeDescriptors();
            for (int i=0; i < attributes.length; i++) {
                AttributeDescriptorInterface adi = attributes[i];
				if (adi.isVisible()) {
		            properties.put(adi.getName(), adi.getLabel(locale));
		            // This refreshes currentValues from the entity and fills attributesMap for
		            // each visible attribute, so pending edits to those attributes are
		            // overwritten. A remote failure part way through keeps the entries already
		            // added.
		            currentValues.put(adi.getName(), entity.getAttribute(adi.getName()));
		            attributesMap.put(adi.getName(), adi);
				}
            }
        }
        catch (RemoteException re) {
			return properties;
        }

        return properties;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getEditor()
     */
    public String getEditor(String propertyName, String context) {
        String editor = null;
        if (entity != null) {
	        try {
	            AttributeDescriptorInterface attribute = entity.getAttributeDescriptor(propertyName);
	            // An editor named on the descriptor for this context takes precedence over the
	            // defaults.
	            editor = attribute.getEditor(context);

				// Be sure to get the correct editor for this type of attribute if one has not been specified explicitly.
				
	            if (editor == null) {
	            	// The default editor maps are keyed by selection mode, not by the getType
	            	// code. The JSP map has no entry for 3 (boolean) or 4 (date), so those return
	            	// null in "JSPPanel".
	            	int type = getSelectionMode(propertyName);
					Map editors = (Map)defaultEditorMap.get(context);
	                if (editors != null) {
	                	editor = (String)editors.get(new Integer(type));
	                }
	            }

	        }
	        catch (RemoteException re) {
				// Just return null.
	        }
        }

        return editor;
    }

	/* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#setValue(java.lang.String, java.lang.String)
     */
    public void setValue(String property, Object value) {

        // value, if not a List, will be a String
        // however, the substitution values will return
        // a value as defined by the ValueSource enum
        // and we need the getUnformattedValue() from those
        // that are PropertyValueInterface instances. It would be
        // great if everything returned a List... but that's not the case at this time.
        
        if (value instanceof List) {
			// List elements are unwrapped in place, so the caller's list is changed before
			// validation.
			int listSize = ( (List)value).size();
			Object o;
			// The only time this should happen is when we
			// have a list box with multiple selections of substitution values.
			// In this case PropertyValue instances are returned for
			// each of the selections in the list -- we need the underlying value.
			for (int i = 0; i < listSize; i++) {
				o = ( (List)value).get(i);
				if (o instanceof PropertyValueInterface) {
					( (List)value).set(i, ( (PropertyValueInterface)o).getUnformattedValue());
				}
			}

            validateValue(value, property, true);
            
            // So we're looking good; empty lists may be set as well.
			currentValues.put(property, value);
        }
        else {
           	if (value instanceof PropertyValueInterface) {  // This is probably the substitution value case.
                validateValue( ( (PropertyValueInterface)value).getUnformattedValue(), property, true);
                // The unwrapped value is both validated and stored, not the wrapper.
                currentValues.put(property, ( (PropertyValueInterface)value).getUnformattedValue());
           	}
           	else {
				// Set the value in our cache
                validateValue(value, property, true);

                currentValues.put(property, value);
           	}

        }
    }

	/* (non-Javadoc)
     * @see com.ralnoro.dataselectors.propertyeditor.EntityAttributeValueSelectorInterface#validateValue(java.lang.Object, java.lang.String, boolean)
     */
    public boolean validateValue(Object value, String propertyName, boolean throwException) {
		// Validate against the attribute descriptor
		AttributeDescriptorInterface adi = (AttributeDescriptorInterface)attributesMap.get(propertyName);
		// adi comes from attributesMap, which only getProperties fills. getProperties must run
		// before a value for this property is validated.
		try {
			// When throwException is false, a failed check returns here. When it is true, the
			// IllegalArgumentException is handled by the catch below.
			if (!AttributeTypeUtility.validateAttributeValue(value, adi, throwException)) {
				return false;
			}

            // The value has validated ok.
			// For required fields we don't want the empty string.
			
            if (!adi.isRequired()) {
                return true;
            }
            if (getType(propertyName) == 0) { // string
                // This exception is thrown inside the try, so the catch below handles it. For a
                // required string attribute it is rethrown with the same message when
                // throwException is true; otherwise false is returned.
                if ( ( (value == null) || (value.toString().trim().length() == 0))) {
                    throw new IllegalArgumentException(MessageFormat.format(EntityRB.getStringResource("blankValueNotValid.ex.txt"), new Object[] {propertyName}));
                }
                else {
                    return true;
                }
            }
            // If the property is of some other type, I guess the validation is done.
            return true;
		}
		catch (IllegalArgumentException iae) {

            // The special case for double and float types is to allow for missing values:
            // missing value strings in a list are converted, and the first non-missing value
            // in the list is validated. A single missing value string is accepted.
            if ( (getType(propertyName) == 2)
                || (getType(propertyName) == 3)) {
                // Only double (2) and float (3) types reach here. In a list, each missing-value
                // string is replaced in place by its transformed value. The first element that is
                // not a missing-value string decides the result, and later elements are not
                // examined. For example, with [".", "x", "1"], "." is converted and "x" is
                // validated. An empty or all-missing list returns true.
                if (value instanceof List) {
                    List multiValues = (List)value;
                    boolean goodValue = true;
                    int size = multiValues.size();
                    for (int i=0; i < size; i++) {
                    	Object o = multiValues.get(i);
                        if (AttributeTypeUtility.isValidMissingValueString(o)) {
                            multiValues.set(i, StringToMissingValuesTransform.defaultInstance.transform(o));
                            goodValue = true;
                        }
                        else {
        					return AttributeTypeUtility.validateAttributeValue(o, adi, throwException);
                        }
                    }
                    return goodValue;
                }
                else {
                	// A single missing-value string is accepted unconverted here; commitChanges
                	// converts it when writing.
                	if (AttributeTypeUtility.isValidMissingValueString(value)) {
                		return true;
                	}
					if (throwException) {
						throw iae;
					}
					else {
						return false;
					}
                }
            }
            // Required attributes of any other type fail here. The message is kept, but the new
            // exception carries no cause.
            if (adi.isRequired()) {
				if (throwException) {
					throw new IllegalArgumentException(iae.getLocalizedMessage());
				}
				else {
					return false;
				}
            }
            else {
				// So (by default) the attribute is optional
				// and the value we're trying to set is invalid.
            	if (validatePreviousValueForOptionalAttribute(value, adi)) {
            		currentValues.remove(propertyName);
            		return true;
            	}
            	throw new IllegalArgumentException(iae.getLocalizedMessage());
            }
		}
		
	}

    /**
     * Decide whether or not to lie when validating a value for an optional attribute.
     * 
     * @param value the value that is to be tested
     * @param adi the attribute that we are validating the value against
     * @return true if the current value of the attribute is null and the value is null or an empty string
     */
    protected boolean validatePreviousValueForOptionalAttribute(Object value, AttributeDescriptorInterface adi) {
		// This returns true only when the descriptor has no default value set, the type is date
		// (5) or color (6), and both the stored value and the new value are empty. Date input is
		// trimmed before comparison; color input must be exactly "". A remote failure yields
		// false.
		if (!adi.isDefaultValueHasBeenSet()) {
			String attributeName = adi.getName();
			int type = getType(adi.getName());
			try {
				if (type == 5) { // date
					if ((entity.getAttribute(attributeName) == null)
						&& (value == null || value.toString().trim().equals(""))) {
						return true;
					}
					else {
						return false;
					}
				}
				else if (type == 6) { // color
					// The descriptor's string default is passed as the fallback, so a non-null
					// default makes this test fail.
					if ((entity.getStringAttribute(attributeName, adi.getStringDefault()) == null)
					    && (value == null || value.toString().equals(""))) {
						return true;
					}
					else {
						return false;
					}
				}
			}
			catch (RemoteException re) {
				// Return false out of this method.
			}
		}
		return false;
    }

    /**
     * Get a List of all the values that the given property can have.
     * Return the values even if the property is hidden -- that choice is up to the user of the adapter.
     * <br><br>
     * This method loads all possible values when called, and does not treat dynamic value queries specially.
     * 
     * @param propertyName a String with the name of the property to get values for
     */
    public List getAvailableValues(String propertyName) {
    
		// Values are cached per property for the life of the adapter; cancel does not clear them.
		// A remote failure is not cached, so the next call retries.
		if (availableValues.containsKey(propertyName)) {
			return(List)availableValues.get(propertyName);
		}

        try {
            AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);
            String configXML = adi.getConfigurationXML();
            
			// If there is no configXML for this attribute, then there are no possible values, so cache an empty list. 
            if (configXML == null) {
				List list = new ArrayList();
				availableValues.put(propertyName, list);
				return list;
			}

            ParsedConfigurationXMLObject parsedObject = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(configXML, dvHandlers);
            Map valuesLabelMap = null;

			// The provider receives the queryInfo entry keyed by the parsed query type, or null
			// when no queryInfo was given.
			if (parsedObject.getDynamicValuesProvider() != null) {// Then we have a dynamic value query parsed from the XML
				String queryType = parsedObject.getQueryType();
				try {
                    if (queryInfo != null) {
					    valuesLabelMap = parsedObject.getDynamicValuesProvider().getMapOfValues(queryInfo.get(queryType));
                    }
                    else {
                        valuesLabelMap = parsedObject.getDynamicValuesProvider().getMapOfValues(null);
                    }
				}
				catch (IllegalArgumentException iae) {
					// The exception is rethrown as the same type with the same message, keeping
					// the original as its cause.
					IllegalArgumentException newException = new IllegalArgumentException(iae.getMessage());
					newException.initCause(iae);
					throw newException;
				}
				catch (IllegalStateException ise) {
					IllegalStateException newException = new IllegalStateException(ise.getMessage());
					newException.initCause(ise);
					throw newException;
				}
            }
            else {
				// Enumeration labels use the default locale, not the locale passed to
				// getProperties.
				valuesLabelMap = parsedObject.getEnumerationValuesLabelsMap(Locale.getDefault());
            }
            List propertyValuesList = new ArrayList();

            if (valuesLabelMap != null) {
                Iterator iter = valuesLabelMap.keySet().iterator();
                Object value;
                String label;
                while (iter.hasNext()) {
                    value = iter.next();
                    label = (String)ObjectToStringTransform.defaultInstance.transform(valuesLabelMap.get(value));  // ### Getting the value from one place and the label from another is not guaranteed to work all the time...
                    // An empty label is shown as emptyStringText, which defaults to two spaces. A
                    // null label is kept as null.
                    if (label != null && label.length() == 0) {
                    	label = getTextForEmptyStringLabel();
                    }

                    // Values are stored in SAS format so getLabelForValue can match them against
                    // current values transformed the same way.
                    Object transformedValue = AttributeTypeUtility.transformValueToSASFormat(value, adi.getType());
                    propertyValuesList.add(new DefaultPropertyValue(label, transformedValue));
                }

                // Be sure to cache the values
                availableValues.put(propertyName, propertyValuesList);
                
                return propertyValuesList;
            }

            return propertyValuesList;
        }
        catch (RemoteException re) {
            return new ArrayList();
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#commitChanges()
     */
    public void commitChanges() {
		// Each pending value is revalidated against the entity's own descriptor before it is
		// written. adi comes from attributesMap, so getProperties must have loaded the attribute.
		if (entity != null) {
            Iterator iter = currentValues.keySet().iterator();
            String attributeName;
            Object value;
			AttributeDescriptorInterface adi;

			while (iter.hasNext()) {
                attributeName = (String)iter.next();
                value = currentValues.get(attributeName);
				adi = (AttributeDescriptorInterface)attributesMap.get(attributeName);

                try {
		            // A false result skips the write without any error.
		            if (AttributeTypeUtility.validateAttributeValue(value, entity.getAttributeDescriptor(attributeName), true)) {
                        entity.setAttribute(attributeName, value);
		            }
                }
                catch (Exception ex) {
					// If the missing values editor was used, going through this code is the only way
						// we'll get the "." into the backend so we'll treat it as if we have a text editor.
						AttributeTypeInterface ati = adi.getType();
						if (value != null && (ati == null || (ati.getSQLType() != java.sql.Types.DOUBLE && ati.getSQLType() != java.sql.Types.FLOAT))) {
							if (ex instanceof RuntimeException) {
								throw (RuntimeException)ex;
							}
							IllegalStateException newException = new IllegalStateException(ex.getMessage());
							newException.initCause(ex);
							throw newException;
						}
						if (ati != null && value != null) {
							int sqlType = ati.getSQLType();
							if (sqlType == java.sql.Types.DOUBLE || sqlType == java.sql.Types.FLOAT) {
								// For a list, missing-value strings are converted in place, and
								// then the whole list is transformed and written.
								if (value instanceof List) { // Then the user set the value to several values.
									int listSize = ( (List)value).size();
									Object o;
									for (int i = 0; i < listSize; i++) {
										o = ( (List)value).get(i);
										if (AttributeTypeUtility.isValidMissingValueString(o)) {
											( (List)value).set(i, StringToMissingValuesTransform.defaultInstance.transform(o));
										}
									}
								
									try {
										 entity.setAttribute(attributeName, StringToMissingValuesTransform.defaultInstance.transform(value));
									}
									catch (Exception e) {
										// No missing values found, move on to the next item. We should never get here.
									}
								}
								else {
									// A single non-list value is written here only if it is a
									// missing-value string; any other failed value is not written.
									if (AttributeTypeUtility.isValidMissingValueString(value)) {
										try {
											 entity.setAttribute(attributeName, StringToMissingValuesTransform.defaultInstance.transform(value));
										}
										catch (Exception e) {
											// No missing values found, move on to the next item. We should never get here.
										}
									}
								}

							}
						}
                }
            }
        }
    }

	/* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#cancel()
     */
	public void cancel() {
		// Pending edits are discarded and reloaded from the entity. Cached available values,
		// selection modes, supplemental properties and instruction texts are kept.
		currentValues.clear();
		getProperties(Locale.getDefault());
	}

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getSelectedValues(java.lang.String)
     */
    public List getSelectedValues(String propertyName) {

		// Get the current value from the entity
		List selectedValuesList = new ArrayList();
        if (entity == null) {
			return selectedValuesList;
        }

        // If no values have been requested we should go get them.
		try {
            // Available values are loaded first so getLabelForValue can find labels for the
            // current values.
            if (!availableValues.containsKey(propertyName)) {
                getAvailableValues(propertyName);
            }

            // Get the current value from our cache
            Object currentValue = currentValues.get(propertyName);
            AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);

			// The current value from the list cache can be a list.
			
			Object transformedValue = null;
			if (currentValue instanceof List) {
				Iterator iter = ((List)currentValue).iterator();
				while (iter.hasNext()) {
					Object value = iter.next();
					transformedValue = AttributeTypeUtility.transformValueToSASFormat(value, adi.getType());
		            selectedValuesList.add(new DefaultPropertyValue(getLabelForValue(propertyName, transformedValue), transformedValue));
				}
				return selectedValuesList;
			}
			else {
	            transformedValue = AttributeTypeUtility.transformValueToSASFormat(currentValue, adi.getType());
				selectedValuesList.add(new DefaultPropertyValue(getLabelForValue(propertyName, transformedValue), transformedValue));
				return selectedValuesList;
			}
		}
		catch (RemoteException re) {
			// If there is a problem getting the current value, just return the list collected so far.
		}
		catch (Throwable e) {
			// Any other problem also returns the list collected so far.
		}
		return selectedValuesList;
	}

	/**
	 * Get the label for this property's value.
	 * By putting the available values in a Map indexed by property name, we could avoid
	 * having to go through the list every time.
	 * 
	 * @param propertyName the name of the property that value belongs to
	 * @param value the value we're searching for
	 * @return a String with the label for value
	 */
	private String getLabelForValue(String propertyName, Object value) {

		if (!availableValues.containsKey(propertyName)) {
            getAvailableValues(propertyName);
		}

		String label = null;
		List vals = (List)availableValues.get(propertyName);

		if (vals != null && vals.size() > 0) {

			Iterator iterator = vals.iterator();
			DefaultPropertyValue val;
			while (iterator.hasNext()) {
				val = (DefaultPropertyValue)iterator.next();
				// Matching uses equals on the SAS-format value. A match with a null label falls
				// back to the value's text. When nothing matches, the result is null.
				if (val.getUnformattedValue().equals(value)) {
					label = val.getFormattedValue();
					if (label == null && value != null) {
						label = value.toString();
					}
					break;
				}
			}
		}
		else {// Then we don't have any available values from the config XML, so use the value itself as the label.
			// With no available values, the value's own text is used, and "" for null.
			label = (value != null ? value.toString() : "");
		}
		return label;
	}

	/**
	 * Get the value selection mode that is possible for the given property name.
	 * @param propertyName
	 * @return the selection mode for a given property
	 */
	private int getSelectionMode(String propertyName) {

		try {
			if (selectionModeMap == null) {
				selectionModeMap = new HashMap();
			}
			if (selectionModeMap.containsKey(propertyName)) {
				return ( (Integer)selectionModeMap.get(propertyName)).intValue();
			}

			AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);
			AttributeTypeInterface ati = adi.getType();
			int sqlType = ati.getSQLType();
	        String configXML = adi.getConfigurationXML();

			// These are selection-mode codes (3 boolean, 4 date), which differ from getType's
			// codes (4 boolean, 5 date). Only modes 0, 1 and 2 are cached in selectionModeMap;
			// boolean and date are recomputed on every call.
			if (sqlType == java.sql.Types.BOOLEAN) {
				return 3; // boolean editor
			}

			if (configXML == null) {
				if (sqlType == java.sql.Types.DATE) {
					return 4; // date editor
				}
				else {//Then a simple text field will do
					selectionModeMap.put(propertyName, new Integer(0));
					return 0;
				}
            }

            ParsedConfigurationXMLObject parsedObject = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(configXML, dvHandlers);
			// The multiple-values check comes first, so an attribute that allows several values
			// gets mode 2 even when it also has an enumeration.
			if (EntityHelper.isMultipleValuesAllowed(adi, null)) {
				// multiple selection list
				selectionModeMap.put(propertyName, new Integer(2));
				return 2;
			}

            if (parsedObject.hasEnumeration()) {
				// single selection list
				selectionModeMap.put(propertyName, new Integer(1));
				return 1;
            }
            else {
				// text field
				selectionModeMap.put(propertyName, new Integer(0));
				return 0;
            }

		}
		catch(RemoteException re) {
			// MAX_VALUE has no entry in either default editor map, so getEditor falls back to
			// null.
			return java.lang.Integer.MAX_VALUE;
		}
	}

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getApplicationData()
     */
    public Object getApplicationData() {
        return applicationData;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#setApplicationData(java.lang.Object)
     */
    public void setApplicationData(Object data) {
        applicationData = data;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getSupplementalProperties(java.lang.String)
     */
    public Map getSupplementalProperties(String propertyName) {

        // Results are cached per property for the life of the adapter.
        if (supplementalProperties.containsKey(propertyName)) {
            return(Map)supplementalProperties.get(propertyName);
        }

		// In the case of being given a report with a filter on which it is to prompt,
		// we'd like to be able to see what data item(s) got filtered as well as the prompt name.
	    Map propMap = new LinkedHashMap();

		if (query != null) {
			Map props = (Map)businessQueryExtendedProperties.get(propertyName);
			if (props != null) {
				String filterName = (String)props.get("supplementalProperty_filterName");
				if (filterName != null && filterName.length() > 0) {
                    // Keys are resource strings, so an entity extended property with the same key
                    // replaces this entry.
                    propMap.put(RB.getStringResource(RB_KEY,  "filterName.txt"), filterName);
				}

		        // Get the data items for the property and show the items in one property
				List dataItems = (List)props.get("supplementalProperty_dataItem");
				if (dataItems != null && dataItems.size() > 0) {
					// Entries are joined with ", ". Null or empty entries add no text but still
					// get a separator, so ["A", "", "B"] gives "A, , B".
					String dataItemsString = "";
					String element;
					for (Iterator iter=dataItems.iterator();iter.hasNext();) {
						element = (String)iter.next();
	                    if (element != null && element.length() > 0) {
							dataItemsString += element;
	                    }
						if (iter.hasNext()) {
							dataItemsString += ", ";
						}
					}
					if (dataItemsString.length() > 0) {
						propMap.put(RB.getStringResource(RB_KEY,  "dataItems.txt"), dataItemsString);
					}
				}
			}
		}

		// Get the supplemental properties from the corresponding entity, if available.
		//  This will overwrite any of the previous mappings (i.e. for a data item).
        try {
			if (entity != null) {
	            AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);

	            if (EntityUtil.attributeDescriptorHasSupplementalProperty(adi, "SASEditorExtendedProperties")) {
	                Object obj = adi.getSupplementalProperty("SASEditorExtendedProperties");
	                if (obj instanceof Map) {
	                    Map userPropertyMap = (Map)obj;
	                    Object propLabel;
	                    Object propValue;
	                    for (Iterator iter=userPropertyMap.keySet().iterator(); iter.hasNext();) {
	                        propLabel = iter.next();
	                        propValue = userPropertyMap.get(propLabel);
	                        // Keys and values are stored as their toString text.
	                        propMap.put(propLabel.toString(),propValue.toString());
	                    }
	                }
	            }
			}
        }
        catch (RemoteException ex) {

        }

        supplementalProperties.put(propertyName, propMap);
        return propMap;
    }

    public String getTextForEmptyStringLabel() {
        return emptyStringText;
    }

    public void setTextForEmptyStringLabel(String emptyStringText) {
        this.emptyStringText = emptyStringText;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getType(java.lang.String)
     */
    public int getType(String propertyName) {
        // Codes: 0 string, 1 integer, 2 double, 3 float, 4 boolean, 5 date, 6 color. Any other SQL
        // type, or a remote failure, gives MAX_VALUE.
        try {
            AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);
            AttributeTypeInterface ati = adi.getType();
            
            int sqlType = ati.getSQLType();
            if (sqlType == java.sql.Types.VARCHAR) {
				if (AttributeTypeUtility.isColorStringClass(ati)) {
					return 6; // color
				}
				else {
					return 0; // string
				}
            }
            else if (sqlType == java.sql.Types.DOUBLE) {
                return 2;
            }
            else if (sqlType == java.sql.Types.FLOAT) {
                return 3;
            }
            else if (sqlType == java.sql.Types.BOOLEAN) {
                return 4;
            }
			else if (sqlType == java.sql.Types.INTEGER) {
				return 1;
			}
			else if (sqlType == java.sql.Types.DATE) {
				return 5;
			}
            else {
                return java.lang.Integer.MAX_VALUE;
            }
        }
        catch (RemoteException re) {
            return java.lang.Integer.MAX_VALUE;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#setEditorInstructionText(java.util.Map)
     */
    public void setEditorInstructionText(Map editorInformationTextMap) {
        // This replaces the whole default map. Texts already cached in
        // propertyEditorInstructionText are not affected.
        this.editorInstructionTextMap = editorInformationTextMap;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.swing.visuals.dataselectors.propertyeditor.EntityAttributeValueModelInterface#getEditorInstructionText(java.lang.String)
     */
    public String getEditorInstructionText(String propertyName) {
        // Be sure to cache the instruction text after it has been fetched once.
    	// Otherwise we could waste time checking the entity every time.
        if (propertyEditorInstructionText.containsKey(propertyName)) {
            // Only non-null texts are cached, so a property with no text is looked up again on
            // each call.
            return(String)propertyEditorInstructionText.get(propertyName);
        }

        String instructionText = null;
        
		if (entity != null) {
	        try {
	            AttributeDescriptorInterface adi = entity.getAttributeDescriptor(propertyName);
	            if (EntityUtil.attributeDescriptorHasSupplementalProperty(adi, "SASEditorInstructionText")) {
	                Object obj = adi.getSupplementalProperty("SASEditorInstructionText");
	                if (obj instanceof String) {
	                    instructionText = (String)obj;
	                }
	            }
	        }
	        catch (RemoteException re) {
	            // Just use the default type information instead
	        }
	    }

        // Be sure to use the default instruction text from the map, if nothing was specified explicitly.        
        
        if (instructionText == null) {
        	// The defaults are keyed by getType codes and exist only for color (6) and date (5).
        	Integer type = new Integer(getType(propertyName));
        	if (editorInstructionTextMap.containsKey(type)) {
        		instructionText = editorInstructionTextMap.get(type).toString();
        	}
        }

        if (instructionText != null) {
            propertyEditorInstructionText.put(propertyName,instructionText);
        }
	    
        return instructionText;
    }

    /**
     * Set up the default instruction text for any of the classes that use this property editor.
     */
    protected void createDefaultEditorInstructionText() {
        editorInstructionTextMap = new HashMap();
        // 6 = color, 5 = date
        editorInstructionTextMap.put(new Integer(6), RB.getStringResource(RB_KEY, "colorHelp.txt"));
        editorInstructionTextMap.put(new Integer(5), RB.getStringResource(RB_KEY, "dateHelp.txt"));
    }

    /**
     * Set up the editor mapping with the default assumptions for whatever property editor implementation gets used.
     * Keys are the selection modes: 0 = text, 1 = single selection list, 2 = multiple selection list, 3 = boolean, 4 = date.
     */
    protected void createDefaultEditorMappings() {
        defaultEditorMap = new HashMap();

		// Editors for the JSP context
		Map jspEditorMap = new HashMap();
		// JSP has no boolean or date editor by default; setEditorMapping can add them.
		jspEditorMap.put(new Integer(0), "com.ralnoro.servlet.tbeans.dataselectors.propertyeditor.editors.html.TextEntryPropertyEditor");
		jspEditorMap.put(new Integer(2), "com.ralnoro.servlet.tbeans.dataselectors.propertyeditor.editors.html.CheckBoxListPropertyEditor");
		jspEditorMap.put(new Integer(1), "com.ralnoro.servlet.tbeans.dataselectors.propertyeditor.editors.html.ListBoxViewPropertyEditor");
		defaultEditorMap.put("JSPPanel", jspEditorMap);

		// Editors for the Swing context
		Map swingEditorMap = new HashMap();
		swingEditorMap.put(new Integer(0), "com.ralnoro.swing.visuals.dataselectors.propertyeditor.TextFieldEditorPanel");
		swingEditorMap.put(new Integer(2), "com.ralnoro.swing.visuals.dataselectors.propertyeditor.MultiSelectionListEditorPanel");
		swingEditorMap.put(new Integer(1), "com.ralnoro.swing.visuals.dataselectors.propertyeditor.SingleSelectionListEditorPanel");
		swingEditorMap.put(new Integer(3), "com.ralnoro.swing.visuals.dataselectors.propertyeditor.RadioButtonEditorPanel");
        swingEditorMap.put(new Integer(4), "com.ralnoro.swing.visuals.dataselectors.propertyeditor.DateEditorPanel");
		defaultEditorMap.put("JavaPanel", swingEditorMap);
    }

    /**
     * Allows you to define the editor mappings for your implementation.
     * 
     * @param type the integer type that represents the editor you're trying to map
     * @param context the context in which you are showing the editor (e.g. the editing environment)
     * @param editorClassName a String with the name of your implementation of an editor for this class
     */
    public void setEditorMapping(int type, String context, String editorClassName) {

        // Only "JSPPanel" and "JavaPanel" are accepted, and a null context throws
        // NullPointerException. Other contexts cannot be added.
        if (!context.equals("JSPPanel") && !context.equals("JavaPanel")) {
            throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "editorMap.txt"));
        }
        Map editors = (Map)defaultEditorMap.get(context);
        // The key is a selection mode (0 to 4), not a getType code. The change applies to later
        // getEditor calls.
        editors.put(new Integer(type), editorClassName);
    }

	/**
	 * @return the attribute descriptor for the property with the given name
	 */
	public AttributeDescriptorInterface getAttributeDescriptor (String propertyName) {
		// This returns null until getProperties has loaded the property.
		return (AttributeDescriptorInterface)attributesMap.get(propertyName);
    }

	/**
	 * Determine if the given property is required.
	 * 
	 * @param propertyName the name of the property for which we want to determine the required status.
	 */
	public boolean isRequired(String propertyName) {
		// This is only valid for visible properties loaded by getProperties; otherwise the lookup
		// returns null.
		return ( (AttributeDescriptorInterface)attributesMap.get(propertyName)).isRequired();
	}

	private Object ObjectToMissingValuesTransform(Object value, String propertyName) {
		if (value == null) {
			return null;
		}
		// 2 = double, 3 = float
		if (getType(propertyName) == 2 || getType(propertyName) == 3) {
			if (AttributeTypeUtility.isValidMissingValueString(ObjectToStringTransform.defaultInstance.transform(value))) {
				return StringToMissingValuesTransform.defaultInstance.transform(value);
			}
		}
		return value;
	}
}
