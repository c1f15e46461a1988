/*
 * Applies a multi-level sort chosen in a selector form. The choice is a primary column and
 * direction plus parallel arrays of then-by columns and directions, and each column is given as an
 * index string into the adapter's full item list. show builds a sort adapter from the model
 * through SortSelectorFactory. commit removes duplicate choices and makes sure each chosen column
 * is in the business query result, adding a hidden reference when it is not. It then drops hidden
 * columns left from the previous sort, writes the new order to the adapter, sorts a
 * SortableInterface model and refreshes a business-query model, which records a
 * SORT_SELECTOR_COMMAND_COMMITTED event.
 */
package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.dataselectors.sort.SortSelectorFactory;
import com.ralnoro.dataselectors.sort.SortSelectorInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.swing.visuals.dataselectors.sort.SortedItem;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

public class SortCommand extends BaseSelectorCommand implements CommandSupportedInterface, CommandStatusInterface
{
    /**
     * Set from the factory in show and chosen again in commit from selectorModel or the selector.
     */
    private Object adapter = null;

    /**
     * Decimal index into getAllItems of the adapter; null, empty or "None" (any case) means no
     * primary sort.
     */
    private String sortByChoiceBox;
    /**
     * "DESCENDING" in any case gives direction 1; anything else, including null, gives 0.
     */
    private String sortByRadioBox;

    /**
     * Then-by indices in priority order, using the same format as sortByChoiceBox; thenByRadioBox
     * holds the matching direction at the same position.
     */
    private String[] thenByChoiceBox;
    private String[] thenByRadioBox;

    /**
     * Rebuilt on every commit; element k of sortedDirections is the direction of element k of
     * sortedListModel.
     */
    private DefaultListModel sortedListModel;
    private DefaultListModel sortedDirections;
    private DefaultListModel choiceBoxLocations;

    /**
     * Used as both key and value in eventInfo after a successful refresh.
     */
    public final static String SORT_SELECTOR_COMMAND_COMMITTED = "SORT_SELECTOR_COMMAND_COMMITTED";
    private boolean isJSP;

    public SortCommand()
    {
        this.initializeFlags();
    }

    public SortCommand(String name)
    {
        super(name);
        this.initializeFlags();
    }

    public SortCommand(String name, String actionClass)
    {
        this(name);
        this.actionClass = actionClass;
    }

    private void initializeFlags()
    {
        isJSP=true;
    }

    protected void show(Object o)
    {
        getDataModel(model);
        // The factory builds the adapter from the model; it is stored on the command and also set
        // on the selector.
        adapter =  SortSelectorFactory.getAdapter(model);
        setSelectorModel(adapter);
        selector.setSelectorModel(adapter);
        super.show(o);
    }

    protected void commit(Object o) throws IOException
    {
        // A selector model already set on the command takes priority over the one held by the
        // selector.
        if(selectorModel !=null){
            adapter = selectorModel;
        }else{
            adapter = getSelector().getSelectorModel();
        }
        if(isJSP){
            updateAdapter();
        }
        BusinessQuery dataModel = getDataModel(model);

        // Clears repeats so each column is sorted once, keeping the earliest position. With sortBy
        // "2" and thenBy ["2","3","3"], the result is [null,"3",null]. Cleared entries are skipped
        // by the then-by loop.
        if (this.thenByChoiceBox != null) {
            for (int i = 0; i < this.thenByChoiceBox.length; i++) {
                if (this.thenByChoiceBox[i] != null && this.thenByChoiceBox[i].equals(this.sortByChoiceBox)) {
                    this.thenByChoiceBox[i] = null;
                }
                for (int k = i + 1; k < this.thenByChoiceBox.length; k++) {
                    if (this.thenByChoiceBox[k] != null && (this.thenByChoiceBox[k].equals(this.sortByChoiceBox) || this.thenByChoiceBox[k].equals(this.thenByChoiceBox[i]))) {
                        this.thenByChoiceBox[k] = null;
                    }
                }
            }
        }

        Object[] items = null;
        int[] dirs =  null;
        this.sortedListModel = new DefaultListModel();
        this.sortedDirections = new DefaultListModel();
        // Without a SortSelectorInterface adapter, no column choices are applied and the sorted
        // lists stay empty.
        if (adapter instanceof SortSelectorInterface) {

            Object[] allCols = ((SortSelectorInterface)adapter).getAllItems();
            Object[] sortedCols = ((SortSelectorInterface)adapter).getSortedItems();
            List allItems = new ArrayList();

            if(dataModel != null) {
                // Business model data items, matched to the chosen columns by their toString
                // against the SortedItem name.
                allItems = Utils.filterObjects(dataModel.getBusinessModel(), false, DataItem.class);
            }

            if (this.sortByChoiceBox != null && this.sortByChoiceBox.length() > 0 && !this.sortByChoiceBox.equalsIgnoreCase("None")) {
                // The index is parsed as an integer; text that is neither a number nor "None"
                // throws NumberFormatException.
                Integer sortByIndex = new Integer(this.sortByChoiceBox);
                SortedItem dataItem = (SortedItem)allCols[sortByIndex.intValue()];
                for (int i=0; i<allItems.size(); i++) {
                    if (allItems.get(i).toString().equals(dataItem.getName()) && allItems.get(i) instanceof DataItem) {
                        try {
                            // A result set index of -1 means the item is not yet returned by the
                            // query, so it is added.
                            if ((dataModel != null) && (dataModel.getResultSetIndex(((DataItem)allItems.get(i)).getID()) == -1)) {
                                try {
                                    DataItemReference referenceItem;
                                    // An item that is already a reference is reused; any other
                                    // data item gets a new reference from the business model.
                                    if (allItems.get(i) instanceof DataItemReference) { // check if the item is a reference item
                                        referenceItem = (DataItemReference)allItems.get(i);
                                    } else {
                                        referenceItem = (dataModel.getBusinessModel().newDataItemReference((DataItem)allItems.get(i)));
                                    }
                                    // The reference joins the business model and the result with
                                    // the HIDDEN role; metadata and ID errors are swallowed, so
                                    // the sort still proceeds for that column.
                                    dataModel.getBusinessModel().addBusinessItem(referenceItem);
                                    dataModel.addResultItem(referenceItem, Role.HIDDEN);
                                } catch (MetadataException me) {}
                            }
                        } catch (InvalidIDException iie) {}
                    }
                }
                // The primary column is always placed first, ahead of the then-by columns.
                sortedListModel.addElement(allCols[sortByIndex.intValue()]);

                if (this.sortByRadioBox != null && this.sortByRadioBox.equalsIgnoreCase("DESCENDING")) {
                    sortedDirections.addElement( new Integer(1));
                }
                else {
                    sortedDirections.addElement( new Integer(0) );
                }

            }

            // Then-by columns go through the same result-item check and are appended in array
            // order after the primary column.
            if (this.thenByChoiceBox != null) {
                for (int j=0; j<this.thenByChoiceBox.length; j++) {
                    if (this.thenByChoiceBox[j] != null && this.thenByChoiceBox[j].length() > 0 && !this.thenByChoiceBox[j].equalsIgnoreCase("None")) {
                        Integer thenByIndex = new Integer(this.thenByChoiceBox[j]);
                        SortedItem dataItem = (SortedItem)allCols[thenByIndex.intValue()];
                        for (int i=0; i<allItems.size(); i++) {
                            if (allItems.get(i).toString().equals(dataItem.getName())  && allItems.get(i) instanceof DataItem) {
                                try {
                                    if ((dataModel != null) && (dataModel.getResultSetIndex(((DataItem)allItems.get(i)).getID()) == -1)) {
                                        try {
                                            DataItemReference referenceItem;
                                            if (allItems.get(i) instanceof DataItemReference) { // check if the item is a reference item
                                                referenceItem = (DataItemReference)allItems.get(i);
                                            } else {
                                                referenceItem = (dataModel.getBusinessModel().newDataItemReference((DataItem)allItems.get(i)));
                                            }
                                            dataModel.getBusinessModel().addBusinessItem(referenceItem);
                                            dataModel.addResultItem(referenceItem, Role.HIDDEN);
                                        } catch (MetadataException me) {}
                                    }
                                } catch (InvalidIDException iie) {}
                            }
                        }
                        sortedListModel.addElement(allCols[thenByIndex.intValue()]);
                        // Reads thenByRadioBox at the same position j, so that array must be at
                        // least as long as each used then-by index.
                        if (this.thenByRadioBox[j] != null && this.thenByRadioBox[j].equalsIgnoreCase("DESCENDING")) {
                            sortedDirections.addElement( new Integer(1));
                        } else {
                            sortedDirections.addElement( new Integer(0) );
                        }
                    }
                }
            }
            // Columns in the previous sort that are not in the new one, compared by toString, lose
            // their matching result items when those have the HIDDEN role. This removes columns
            // that an earlier commit added only for sorting.
            for (int l=0; l<sortedCols.length; l++) {
                boolean found = false;
                for (int k=0; k<sortedListModel.getSize(); k++) {
                    if (sortedCols[l].toString().equals(sortedListModel.get(k).toString())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for(int m=0; m<allItems.size(); m++) {
                        if (allItems.get(m).toString().equals(sortedCols[l].toString())) {
                            try {
                                if (allItems.get(m) instanceof  DataItem && dataModel != null && dataModel.getResultItemRole((DataItem)allItems.get(m)) == Role.HIDDEN) {
                                    dataModel.removeResultItem((DataItem)allItems.get(m));
                                }
                            } catch (MetadataException me) {}
                        }
                    }
                }
            }
        }
        items = sortedListModel.toArray();
        // dirs has one entry per sorted item; entries without a recorded direction stay 0.
        dirs = new int[sortedListModel.size()];
        String[] columnNames = new String[items.length];
        for( int i = 0; i < items.length; i++ )
        {
            // A SortedItem contributes its ID as the column name passed to the model's sort; other
            // items use toString.
            if (items[i] instanceof SortedItem)
                columnNames[i] = (String)((SortedItem)items[i]).getID();
            else
                columnNames[i] = items[i].toString();
            if (i < sortedDirections.size()) {
                dirs[i] = ((Integer)sortedDirections.get(i)).intValue();
            }
        }
        ((SortSelectorInterface) adapter).setSortedItems(items);
        ((SortSelectorInterface) adapter).setSortedDirections(dirs);

        // A sortable model is sorted directly with the same column names and directions stored on
        // the adapter.
        if (model instanceof SortableInterface){
            try
            {
                ((SortableInterface)model).sort( columnNames, dirs );
            }
            catch( SortException se )
            {
                // SortException is unchecked here, so a sort failure aborts the commit before the
                // refresh.
                throw new IllegalStateException( se.getMessage() );
            }
        }
        // Event info is set only after the business query refreshes. An IntelligentQueryException
        // is rethrown as an IOException carrying its message, so super.commit does not run.
        try {
            if (model instanceof BusinessQueryProviderInterface) {
                ((BusinessQueryProviderInterface)(model)).refreshBusinessQuery(dataModel);
                // Restores isJSP to true after a successful refresh.
                this.initializeFlags();
                eventSource=model;
                this.contentsChanged=true;
                eventInfo.put(SORT_SELECTOR_COMMAND_COMMITTED, SORT_SELECTOR_COMMAND_COMMITTED);
            }
        } catch (IntelligentQueryException e) {
            throw new IOException(e.getMessage());
        }
        super.commit(o);
    }

    /**
     * Returns 2 only when the model's business query is a DataSelection with an OLAP input
     * structure, and 0 for every other model.
     */
    public int getCommandStatus(ActionSupportFilter actionFilter) {
        Object model = actionFilter.getAttribute("model");
        if (model instanceof BusinessQueryProviderInterface) {
            BusinessQueryProviderInterface bqProvider = (BusinessQueryProviderInterface)model;
            if (bqProvider.getBusinessQuery() instanceof DataSelection) {
                DataSelection ds  = (DataSelection) bqProvider.getBusinessQuery();
                boolean isOLAP = ds.getInputStructure().isOLAP();
                if (isOLAP) {
                   return 2;
                }
            }
        }
        return 0;
    }


    /**
     * Gives null for models without a business query, which the null checks in commit depend on.
     */
    private BusinessQuery getDataModel(Object model)
    {
        BusinessQuery dataModel=null;
        if (model instanceof BusinessQueryProviderInterface) {
            dataModel = ((BusinessQueryProviderInterface) model).getBusinessQuery();
        }
        return dataModel;
    }

    private void updateAdapter()
    {
        if( adapter != null )
        {
        }
    }

    public void cancel()
    {
        super.cancel();
    }

    /**
     * When the model supplies a non-null business query, that query alone decides; otherwise a
     * SortableInterface model decides through isSortAllowed.
     */
    public boolean isSupported(ActionSupportFilter actionFilter)
    {
        Object dataModel = actionFilter.getAttribute("model");
        if (dataModel instanceof BusinessQueryProviderInterface) {
               BusinessQuery bq = ((BusinessQueryProviderInterface) dataModel).getBusinessQuery();
               if (bq != null) {
                   return bq.isActionSupported(BusinessQueryActionType.TOTAL);
               }
        }
        if (dataModel instanceof SortableInterface){
            return (((SortableInterface) dataModel).isSortAllowed());
        }
        return false;
    }

    public void setSortByChoiceBox(String value)
    {
        this.sortByChoiceBox = value;
    }

    public String getSortByChoiceBox()
    {
        return this.sortByChoiceBox;
    }

    public void setSortByRadioBox(String value)
    {
        this.sortByRadioBox = value;
    }

    public String getSortByRadioBox()
    {
        return this.sortByRadioBox;
    }

    public void setThenByChoiceBox(String[] values){
        this.thenByChoiceBox = values;
    }

    public String[] getThenByChoiceBox(){
        return this.thenByChoiceBox;
    }

    public void setThenByRadioBox(String[] values){
        this.thenByRadioBox = values;
    }

    public String[] getThenByRadioBox(){
        return this.thenByRadioBox;
    }

}
