package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.IntegerType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdLibGenInterface;
import com.ralnoro.metadata.remote.MdModelUtil;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.models.CacheException;
import com.ralnoro.models.SequentialCache;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicListSearchInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.prompts.util.iquery.PromptIQueryUtil;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.information.metadata.ColumnAttributes;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.PhysicalTableAttributes;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.OperandInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.storage.valueprovider.workspace.ColumnValueProvider;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.MetadataDescriptor;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.PersistHelper;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;

/**
 * class PromptColumnValueProvider Data provider for dynamic prompts with IOM
 * tables.
 */
public class PromptColumnValueProvider

		extends ColumnValueProvider implements DynamicValueProviderInterface,
		DynamicListSearchInterface {

	private static final long serialVersionUID = -9180225292929874614L;

	private String tableUrl;

	private String logicalServerName;

	private boolean isFormatResolved;

	private String resolvedLabelFormat;

	private String resolvedValueFormat;

	private ConnectionInterface _factoryConnection;

	private IWorkspace _workspace;

	private PhysicalTableInterface physicalTable;

	/**
	 * Constructor
	 */
	public PromptColumnValueProvider() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param connection
	 */
	public PromptColumnValueProvider(Connection connection) {
		super(connection);
		// Marks the connection as the caller's, so this provider never closes it.
		isUserConnection = true;
		this.setThreshold(DataProviderUtil.DEFAULT_RELATIONAL_THRESHOLD);
	}

	public PromptColumnValueProvider(String sbipUrl) {
		// Goes through setTableUrl so the URL is parsed the same way as when it is set later.
		this.setTableUrl(sbipUrl);
		this.setThreshold(DataProviderUtil.DEFAULT_RELATIONAL_THRESHOLD);
	}

	public String getTableUrl() {
		return tableUrl;
	}

	/**
	 * Sets the URL of the table.
	 *
	 * @param sbipUrl
	 */
	public void setTableUrl(String sbipUrl) {
		// The URL is parsed before comparing, so setting an equivalent URL in another form fires
		// no change event and closes nothing.
		String tempTableUrl = PersistHelper.parseSBIPUrl(sbipUrl);
		String oldValue = tableUrl;

		if (Util.unequal(tempTableUrl, tableUrl)) {
			tableUrl = tempTableUrl;

			getLogger2().debug("setTableUrl()", tableUrl);

			propertyChangeSupport.firePropertyChange("sbipUrl", oldValue,
					tempTableUrl);

			// get rid of all connections to original table, if there
			if (!isUserConnection) {
				// A changed URL points to another table, so any connection this provider made for
				// the old one is closed. A caller's connection is kept.
				closeConnections();
			}
		}
	}

	/**
	 * Set the logical server for this column value provider.
	 *
	 * @param logicalServerName
	 */
	public void setLogicalServerName(String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	/**
	 * Returns the logical server name for this column value provider
	 *
	 * @return logical server name
	 */
	public String getLogicalServerName() {
		return logicalServerName;
	}

	public String getDefinitionElementName() {
		return "PromptColumnValueProvider";
	}

	/**
	 * Indicates whether allows searching.
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @param dynamicPromptValueContext
	 *            The dynamic prompt value context interface
	 * @return true if searching enabled, false otherwise
	 */
	public boolean isSearchable(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext)
			throws ValueProviderException {
		// The label data type is cached after the first successful lookup, so later calls need no
		// connection.
		if (labelDataType == null) {
			try {
				setConnection(dynamicPromptValueContext, locale);
				labelDataType = findDataType(locale, getSearchColumn());
				getLogger2().debug("getDataType:DataType=" + labelDataType);
			} catch (ServerConnectionException se) {
				getLogger2().warn("Cannot resolve data type");
			} catch (ValueProviderException se) {
				getLogger2().warn("Cannot resolve data type");
			} finally {
				// get rid connection
				if (!isUserConnection) {
					closeConnections();
				}
			}
		}
		return (labelDataType == null) ? false : (labelDataType instanceof StringType);
	}

	/**
	 * Returns the value data type list for this value provider.
	 *
	 * @param dynamicContext
	 *            the dynamic prompt value context interface
	 * @return value data type of this value provider
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public DataTypeInterface getDataType(
			DynamicPromptValueContextInterface dynamicContext)
			throws ValueProviderException {
		// The value data type is resolved with the default locale rather than a caller's locale
		// and is cached once found. It can still be null when resolution fails.
		if (valueDataType == null) {
			try {
				setConnection(dynamicContext, Locale.getDefault());
				valueDataType = findDataType(Locale.getDefault(),
						getValueColumn());
				getLogger2().debug("getDataType:DataType=" + valueDataType);
			} catch (ServerConnectionException se) {
				getLogger2().warn("Cannot resolve data type");
			} catch (ValueProviderException se) {
				getLogger2().warn("Cannot resolve data type");
			} finally {
				// get rid connection
				if (!isUserConnection) {
					closeConnections();
				}
			}
		}
		return valueDataType;
	}

	/**
	 * Obtains the data type of the column. This method is locale specific, as
	 * some database column formats depend on the locale.
	 * <p>
	 *
	 * The data type is taken from the metadata attributes of the physical
	 * table; if none is found, the ColumnValueProvider lookup is used.
	 * 
	 * @param locale
	 *            the locale the locale that has the formatting for the data
	 * @param searchColumn
	 *            the column of interest
	 * @return DataTypeInterface the data type for values, or labels
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	private DataTypeInterface findDataType(Locale locale,
			ColumnInfo searchColumn) throws ValueProviderException {
		// Column metadata is tried first. If it gives no answer, or the metadata call fails, the
		// ColumnValueProvider lookup decides.
		Object o = null;
		if (physicalTable != null) {
			try {
				List<ColumnInterface> cols = physicalTable.getColumns();
				Iterator<ColumnInterface> iter = cols.iterator();
				while (iter.hasNext()) {
					ColumnInterface col = iter.next();
					// A column matches by its bare name or by the table name, a dot and the column
					// name, for example "SALES.REGION". The loop does not stop at a match, so the
					// last matching column sets the type.
					if (Strings.equal(col.getName(), searchColumn.getName(),
							true, true)
							|| Strings.equal(
									physicalTable.getName() + "."
											+ col.getName(), searchColumn
											.getName(), true, true)) {
						ColumnAttributes ca = col.getColumnAttributes();
						if (ca != null) {
							String ct = ca.getSasColumnType();
							String format = ca.getSasFormat();

							long columnType = -1;
							// "C" maps to a string type. "N" maps to date, time or timestamp when
							// its SAS format is of that kind, and to integer otherwise, including
							// when there is no format. Any other column type leaves the result
							// null for the fallback lookup.
							if (ct.equals("C")) {
								o = StringType.DEFAULT_INSTANCE;
							} else if (ct.equals("N")) {
								SASFormat sasFormat = null;
								if (format != null && format.length() > 0)
									sasFormat = SASFormat.getInstance(format,
											locale);
								if (sasFormat != null
										&& sasFormat.isDateFormat()) {
									o = DateType.DEFAULT_INSTANCE;
								} else if (sasFormat != null
										&& sasFormat.isTimeFormat()) {
									o = TimeType.DEFAULT_INSTANCE;
								} else if (sasFormat != null
										&& sasFormat.isDateTimeFormat()) {
									o = TimeStampType.DEFAULT_INSTANCE;
								} else {
									o = IntegerType.DEFAULT_INSTANCE;
								}
							}
						}
					}
				}
			} catch (RemoteException e) {
				o = null;
			} catch (ServiceException e) {
				o = null;
			}
		}
		// This fallback lookup also runs when there is no physical table at all.
		if (o == null) {
			o = super.findDataType(searchColumn);
		}
		return (DataTypeInterface) o;
	}

	/**
	 * Get all prompts that this provider depends upon, taken from the prompts
	 * referenced in the where clause.
	 *
	 * @param locale
	 *            the locale
	 * @param dynamicPromptValueContext
	 * @return the collection of dependent prompts
	 */
	public Collection getDependentPrompts(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext) {

		List<PromptDefinitionInterface> dependentPrompts = new ArrayList<PromptDefinitionInterface>();

		// Look for prompts in where clause to add to dependent
		if (whereClause != null) {
			OperandInterface op = whereClause.getCondition();
			// Prompt references are collected only from an Expression condition. Any other
			// operand, or no where clause, yields no dependent prompts.
			if (op instanceof Expression) {
				PromptIQueryUtil.promptsFromExpression((Expression) op,
						dependentPrompts);
			}
		}

		return dependentPrompts;
	}

	/**
	 * To check if all dependant prompt values are set for a prompt.
	 * 
	 * @param dynamicPromptValueContext
	 * @param locale
	 * @return
	 */
	private boolean isAllDependentPromptValuesSet(
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			Locale locale) {
		Collection dependentPrompts = getDependentPrompts(locale,
				dynamicPromptValueContext);
		// If there are no dependent prompts, just go for it
		if (dependentPrompts == null || dependentPrompts.isEmpty())
			return true;

		// With dependent prompts but no context or no prompt values, the values cannot be
		// available, so this returns false.
		if (dynamicPromptValueContext == null
				|| dynamicPromptValueContext.getPromptValues() == null)
			return false;

		PromptValuesInterface promptValues = dynamicPromptValueContext
				.getPromptValues();

		Iterator iter = dependentPrompts.iterator();
		while (iter.hasNext()) {
			PromptDefinitionInterface dependentPrompt = null;
			Object obj = iter.next();
			// Entries may be prompt names or definitions. A name the prompt values cannot resolve
			// gives null and is treated as satisfied.
			if (obj instanceof String) {
				dependentPrompt = promptValues.getPromptDefinition(
						(String) obj, true);
			} else {
				dependentPrompt = (PromptDefinitionInterface) obj;
			}

			if (dependentPrompt != null
					&& !promptValues.isPromptValueAvailable(dependentPrompt))
				return false;
		}

		return true;
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column.
	 *
	 * Return in a list format.
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public Object getValues(Locale locale) throws ValueProviderException {
		return getValues(locale, null, null, ValueType.LIST, 0, getThreshold());
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column.
	 *
	 * Return in a list format.
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @param index
	 *            index of the values list to start
	 * @param count
	 *            count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public Object getValues(Locale locale, int index, int count)
			throws ValueProviderException {
		return getValues(locale, null, null, ValueType.LIST, index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >> In this implementation, the search column label column data column
	 * must match if a search column is specified <<
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @param searchCriterion
	 *            the filter string interface filter for
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public Object getValues(Locale locale, SearchCriteria searchCriterion)
			throws ValueProviderException {
		return getValues(locale, null, null, searchCriterion, 0, getThreshold());
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >> In this implementation, the search column label column data column
	 * must match if a search column is specified <<
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @param searchCriteria
	 *            the filter string interface filter for
	 * @param index
	 *            index of the values list to start
	 * @param count
	 *            count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public Object getValues(Locale locale, SearchCriteria searchCriteria,
			int index, int count) throws ValueProviderException {
		return getValues(locale, null, null, searchCriteria, index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * @param locale
	 *            the locale that has the formatting for the data
	 * @param returnType
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 */
	public Object getValues(Locale locale, ValueType returnType, int index,
			int count) throws ValueProviderException {
		return getValues(locale, null, null, returnType, index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified <<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * 
	 * @param returnType
	 *            - Return type of the search values
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */
	public Object getValues(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			ValueType returnType) throws ValueProviderException {
		return getValues(locale, null, dynamicPromptValueContext, returnType,
				0, this.getThreshold());
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified <<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * 
	 * @param returnType
	 *            - Return type of the search values
	 * 
	 * @param index
	 *            - index of the values list to start
	 * @param count
	 *            - count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */
	public Object getValues(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			ValueType returnType, int index, int count)
			throws ValueProviderException {
		return getValues(locale, null, dynamicPromptValueContext, returnType,
				index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified <<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * 
	 * @param searchCriteria
	 *            - filter string interface filter for
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */
	public Object getValues(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			SearchCriteria searchCriteria) throws ValueProviderException {
		return getValues(locale, null, dynamicPromptValueContext,
				searchCriteria, 0, this.getThreshold());
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified <<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * @param searchCriteria
	 *            - filter string interface filter for
	 * 
	 * @param index
	 *            - index of the values list to start
	 * @param count
	 *            - count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */
	public Object getValues(Locale locale,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			SearchCriteria searchCriteria, int index, int count)
			throws ValueProviderException {
		return getValues(locale, null, dynamicPromptValueContext,
				searchCriteria, index, count);
	}

	/**
	 * 
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 * 
	 * Return in a list format.
	 * 
	 * >>In this implementation, the search column label column data column must
	 * >match if a search column is specified<<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param promptView
	 *            - prompt vieww container
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * @param searchCriterion
	 *            - filter string interface filter for
	 * @param index
	 *            - index of the values list to start
	 * @param count
	 *            - count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */
	public Object getValues(Locale locale,
			PromptViewInterface promptView,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			SearchCriteria searchCriterion, int index, int count)
			throws ValueProviderException {

		return getValuesAsList(locale, promptView, dynamicPromptValueContext,
				searchCriterion, index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified<<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param promptView
	 *            - prompt view container
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * @param returnType
	 *            - the return type of the child values
	 * @return
	 * @throws com.ralnoro.storage.valueprovider.ValueProviderException
	 *             -
	 */
	public Object getValues(Locale locale,
			PromptViewInterface promptView,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			ValueType returnType) throws ValueProviderException {
		return getValues(locale, promptView, dynamicPromptValueContext,
				returnType, 0, this.getThreshold());
	}

	/**
	 * Returns the values (and optionally the labels) of the items in the
	 * column, without a dynamic prompt value context.
	 *
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param returnType
	 *            - the expected return type of values
	 * @return
	 * @throws com.ralnoro.storage.valueprovider.ValueProviderException
	 *             -
	 */
	public Object getValues(Locale locale, ValueType returnType)
			throws ValueProviderException {
		return getValues(locale, null, returnType);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified<<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param promptView
	 *            - prompt view container
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * @param returnType
	 *            - the expected return type of values
	 * @param index
	 *            - index of the values list to start
	 * @param count
	 *            - count of the values list
	 * @return
	 * @throws com.ralnoro.storage.valueprovider.ValueProviderException
	 *             -
	 */
	public Object getValues(Locale locale,
			PromptViewInterface promptView,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			ValueType returnType, int index, int count)
			throws ValueProviderException {

		// Tree results are not supported. This overload also passes no search criteria, so it
		// always returns the flat, unfiltered list.
		if (returnType == ValueType.TREE) {
			throw new ValueProviderException(RB
					.getStringResource("RelationalDataItemValueProvider.UnsupportedMethodError.log"));
		}

		// return a flat list
		return getValuesAsList(locale, promptView, dynamicPromptValueContext,
				null, index, count);
	}

	/**
	 * Returns the values (and optionally the labels) of the tree-structured
	 * items in the column. Filter the result with the string filter
	 *
	 * Return in a list format.
	 *
	 * >>In this implementation, the search column label column data column must
	 * match if a search column is specified<<
	 * 
	 * @param locale
	 *            - the locale that has the formatting for the data
	 * @param promptView
	 *            - prompt view container
	 * @param dynamicPromptValueContext
	 *            - The dynamic prompt value context interface
	 * @param searchCriteria
	 *            - filter string interface filter for
	 * @param index
	 *            - index of the values list to start
	 * @param count
	 *            - count of the values list
	 * @return list of the label/value pairs (if isFormatLabels() is true),
	 *         otherwise a list of values. If isFormatLabels() is true, the
	 *         label is first, followed by the value.
	 * @exception com.ralnoro.storage.valueprovider.ValueProviderException
	 *                -
	 */

	private Collection getValuesAsList(Locale locale,
			PromptViewInterface promptView,
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			SearchCriteria searchCriteria, int index, int count)
			throws ValueProviderException {
		try {

			// request zero values at all
			if (count == 0)
				return Collections.EMPTY_LIST;

			PromptValuesInterface promptValues = populateDefinitionValueMap(
					promptView, dynamicPromptValueContext);
			if (promptValues == null) {
				return Collections.EMPTY_LIST;
			}

			// Context for the query building, holding the prompt values
			HashMap context = new HashMap(1);

			// buildQuery receives the prompt values under this key when it resolves prompt
			// references in the where clause.
			context.put("PROMPT_VALUES_OPERAND_CONTEXT", promptValues);

			// get connection if dynamicPromptValueContext is not null
			setConnection(dynamicPromptValueContext, locale);

			// build query
			String query = super.buildQuery(context, searchCriteria);

			// pass the requested count to the server
			int serverCount = count;

			Object[] values = super.getValuesFromServer(locale, query, index,
					serverCount);

			// Arrays.asList returns a fixed-size list backed by the server's array, so callers
			// cannot add or remove elements.
			return Arrays.asList(values);
		} catch (SQLException se) {
			LoggerRepository2.getLogger(
					PromptColumnValueProvider.class.getName(), null).error(
					se.getMessage(), se);
			throw new ValueProviderException(se, se.getMessage());
		} catch (InvalidPromptValueException me) {
			LoggerRepository2.getLogger(
					PromptColumnValueProvider.class.getName(), null).error(
					me.getMessage(), me);
			throw new ValueProviderException(me, me.getMessage());
		} catch (CacheException ce) {
			LoggerRepository2.getLogger(
					PromptColumnValueProvider.class.getName(), null).error(
					ce.getMessage(), ce);
			throw new ValueProviderException(ce, ce.getMessage());
		} catch (ServerConnectionException ce) {
			LoggerRepository2.getLogger(
					PromptColumnValueProvider.class.getName(), null).error(
					ce.getMessage(), ce);
			throw new ValueProviderException(ce, ce.getMessage());
		} finally {
			// get rid connection
			if (!isUserConnection) {
				// A connection the caller supplied is left open. One this provider created is
				// closed after every call, so each fetch opens and closes its own.
				closeConnections();
			}
		}
	}

	/**
	 * Populate a value map for definition of all the dependent prompts with
	 * their current values.
	 * 
	 * @param promptView
	 * @param dynamicPromptValueContext
	 * @return the prompt values, or null if a dependent prompt value is not set
	 * @throws InvalidPromptValueException
	 */
	PromptValuesInterface populateDefinitionValueMap(
			PromptViewInterface promptView,
			DynamicPromptValueContextInterface dynamicPromptValueContext)
			throws InvalidPromptValueException {
		PromptGroupInterface promptGroup = new PromptGroup();
		PromptValuesInterface promptValues = new PromptValues(promptGroup);

		// If prompt view is null, the caller of this method is prompt presenter
		// that can
		// query data from value provider directly, without the intermediary of
		// PromptView
		// In this case, caller always supposes that the current value of all
		// dependent prompts
		// are already available.

		if (promptView == null && dynamicPromptValueContext != null) {
			// Check if all the dependent prompt values has been set
			if (!isAllDependentPromptValuesSet(dynamicPromptValueContext,
					Locale.getDefault())) {
				// Null, not an empty set, tells getValuesAsList to return an empty list.
				return null;
			}

			PromptValuesInterface pv = dynamicPromptValueContext
					.getPromptValues();

			// Use the context's prompt values if available
			if (pv != null)
				promptValues = pv;

		} else if (promptView != null && dynamicPromptValueContext != null) {
			if (!dynamicPromptValueContext
					.isValueSetForAllDependentPromptViews(promptView))
				return null;

			Collection dpv = dynamicPromptValueContext
					.getDependentPromptViews(promptView);

			Iterator dpvItor = dpv.iterator();
			while (dpvItor.hasNext()) {
				PromptViewInterface dependentPromptView = (PromptViewInterface) dpvItor
						.next();

				promptValues.getPromptGroup().addPromptDefinition(
						dependentPromptView.getPromptDefinition());
				// Fixed prompt definitions are added to the group, but no value is set for them
				// here.
				if (!dependentPromptView.getPromptDefinition().isFixed()) {
					// Don't do the binding for chained referencing promptview
					// here.
					// This method is supposed to retrieve dependent prompt's
					// static value only.
					Object obj = dependentPromptView.getPromptValue();
					promptValues.setPromptValue(
							dependentPromptView.getPromptDefinition(), obj);
				}
			}
		}
		return promptValues;
	}

	/**
	 * this method calculates the Threshold based on the UserData of the value
	 * provider, its dynamicpromptvaluecontext and its internal variable values
	 * 
	 * @param primaryCache
	 *            the cache to configure
	 * @param dyp
	 *            DocumentParameterInfo Object.
	 */
	protected void calculateThreshold(SequentialCache primaryCache,
			DynamicPromptValueContextInterface dyp) {
		// An integer stored under RELATIONAL_LIST_THRESHOLD in the data provider's threshold map
		// overrides this provider's own threshold. The map value must be an Integer or the cast
		// fails.
		int userThreshold = getThreshold();

		if (dyp != null) {
			DataProviderInterface dp = dyp.getDataProvider();

			if (dp instanceof DataProvider) {
				Map thresholdMap = ((DataProvider) dp).getThresholdMap();

				if ((thresholdMap != null)
						&& thresholdMap
								.containsKey(DataProviderUtil.RELATIONAL_LIST_THRESHOLD)) {
					userThreshold = ((Integer) thresholdMap
							.get(DataProviderUtil.RELATIONAL_LIST_THRESHOLD))
							.intValue();
				}

			}

		}

		// Cache size and look-ahead both use the threshold. A threshold of 500 gives a 500-entry
		// cache that reads 500 ahead.
		int maxCacheSize = userThreshold;
		int bufferLookAhead = userThreshold;

		try {
			primaryCache.configureCache(maxCacheSize, bufferLookAhead, -1, -1,
					-1);
		} catch (CacheException ce) {
			// A cache configuration failure is logged and not rethrown, so value retrieval
			// continues with the cache's defaults.
			getLogger2()
					.warn(
							"Error trying to configure cache, default lookahed and size will be used");
		}
	}

	/**
	 * Each resource is closed on its own, so a failure closing the JDBC connection or the
	 * workspace does not leave the others open. The finally block clears all three fields even if
	 * a close throws, so the next setConnection builds a fresh connection.
	 */
	private void closeConnections() {
		try {
			try {
				if (connection != null)
					if (!connection.isClosed())
						connection.close();
			} catch (SQLException e) {
				getLogger2().error(e.getMessage(), e);
				e.printStackTrace();
			}
			try {
				if (_workspace != null)
					_workspace.Close();
			} catch (GenericError e) {
				getLogger2().error(e.getMessage(), e);
				e.printStackTrace();
			}

			if (_factoryConnection != null)
				_factoryConnection.close();
		} finally {
			_workspace = null;
			connection = null;
			_factoryConnection = null;
		}
	}

	/**
	 * Connects only when a context is given and there is no open connection, so an open connection
	 * is reused across calls. A table URL takes precedence over a logical server name, and the
	 * data provider must be a DataProvider for either path. Every checked failure is rethrown as
	 * ServerConnectionException.
	 */
	private void setConnection(
			DynamicPromptValueContextInterface dynamicPromptValueContext,
			Locale locale) throws ServerConnectionException,
			ValueProviderException {
		try {
			if (dynamicPromptValueContext != null) {
				if (connection == null || connection.isClosed()) {
					DataProviderInterface dataprovider = dynamicPromptValueContext
							.getDataProvider();
					if (dataprovider != null) {
						// It is possible to have either of a TableUrl or
						// logicalServerName to be set
						if (!isEmpty(tableUrl)) {
							// The physical table must be looked up first, because the library, the
							// quoting rule, the column formats and the table name are all taken
							// from it. It is also kept in a field so findDataType can read column
							// metadata later.
							physicalTable = ((DataProvider) dataprovider)
									.getPhysicalTable(tableUrl);
							SASLibraryInterface library = DataProviderUtil
									.getLibrary(physicalTable, locale);
							setNeedQuoting(DataProviderUtil
									.needQuoting(physicalTable));

							// Formats are resolved once per loaded definition. consumeAttributes
							// clears the flag so that a reloaded definition resolves them again.
							if (!isFormatResolved) {
								resolveColumnFormats(physicalTable);
							}

							// set libref and table name from the url
							libref = library.getLibref();
							tableName = physicalTable.getTableName();

							PhysicalTableAttributes pa = physicalTable
									.getPhysicalTableAttributes();
							if (pa != null) {
								String sasTableName = pa.getSasTableName();
								if (sasTableName != null
										&& sasTableName.length() > 0) {
									// A non-empty SAS table name in the physical table attributes
									// overrides the metadata table name as the name used in
									// queries.
									tableName = sasTableName;
								}
							}
							createMVAConnection((DataProvider) dataprovider,
									library, locale);
						} else if (!isEmpty(getLogicalServerName())) {
							// On the logical server path no physical table is looked up, so
							// findDataType falls back to the ColumnValueProvider lookup unless an
							// earlier table URL call left a table behind.
							connection = (Connection) ((DataProvider) dataprovider)
									.getConnection(getLogicalServerName());
						}
					}
				}
			}
		} catch (ServiceException re) {
			getLogger2().error(re.getMessage(), re);
			throw new ServerConnectionException(re, re.getMessage());
		} catch (RemoteException re) {
			getLogger2().error(re.getMessage(), re);
			throw new ServerConnectionException(re, re.getMessage());
		} catch (SQLException re) {
			getLogger2().error(re.getMessage(), re);
			throw new ServerConnectionException(re, re.getMessage());
		} catch (GenericError e) {
			getLogger2().error(e.getMessage(), e);
			throw new ServerConnectionException(e, e.getMessage());
		} catch (ConnectionFactoryException e) {
			getLogger2().error(e.getMessage(), e);
			throw new ServerConnectionException(e, e.getMessage());
		} catch (MdException e) {
			getLogger2().error(e.getMessage(), e);
			throw new ServerConnectionException(e, e.getMessage());
		}
	}

	/**
	 * createMVAConnection Create an MVA connection.
	 * 
	 * @param dp
	 * @param library
	 * @param locale
	 * @throws ServerConnectionException
	 */
	private void createMVAConnection(DataProvider dp,
			SASLibraryInterface library, Locale locale)
			throws ServerConnectionException, ServiceException,
			RemoteException, ConnectionFactoryException, MdException,
			GenericError, SQLException {

		createWorkspace(dp, library);

		Properties connectionProps = new Properties();

		// The libname statement is submitted only for a library that is not preassigned. It is
		// sent before the MVA connection is built so the libref exists when queries run.
		if (!library.isPreassigned()) {
			String libname = getLibName(library, dp);
			try {
				_workspace.LanguageService().Submit(libname);
			} catch (GenericError e) {
				getLogger2().error(e.getMessage(), e);
				throw new ServerConnectionException(e, e.getMessage());
			}
		}

		connection = new MVAConnection(_workspace, connectionProps);

		if (null == connection) {
			String msg = MessageFormat.format(RB.getStringResource(
					"DataProvider.noConnection.fmt", locale), library.getName());
			throw new ServerConnectionException(msg);
		}
	}

	private synchronized void createWorkspace(DataProvider dp,
			SASLibraryInterface library) throws ServerConnectionException,
			ConnectionFactoryException, ServiceException, RemoteException {
		LogicalServerInterface ls = dp.getLogicalServerForLibrary(library);

		// Synchronized on the Logical Server
		synchronized (ls) {
			// Need to create the Platform.Factory.Configuration instance
			// from the Logical Server
			PlatformConnectionFactoryConfiguration config = PlatformConnectionFactoryConfiguration
					.createFactoryConfiguration(ls, dp.getUserContext()
							.getSessionContext());

			// Get the factory
			PlatformConnectionFactoryInterface _factory = PlatformConnectionFactoryManager
					.getPlatformConnectionFactory(config);

			// get the connection
			_factoryConnection = _factory.getConnection(dp.getUserContext());

			// Need to get _workspace from connection
			org.omg.CORBA.Object obj = _factoryConnection.getObject();

			// The workspace is taken from the factory connection's CORBA object. closeConnections
			// closes both the workspace and the factory connection.
			_workspace = IWorkspaceHelper.narrow(obj);
		}
	}

	/**
	 * Generate libname statement using the library details
	 * 
	 * @param library
	 *            the library metadata object
	 * @param dp
	 *            the data provider
	 * @return libname statement
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws java.rmi.RemoteException
	 * @throws com.ralnoro.services.ServiceException
	 */
	private String getLibName(SASLibraryInterface library, DataProvider dp)
			throws ServiceException, RemoteException, MdException {
		SASLibrary sl = (SASLibrary) library.getRepositoryEntity();
		MdLibGenInterface libUtil = MdModelUtil.getInstance(dp.getUserContext());
		return libUtil.genLibname(sl);
	}

	/**
	 * Use the resolved label format if there is one, otherwise the labelColumn
	 * format; null if there is no label column
	 * 
	 * @return a format for a column
	 */
	protected String getLabelFormat() {
		String format = null;
		if (labelColumn != null) {
			// A format resolved from metadata takes precedence over the label column's own format.
			if (resolvedLabelFormat != null) {
				format = resolvedLabelFormat;
			} else {
				format = labelColumn.getFormat();
			}
		}
		return format;
	}

	/**
	 * Use the resolved value format if there is one, otherwise the valueColumn
	 * format; null if there is no value column
	 * 
	 * @return a format for a column
	 */
	protected String getValueFormat() {
		String format = null;
		if (valueColumn != null) {
			// A format resolved from metadata takes precedence over the value column's own format.
			if (resolvedValueFormat != null) {
				format = resolvedValueFormat;
			} else {
				format = valueColumn.getFormat();
			}
		}
		return format;
	}

	/**
	 * Used to resolve default formats from the column metadata of the table
	 * 
	 * @param physicalTable
	 *            the table holding the label and value columns
	 */
	private void resolveColumnFormats(PhysicalTableInterface physicalTable)
			throws ServiceException, RemoteException, ValueProviderException {
		List columns = physicalTable.getColumns();
		ColumnInterface lc = null;
		if (labelColumn != null) {
			String columnName = labelColumn.getName();
			if (columnName == null || columnName.length() == 0) {
				columnName = valueColumn.getName();
			}
			lc = getColumn(columns, columnName);
			if (lc == null) {
				String msg = MessageFormat.format(RB
						.getStringResource("PromptColumnValueProvider.invalidColumnError.fmt"),
						new String[] { columnName });
				throw new ValueProviderException(msg);
			}
		}
		ColumnInterface vc = getColumn(columns, valueColumn.getName());
		if (vc == null) {
			String msg = MessageFormat
					.format(
							RB.getStringResource("PromptColumnValueProvider.invalidColumnError.fmt"),
							new String[] { valueColumn.getName() });
			throw new ValueProviderException(msg);
		}

		// Resolve default format for label column
		if (isFormatLabels()) {
			if (labelColumn != null
					&& labelColumn.getFormat().indexOf(
							ColumnInfo.DEFAULT_FORMAT) >= 0) {
				resolvedLabelFormat = getDefaultFormatFromMetadata(lc);
			}
		}
		// Resolve default format for the value column
		if (isFormatValues()) {
			if (valueColumn.getFormat().indexOf(ColumnInfo.DEFAULT_FORMAT) >= 0) {
				resolvedValueFormat = getDefaultFormatFromMetadata(vc);
			}
		}
		// The flag is set only after both columns are found, so a failed resolution is retried on
		// the next connection.
		isFormatResolved = true;
	}

	/**
	 * Get default format for this column interface via its column metadata
	 * attributes.
	 */
	private String getDefaultFormatFromMetadata(ColumnInterface c)
			throws ServiceException, RemoteException {
		ColumnAttributes ca = c.getColumnAttributes();
		return ca.getSasFormat();
	}

	/**
	 * Returns the first column whose name equals columnName ignoring case, or null if none does.
	 */
	private ColumnInterface getColumn(List columns, String columnName)
			throws RemoteException {
		ColumnInterface mc = null;
		Iterator iter = columns.iterator();
		ColumnInterface c;
		while (iter.hasNext()) {
			c = (ColumnInterface) iter.next();
			if (c.getName().equalsIgnoreCase(columnName)) {
				mc = c;
				break;
			}
		}
		return mc;
	}

	public Object clone() throws CloneNotSupportedException {
		PromptColumnValueProvider clone = (PromptColumnValueProvider) super
				.clone();
		// The table URL and logical server name are copied here explicitly. Resolved formats and
		// connection state are not set on the clone by this method.
		clone.tableUrl = tableUrl;
		clone.logicalServerName = logicalServerName;
		return clone;
	}

	// XML Persistence methods
	public void consumeAttributes(AttributesProvider provider) {
		super.consumeAttributes(provider);

		// The attribute is written with a "URL::" prefix by writeDefinition and read back through
		// PersistHelper.parseSBIPUrl.
		setTableUrl(PersistHelper.parseSBIPUrl(provider.consumeAttr("tableUrl")));
		getLogger2().debug("Running consumeAttributes().");

		setLogicalServerName(provider.consumeAttr("logicalServerName"));

		// Formats resolved for a previous definition are discarded so the next connection resolves
		// them again for the loaded columns.
		isFormatResolved = false;
		resolvedLabelFormat = null;
		resolvedValueFormat = null;
	}

	protected void writeDefinition(Element element,
			PromptsWritingContext writingContext) throws BackingStoreException {
		super.writeDefinition(element, writingContext);
		XmlUtil.setAttr(element, "logicalServerName", getLogicalServerName());
		// The tableUrl attribute is omitted when no URL is set. The logical server name is always
		// written.
		if (null != getTableUrl()) {
			XmlUtil.setAttr(element, "tableUrl", "URL::"
					+ getTableUrl());
		}
	}

	protected void writeMetadataDescriptor(PromptsWritingContext writingContext) {
		// add any persistence helpers:
		// for a relational column value provider, that is a descriptor for the
		// physical table
		if (null != getTableUrl()) {
			getLogger2().debug("writing metadata descriptor for table URL");
			MetadataDescriptor md = PersistenceFactory
					.newMetadataDescriptor(null);
			Map info = new HashMap();
			info.put("SBIP_URL", getTableUrl());
			md.setAdditionalInfo(info);
			md.setType("PHYSICAL_TABLE");
			writingContext.addMetadataDescriptor(md);
		}
	}

}
