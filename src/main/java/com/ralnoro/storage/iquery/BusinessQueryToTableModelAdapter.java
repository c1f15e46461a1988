package com.ralnoro.storage.iquery;

import com.ralnoro.MissingValues;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.dataretrieval.OfflineResultSetConfiguration;
import com.ralnoro.iquery.dataretrieval.QueryConnectorInterface;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.util.DataSelectionUtilities;
import com.ralnoro.storage.jdbc.JDBCAdapter;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.swing.event.SwingTableModelEvent;
import com.ralnoro.table.ColumnAlignmentInterface;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.table.MoveColumnInterface;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;
import com.ralnoro.table.StaticColumnInfoInterface;
import com.ralnoro.table.TableException;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.Util;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/** Adapts the result set of a BusinessQuery to the TableModel interface, with support for
 * sorting, moving columns, formatted data and true row count calculation.  The data is read
 * through a delegate JDBCToTableModelAdapter.
 * <P>
 * Note:  The row and column indexing begins with zero.
 */

public class BusinessQueryToTableModelAdapter
	extends BusinessQueryAdapter
	implements TableModel
		, TableModelListener
		, TrueRowCountCalculatedInterface
		, SortableInterface
		, FormattedInterface
		, StaticColumnInfoInterface
		, MoveColumnInterface
		, PropertyChangeListener		
		, ColumnAlignmentInterface
{
	public static final String RB_KEY="BusinessQueryToTableModelAdapter."; 
	
	protected EventListenerList listenerList = new EventListenerList();

    protected JDBCToTableModelAdapter delegateAdapter;

    /** Current row count in the drain data mode.
     */
    protected int rowCount;

    /** Currently selected info.
     */
    protected String columnInfoUsed;

    /** Current number of rows in read ahead cache.
     */
    protected int readAheadAmount;

    /** Whether the true row count is calculated.
     */
    protected boolean trueRowCountCalculated;

    protected boolean sortAllowed;

    protected boolean predefinedSortsReturned;

    protected boolean formattedDataUsed;
    protected Locale formatLocale;
    protected ObjectToStringTransform objectToStringTransform;

    private List labelChangeEventList;

    private boolean useDualResultSets;  // flag to indicate whether to use one or two RS (original or int format);
    
    /**
     * Label info object.
     */
    public static final String LABEL = "LABEL";
       
    private List sortedDataItemList;

    private String[] sortedColumns;

    private int[] sortDirections;

    private boolean ignoreTableModelEvents;

    private boolean storeTableModelEvents;

    private List storedTableEvents;

    private Map modelDataItems;

    // lazily resolved classes
    static Class dataItemClass;
    static Class tableModelListenerClass;
    static Class stringClass;
    static Class doubleClass;
    static Class booleanClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    
    public BusinessQueryToTableModelAdapter() {
        this(null);
    }

    public BusinessQueryToTableModelAdapter(BusinessQuery businessQueryModel) {
        this(businessQueryModel, null);
    }

    public BusinessQueryToTableModelAdapter(BusinessQuery businessQueryModel,
            QueryConnectionInterface queryConnector) {
        super(businessQueryModel, queryConnector);
        // This constructor always uses dual result sets.
        useDualResultSets = true;
        initFields();
        setupDualFormatResultSet();
    }

    public BusinessQueryToTableModelAdapter(BusinessQuery businessQueryModel,
            QueryConnectorInterface queryConnector,
            RetrievalPolicy retrievalPolicy) {
        this(businessQueryModel, queryConnector, retrievalPolicy, true);
    }

    public BusinessQueryToTableModelAdapter(BusinessQuery businessQueryModel,
            QueryConnectorInterface queryConnector,
            RetrievalPolicy retrievalPolicy, boolean useDualResultSets) {
        super(businessQueryModel, queryConnector, retrievalPolicy);
        this.useDualResultSets = useDualResultSets;
        initFields();
        setupDualFormatResultSet();
        // Applied after initFields so they override its defaults. Offline result sets turn off
        // true row count and read ahead in blocks of the configured memory size.
        if (retrievalPolicy != null) {
            OfflineResultSetConfiguration offlineConfig = retrievalPolicy
                    .getOfflineResultSetConfiguration();
            if (offlineConfig != null && offlineConfig.isOfflineResultSetsEnabled()) {
                    trueRowCountCalculated = false;
                    readAheadAmount = offlineConfig.getMemoryBlockSize();
            }
        }
    }

    /**
     * When dual result sets are used, sets the format type of every selected column item to 1.
     * Called before init.
     */
    private void setupDualFormatResultSet() {
        // Only column-structured selected items are switched to format type 1, and only when dual
        // result sets are in use.
        if (getBusinessQuery() == null || !useDualResultSets)
            return;
        List resultItems = getBusinessQuery().getSelectedItems();
        Iterator iter = resultItems.iterator();
        while (iter.hasNext()) {
            SelectedItem selectedItem = (SelectedItem) iter.next();
            DataItem dataItem = selectedItem.getItem();
            if (dataItem != null && dataItem.getStructure() != null
                    && dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_COLUMN)
                    && selectedItem.getFormatType() != 1) {
                selectedItem.setFormatType(1);
            }
        }
    }

    private void initFields() {
        columnInfoUsed = LABEL;
        sortedDataItemList = new ArrayList();
        modelDataItems = new HashMap();
        sortAllowed = true;
        sortedColumns = new String[0];
        sortDirections = new int[0];
        readAheadAmount = 1000;
        formattedDataUsed = true;
        ignoreTableModelEvents = false;
        storeTableModelEvents = false;
        storedTableEvents = new ArrayList(2);
        labelChangeEventList = new ArrayList();
        formatLocale = Locale.getDefault();
        objectToStringTransform = ObjectToStringTransform.defaultInstance;
    }

    protected JDBCAdapter createDelegateAdapter(ResultSet resultSet) {
        // Detaches from the previous delegate so its events no longer reach this adapter.
        if (delegateAdapter != null) {
            delegateAdapter.removeTableModelListener(this);
        }
        delegateAdapter = new JDBCToTableModelAdapter(resultSet);
        // Copies the settings made before the delegate existed, so the new delegate matches this
        // adapter's properties.
        delegateAdapter.setReadAheadAmount(readAheadAmount);
        delegateAdapter.setFormattedDataUsed(formattedDataUsed);
        delegateAdapter.setColumnInfoUsed(columnInfoUsed);
        delegateAdapter.setTrueRowCountCalculated(trueRowCountCalculated);
        delegateAdapter.setFormatLocale(formatLocale);
        delegateAdapter.addTableModelListener(this);
        return delegateAdapter;
    }

    /**
     *  Calls setValue at on the delegated JDBC table model.
     */
    public void setValueAt(Object value, int row, int column) {
        init();
        delegateAdapter.setValueAt(value, row, column);
    }

    /**
     *  Calls getColumnName(index) on the delegated JDBC table model.
     */
    public String getColumnName(int index) {

        // At design time the label comes from the query without running it. Returns null when
        // there is no query.
        if (designTime) {
            BusinessQuery model = getModel();
            String name = null;
            if (model != null) {
                name = ((DataItem) model.getResultItems().get(index)).getLabel();
            }
            return name;
        }
        init();
        return delegateAdapter.getColumnName(index);
    }

    /**
     *  Calls getColumnCount() on the delegated JDBC table model.
     */
    public int getColumnCount() {
        BusinessQuery model = getModel();
        if(model != null) {
            int size = model.getResultItems().size();
            // Returns 0 without initialising at design time, without a query, or when it has no
            // result items.
            if  (!designTime && size > 0) {
                init();
                return delegateAdapter.getColumnCount();                
            }
        }
        return 0;
    }

    /**
     *  Calls getColumnClass(index) on the delegated JDBC table model.
     */
    public Class getColumnClass(int col) {
        init();
        return delegateAdapter.getColumnClass(col);
    }
    
    /** 
     * Returns the class of the unformatted data of the given column.
     * 
     * @param col Index of column for value.
     */
    public Class getUnformattedColumnClass(int col) {
        init();
        // use implementation from pre-formated data
        if (isDualResultSetsAvailable()) {
            return getUnformattedClassFromFormattedData(col);
        }
        return delegateAdapter.getUnformattedColumnClass(col);
    }

    @Override
    public int getColumnAlignment(int columnIndex) {
        // Columns without a data item get LEFT. Otherwise the result depends on the expression type,
        // ignoring forced formatting.
        DataItem di = getDataItem(columnIndex);
        if (di != null) {
            int exprType = di.getExpressionTypeIgnoringFormattingForced();
            if (exprType == ExpressionInterface.TYPE_DATE || exprType == ExpressionInterface.TYPE_NUMERIC
                    || exprType == ExpressionInterface.TYPE_TIME || exprType == ExpressionInterface.TYPE_DATETIME) {
                return ColumnAlignmentInterface.RIGHT;
            }
        }
        return ColumnAlignmentInterface.LEFT;
    }
    
    /**
     *  Calls getRowCount() on the delegated JDBC table model.
     */
    public int getRowCount() {
        BusinessQuery model = getModel();
        if(model != null) {
            int size = model.getResultItems().size();
            if  (!designTime && size > 0) {
                init();
                return delegateAdapter.getRowCount();                
            }
        }
        return 0;
    }

    /**
     *  Calls getValueAt(row, col) on the delegated JDBC table model.
     */
    public Object getValueAt(int row, int col) {
        init();
        if (isFormattedDataUsed()) {
            return getFormattedValueAt(row, col);
        } else {
            // Without dual result sets, values the result returns already formatted are passed
            // through. getUnformattedValueAt would throw for them.
            if (!isDualResultSetsAvailable()) {
                if (isFormattedDataReturned()) {
                    return delegateAdapter.getValueAt(row, col);
                }
            }
            return getUnformattedValueAt(row, col);
        }
    }

    /**
     *  Calls isCellEditable(row, col) on the delegated JDBC table model.
     */
    public boolean isCellEditable(int row, int col) {
        init();
        return delegateAdapter.isCellEditable(row, col);
    }

    /**
     * Returns the name of the column info used for the column headers.
     */
    public String getColumnInfoUsed() {
        return columnInfoUsed;
    }

    /**
     * Specifies which of the column infos to use for the column headers.
     * LABEL is the default.
     */
    public void setColumnInfoUsed(String info) {
        String oldInfo = getColumnInfoUsed();
        // The comparison ignores case, so changing only the case of the name does nothing.
        if (!oldInfo.equalsIgnoreCase(info)) {
            columnInfoUsed = info;
            // Before initialisation there is no delegate. createDelegateAdapter applies the stored
            // value later.
            if (initialized) {
                delegateAdapter.setColumnInfoUsed(info);
                fireModelEvent(); // indicate a header change
            }
            spcs.firePropertyChange("columnInfoUsed", oldInfo, info);
        }
    }

    /** Returns column information from the delegated JDBC table model.
     *
     * @param index The one-based column index.
     * @param columnInfoName One of the values returned by getColumnInfoNames().
     * @exception TableException
     */
    public Object getColumnInfo(int index, String columnInfoName)
        throws TableException {
        // The index is one-based, unlike the TableModel methods.
        return delegateAdapter.getColumnInfo(index, columnInfoName);
    }

    /** Returns the column info names supported by getColumnInfo.
     */
    public String[] getColumnInfoNames() throws TableException {
        return delegateAdapter.getColumnInfoNames();
    }

    /** Sets whether the true row count is calculated.  When false, data is read
     * in blocks of readAheadAmount rows.
     */
    public void setTrueRowCountCalculated(boolean trueRowCountCalculated) {
        boolean oldValue = isTrueRowCountCalculated();
        if (oldValue != trueRowCountCalculated) {
            this.trueRowCountCalculated = trueRowCountCalculated;
            // At design time only the field is stored; the delegate is not created.
            if (!designTime) {
                init();
                delegateAdapter.setTrueRowCountCalculated(trueRowCountCalculated);
            }
            // The old value is the negation of the new one, since the value changed.
            spcs.firePropertyChange(
                "trueRowCountCalculated",
                trueRowCountCalculated ? Boolean.FALSE : Boolean.TRUE,
                trueRowCountCalculated ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    public boolean isTrueRowCountCalculated() {
        return trueRowCountCalculated;
    }

    /** The number of rows to read at one time.
     * Default is 1000.
     */
    public void setReadAheadAmount(int readAheadAmount) {
        int oldReadAheadAmount = getReadAheadAmount();
        if (oldReadAheadAmount != readAheadAmount) {
            this.readAheadAmount = readAheadAmount;
            if (!designTime) {
                init();
                delegateAdapter.setReadAheadAmount(readAheadAmount);
            }
            spcs.firePropertyChange("readAheadAmount", oldReadAheadAmount, readAheadAmount);
        }
    }
    public int getReadAheadAmount() {
        return readAheadAmount;
    }

    /**
	 * Sorts the content by setting the sort directions and the sort order
	 * precedence on the business query.
	 * 
	 * @param columnNames
	 *            the names of the columns to sort
	 * @param direction
	 *            direction of the sort: 0 for ascending, 1 for descending
	 */
    public void sort(String[] columnNames, int[] direction) throws SortException {
        try {
            // Set before validation so the finally block resets it on every path. While set,
            // delegate events from the re-run query are dropped and this method fires its own
            // events.
            ignoreTableModelEvents = true;
            if (!isSortAllowed()) {
                throw new IllegalStateException(RB.getStringResource(RB_KEY,"sortNotAllowed.ex.txt"));
            }
            if (columnNames.length != direction.length) {
                throw new SortException();
            }
            // Each direction must be ASCENDING or DESCENDING, matching the values used in
            // initializeSortedColumns.
            for (int i = 0; i < direction.length; i++) {
                if (direction[i] != SortableInterface.ASCENDING && direction[i] != SortableInterface.DESCENDING) {
                    throw new SortException();
                }
            }
            if (columnNames.length > 0) {
                // clear the previous sorting
                clearSort();
                sortedColumns = new String[columnNames.length];
                // The caller's arrays are copied, so later changes to them do not alter the stored
                // sort state.
                System.arraycopy(columnNames, 0, sortedColumns, 0, columnNames.length);
                sortDirections = new int[direction.length];
                System.arraycopy(direction, 0, sortDirections, 0, direction.length);
                // sort the data
                for (int i = 0; i < columnNames.length; i++) {
                    //column name could be an empty string
                    String columnName = columnNames[i];
                    // Null or empty names are skipped for sorting but still kept in sortedColumns.
                    if (columnName != null && columnName.length() > 0) {
                        DataItemActionType sortDirection = direction[i] == SortableInterface.ASCENDING
                                ? DataItemActionType.SORT_ASCENDING
                                : DataItemActionType.SORT_DESCENDING;
                        DataItem dataItem = getDataItem(columnName);
                        if (dataItem != null) {
                            try {
                                // A MetadataException only skips setting the direction; the item
                                // is still added to the precedence list.
                                dataItem.setSortDirection(sortDirection);
                            } catch (MetadataException e) {
                                // ignore the invalid column i
                            }
                            sortedDataItemList.add(dataItem);
                        }
                    }
                }
                if (!sortedDataItemList.isEmpty()) {
                    try {
                        businessQueryModel.setSortOrderPrecedence(sortedDataItemList);
                    } catch (MetadataException e) {
                        clearSort();
                        sortedColumns = new String[0];
                        sortDirections = new int[0];
                        throw new SortException();
                    }
                    // execute the query again with the new sort order
                    int oldRowCount = getRowCount();
                    // Clearing initialized before init() makes init() re-run the query with the
                    // new sort order.
                    initialized = false;
                    init();
                    int newRowCount = getRowCount();
                    if (newRowCount < oldRowCount) {
                        fireModelEvent(new TableModelEvent(this, newRowCount, oldRowCount - 1,
                                TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
                    }
                    fireModelEvent(new TableModelEvent(this, 0, newRowCount - 1));
                }
            } else {
                // Did we have a sort that we need to unsort?
                if (!sortedDataItemList.isEmpty()) {
                    // An empty name array means unsort. This acts only when a sort is currently
                    // applied.
                    clearSort();
                    sortedColumns = new String[0];
                    sortDirections = new int[0];
                    initialized = false;
                    init();
                    fireModelEvent(new TableModelEvent(this, 0, //All items
                            // changed
                            getRowCount() - 1));
                }
            }
        } finally {
            ignoreTableModelEvents = false;
        }
    }

	private void initializeSortedColumns() {
		// Rebuilds the sort state from the model's sort precedence. Items whose direction is
		// neither ascending nor descending are skipped, so the three lists stay parallel.
		sortedDataItemList.clear();
		BusinessQuery model = (BusinessQuery) getModel();
		if (model!= null) {
			List sortList = model.getSortOrderPrecedence();
			int sortSize = sortList.size();
			List sortedColumnsList = new ArrayList();
			List sortDirectionsList = new ArrayList();
			for (int i = 0; i < sortSize; i++) {
				DataItem di = (DataItem) sortList.get(i);
				DataItemActionType at = di.getSortDirection();
				if (at == DataItemActionType.SORT_ASCENDING) {
					sortDirectionsList.add(new Integer(SortableInterface.ASCENDING));
					sortedColumnsList.add(di.getResultSetID());
					sortedDataItemList.add(di);
				} else if (at == DataItemActionType.SORT_DESCENDING) {
					sortDirectionsList.add(new Integer(SortableInterface.DESCENDING));
					sortedColumnsList.add(di.getResultSetID());
					sortedDataItemList.add(di);
				}
			}
			
			// set the sortedColumns and sortedDirections
			int size = sortDirectionsList.size();
			sortedColumns = new String[size];
			sortDirections = new int[size];
			for (int i = 0; i < size; i++) {
				sortDirections[i] = ((Integer) sortDirectionsList.get(i)).intValue();
				sortedColumns[i] = (String) sortedColumnsList.get(i);
			}
		} else {
			sortedColumns = new String[0];
			sortDirections = new int[0];
		}
	}

    /**
     * Answers whether the column with the given name can be sorted by this
     * table model.
     * 
     * @return false if sorting is not allowed, the column is unknown or it does not support sorting
     */
    public boolean isColumnSortable(String columnName) {
        DataItem di = getDataItem(columnName);
        if (isSortAllowed() && di != null
                && di.isActionSupported(DataItemActionType.SORT_ASCENDING)
                && di.isActionSupported(DataItemActionType.SORT_DESCENDING)) {
            return true;
        }
        return false;
    }

    public boolean isSortAllowed() {
        return sortAllowed;
    }

    public void setSortAllowed(boolean sortAllowed) {
        if (this.sortAllowed == sortAllowed)
            return;
        this.sortAllowed = sortAllowed;
        spcs.firePropertyChange("sortAllowed",
                sortAllowed ? Boolean.FALSE : Boolean.TRUE,
                sortAllowed ? Boolean.TRUE : Boolean.FALSE
                );
    }

	/**
	 * Returns array of column names that are used as sort criteria.
	 * The length of the array might be smaller than number of total columns.
	 */
	public String[] getSortedColumns() {
		return sortedColumns;
	}
	
	/**
	 * Returns array of int indicating sort direction of sorted columns
	 */
	public int[] getSortedDirections() {
		return sortDirections;
	}

    /**
     * Clears the sort direction of each dataItem on the sorted data items list.
     */
    private void clearSort() {
        if (!sortedDataItemList.isEmpty()) {
            Iterator listIter = sortedDataItemList.iterator();
            try {
                while (listIter.hasNext()) {
                    DataItem dataItem = (DataItem) listIter.next();
                    dataItem.setSortDirection(DataItemActionType.SORT_NONE);
                }
                // The precedence is reset only after every item accepted SORT_NONE. A
                // MetadataException leaves the precedence as it was, while the local list below is
                // cleared either way.
                businessQueryModel.setSortOrderPrecedence(new ArrayList());
            } catch (MetadataException e) {
                // ignored
            }
            sortedDataItemList.clear();
        }
    }

    /**
     * Retreives the DataItem associated to the columnIndex.  If the DataItem is
     * not present then null is returned.
     */
    private DataItem getDataItem(int columnIndex) {
        try {
            // getColumnInfo takes a one-based index, so columnIndex + 1. Any TableException yields
            // null.
            return getDataItem((String) getColumnInfo(columnIndex + 1, "NAME"));
        } catch (TableException e) {
            // ignored, null is returned
        }
        return null;
    }

    private DataItem getDataItem(String columnName) {
        DataItem dataItem = null;
        dataItem = (DataItem) modelDataItems.get(columnName);
        if (dataItem != null) {
            return dataItem;
        }

        BusinessModel businessModel = businessQueryModel.getBusinessModel();
        //A query based on the model.
        List dataItems;
        if (businessModel != null) {
            // With a business model, every DataItem object in that model is searched, not only the
            // query's result items.
            dataItems = businessModel.getObjects(BusinessModel.INCLUDE_PARENTS, dataItemClass == null ? (dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem"))
                : dataItemClass);
        } else {
            //A query based on a relation table
            dataItems = businessQueryModel.getResultItems();
        }
        //Search for the DataItem with the same ResultSetID as columnName
        for (int j = 0; j < dataItems.size(); j++) {
            DataItem currItem = (DataItem) dataItems.get(j);
            if (currItem != null && currItem.getResultSetID().equals(columnName)) {
                dataItem = currItem;
                break;
            }
        }
        // A miss is stored as null, but the lookup above treats null as absent, so unknown names
        // are searched again on each call. The map is emptied by setModel and
        // refreshBusinessQuery.
        modelDataItems.put(columnName, dataItem);
        return dataItem;
    }

    public boolean isAccurateRowCountAvailable() {
        init();
        return delegateAdapter.isAccurateRowCountAvailable();
    }

    public static ExtendedBeanInfo getExtendedBeanInfo() {
        String[][][] propertyMetadata = {
            {{"Name", "model"},
                {"Property editor class", "com.ralnoro.beans.editors._InstanceEditor"}},
            {{"Name", "columnClass"},
                {"Hidden", "true"}},
            {{"Name", "columnCount"},
                {"Expert", "true"}},
            {{"Name", "columnName"},
                {"Hidden", "true"}},
            {{"Name", "rowCount"},
                {"Expert", "true"}}
        };
        ExtendedBeanInfo ebi = new ExtendedBeanInfo();
        ebi.propertyMetadata = propertyMetadata;
        return ebi;
    }
    
    /**
     * Only label changes are kept; refreshBusinessQuery fires column events for them and then
     * clears the list.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("label changed")) {
            labelChangeEventList.add(evt);
        }
    }

    /**
     * Replaces the query, keeps the sorts that are still valid and fires table
     * model events describing the change.  If the columns changed, or an error
     * occurs, a structure change event is fired.
     */
    public void refreshBusinessQuery(BusinessQuery businessQuery) throws IntelligentQueryException{
        // Cleans the incoming query before it is compared with or installed as the model.
        BusinessQueryAdapterUtil.cleanRelationalQuery(businessQuery);
        // On the first call there is no previous state to compare, so a full header event is
        // fired.
        if (!initialized) {
            setModel(businessQuery);
            init();
            fireModelEvent();
            return;
        }
        // Counts and data items are taken before setModel so they describe the previous query.
        int colCount = getColumnCount();
        int rowCount = getRowCount();
        // cache the dataItems
        DataItem[] dataItems = new DataItem[colCount];
        for (int i = 0; i < colCount; i++) {
            dataItems[i] = getDataItem(i);
        }
        setModel(businessQuery);
        // setModel empties this map only when the query instance differs. Clearing it here also
        // covers refreshing with the same instance.
        modelDataItems.clear();
        initialized = false;
        init();
        
        try {
            ignoreTableModelEvents = true;
            int newColCount = getColumnCount();
            //save old sort info
            int sortedDataItemListSize = sortedDataItemList.size();
            if (sortedDataItemListSize > 0) {
                List newSortedColumns = new ArrayList();
                List newSortedDataItems = new ArrayList();
                List newSortDirections = new ArrayList();
                for (int j = 0; j < sortedDataItemListSize; j++) {
                    boolean found = false;
                    DataItem sortedDataItem = (DataItem) sortedDataItemList.get(j);
                    // A sorted item that is hidden in the new query counts as found, so its sort
                    // is kept even though it is not a visible column.
                    if (businessQuery.getResultItemRole(sortedDataItem) != Role.HIDDEN) {
                        for (int k = 0; k < newColCount; k++) {
                            DataItem di = getDataItem(k);
                            //Validate the sort item to see if it is still in the new model.
                            if (Util.equal(sortedDataItem.getResultSetID(), di.getResultSetID())) {
                                found = true;
                                break;
                            }                            
                        }
                    } else {
                        found = true;
                    }
                    if (found) {
                        if (sortedDataItem.getSortDirection() != DataItemActionType.SORT_NONE) {
                            // The column name and direction are taken from the sorted item
                            // itself.
                            newSortedColumns.add(sortedDataItem.getResultSetID());
                            newSortDirections.add(new Integer(sortedDataItem.getSortDirection() == DataItemActionType.SORT_ASCENDING ? SortableInterface.ASCENDING : SortableInterface.DESCENDING));
                            newSortedDataItems.add(sortedDataItem);
                        }
                    } else {
                        //remove it from sortOrderList
                        List sortOrder = businessQuery.getSortOrderPrecedence();
                        // Sorts on columns gone from the new query are removed from its precedence
                        // and reset to SORT_NONE.
                        sortOrder.remove(sortedDataItem);
                        businessQuery.setSortOrderPrecedence(sortOrder);
                        //Set it to sort none
                        sortedDataItem.setSortDirection(DataItemActionType.SORT_NONE);
                    }
                }
                //Reset old sort properties
                if (sortedDataItemList.size() != newSortedDataItems.size()) {
                    sortedDataItemList = newSortedDataItems;
                    int sortedColumnsSize = newSortedColumns.size();
                    sortedColumns = new String[sortedColumnsSize];
                    for (int i = 0; i < sortedColumnsSize; i++) {
                        sortedColumns[i] = (String) newSortedColumns.get(i);
                    }
                    int sortDirectionsSize = newSortDirections.size();
                    sortDirections = new int[sortDirectionsSize];
                    for (int i = 0; i < sortDirectionsSize; i++) {
                        sortDirections[i] = ((Integer) newSortDirections.get(i)).intValue();
                    }
                    fireModelEvent();
                    return;
                }
            }
            // Same column count with the same result set IDs in the same order means only labels
            // or rows changed. Anything else falls through to a header event.
            if (colCount == newColCount) {
                int i;
                for (i = 0; i < newColCount; i++) {
                    DataItem di = getDataItem(i);
                    if (di != null && Util.equal(dataItems[i].getResultSetID(), di.getResultSetID())) {
                       continue;
                    } else {
                        break;
                    }
                }
                if (i == newColCount) {
                    //check whether labels changed
                    if (!labelChangeEventList.isEmpty()) {
                        List items = getModel().getResultItems();
                        int size = items.size();
                        Iterator iter = labelChangeEventList.iterator();
                        while (iter.hasNext()) {
                            PropertyChangeEvent labelChangeEvent = (PropertyChangeEvent) iter.next();
                            DataItem source = (DataItem) labelChangeEvent.getSource();
                            for (int i1 = 0; i1 < size; i1++) {
                                DataItem di = (DataItem) items.get(i1);
                                if (di == source) {
                                    fireModelEvent(new SwingTableModelEvent(this, -2,
                                            -2, i1,
                                            SwingTableModelEvent.LABEL_CHANGED,
                                            (String) labelChangeEvent.getOldValue(), (String) labelChangeEvent.getNewValue()));
                                    break;
                                }
                            }
                        }
                        //so it gets the latest labels and descriptions
                        initialized = false;
                        init();
                        return;
                    }

                    int newRowCount = getRowCount();
                    // For example, 10 rows growing to 15 reports rows 10..14 inserted, then rows
                    // 0..14 updated.
                    if (rowCount == newRowCount) {
                        fireModelEvent(new TableModelEvent(this, 0, newRowCount - 1));
                        return;
                    } else {
                        if (rowCount > newRowCount) {
                            fireModelEvent(new TableModelEvent(this, newRowCount, rowCount - 1,
                                    TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
                        } else {
                            fireModelEvent(new TableModelEvent(this, rowCount, newRowCount - 1,
                                    TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
                        }
                        fireModelEvent(new TableModelEvent(this, 0, newRowCount - 1));
                        return;
                    }
                }
            }
            // assume structure change and need to regen all columns
            fireModelEvent();
        } catch (Exception e) {
            fireModelEvent();
        } finally {
            ignoreTableModelEvents = false;
            // Label events are cleared on every path, so each one applies to a single refresh
            // only.
            labelChangeEventList.clear();
        }
     }

    public void setModel(BusinessQuery businessQuery) {
	    BusinessQuery oldModel = (BusinessQuery)getModel();
        // The superclass holds the new query first, so the predefined sorts and the format types
        // below are the new query's.
        super.setModel(businessQuery);
		// Cached items and sort state are reset only when a different query is installed.
		if (oldModel != businessQuery) {
			//Dispose old modelDataItems
			modelDataItems.clear();
			if (isPredefinedSortsReturned()) {
				initializeSortedColumns();
			} else {
				//Clear old sort stuff
				sortedDataItemList.clear();
				sortedColumns = new String[0];
				sortDirections = new int[0];
			}
		}
        if ( oldModel != null ) {
            List oldDataItems = oldModel.getResultItems();
            Iterator it = oldDataItems.iterator();
            while (it.hasNext()) {
                DataItem dItem = (DataItem)it.next();
                // Listeners move from the old result items to the new ones, so propertyChange only
                // hears label changes of the current query. With the same instance, listeners are
                // removed and added again.
                dItem.removeListener(this);
            }            
        }
	    if ( businessQuery != null ) {
	        List dataItems = businessQuery.getResultItems();
	        Iterator it = dataItems.iterator();
	        while (it.hasNext()) {
	            DataItem dItem = (DataItem)it.next();
	            dItem.addListener(this);
	        }
	    }
        setupDualFormatResultSet();
    }


    public void fireModelEvent(EventObject event) {
        // other event types are ignored
        if (event instanceof TableModelEvent) {
            // The listener class is resolved on first use and then reused.
            Object[] listeners = listenerList.getListeners(tableModelListenerClass == null ? (tableModelListenerClass = classForName("javax.swing.event.TableModelListener")) : tableModelListenerClass);
            int n = listeners.length;
            for (int i = 0; i < n; i++) {
                ((TableModelListener) listeners[i]).tableChanged(
                    (TableModelEvent) event);
            }
        }
    }

    public void fireModelEvent() {
        fireModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public void addTableModelListener(TableModelListener l) {
        listenerList.add(tableModelListenerClass == null ? (tableModelListenerClass = classForName("javax.swing.event.TableModelListener")) : tableModelListenerClass, l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(tableModelListenerClass == null ? (tableModelListenerClass = classForName("javax.swing.event.TableModelListener")) : tableModelListenerClass, l);
    }

    public void tableChanged(TableModelEvent e) {
        if (!ignoreTableModelEvents) {
            // Re-created with this adapter as source so listeners never see the delegate. Rows,
            // column and type are passed through unchanged.
            TableModelEvent event = new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType());
            // True only during a value lookup that toggles the delegate's formatted flag. The
            // finally block of that lookup fires the queued events.
            if (storeTableModelEvents) {
                storedTableEvents.add(event);
            } else {
                fireModelEvent(event);
            }
        }
    }
    
    private void fireStoredTableEvents() {
        // The queue is copied and cleared before firing because a listener may call back into a
        // value getter, which queues new events. Those go into the emptied list rather than the
        // one being iterated.
        List eventList = (List) ((ArrayList) storedTableEvents).clone();
        storedTableEvents.clear();
        Iterator iter = eventList.iterator();
        while (iter.hasNext()) {
            TableModelEvent event = (TableModelEvent) iter.next();
            iter.remove();
            fireModelEvent(event);
        }
    }

    /** 
     * Returns the formatted value for the indicated cell as a String.
     * If the value of the cell is null, an empty string (not a null value) is returned.  
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     * @return The formatted value for the indicated cell as a String. 
     */
    public String getFormattedValueAt(int rowIndex, int columnIndex) {
        init();
        try {
            Object value = null;
            if (isDualResultSetsAvailable()) {
                if (isFormattedDataUsed()) {
                    storeTableModelEvents = true; // avoid re-paints, only want
                    // side-effects
                    // (read ahead)
                    delegateAdapter.setFormattedDataUsed(false);
                    value = delegateAdapter.getValueAt(rowIndex, columnIndex);
                    delegateAdapter.setFormattedDataUsed(formattedDataUsed);
                } else {
                    value = delegateAdapter.getValueAt(rowIndex, columnIndex);
                }
            } else {
                if (isFormattedDataReturned()) {
                    if (this.isFormattedDataUsed()) {
                        storeTableModelEvents = true;// avoid re-paints, only want
                                        // side-effects
                                        // (read ahead)
                        delegateAdapter.setFormattedDataUsed(false);
                        value = delegateAdapter.getValueAt(rowIndex, columnIndex);
                        delegateAdapter.setFormattedDataUsed(formattedDataUsed);

                    } else {
                        value = delegateAdapter.getValueAt(rowIndex, columnIndex);
                    }
                } else { // let the delegate adapter format the data
                    // Only here does the delegate do the formatting itself.
                    value = delegateAdapter.getFormattedValueAt(rowIndex, columnIndex);
                }
            }
            // Null becomes the empty string, so this method never returns null.
            if (value == null) {
                //make the null values the empty string so they look nice.
                return "";
            }
            return (String) objectToStringTransform.transform(value);
        } finally {
            if (storeTableModelEvents) {
                storeTableModelEvents = false;
                fireStoredTableEvents();
            }
        }
    }

    /**
     * Returns whether the result's values are returned formatted.  Always true
     * when dual result sets are available.
     */
    public boolean isFormattedDataReturned() {
        if (isDualResultSetsAvailable()) {
            return true;
        }
        return super.isFormattedDataReturned();
    }

    public String getFormat(int columnIndex) {
        init();
        return delegateAdapter.getFormat(columnIndex);
    }

    /** 
     * Sets whether getValueAt() returns formatted data.
     */
    public void setFormattedDataUsed(boolean useFormattedData) {
        if (useFormattedData != formattedDataUsed) {
            boolean old = formattedDataUsed;
            formattedDataUsed = useFormattedData;
            if (initialized) {
                delegateAdapter.setFormattedDataUsed(formattedDataUsed);
            }
            // The new value is the negation of the old one, since it changed.
            spcs.firePropertyChange(
                "formattedDataUsed",
                old ? Boolean.TRUE: Boolean.FALSE,
                old ? Boolean.FALSE : Boolean.TRUE);
        }
    }
    public boolean isFormattedDataUsed() {
        return formattedDataUsed;
    }
    
    /** 
     * Returns the unformatted value for a cell.  When dual result sets are available
     * and the value is null, MissingValues.Dot is returned.
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     */
    public Object getUnformattedValueAt(int rowIndex, int columnIndex) {
        init();
        try {
            if (isDualResultSetsAvailable()) {
                return getUnformattedValueFromFormattedData(rowIndex, columnIndex);
            }
            // Without dual result sets, formatted results have no unformatted form, so this
            // throws.
            if (isFormattedDataReturned()) { // unformatted data is not available
                throw new IllegalStateException(RB.getStringResource(RB_KEY,"getUnformattedData.ex.txt"));
            } else {
                if (!isFormattedDataUsed()) {
                    return delegateAdapter.getValueAt(rowIndex, columnIndex);
                } else {
                    storeTableModelEvents = true; // avoid re-paints, only want side-effects (read ahead)
                    delegateAdapter.setFormattedDataUsed(false);
                    Object value = delegateAdapter.getValueAt(rowIndex, columnIndex);

                    delegateAdapter.setFormattedDataUsed(formattedDataUsed);
                    return value;
                }
            }
        } finally {
            if (storeTableModelEvents) {
                storeTableModelEvents = false;
                fireStoredTableEvents();
            }
        }
    }

    /**
     * Reads the unformatted value of a cell directly from the result set, according to
     * the expression type of the column's data item.  Null values are returned as MissingValues.Dot.
     * @param rowIndex
     * @param columnIndex
     */
    private Object getUnformattedValueFromFormattedData(int rowIndex, int columnIndex) {
    	ResultSet resultSet = null;
        Object ret = null;
        // columnIndex indexes the query's result items directly and must be within their range.
        List resultItems = getBusinessQuery().getResultItems();
        DataItem di = (DataItem) resultItems.get(columnIndex);
        int columnType = di.getExpressionTypeIgnoringFormattingForced();
        try {
            resultSet = (ResultSet) getResultSetInterface().getResultSet();
            // While this is true, tableChanged queues delegate events instead of firing them, so
            // the read-ahead caused by this lookup reaches listeners only after the finally block,
            // once the delegate's formatted flag is restored.
            storeTableModelEvents = true; // avoid re-paints, only want side-effects (read ahead)
            delegateAdapter.setFormattedDataUsed(false);
            // first read the value for this row to ensure the result set is positioned.
            delegateAdapter.getValueAt(rowIndex, columnIndex);
            delegateAdapter.setFormattedDataUsed(formattedDataUsed);

            boolean preFormatted = DataSelectionUtilities.isDataPreFormatted(getBusinessQuery(), di);
            if (preFormatted) {
                // JDBC columns are one-based, so model column 0 is result set column 1.
                ret = resultSet.getObject(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_NUMERIC) {
                try {
                    double dbl = resultSet.getDouble(columnIndex + 1);
                    ret = new Double(dbl);
                } catch (Exception ex) {
                    // default to object
                    ret = resultSet.getObject(columnIndex + 1);
                    // This fallback raises only for a non-null value that is not a Number. A null
                    // here is turned into MissingValues.Dot below.
                    if (!resultSet.wasNull() && !(ret instanceof Number)) {
                        String className = ret != null ? ret.getClass().getName() : null;
                        String msg = RB.getStringResource(RB_KEY,"unformattedDataNotANumber.ex.fmt.txt");
                        throw new IllegalStateException(Message.format(msg, 
                                ret, new Integer(rowIndex + 1), new Integer( columnIndex + 1),
                                        className));
                    }

                }
            } else if (columnType == ExpressionInterface.TYPE_CHARACTER) {
                ret = resultSet.getObject(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_DATE) {
                ret = resultSet.getDate(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_TIME) {
                ret = resultSet.getTime(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_DATETIME) {
                ret = resultSet.getTimestamp(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_BINARY) {
                ret = resultSet.getBytes(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_BOOLEAN) {
                boolean b = resultSet.getBoolean(columnIndex + 1);
                ret = b ? Boolean.TRUE : Boolean.FALSE;
            } else if (columnType == 11) {
                ret = resultSet.getString(columnIndex + 1);
            } else if (columnType == 10) {
                ret = resultSet.getObject(columnIndex + 1);
            } else if (columnType == 8) {
                ret = resultSet.getObject(columnIndex + 1);
            } else if (columnType == 7) {
                ret = resultSet.getObject(columnIndex + 1);
            } else if (columnType == ExpressionInterface.TYPE_UNKNOWN) {
                ret = resultSet.getObject(columnIndex + 1);
            } else { // the column is some datatype we don't explicitly know
                // about
                ret = resultSet.getObject(columnIndex + 1);
            }
            // wasNull reports on the last getter call above, so a SQL null from any branch becomes
            // MissingValues.Dot. This includes getDouble, which returns 0 for null.
            if (resultSet.wasNull()) {
                ret = MissingValues.Dot;
            }
        } catch (Exception e) {
            // Every failure is wrapped with its cause kept, including the IllegalStateException
            // thrown for a non-numeric value, so callers see one exception type.
            IllegalStateException ise = new IllegalStateException(RB.getStringResource(RB_KEY,"getUnformattedData.ex.txt"));
            ise.initCause(e);
            throw ise;
        } finally {
            if (storeTableModelEvents) {
                storeTableModelEvents = false;
                fireStoredTableEvents();
            }
        }
        return ret;
    }

    /**
     * Given the column, returns a type (class) of the unformatted data as returned from the implementation.  
     * @param columnIndex
     * @return type that will be used with getUnformattedValueAt
     */
    private Class getUnformattedClassFromFormattedData(int columnIndex) {
        // String is the default for a null query and for expression types not listed below.
        Class ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        if (getBusinessQuery() != null) {
            List resultItems = getBusinessQuery().getResultItems();
            DataItem di = (DataItem) resultItems.get(columnIndex);
            int columnType = di.getExpressionTypeIgnoringFormattingForced();

            boolean preFormatted = DataSelectionUtilities.isDataPreFormatted(getBusinessQuery(), di);
            if (preFormatted) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            } else if (columnType == ExpressionInterface.TYPE_NUMERIC) {
                ret = doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass;
            } else if (columnType == ExpressionInterface.TYPE_CHARACTER) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            } else if (columnType == ExpressionInterface.TYPE_BOOLEAN) {
                ret = booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            } else if (columnType == ExpressionInterface.TYPE_UNKNOWN) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            } else if (columnType == ExpressionInterface.TYPE_DATE) {
                ret = sqlDateClass == null ? (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass;
            } else if (columnType == ExpressionInterface.TYPE_TIME) {
                ret = sqlTimeClass == null ? (sqlTimeClass = classForName("java.sql.Time")) : sqlTimeClass;
            } else if (columnType == 11) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            } else if (columnType == ExpressionInterface.TYPE_DATETIME) {
                ret = sqlTimestampClass == null ? (sqlTimestampClass = classForName("java.sql.Timestamp")) : sqlTimestampClass;
            } else if (columnType == 8) {
                ret = doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass;
            } else if (columnType == 7) {
                ret = doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass;
            } else if (columnType == 10) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            } else if (columnType == ExpressionInterface.TYPE_BINARY) {
                ret = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            }
        }
        return ret;
    }

    /**
     * Sets the locale with which this model formats the values of its cells.
     * If the new value is null, the default locale will be set instead.
     *  
     * @param locale the new locale for formating the model's values, or null
     * for default locale.
     */
    public void setFormatLocale(Locale locale) {
        // Compared by reference, so an equal but distinct Locale still triggers a change.
        if (formatLocale != locale) {
            Locale oldFormatLocale = formatLocale;
            // A null locale is stored as the default locale.
            formatLocale = (locale == null)? Locale.getDefault() : locale;
            objectToStringTransform = new ObjectToStringTransform(locale);
            if (initialized) {
                delegateAdapter.setFormatLocale(formatLocale);
            }
            spcs.firePropertyChange("formatLocale", oldFormatLocale, formatLocale);
        }
    }
    /**
     * Returns the locale with which this model formats the values of its cells.
     *  
     * @return the locale which this model will use to format its cells' values.
     */
    public Locale getFormatLocale() {
        return formatLocale;
    }

    /**
     * Moves the indicated column to the indicated destination column.  
     * The destination column should be between 0 and the maximum column 
     * available, inclusive.
     */
    public void moveColumn(int columnIndex, int newIndex) {
        try {
            ignoreTableModelEvents = true;
            // The finally block still resets the flag on this early return.
            if (columnIndex == newIndex)
                return;
            try {
                BusinessQuery businessQuery = (BusinessQuery) getModel();
                List list = businessQuery.getResultItems();
                // Both indexes must lie within 0 and the result item count minus one.
                if (columnIndex < 0 || columnIndex >= list.size() || newIndex < 0 || newIndex >= list.size()) {
                    throw new IllegalArgumentException(RB.getStringResource(RB_KEY,"invalidColumnIndex.txt"));
                }
                //Get the DataItem to move and its role
                DataItem dataItem = (DataItem) list.get(columnIndex);
                // The role is read before removal so the item is inserted again with the same
                // role.
                Role role = businessQuery.getResultItemRole(dataItem);
                //Remove from old position
                businessQuery.removeResultItem(dataItem);
                //Add back to the new position
                businessQuery.insertResultItemsAt(dataItem, role, newIndex);
                
                this.initialized = false;
                this.init();
                fireModelEvent(new SwingTableModelEvent(this, 
                        -2,
                        -2,
                        columnIndex, SwingTableModelEvent.COLUMN_MOVED, newIndex));
                
                // Only the side effect of reading the row count is wanted; the result is
                // discarded.
                getRowCount(); //just for synchronization, no result returned
            } catch (Exception oe) {
                // Failures are printed and not passed on, so the caller gets no exception.
                oe.printStackTrace();
            }
        } finally {
            ignoreTableModelEvents = false;
        }
    }

    /**
     * Checks to determine whether the column move is allowed.
     */
    public boolean isColumnMoveAllowed(int columnIndex, int newIndex) {
        BusinessQuery businessQuery = (BusinessQuery) getModel();
        if (businessQuery == null
                || !businessQuery.isActionSupported(BusinessQueryActionType.RESULT_ITEM)) {
            return false;
        }
        // getColumnCount returns 0 at design time, so every move is refused then.
        if (columnIndex < 0 || columnIndex >= getColumnCount() || newIndex < 0
                || newIndex >= getColumnCount()) {
            return false;
        }
        return true;
    }

    /**
     * Indicates that predefined sorts returned
     */
	public void setPredefinedSortsReturned(boolean predefinedSortsReturned) {
	    if (this.predefinedSortsReturned != predefinedSortsReturned) {
	        this.predefinedSortsReturned = predefinedSortsReturned;
			// Enabling loads the sorts from the current query. Disabling keeps the current sort
			// state.
			if (this.predefinedSortsReturned) {
				initializeSortedColumns();
			}
	        spcs.firePropertyChange("predefinedSortsReturned", this.predefinedSortsReturned ? Boolean.FALSE : Boolean.TRUE, this.predefinedSortsReturned ? Boolean.TRUE : Boolean.FALSE);
	    }
	}

	public boolean isPredefinedSortsReturned() {
		return predefinedSortsReturned;
	}
    
    // true when dual result sets are used or any selected column item has format type 1
    private boolean isDualResultSetsAvailable() {
        // True whenever dual result sets were requested. Otherwise true if any column-structured
        // selected item already has format type 1.
        if (useDualResultSets) {
            return true;
        }
        boolean dualRSAvailable = false;
        if (getBusinessQuery() != null) {
            List resultItems = getBusinessQuery().getSelectedItems();
            Iterator iter = resultItems.iterator();
            while (iter.hasNext()) {
                SelectedItem selectedItem = (SelectedItem) iter.next();
                DataItem dataItem = selectedItem.getItem();
                if (dataItem != null && dataItem.getStructure() != null
                        && dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_COLUMN)
                        && selectedItem.getFormatType() == 1) {
                    dualRSAvailable = true;
                    break;
                }
            }
        }
        return dualRSAvailable; 
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // A missing class becomes an unchecked error, so the lazy class lookups need no
            // checked exception handling.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
