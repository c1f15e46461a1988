package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.models.datasources.BaseDataSource;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.valueprovider.dynamic.BasePromptDynamicValueProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ColumnAttributes;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.ListFactory;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.PersistHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;

/**
 * A value provider that takes a physical sbip table path and returns
 * all column names of that table as values.
 * <p>
 * Note this setup completely ignores the SearchCriteria object passed into the
 * getValues(...) methods.
 * <p>
 * This value provider knows how to write its definition as XML
 * and how to restore itself from the same XML.
 * </p>
 */
public class ColumnNamesValueProvider extends BasePromptDynamicValueProvider {

    /** The table name. */
    private String tableName;
    
    /** Sbip path used to retrieve the list of column names for combo items */
    private String sbipUrl;
    

    public ColumnNamesValueProvider() { }

    public ColumnNamesValueProvider(String inTablePath) {
        setSbipUrl(inTablePath);
    }

    public boolean isSearchable(Locale locale, DynamicPromptValueContextInterface context) throws ValueProviderException {
        // Search is not offered because any criteria passed in are ignored.
        return false;
    }

    public Collection getDependentPrompts(Locale locale, DynamicPromptValueContextInterface context) {
        // A new empty list each call; this provider depends on no other prompts.
        List dependentPrompts = new ArrayList();
        return dependentPrompts;
    }

    public String getTableName() {
        return tableName;
    }
	
	public void setTableName(String inTableName) {
        tableName = inTableName;
    }

    
    public String getSbipUrl() {
        return sbipUrl;
    }
    
    public void setSbipUrl(String inUrl) {
        // The path is normalized before it is compared and stored, so getSbipUrl and the written
        // XML hold the parsed form.
        inUrl = PersistHelper.parseSBIPUrl(inUrl);
        if ( sbipUrl != inUrl ) {
            sbipUrl = inUrl;
            values = null; // remove cached values
        }      
    }

	/** Cached values, avoids repeating the work for each chunk of a long list */
    private List values;
	
	public Object getValues(Locale locale, DynamicPromptValueContextInterface context) throws ValueProviderException {
		// Index 0 with count -1 returns every column.
		return getValues(locale, context, ValueType.LIST, null, 0, -1);
	}

    public Object getValues(Locale locale, ValueType type, int index, int count) throws ValueProviderException {
		// With no context the dataprovider field must already be set, or loading throws.
		return getValues(locale, null, type, index, count);
    }

    public Object getValues(Locale locale, SearchCriteria criteria, int index, int count) throws ValueProviderException {
		return getValues(locale, null, criteria, index, count);
    }

	public Object getValues(Locale locale, DynamicPromptValueContextInterface context, ValueType type, int index, int count) throws ValueProviderException {
		return getValues(locale, context, type, null, index, count);
	}

    public Object getValues(Locale locale, DynamicPromptValueContextInterface context, SearchCriteria criteria, int index, int count) throws ValueProviderException {
		return getValues(locale, context, ValueType.LIST, criteria, index, count);
    }

    private Object getValues(Locale locale, DynamicPromptValueContextInterface context, ValueType type, SearchCriteria criteria, int index, int count) throws ValueProviderException {
        Object returnObject = null;
        // TREETHENLIST is served as a flat list. Any other type, null included, returns null.
        if (type == ValueType.LIST || type == ValueType.TREETHENLIST) {
            returnObject = getValuesAsList(locale, context, criteria, index, count);
        }else if (type == ValueType.TREE) {
            //Table value provider doesn't support loading as a tree
            returnObject = getValuesAsTree(locale, criteria, index, count);
        }
        return returnObject;
    }

    /**
	 * Loads the column names of the sbip table through the data provider and
	 * returns a chunk of them. The loaded columns are cached.
	 * @param locale - a locale object.
	 * @param context - context supplying the data provider, may be null.
	 * @param searchCriteria - search criteria object, not used.
	 * @param index - first row to return
	 * @param count - number of items to return, negative for all.
	 * @return list of value items.
	 * @throws ValueProviderException - Exception when loading table columns.
	 */
    private List getValuesAsList(Locale locale, DynamicPromptValueContextInterface context, SearchCriteria searchCriteria, int index, int count)
        throws ValueProviderException {

		// This shared empty list is immutable, so callers must not add to the result.
		List returnList = Collections.EMPTY_LIST;
        
        // A negative index or a zero count returns the empty list without loading anything.
        if( (index >= 0) && (count != 0)) {	
            
			// Columns are loaded once and cached in values until setSbipUrl changes the path. With
			// an empty or null sbipUrl nothing is loaded and the empty list is returned.
			if (values == null && !isEmpty(sbipUrl)) {
	            if (context != null) {
	                // A non-null context replaces the dataprovider field, so a later call with a
	                // null context reuses the last provider set here.
	                dataprovider = context.getDataProvider();
	            }
	            if (dataprovider == null) {
	                throw new ValueProviderException(RB.getStringResource("ColumnNamesValueProvider.InvalidDataProvider.txt"));
	            }	
	            
	            getLogger2().debug("getValuesAsList for", sbipUrl);
	            try {
	                // The provider must be a DataProvider; any other type fails the cast with a
	                // ClassCastException, not a ValueProviderException.
	                PhysicalTableInterface table = ((DataProvider) dataprovider).getPhysicalTable(sbipUrl);
	                if (null == table) {
	                    throw new ValueProviderException(Message.format(RB.getStringResource("ColumnNamesValueProvider.InvalidPath.fmt.txt"), sbipUrl));
	                } else {
	                    // One data source object is shared by every column built in this load.
	                    BaseDataSource ds = new BaseDataSource(1L, sbipUrl);
                        List cols = table.getColumns();
	                    int size = cols.size();
	                    if (getLogger2().isDebugEnabled()) {
	                        getLogger2().debug("The table has this many columns:", Integer.toString(size));
	                    }
	                    List loaded = ListFactory.newList(size);
	                    for ( int i = 0; i < size; i++ ) {
	                        ColumnInterface c = (ColumnInterface) cols.get(i);
	                        
	                        // The column is built with -1 because the type is only known after
	                        // reading its attributes; it is set at the end. It stays -1 when the
	                        // SAS type is neither C nor N.
	                        long columnType = -1;
	                        String description = c.getDescription();
	                        // A missing description falls back to the column name, which then
	                        // serves as both the item label and the column label.
	                        if ( description == null || description.length() == 0 ) description = c.getName();
	                        DataSourceColumnWithFormat dsColumn = new DataSourceColumnWithFormat(ds, c.getName(),description, columnType);
    	                    
	                        ColumnAttributes ca = c.getColumnAttributes();
                            String ct = ca.getSasColumnType();
    	                    
                            String format = ca.getSasFormat();
    	                    dsColumn.setFormat(ColumnInfo.DEFAULT_FORMAT + " " + (format == null ? "" : format));
    	                    
                            if (ct.equals( "C" )) {
    	                        columnType = 1L;
    	                    } else if ( ct.equals("N") ) {
    	                        SASFormat sasFormat = null;
    	                        // A format is looked up only for numeric columns with a non-empty
    	                        // format. The checks run date, then time, then datetime, and the
    	                        // first match wins; otherwise the plain numeric type is used.
    	                        if ( format != null && format.length() > 0 ) {
    	                            sasFormat = SASFormat.getInstance(format, locale);
    	                        } 
    	                        if ( sasFormat != null && sasFormat.isDateFormat()) {
    	                            columnType = 4L;
    	                        } else if ( sasFormat != null && sasFormat.isTimeFormat() ) {
    	                            columnType = 8L;
    	                        } else if ( sasFormat != null && sasFormat.isDateTimeFormat() ) {
    	                            columnType = 16L;
    	                        } else {
    	                            columnType = 2L;
    	                        }
    	                    }                            
                            dsColumn.setColumnType(columnType);
                            ValueItem valueItem = new ValueItem(description, dsColumn);
                            valueItem.setAttribute(ValueItem.PARENT, table.getName()); 
		  	                 loaded.add(valueItem);
	                    }
	                    values = loaded;
	                }
	            } catch (ServerConnectionException e) {
	                throw new ValueProviderException(e, e.getMessage());
	            } catch (RemoteException e) {
	                throw new ValueProviderException(e, e.getMessage());
	            } catch (ServiceException e) {
	                throw new ValueProviderException(e, e.getMessage());
	            }
	        }

	        // count - number of elements to return, negative means all remaining

			if (values != null) {
			    int size = values.size();
			    if (index < size) {
			        int maxValues = count;
			        // Clamps the chunk to what is left. Example: 10 columns, index 8, count 5
			        // gives 2 items (8 and 9); count -1 also gives those 2; index 10 or more
			        // returns the empty list.
			        if (maxValues > size - index || maxValues < 0){ 
                        maxValues = size - index;
                    }
			        
			        returnList = ListFactory.newList(maxValues);
			        int i = index;
			        for (int l = 0; l < maxValues; l++){ 
                        returnList.add(l, values.get(i++));
                    }
			    }
			}
        }

        return returnList;
    }

    private Object getValuesAsTree(Locale locale, SearchCriteria searchCriteria, int index, int count) {
        // Loading an SBIP table as a tree is not supported
        throw new UnsupportedOperationException(RB.getStringResource("RelationalDataItemValueProvider.UnsupportedMethodError.log"));
    }
    
    /** Returns true if s is null or of zero length */
    protected static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public Object clone() throws CloneNotSupportedException {
		ColumnNamesValueProvider clone = (ColumnNamesValueProvider) super.clone();

		// All own properties
		clone.sbipUrl = this.sbipUrl;

		return clone;
    }

	public void consumeAttributes(AttributesProvider provider) {
		super.consumeAttributes(provider);

		// Goes through the setter so the path is parsed and the cache cleared as for any other
		// change.
		setSbipUrl(provider.consumeAttr("sbipUrl"));
    }

    protected void writeDefinition(Element elem, PromptsWritingContext context) throws BackingStoreException {
        super.writeDefinition(elem, context);

        XmlUtil.setAttr(elem, "sbipUrl", getSbipUrl());
    }

    public String getDefinitionElementName() {
		return "ColumnNamesValueProvider";
    }

}
