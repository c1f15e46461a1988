package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.dataselectors.DataSelectorInterface;
import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.BaseFilterObjectFactory;
import com.ralnoro.dataselectors.filters.BusinessModelToAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.BusinessQueryToAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.BusinessQueryToFilterableListModelAdapter;
import com.ralnoro.dataselectors.filters.DefaultAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterConditionInterface;
import com.ralnoro.dataselectors.filters.FilterException;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterLogicEditableTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeObjectMap;
import com.ralnoro.dataselectors.filters.FilterObjectFactoryInterface;
import com.ralnoro.dataselectors.filters.FilterQualifierInterface;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.filters.FilterableItemInterface;
import com.ralnoro.dataselectors.filters.FilterableListModelInterface;
import com.ralnoro.dataselectors.filters.PersistentFilterInterface;
import com.ralnoro.dataselectors.filters.PersistentFilterProviderModelInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.dataselectors.qualifiers.QualifiersEditorFactory;
import com.ralnoro.dataselectors.qualifiers.QualifiersSelectorAdapter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.swing.dataselectors.editors.EditorInterface;
import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;
import com.ralnoro.swing.dataselectors.editors.PromptValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.ExpressionValueEditorAdapter;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.FilterItemEditorAdapter;
import com.ralnoro.swing.visuals.dataselectors.filters.PendingActionSelector;

import java.awt.Frame;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This object contains the application logic needed to build a filter command.
 */
public class AdvancedFilterSelectorCommand extends BaseSelectorCommand
        implements CommandSupportedInterface, CommandStatusInterface {

    /**
     * Resource key prefix for this command's own strings. RB_KEY2 below prefixes the panel strings
     * used in error messages.
     */
    public static final String RB_KEY = "AdvancedFilterSelectorCommand.";

    public static final String RB_KEY2 = "AdvancedFilterSelectorPanel.";

    // Filter action constants
    public static final String ADD_ACTION = "addAction";

    public static final String UPDATE_ACTION = "updateAction";

    public static final String DELETE_ACTION = "deleteAction";

    public static final String DELETEALL_ACTION = "delAllAction";

    public static final String SET_ACTION = "setAction";

    public static final String EDIT_ACTION = "editAction";

    public static final String AND_ACTION = "andAction";

    public static final String OR_ACTION = "orAction";

    public static final String NOT_ACTION = "notAction";

    public static final String SPLIT_ACTION = "splitAction";

    public static final String GROUP_ACTION = "groupAction";

    public static final String UP_ACTION = "upAction";

    public static final String DOWN_ACTION = "downAction";

    public static final String QUALIFIER_ACTION = "qualifierAction";

    public static final String CLEAR_ACTION = "clearAction";

    public static final String CLEARALL_ACTION = "clearAllAction";

    public static final String CANCEL_ACTION = "cancelAction";

    public static final String OLAPOK_ACTION = "olapOKAction";

    public static final String IMPORT_ACTION = "importAction";

    // Event action values
    public static final String FILTERITEM_CHANGED = "filterItemChanged";

    public static final String CONDITION_CHANGED = "conditionChanged";

    public static final String QUALIFIER_CHANGED = "qualifierChanged";

    public static final String QUALIFIER_CHECKED = "qualifierChecked";

    public static final String QUALIFIER_APPLIED = "qualifierApplied";

    /**
     * Event action from setAction. It persists across requests until it is replaced.
     */
    private String action;

    /**
     * Reset to true at the start of each process(). Set to false after a value check fails in that
     * request.
     */
    private boolean validFilterValue = true;

    /**
     * Contains the attributes that need to be passed to calling application.
     */
    protected HashMap actionInfo = new HashMap();

    /**
     * Key of the error message in eventInfo. Its presence during commit keeps the command open.
     */
    private static final String ERROR = "ERROR";

    /**
     * Maps filter item IDs (from getID) to filter items for OLAP list models. Relational lookups
     * use the object map's own item map instead.
     */
    private Map _filterItemMap;

    private QualifiersEditorInterface qualifierEditor;

    /**
     * Cached result of getValidatedModel. It is null until first resolved and again after cleanUp.
     */
    private AdvancedFilterModelInterface validatedModel;

    /**
     * Optional entry type that overrides the value key chosen from the condition. Accepted values
     * are listed in setValueEntryType.
     */
    private String valueEntryType;

    /**
     * Default constructor for the FilterSelectorCommand object
     */
    public AdvancedFilterSelectorCommand() {
        Logger.debug("_DEBUG_:default constructor", this.getClass());
    }

    /**
     * Constructor for the FilterSelectorCommand object
     * 
     * @param name
     *            The name of the command
     */
    public AdvancedFilterSelectorCommand(String name) {
        super(name);
        Logger.debug("_DEBUG_:second constructor, name is " + name,
                this.getClass());
    }

    /**
     * Constructor for the FilterSelectorCommand object
     * 
     * @param name
     *            The name of the command
     * @param actionClass
     *            The name of the action class being accessed by the command
     */
    public AdvancedFilterSelectorCommand(String name, String actionClass) {
        super(name, actionClass);
        Logger.debug("_DEBUG_:third constructor, actionClass is " + actionClass,
                this.getClass());

        Logger.debug("_DEBUG_:leaving third constructor", this.getClass());
    }

    /**
     * This method is called to set up the dialogue and to show it. This methods
     * is called when the command is to be launched.
     */
    protected void show(Object data) {
        Logger.debug("_DEBUG_:show: ENTERing method", this.getClass());

        // ////////////////////////////////////////////
        // Obtain data source from object.
        // ////////////////////////////////////////////
        Object myModel = getModel();
        if (myModel != null) {
            Logger.debug("_DEBUG_:show: model class is "
                    + myModel.getClass().getName(), this.getClass());
            Object newSelectorModel = null;
            // Model types are tried in this order. Only the business query branch creates editors,
            // and any unsupported type throws before the dialog is touched.
            if (myModel instanceof AdvancedFilterModelInterface) { // Single
                // filter
                newSelectorModel = (AdvancedFilterModelInterface) myModel;
            } // end if(myModel)
            else if (myModel instanceof FilterableListModelInterface) { // Aggregate
                // filter
                newSelectorModel = (FilterableListModelInterface) myModel;
            } // end else if(myModel)
            else if ((myModel instanceof BusinessQuery)
                    || (myModel instanceof BusinessQueryProviderInterface)) {
                // Business Query is specified - process query...
                BusinessQuery businessQuery = null;
                if (myModel instanceof BusinessQuery)
                    businessQuery = (BusinessQuery) myModel;
                else
                    businessQuery = ((BusinessQueryProviderInterface) myModel).getBusinessQuery();

                // OLAP queries get a list with one filter per item. Relational queries and
                // business models get a single filter model.
                if (businessQuery.getInputStructure().isOLAP()) { // Aggregate
                    // filter
                    newSelectorModel = new BusinessQueryToFilterableListModelAdapter(
                            businessQuery);

                    // Get qualifier editor
                    List editorList = new ArrayList();
                    String title = RB
                            .getStringResource(RB_KEY, "qualifierEditorTitle.txt");
                    // Swing creates dialog editors. The web keeps the qualifier editor in a field
                    // instead, because updateSelectionModel later applies qualified measures
                    // through getQualifierEditor().
                    if (isSwing()) {
                        QualifiersEditorInterface aQualifierEditor = QualifiersEditorFactory
                                .newSwingEditor(businessQuery, title);
                        editorList.add(aQualifierEditor);
                        // add expression editor
                        ExpressionValueEditorInterface exprValueEditor = new ExpressionValueEditorAdapter(
                                businessQuery.getBusinessModel(), null) {
                            // The edit dialog exists only after the first layout, hence the null
                            // check. Saving invalid expressions is switched off before the base
                            // class lays the dialog out.
                            protected void layoutDialog(Frame parent) {
                                if (_editDialog != null) {
                                    _editDialog
                                            .setSaveInvalidExpressionsEnabled(false);
                                }
                                super.layoutDialog(parent);
                            };

                        };
                        editorList.add(exprValueEditor);
                    } else {
                        // This field is the only place the qualifier editor is kept.
                        // QUALIFIER_APPLIED requests on the web depend on it being set here.
                        qualifierEditor = new QualifiersSelectorAdapter(
                                businessQuery);
                        QualifiersEditorFactory.setProperties(qualifierEditor,
                                "QualifiersEditorBQ.", Locale.getDefault());
                        editorList.add(qualifierEditor);
                    }

                    // Every member filter of the list receives the same editor instances.
                    setEditors(
                            (FilterableListModelInterface) newSelectorModel,
                            editorList);
                } // end if(businessQuery)
                else { // Single filter
                    // Relational queries get editors only in Swing. On the web the single-filter
                    // model is left without expression or filter item editors.
                    newSelectorModel = new BusinessQueryToAdvancedFilterModelAdapter(
                            businessQuery);

                    // Define all other editors

                    if (isSwing()) {
                        // add expression editor
                        List editorList = new ArrayList();
                        ExpressionValueEditorInterface exprValueEditor = new ExpressionValueEditorAdapter(
                                businessQuery.getBusinessModel(), null) {
                            protected void layoutDialog(Frame parent) {
                                if (_editDialog != null) {
                                    _editDialog
                                            .setSaveInvalidExpressionsEnabled(false);
                                }
                                super.layoutDialog(parent);
                            };
                        };
                        editorList.add(exprValueEditor);

                        FilterItemEditorInterface filterItemEditor = new FilterItemEditorAdapter(
                                businessQuery.getBusinessModel(), null) {
                            protected void layoutDialog(Frame parent) {
                                if (_editDialog != null) {
                                    _editDialog
                                            .setSaveInvalidExpressionsEnabled(false);
                                }
                                super.layoutDialog(parent);
                            };
                        };
                        editorList.add(filterItemEditor);

                        setEditors(
                                (AdvancedFilterModelInterface) newSelectorModel,
                                editorList);
                    }
                } // end else - Single filter
            } // end else if(BusinessQuery)
            else if (myModel instanceof BusinessModel) { // Business model
                // specified
                BusinessModel bModel = (BusinessModel) myModel;
                newSelectorModel = new BusinessModelToAdvancedFilterModelAdapter(
                        bModel);
            } // end else if(BusinessModel)
            else {
                // Unsupported model types stop here, before any selector state is changed.
                throw new IllegalArgumentException(RB.getStringResource(RB_KEY,
                        "invalidModel.txt"));
            } // end else

            // ///////////////////////////////////////////////////////////////////////////
            // Layout and show dialog (IMPORTANT NOTE: All stored data (e.g.
            // Editors)
            // needs to be stored prior to this section!)
            // ///////////////////////////////////////////////////////////////////////////

            DataSelectorInterface mySelector = getSelector();

            // Make sure filterable item map is up-to-date
            if (newSelectorModel instanceof FilterableListModelInterface)
                setFilterItemMap(((FilterableListModelInterface) newSelectorModel).getFilterableItems());

            // The filter item map was rebuilt just above, which also reset each member filter's
            // cursor to -1. The model is stored both on the command and on the selector;
            // _validateModel and commit read the command's copy first.
            if ((mySelector != null) && (newSelectorModel != null)) {
                // Set selector model property
                setSelectorModel(newSelectorModel);
                getSelector().setSelectorModel(newSelectorModel);

                /* Set specialized selector model property also */
                AdvancedFilterModelInterface mySelectorModel = null;
                if (newSelectorModel instanceof AdvancedFilterModelInterface) {
                    mySelectorModel = (AdvancedFilterModelInterface) newSelectorModel;
                }

                // The cursor starts on the first filter when one exists, otherwise at -1. The web
                // always starts at -1.
                if ((mySelector != null) && (mySelectorModel != null)) {
                    mySelector.setSelectorModel(mySelectorModel);

                    // Make sure properties are initialized
                    if (mySelectorModel.getFilterLogicList().getFilterList().size() > 0)
                        mySelectorModel.setSelectionCursor(0);
                    else
                        mySelectorModel.setSelectionCursor(-1);

                    // Reset the selection cursor when selector is not
                    // being viewed in a Swing environment.
                    if (!(isSwing()))
                        mySelectorModel.setSelectionCursor(-1);

                } // end if(mySelector && mySelectorModel)
            } // end if(mySelector && newSelectorModel)
            else {
                Logger.error("_DEBUG_:show: ERROR - selector or adapter is NULL!",
                        this.getClass());
            }

            // Reset event and action attributes
            eventInfo.clear();
            // Both maps are emptied before the base show, so values from an earlier session are
            // not replayed.
            actionInfo.clear();

            Logger.debug("_DEBUG_:show: EXITing method", this.getClass());

            // The base show runs only with a non-null model. A null model is logged and nothing is
            // shown.
            super.show(data);
        } // end if(myModel)
        else {
            Logger.error("_DEBUG_:show: ERROR - model is NULL!", this.getClass());
        } // end else (models are null)
    }

    /**
     * Sets the editors for each filter model of the filterable list.
     * 
     * @param filterableList
     *            Parameter to the setEditors method
     * @param editors
     *            Parameter to the setEditors method
     */
    protected void setEditors(FilterableListModelInterface filterableList,
            List editors) {
        // A null list or null editors does nothing. Each filterable item's own filter model
        // receives the whole editor list.
        if ((filterableList != null) && (editors != null)) {
            // Set editors for each of the object's lists
            List filterableItems = filterableList.getFilterableItems();
            Iterator listIter = filterableItems.iterator();
            while (listIter.hasNext()) {
                FilterableItemInterface filterItem = (FilterableItemInterface) listIter.next();
                AdvancedFilterModelInterface filterModel = filterItem.getFilterModel();

                // Set editors for this particular list
                setEditors(filterModel, editors);
            } // end while(listIter.hasNext(0)
        } // end if(data)
    }

    /**
     * Free all resources
     */
    protected void cleanUp() {
        // Clearing the cached validated model makes the next session resolve its model again. The
        // application data is detached before the model is removed from the selector.
        // getSelector() must not be null here.
        qualifierEditor = null;
        _filterItemMap = null;
        validatedModel = null;
        if (getSelectorModel() instanceof AdvancedFilterModelInterface) {
            // call application data clean up before nulling model
            ((AdvancedFilterModelInterface) getSelectorModel()).setApplicationData(null);
        }
        getSelector().setSelectorModel(null);
        setSelectorModel(null);

        setModel(null);
    }

    /**
     * Depending on the editors provided, this method configures the model (i.e.
     * data source) with the set editors.
     * 
     * @param filterModel
     *            Parameter to the setEditors method
     * @param editors
     *            Parameter to the setEditors method
     */
    protected void setEditors(AdvancedFilterModelInterface filterModel,
            List editors) {
        // Entries that are not EditorInterface are skipped. The rest are applied in list order.
        if ((filterModel != null) && (editors != null)) {
            Iterator iter = editors.iterator();
            while (iter.hasNext()) {
                Object editor = iter.next();
                if (editor instanceof EditorInterface) {
                    setEditor(filterModel, (EditorInterface) editor);
                } // end if(editor)
            } // end while(iter.hasNext())
        }
    }

    /**
     * Provide customized editor for the applicable filter model
     * 
     * @param filterModel
     *            Parameter to the setEditor method
     * @param editor
     *            Parameter to the setEditor method
     */
    protected void setEditor(AdvancedFilterModelInterface filterModel,
            EditorInterface editor) {
        if ((filterModel != null) && editor instanceof EditorInterface) {
            // Only the first matching interface is used, in the order expression value, filter
            // item, qualifiers, prompt value. An editor implementing several of them is set for
            // the first one only.
            if (editor instanceof ExpressionValueEditorInterface) {
                filterModel.setExpressionValueEditor((ExpressionValueEditorInterface) editor);
            } // end if
            else if (editor instanceof FilterItemEditorInterface) {
                filterModel.setFilterItemEditor((FilterItemEditorInterface) editor);
            } // end else if
            else if (editor instanceof QualifiersEditorInterface) {
                filterModel.setFilterQualifierEditor((QualifiersEditorInterface) editor);
            } // end else if
            else if (editor instanceof PromptValueEditorInterface) {
                filterModel.setPromptValueEditor((PromptValueEditorInterface) editor);
            } // end else if
        } // end if(filterModel)
    }

    /**
     * Returns true when no request attribute is set (Swing environment).
     * 
     * @return isSwing Parameter to the isSwing method
     */
    protected boolean isSwing() {
        // The presence of a "request" attribute is what marks web use. Every Swing-or-web decision
        // in this class depends on this test.
        if ((getAttribute("request")) == null)
            return true;
        else
            return false;
    }

    /**
     * Called to process a request (e.g. a command button has just been
     * clicked). The caller can then call commit or cancel. Note: process is not
     * called automatically and should be called from the action object.
     * 
     * @param data
     *            The request initiator
     */
    protected void process(Object data) {
        Logger.debug("_DEBUG_:process: ENTERing method", this.getClass());
        // Reset for every request, so a failed value check from an earlier request does not block
        // this one.
        validFilterValue = true;
        // Reset events
        eventInfo.clear();
        // ////////////////////////////////////////////////////////////////////////////////////////
        // Obtain action performed to trigger this second update
        // ////////////////////////////////////////////////////////////////////////////////////////
        super.process(data);

        // ////////////////////////////////////////////////////////////////////////////////////////
        // Update the selection model (web mode only)
        // ////////////////////////////////////////////////////////////////////////////////////////
        boolean modified = false;
        // Only the web path pulls request values into the model during process. Swing applies them
        // in commit.
        if (!isSwing())
            modified = updateSelectionModel();

        // Check for the getting values action
        String[] cmd = (String[]) actionInfo.get("action");
        // setValueListItem stores {"getValues", itemID}. Arrays with fewer than two entries and
        // other commands are ignored.
        if (cmd != null) {
            if (cmd.length >= 2) {
                if ("getValues".equals(cmd[0])) {
                    eventInfo.put("action", "getValues");
                    eventInfo.put("data", cmd[1]);
                }
            }
        }

        // Set event information
        if (modified) {
            // Event data is filled only when the model actually changed during this request.
            contentsChanged = true;
            eventSource = getModel();
            eventInfo.put("request", getAttribute("request"));
            eventInfo.put("response", getAttribute("response"));
            eventInfo.put("selectionModel", getSelectionModel());
        }
        // Reset action attributes
        actionInfo.clear();

        // actionInfo was just cleared, so values set for this request are not seen by any later
        // call. On the web, an OLAP OK commits the model here in process instead of waiting for
        // commit.
        if (!(isSwing()) && isOlap()
                && OLAPOK_ACTION.equals(getPendingAction())) {
            AdvancedFilterModelInterface validModel = null;
            // Apply filter if needs
            validModel = validModel = getValidatedModel(false);
            if (validModel != null) {
                Logger.debug("_DEBUG_:process: Committing filter changes...",
                        this.getClass());
                validModel.commitChanges();
            } // end if
        } // end if isOlap

        Logger.debug("_DEBUG_:process: EXITing method", this.getClass());
    }

    /**
     * Cancels the filter process.
     * 
     * @param data
     *            The request initiator
     */
    public void cancel(Object data) {
        Logger.debug("_DEBUG_:cancel: Entering method", this.getClass());

        // Clear events
        eventInfo.clear();

        // Free all resources
        cleanUp();

        super.cancel(data);

        Logger.debug("_DEBUG_:cancel: Leaving method", this.getClass());
    }

    /**
     * This method is called to end the dialogue and to allow it to process the
     * changes committed by the dialogue. The method retreives the committed
     * data from the adapter to the filter and then applies that data to the
     * data object.
     * 
     * @param data
     *            The request initiator
     * @throws IOException
     *             Thrown upon an error during data commit
     */
    protected void commit(Object data) throws IOException {
        Logger.debug("_DEBUG_:commit: Entering method...", this.getClass());

        // Reset events
        eventInfo.clear();
        boolean commitOk = false;

        // Apply edited values by panel (if applicable)
        Object aModel = getSelectorModel();
        // The command's own selector model is preferred. The selector's model is used only when
        // the command holds none.
        if (aModel == null)
            aModel = getSelector().getSelectorModel();

        if ((aModel != null) && aModel instanceof FilterableListModelInterface) {
            FilterableListModelInterface filterableList = (FilterableListModelInterface) aModel;

            // A filterable list commits all of its member filters itself. The result becomes the
            // first value of commitOk, which a single-model commit below may overwrite.
            commitOk = filterableList.commitChanges();
        } // end if(filterableList)

        // In Swing a non-list model is read directly and must be an AdvancedFilterModelInterface.
        // Every other case goes through the cached model, which for a list is the member picked by
        // "selectedItem".
        AdvancedFilterModelInterface validModel = null;

        /*
         * "if" section is for Swing, "else" is for Web
         */
        if (isSwing() && !(aModel instanceof FilterableListModelInterface))
            validModel = _validateModel();
        else
            validModel = getValidatedModel(false);

        String error = null;

        if (validModel != null) {
            // If only one item is to be committed, update selection items since
            // they weren't updated earlier.

            if ((!(validModel.isOLAP()) && !(isSwing()) && (validModel.getSelectionCount() < 1))
                    || (isSwing())) {

                // Swing applies the request here in every case, because process() skips it there.
                // The web applies it again only for a relational model that has no selection yet,
                // so that the single filter can be added in COMMIT mode.
                updateSelectionModel();
                error = (String) eventInfo.get(ERROR);
            }

            // Apply filter changes if needs
            Logger.debug(
                    "_DEBUG_:commit: Applying filter data source...",
                    this.getClass());

            // if "error" is NULL, commit filter normally
            if (error == null) {
                commitOk = validModel.commitChanges();
            } else {
                // An error from the value check leaves commitOk true but skips the model commit
                // and, further down, the cleanup and base commit. The selector stays open with the
                // ERROR entry in eventInfo.
                commitOk = true;
            }
        } // end if(validModel)

        // Assign request to event
        if (commitOk) {
            contentsChanged = true;
            eventSource = getModel();
            eventInfo.put("request", getAttribute("request"));
            eventInfo.put("response", getAttribute("response"));
            eventInfo.put("ROW_COLUMN", "INITIALIZE");

            // Refresh model data before the selector is cleaned up
            if (model instanceof BusinessQueryProviderInterface) {
                BusinessQueryProviderInterface bModel = (BusinessQueryProviderInterface) model;

                // Any failure while refreshing the query, checked or not, only turns commitOk
                // false. The cleanup below still runs as long as there was no value error.
                try {
                    bModel.refreshBusinessQuery(((BusinessQueryProviderInterface) model).getBusinessQuery());
                } catch (IntelligentQueryException ex) {
                    ex.printStackTrace();
                    commitOk = false;
                } // end catch
                catch (Throwable t) {
                    t.printStackTrace();
                    commitOk = false;
                } // end catch
            } // end if(bModel)
        } // end if(commitOk)

        // Set status information
        eventInfo.put("commit", commitOk);

        // Free all resources
        if (error == null) {
            // Cleanup and the base commit happen only when no value error was recorded. With an
            // error the command keeps its models and state for another attempt.
            cleanUp();
            super.commit(data);
        } // end if()

        Logger.debug("_DEBUG_:commit: Leaving method...", this.getClass());
    }

    /**
     * Sets changable selection {@link FilterLogicTestNodeInterface} object of
     * current selector model.
     * 
     * @param selection
     *            The {@link FilterLogicTestNodeInterface} object.
     */

    protected void setSelection(FilterLogicTestNodeInterface selection) {
        AdvancedFilterModelInterface myModel = null;

        // Swing reads the selector model directly, while the web uses the cached validated model.
        // With no model, setSelection does nothing and getSelection returns null.
        if (isSwing())
            myModel = _validateModel();
        else
            myModel = getValidatedModel(false);

        if (myModel != null)
            myModel.setSelection(selection);
    }

    /**
     * Returns filter object
     * 
     * @return FilterLogicTestNodeInterface object
     **/
    protected FilterLogicTestNodeInterface getSelection() {
        AdvancedFilterModelInterface myModel = null;

        if (isSwing())
            myModel = _validateModel();
        else
            myModel = getValidatedModel(false);

        if (myModel != null)
            return myModel.getSelection();
        else
            return null;
    }

    /**
     * Processes the pending action (e.g. clear, clear all, import, cancel) and
     * updates the selection model with the values obtained from the request.
     * 
     * @return true if the selection model was modified
     */
    public boolean updateSelectionModel() {
        // Clear, clear-all and import are complete requests. Each returns true right after its
        // change and skips the value and combination steps. OLAP OK and cancel only record the
        // event and then continue with the normal update.
        Logger.debug("_DEBUG_:updateSelectionModel: ENTERing method...",
                this.getClass());

        // //////////////////////////////////////////////////////////////////////////
        // Check for other actions (e.g. clear selected)
        // //////////////////////////////////////////////////////////////////////////
        String pendingAction = getPendingAction();
        // Pending actions are compared by reference, not with equals. A branch matches only when
        // the selector hands back the very constant that was passed to setPendingAction. A string
        // with the same text that came from somewhere else falls through every branch and is
        // treated as no special action.
        if (pendingAction == CLEAR_ACTION) {
            eventInfo.put(CLEAR_ACTION, CLEAR_ACTION);

            String value = (String) actionInfo.get(CLEAR_ACTION);
            // A missing row index leaves -1. Nothing is cleared and the request falls through to
            // the normal update.
            int selectedRow = -1;
            if (value != null)
                selectedRow = Integer.parseInt(value);

            if (selectedRow > -1) {
                Object sModel = getSelectorModel();
                if (sModel instanceof FilterableListModelInterface) {
                    List list = ((FilterableListModelInterface) sModel).getFilterableItems();
                    // The row index counts the list's filterable items, 0-based.
                    FilterableItemInterface item = (FilterableItemInterface) list.get(selectedRow);

                    item.clearFilter();
                    return true;
                } // end
            } // end if
        } // end if(pendingAction == CLEAR_ACTION)
        else if (pendingAction == CLEARALL_ACTION) {
            eventInfo.put(CLEARALL_ACTION, CLEARALL_ACTION);

            Object sModel = getSelectorModel();
            if (sModel instanceof FilterableListModelInterface) {
                ((FilterableListModelInterface) sModel).clearAll();
                return true;
            } // end if
        } // end else
        else if (pendingAction == OLAPOK_ACTION) {
            eventInfo.put(OLAPOK_ACTION, OLAPOK_ACTION);
        } // end else
        else if (pendingAction == IMPORT_ACTION) {
            eventInfo.put(IMPORT_ACTION, IMPORT_ACTION);

            // Import needs a model whose application data is a FilterLogicTestNodeObjectMap
            // holding the persistent filters by ID.
            AdvancedFilterModelInterface myModel = getValidatedModel(false);
            String filterToImportID = (String) actionInfo.get(IMPORT_ACTION);
            FilterLogicTestNodeObjectMap objectMap = (FilterLogicTestNodeObjectMap) myModel.getApplicationData();
            PersistentFilterInterface pFilter = (PersistentFilterInterface) objectMap.getPersistentFilterMap().get(
                    filterToImportID);

            // The filter must be known to the map, and the model must be able to read persistent
            // filters. Otherwise only an error is logged and the normal update continues.
            if ((pFilter != null)
                    && (myModel instanceof PersistentFilterProviderModelInterface)) {
                doImportFilter(myModel, pFilter, objectMap);
                return true;
            } else {
                Logger.error(
                        "_DEBUG_:Unable to locate persistent filter with ID: "
                                + filterToImportID, this.getClass());
            } // end else
        }
        else if (getAction() != null && getAction().equals(CANCEL_ACTION)) {
            // Cancel is an event action, not a pending one. It is checked only when no clear,
            // clear-all, OLAP OK or import action is pending, and it calls the model's cancel()
            // before the normal update continues.
            eventInfo.put(CANCEL_ACTION, CANCEL_ACTION);
            AdvancedFilterModelInterface myModel = getValidatedModel(false);
            if (myModel != null)
                myModel.cancel();
        }
        // //////////////////////////////////////////////////////////////////////////
        // Obtain/update selector model
        // //////////////////////////////////////////////////////////////////////////
        AdvancedFilterModelInterface myModel = getValidatedModel(false);
        if (myModel == null)
            return false;

        if (action != null) {
            if (action.equalsIgnoreCase(QUALIFIER_CHECKED)) {
                // Enables setting selectionCursor after qualifier editor
                // invokation
                myModel.setSelectionCursor(-1);
                getSelector().setSelectorModel(myModel);
            } // end action == QUALIFIER_CHECKED
        } // end action != null

        // /////////////////////////////////////////////////////////////////////////
        // Obtain/update changable selection model
        // /////////////////////////////////////////////////////////////////////////
        FilterLogicEditableTestNodeInterface changableSelection = getChangableSelectionModel();

        // /////////////////////////////////////////////////
        // To be modified by update method
        // /////////////////////////////////////////////////
        boolean modified = false;

        // Without a request attribute (Swing), nothing is read from actionInfo and false is
        // returned.
        if (getAttribute("request") != null)
            modified = updateSelectionModel(changableSelection, myModel);

        if (modified)
            Logger.debug(
                    "_DEBUG_:updateSelectionModel: Setting modified selection model...",
                    this.getClass());

        Logger.debug("_DEBUG_:updateSelectionModel: EXITing method...",
                this.getClass());

        return modified;
    }

    /**
     * Does the work necessary to import the specified filter to the current
     * selector model. requires that the application data (i.e. the
     * {@link FilterLogicTestNodeObjectMap} object) already have been set for
     * the specified model.
     * 
     * @param afsModel
     *            The selector model.
     * @param pFilter
     *            The persistent filter storage object.
     * @param objectMap
     *            The object map containing all filterable items and persistent
     *            filter storage objects.
     */
    private void doImportFilter(AdvancedFilterModelInterface afsModel,
            PersistentFilterInterface pFilter,
            FilterLogicTestNodeObjectMap objectMap) {
        // Obtain test nodes from persistent filter being imported
        PersistentFilterProviderModelInterface pfpModel = (PersistentFilterProviderModelInterface) afsModel;
        SimpleFilterLogicTreeInterface pTree = pfpModel.getSelectionTree(pFilter);

        // OLAP models, and filters with exactly one understood node, have leaf 0 copied field by
        // field into the editable selection. Any other filter is merged as a whole into the
        // current tree, with no selection left and "comboState" set to active.
        if (isOlap() || (pTree.getUnderstoodTestNodeList().size() == 1)) {
            FilterLogicTestNodeInterface iNode = (FilterLogicTestNodeInterface) pTree.getLeafAt(0);
            // In OLAP with exactly one existing selection, the cursor points at it, so the copied
            // fields land on that filter's node when it is editable. Otherwise the copy starts
            // from no selection (-1).
            if (isOlap() && (afsModel.getSelectionCount() == 1))
                afsModel.setSelectionCursor(0);
            else
                afsModel.setSelectionCursor(-1);

            // Update changable selection
            FilterLogicEditableTestNodeInterface changableSelection = getChangableSelectionModel();
            changableSelection.setFilterLabel(iNode.getFilterLabel());
            changableSelection.setFilterDescription(iNode.getFilterDescription());
            changableSelection.setFilterItem(iNode.getFilterItem());
            changableSelection.setCondition(iNode.getCondition());

            // Replace prompt values with default values
            List valuesList = convertPromptValuesToDefaultValues(afsModel,
                    iNode.getTestValuesList(), changableSelection);

            // These values already have any prompts replaced by their defaults.
            changableSelection.setTestValuesList(valuesList);

            changableSelection.setFilterItemQualifiers(iNode.getFilterItemQualifiers());

            // Update object maps
            try {
                // Mapping errors are logged only. The imported values stay in the selection and
                // the selector is still notified.
                if (!isOlap())
                    objectMap.mapValues(changableSelection.getFilterItem());
                else
                    // olapModel
                    objectMap.mapOLAPValues(changableSelection.getFilterItem());
            } // end try
            catch (Exception e) {
                Logger.error("_DEBUG_:Error while mapping filter values!",
                        this.getClass(), e);
            } // end catch

            // Time to notify that change has been made
            getSelector().setSelectorModel(afsModel);
        } // end if
        else {
            // Merge the imported filter tree into the current selection tree
            SimpleFilterLogicTreeInterface mTree = afsModel.getSelectionTree();
            mTree.add(pTree);
            afsModel.setSelectionCursor(-1);
            eventInfo.put("comboState", "active");
        } // end else(map contains more that one filter)
    }

    /**
     * Converts prompt values to default values.
     * 
     * @param afsModel
     *            The selection model.
     * @param values
     *            The list of values to convert.
     * @param testNode
     *            The test node for this filter.
     * @return List The updated list of values.
     */
    private List convertPromptValuesToDefaultValues(
            AdvancedFilterModelInterface afsModel, List values,
            FilterLogicTestNodeInterface testNode) {
        // Replace prompt values with default values (if applicable)
        if ((values != null) && (afsModel != null)) {
            // Returns a new list in the same order. Entries that are not FilterValueInterface, and
            // values that are not prompts, are copied as they are. A prompt is replaced only when
            // the model is a DefaultAdvancedFilterModelAdapter with a BaseFilterObjectFactory;
            // otherwise it stays. With null values or a null model, the input list itself is
            // returned.
            List valueList = new ArrayList();
            // Iterate through values list
            for (int i = 0, size = values.size(); i < size; ++i) {
                Object value = values.get(i);
                // Process filter value object
                if (value instanceof FilterValueInterface) {
                    FilterValueInterface filterValue = (FilterValueInterface) value;
                    Object unformattedValue = filterValue.getUnformattedValue();
                    // Replace unformatted value if it's a prompt
                    if (unformattedValue instanceof Prompt
                            && (afsModel instanceof DefaultAdvancedFilterModelAdapter)) {
                        Prompt prompt = (Prompt) unformattedValue;
                        FilterObjectFactoryInterface factory = ((DefaultAdvancedFilterModelAdapter) afsModel).getFilterObjectFactory();
                        if (factory instanceof BaseFilterObjectFactory) {
                            BaseFilterObjectFactory objectFactory = (BaseFilterObjectFactory) factory;
                            Object defaultPromptValue = prompt.getAttributeDescriptor().getDefault();
                            filterValue = objectFactory.createFilterValueFromNative(
                                    defaultPromptValue, testNode);
                        } // end if
                    } // end if
                    valueList.add(filterValue);
                } // end if
                else
                    valueList.add(value);
            } // end for
            return valueList;
        } // end if
        return values;
    }

    /**
     * Checks whether the changable selection has enough data (item, condition
     * and values) to be updated.
     * 
     * @param changableSelection
     * @return boolean - true if the selection can be updated
     */
    protected boolean updatable(
            FilterLogicEditableTestNodeInterface changableSelection) {
        // Returns true only when the request carried both an item ID and a condition ID, and
        // either a value entry exists under the chosen key or the condition takes no values
        // (argument count 0). As a side effect, the String entries of the chosen list are swapped
        // in place for their value objects.
        boolean update = false;

        // Get selection values obtained via panel
        String selectedItem = (String) actionInfo.get("selectedItem");
        String selectedQualifier = (String) actionInfo.get("selectedQualifier");
        String selectedCondition = (String) actionInfo.get("selectedCondition");

        // A selection without a filter item is never updatable, whatever the request carried.
        if (changableSelection.getFilterItem() == null)
            return update;
        AdvancedFilterModelInterface afsModel = getValidatedModel(false);
        if (afsModel == null)
            return update;

        // Obtain object map stored in application data
        FilterLogicTestNodeObjectMap objectMap = (FilterLogicTestNodeObjectMap) afsModel.getApplicationData();

        // Obtain target value list key contained in action info
        // NOTE: minimum/maximum values are always dealt as two separate Lists
        String valueListKey = null;
        boolean emptyAllowed = false; // For IS_NULL and IS_NOT_NULL
        // conditions

        switch (getConditionArgumentCount(changableSelection)) {
        // Argument counts come from getConditionArgumentCount: -1 is a value list, 0 no value, 1 a
        // single value, 2 a range, and 3 a single value typed as text.
        case -1: // List
            // Either a pre-defined list was supplied or text-type item was
            // supplied
            if (isOlap()) {
                // In OLAP, a selection with a qualifier types its list as text. One without a
                // qualifier picks its values from the list.
                List csQualifiers = changableSelection.getFilterItemQualifiers();
                if ((csQualifiers != null) && (csQualifiers.size() > 0)) {
                    valueListKey = "filterValueTextTyped";
                } else {
                    valueListKey = "filterValuesInList";
                } // end else
            } // end if
            else {
                // A relational item whose values are known in the object map picks from them.
                // Otherwise the entry is typed text.
                if (objectMap.getFilterValues() != null)
                    valueListKey = "filterValuesInList";
                else
                    valueListKey = "filterValueTextTyped";
            } // end else
            break;

        case 2: // Range
            if (objectMap.getFilterValues() != null)
                valueListKey = "filterValuesBetween";
            else
                valueListKey = "filterValuesBetweenTextTyped";
            break;

        case 1: // Single-value item
            // OLAP single values always come from the combo, even when the object map holds no
            // values.
            if ((objectMap.getFilterValues() != null) || isOlap())
                valueListKey = "filterValueSingle";
            else
                valueListKey = "filterValueTextTyped";
            break;

        case 0: // No values
            emptyAllowed = true;
            break;

        case 3: // Text
            valueListKey = "filterValueTyped";
            break;
        default:
            break;
        } // end switch

        // Calendar (TYPE_DATE), time-of-day (TYPE_TIME) and timestamp (TYPE_DATETIME) items use the
        // "starting" calendar date entered via text fields
        long type = changableSelection.getFilterItem().getItemType();
        // Types TYPE_DATE, TYPE_TIME and TYPE_DATETIME replace whatever key the switch chose with "startCalendar". That entry
        // in actionInfo is the raw start-date string, not a List, so processValueList skips it and
        // it only has to be non-null. The valueEntryType check below runs afterwards, so an
        // explicit entry type wins even over this date override.
        if (type == ExpressionInterface.TYPE_DATE
                || type == ExpressionInterface.TYPE_TIME
                || type == ExpressionInterface.TYPE_DATETIME)
            valueListKey = "startCalendar";

        // Get type of value entry if applicable
        if ((valueEntryType != null) && (valueEntryType.trim().length() > 0)) {
            // An explicit entry type overrides both the condition-based key and the date override.
            // "valueTyped", for example, always reads "filterValueTextTyped". Any other non-blank
            // text leaves the key unchanged.
            if ("valueList".equals(valueEntryType))
                valueListKey = "filterValuesInList";
            else if ("betweenTyped".equals(valueEntryType))
                valueListKey = "filterValuesBetweenTextTyped";
            else if ("betweenCombo".equals(valueEntryType))
                valueListKey = "filterValuesBetween";
            else if ("valueCombo".equals(valueEntryType))
                valueListKey = "filterValueSingle";
            else if ("valueTyped".equals(valueEntryType))
                valueListKey = "filterValueTextTyped";
        } // end if

        // Obtain List of values
        Object valueList = null;
        if (valueListKey != null) {
            valueList = actionInfo.get(valueListKey);
            // Replace String values with appropriate FilterValueInterface
            // objects
            if (valueList instanceof List) {
                // The list stored in actionInfo is changed in place here, so later reads of the
                // same key see the converted entries.
                processValueList((List) valueList);
            } // end if
        } // end if

        // Check condition
        if ((selectedItem != null) && (selectedCondition != null)
                && ((valueList != null) || emptyAllowed))
            update = true;

        return update;
    }

    /**
     * Updates the changable selection and the filter model from the values
     * obtained from the request.
     * 
     * @param changableSelection
     *            Parameter to the updateSelectionModel method
     * @param afsModel
     *            Parameter to the updateSelectionModel method
     * @return Parameter to the updateSelectionModel method
     */
    protected boolean updateSelectionModel(
            FilterLogicEditableTestNodeInterface changableSelection,
            AdvancedFilterModelInterface afsModel) {
        if (afsModel == null)
            return false;

        Logger.debug(
                "_DEBUG_:updateSelectionModel#2: selection model = "
                        + changableSelection, this.getClass());

        boolean modified = false;

        boolean olapModel = isOlap();
        // The application data must be a FilterLogicTestNodeObjectMap. It is told which node is
        // being edited before any item, qualifier, condition or value is mapped through it.
        FilterLogicTestNodeObjectMap objectMap = (FilterLogicTestNodeObjectMap) afsModel.getApplicationData();
        // Assign this change to the selection as its identifier
        objectMap.setTestNode(changableSelection);

        String anAction = null; // Contains the specific event type for which
        // this method is called

        // ////////////////////////////////////////////
        // Update according to "changable selection"
        // ////////////////////////////////////////////
        String pendingAction = getPendingAction();
        if ((pendingAction == null) || (pendingAction == OLAPOK_ACTION)
                || (pendingAction == ADD_ACTION)
                || (pendingAction == UPDATE_ACTION)) {
            // Update item, qualifier and/or condition
            // Note that filter values will be updated in the next section
            String value = null;
            // itemType stays TYPE_UNKNOWN unless "selectedItem" is found in the item map during this call.
            // The date handling and the type-driven validation below therefore only happen in
            // requests that carry an item ID.
            long itemType = ExpressionInterface.TYPE_UNKNOWN;

            // Obtain filter name
            value = (String) actionInfo.get("filterName");
            if (value != null) {
                Logger.debug(
                        "_DEBUG_:updateSelectionModel#2: setting name to "
                                + value, this.getClass());

                changableSelection.setFilterLabel(value);

                eventInfo.put("filterName", value);
                modified = true;
            } // end if(descrip != null)

            // //////////////////////////////////////////////
            // Obtain currently changing filter item
            // //////////////////////////////////////////////
            // Obtain current value from application
            value = (String) actionInfo.get("selectedItem");
            // Get system-supplied info on action
            anAction = getAction();
            // Check if filter item is being changed
            if (anAction == null)
                return modified;
            // This point is reached only when getAction() is non-null. A request without an event
            // action updates at most the filter name and returns before the item, qualifier,
            // condition and value steps.
            if (anAction.equals(QUALIFIER_CHECKED)) {
                eventInfo.put(QUALIFIER_CHECKED, anAction);
                modified = true;
            } // end if
            if ((value != null) && (objectMap != null)) {
                Map map = null;
                if (olapModel)
                    map = getFilterItemMap();
                else
                    map = objectMap.getFilterItemMap();

                if (map != null) {
                    Logger.debug(
                            "_DEBUG_:updateSelectionModel#2: finding item mapped to "
                                    + value, this.getClass());
                    FilterItemInterface item = (FilterItemInterface) map.get(value);
                    if (item != null) {
                        itemType = item.getItemType();
                        // Items are compared by identity. Choosing the same item object again
                        // keeps the values already entered. Any other item resets them to an empty
                        // list, so values from the previous item are not carried over.
                        FilterItemInterface oldItem = changableSelection.getFilterItem();

                        // If item has changed, set it and reset values
                        if (item != oldItem) {
                            changableSelection.setFilterItem(item);
                            changableSelection.setTestValuesList(new ArrayList(
                                    0));
                        }

                        // Obtain new condition
                        objectMap.mapCondition(item);

                        // Check region type (qualifier), only applies to OLAP
                        // mode
                        if (olapModel)
                            objectMap.mapQualifier(item);
                        else { // Non-OLAP mode - map values here
                            // Failures while mapping relational values are swallowed. The item and
                            // condition updates of this request still go through.
                            try {
                                objectMap.mapValues(item);
                            } catch (Exception ex) {
                                // Ignored: values could not be mapped for
                                // this item
                            }
                        } // end else

                        // OLAP values are mapped only for a FILTERITEM_CHANGED event. That is also
                        // the only case in which the selected item ID is reported back through
                        // eventInfo.
                        if (anAction.equalsIgnoreCase(FILTERITEM_CHANGED)) {
                            if (olapModel) // Map OLAP values
                                objectMap.mapOLAPValues(item);

                            eventInfo.put("selectedItem", value);
                        } // end if(relevant for OLAP filter)
                        modified = true;
                    } // end if(item != null)
                } // end if(map != null)
            } // end if(value != null)

            // //////////////////////////////////////////////////////
            // Obtain currently changing qualifier item
            // //////////////////////////////////////////////////////
            value = (String) actionInfo.get("selectedQualifier");
            if ((value != null) && (objectMap != null)) {
                Map map = objectMap.getFilterQualifierMap();
                if (map != null) {
                    FilterQualifierInterface item = (FilterQualifierInterface) map.get(value);

                    // If qualifier doesn't match up, check qualified measure
                    // map
                    if (item == null) {
                        Map map2 = objectMap.getQualifiedMeasure();
                        if (map2 != null)
                            item = (FilterQualifierInterface) map2.get(value);
                    } // end if

                    Logger.debug(
                            "_DEBUG_:updateSelectionModel#2: setting qualifier item to "
                                    + item, this.getClass());
                    if (item != null) {
                        // Set qualifier item
                        changableSelection.setFilterItemQualifiers(Collections.singletonList(item));
                        if (anAction.equalsIgnoreCase(QUALIFIER_CHANGED))
                            eventInfo.put("selectedQualifier", item);
                    } // end if(item != null)
                    // modified is set even when the qualifier ID matches neither the qualifier map
                    // nor the qualified measure map. The request then counts as a change while the
                    // selection keeps its old qualifiers.
                    modified = true;
                } // end if(map != null)
            } // end if(value != null && objectMap != null)

            // ////////////////////////////////////////////////////////
            // Obtain currently changing filter condition
            // ////////////////////////////////////////////////////////
            value = (String) actionInfo.get("selectedCondition");
            if ((value != null) && (objectMap != null)) {
                // Map condition to new item
                Map map = objectMap.getFilterConditionMap();

                // If we're dealing with OLAP, we need to use
                // the qualified condition map if a qualifier has been
                // chosen.
                if ((map != null) && (map.get(value) == null) && olapModel)
                    map = objectMap.getFilterQualifiedConditionMap();

                // For OLAP, a condition ID missing from the plain condition map is looked up in
                // the qualified condition map instead. An ID found in neither map sets the
                // selection's condition to null.
                if (map != null) {
                    FilterConditionInterface condition = (FilterConditionInterface) map.get(value);
                    Logger.debug(
                            "_DEBUG_:updateSelectionModel#2: setting condition to "
                                    + condition, this.getClass());

                    changableSelection.setCondition(condition);
                    // Update event
                    if (anAction.equalsIgnoreCase(CONDITION_CHANGED))
                        eventInfo.put("selectedCondition", condition);
                    modified = true;
                } // end if(map != null)
            } // end if(value != null)

            // //////////////////////////////////////////////
            // OLAP: Check for new qualified measure
            // //////////////////////////////////////////////
            if (olapModel && anAction.equalsIgnoreCase(QUALIFIER_APPLIED)) {
                Map valueMap = (Map) actionInfo.get("qualifiedMeasure");

                if (valueMap != null) {
                    // qualifierEditor is set only by show() on the web OLAP path. Elsewhere it is
                    // null and the qualified measure sent by the request is ignored. The cast
                    // below requires the model to be a DefaultAdvancedFilterModelAdapter.
                    qualifierEditor = getQualifierEditor();
                    if (qualifierEditor != null) {
                        afsModel.setFilterQualifierEditor(qualifierEditor);
                        FilterQualifierInterface newFilterQualifier = ((DefaultAdvancedFilterModelAdapter) afsModel).applyFilterQualifierEditorChanges(
                                changableSelection, valueMap);

                        objectMap.setQualifiedMeasure(newFilterQualifier);

                        changableSelection.setFilterItemQualifiers(Collections.singletonList(newFilterQualifier));
                        eventInfo.put("selectedQualifier", newFilterQualifier);
                        modified = true;

                        // Notify of automatic change in filter to get updated
                        // filter values for the new qualifier
                        getSelector().setSelectorModel(afsModel);
                    } // end if(qualifierEditor)
                } // end if(valueMap)
            } // end if(anAction) - check for qualified measure

            // ////////////////////////////
            // Check for filter values
            // ////////////////////////////
            // Calendar (TYPE_DATE), time-of-day (TYPE_TIME) and timestamp (TYPE_DATETIME) items
            if ((itemType == ExpressionInterface.TYPE_DATE)
                    || (itemType == ExpressionInterface.TYPE_TIME)
                    || (itemType == ExpressionInterface.TYPE_DATETIME)) {
                // Date-typed items read their values from the start and end calendar strings, not
                // from a value key, and count as modified even if neither string was sent. In that
                // case the values become an empty list.
                changableSelection.setTestValuesList(getCalendar(itemType));
                modified = true;
            } // end if
            else {
                String valueListKey = null;
                // This switch mirrors the one in updatable, except that date-typed items were
                // already handled above. Both must choose the same key. Otherwise updatable can
                // approve a list that is never read here.
                switch (getConditionArgumentCount(changableSelection)) {
                case -1: // List
                    // Either a pre-defined list was supplied or text-type item
                    // was supplied
                    if (isOlap()) {
                        List csQualifiers = changableSelection.getFilterItemQualifiers();
                        if ((csQualifiers != null) && (csQualifiers.size() > 0)) {
                            valueListKey = "filterValueTextTyped";
                        } else {
                            valueListKey = "filterValuesInList";
                        } // end else
                    } // end if
                    else {
                        if (objectMap.getFilterValues() != null)
                            valueListKey = "filterValuesInList";
                        else
                            valueListKey = "filterValueTextTyped";
                    } // end else
                    break;

                case 2: // Range
                    if (objectMap.getFilterValues() != null)
                        valueListKey = "filterValuesBetween";
                    else
                        valueListKey = "filterValuesBetweenTextTyped";
                    break;

                case 1: // Single-value item
                    if ((objectMap.getFilterValues() != null) || isOlap())
                        valueListKey = "filterValueSingle";
                    else
                        valueListKey = "filterValueTextTyped";
                    break;

                case 3: // Text
                    valueListKey = "filterValueTyped";
                default:
                    break;
                } // end switch

                // Get type of value entry if applicable
                if ((valueEntryType != null) && (valueEntryType.trim().length() > 0)) {
                    if ("valueList".equals(valueEntryType))
                        valueListKey = "filterValuesInList";
                    else if ("betweenTyped".equals(valueEntryType))
                        valueListKey = "filterValuesBetweenTextTyped";
                    else if ("betweenCombo".equals(valueEntryType))
                        valueListKey = "filterValuesBetween";
                    else if ("valueCombo".equals(valueEntryType))
                        valueListKey = "filterValueSingle";
                    else if ("valueTyped".equals(valueEntryType))
                        valueListKey = "filterValueTextTyped";
                } // end if

                List valueList = null;

                boolean canUpdate = updatable(changableSelection);
                // Values reach the selection only for add, update and OLAP OK actions, or when the
                // mode is COMMIT. In every other request the item, qualifier and condition may
                // still change, but the test values stay as they were.
                if (valueListKey != null
                        && ((pendingAction == ADD_ACTION)
                                || (pendingAction == UPDATE_ACTION)
                                || (pendingAction == OLAPOK_ACTION) || mode.equals(COMMIT))) {

                    // updatable has already turned the "@id@" strings of this same list into value
                    // objects in place. Running processValueList again finds nothing left to
                    // convert.
                    valueList = (List) actionInfo.get(valueListKey);

                    // Replace String-based entries with their
                    // FilterValueInterface
                    // counterpart prior to the validation check
                    processValueList(valueList);

                    // Check for valid entry...

                    if (!canUpdate) {

                        if (!anAction.equals(CANCEL_ACTION)) {
                            eventInfo.put(
                                    ERROR,
                                    getErrorMessage(itemType, valueList,
                                            afsModel.getLocale()));
                        } // end if(!cancel)

                    } // end if(!canUpdate)
                    else { // can update...

                        if (valueList != null) {
                            // Create copy of list since values will be
                            // modified
                            List newList = new ArrayList(valueList);
                            changableSelection.setTestValuesList(newList);
                        } // end if

                        // && binds tighter than ||. Validation therefore runs for an OLAP
                        // single-value entry, or for any entry whose item type was resolved during
                        // this call (an itemType other than TYPE_UNKNOWN).
                        if (olapModel && valueListKey.equals("filterValueSingle")
                                || (itemType != ExpressionInterface.TYPE_UNKNOWN)) {
                            eventInfo.remove(ERROR);

                            try {
                                validFilterValue = afsModel.isValidFilter(changableSelection);
                                // When isValidFilter rejects the entry, the values are dropped
                                // from the selection and the message is built from the list as
                                // typed. A FilterException is handled the same way and also sets
                                // validFilterValue to false.
                                if (!validFilterValue) {
                                    changableSelection.setTestValuesList(null);
                                    eventInfo.put(
                                            ERROR,
                                            getErrorMessage(itemType,
                                                    valueList,
                                                    afsModel.getLocale()));
                                } // end if

                            } // end try
                            catch (FilterException ex) {
                                eventInfo.put(ERROR, getErrorMessage(itemType,
                                        valueList, afsModel.getLocale()));
                                changableSelection.setTestValuesList(null);
                                validFilterValue = false;
                            } // end catch
                        } // end if

                        // A failed check has already cleared the selection's values and stored an
                        // ERROR entry. Returning true here skips the combination step below, so
                        // the caller sees a change together with the error message.
                        if (!validFilterValue) {
                            return true;
                        }
                        eventInfo.put("filterValues", valueList);
                        modified = true;
                    } // end else
                } // end if
            } // end else
        } // end if(pendingAction == ADD_ACTION ||
        // pendingAction == UPDATE_ACTION)

        // /////////////////////////////////////////////////////////////////////////////////////////
        // Update filter model with new selection combination, or add/set the
        // single selection when no combination action is pending
        // /////////////////////////////////////////////////////////////////////////////////////////

        if ((pendingAction != null) && (pendingAction != OLAPOK_ACTION)) {
            // For any pending action other than OLAP OK, the combination step decides the result
            // and replaces whatever the value section above set in modified.
            modified = updateSelectionCombination(afsModel, changableSelection,
                    objectMap);
        } // end if
        else {
            boolean updatable = updatable(changableSelection);
            if (updatable) {
                // Check if empty list and add selection only if one item is
                // expected in list
                if (((afsModel.getSelectionCount() < 1) && (mode.equals(COMMIT)))
                        || ((afsModel.getSelectionCount() < 1) && (pendingAction == OLAPOK_ACTION))) {
                    // A single selection is added only while the model is still empty, and only
                    // when committing or on OLAP OK. Repeated requests therefore do not stack
                    // duplicate selections.
                    afsModel.addSelection(changableSelection);
                    afsModel.setSelectionCursor(-1);
                } else if ((afsModel.getSelectionCount() == 1)
                        && (pendingAction == OLAPOK_ACTION)) {
                    // With exactly one selection and OLAP OK, that selection is replaced in place
                    // at cursor 0 instead of a second one being added.
                    afsModel.setSelectionCursor(0);
                    afsModel.setSelection(changableSelection);
                }

            } // end if
        } // end else

        Logger.debug("_DEBUG_:updateSelectionModel#2: EXITing method, modified="
                + modified, this.getClass());

        return modified;
    }

    private String getErrorMessage(long itemType, List valueList, Locale locale) {
        // The default text is the generic invalid-value message. An empty list, a single null
        // entry or an empty first entry switches to the incomplete-filter message. Items of type TYPE_CHARACTER
        // get the hint about quotes appended.
        String message = com.ralnoro.dataselectors.format.RB.getStringResource(RB_KEY2,
                "invalidFilterValue.txt", locale);

        // Check for incomplete filter
        if ((valueList == null) || (valueList.size() == 0)
                || ((valueList.size() == 1) && (valueList.get(0) == null))
                || "".equals(valueList.get(0))) {
            message = com.ralnoro.dataselectors.format.RB.getStringResource(RB_KEY2, "filterIncomplete.txt",
                    locale);
        } // end if

        // Check if value is string type which may need quotes
        else if ((itemType == ExpressionInterface.TYPE_CHARACTER)) {
            message += " " + com.ralnoro.dataselectors.format.RB.getStringResource(RB_KEY2,
                    "stringMayNeedQuotes.txt", locale);
        } // end else

        return message;
    }

    protected List getCalendar(long type) {
        String startCal = (String) actionInfo.get("startCalendar");

        List list = new ArrayList();

        // Dates are built in GMT. The start date goes to index 0 and the end date to index 1 of
        // the returned list.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Format is "day,month,year" with zero-based month,
        // e.g. May 1st, 2005 == "1,4,2005"
        if ((startCal != null) && (startCal.length() > 2)) {
            // clear() zeroes every field first, so a date-only entry yields midnight GMT. The
            // month is zero-based: "1,4,2005" for type TYPE_DATE becomes cal.set(2005, 4, 1), which is May
            // 1st 2005 00:00 GMT. Strings of two characters or fewer add no date at all.
            cal.clear();
            String[] values = startCal.split(",");
            // Type TYPE_DATETIME expects six fields in the order day, month, year, hour, minute, second. For
            // example, "1,4,2005,13,30,0" gives May 1st 2005 13:30:00 GMT.
            if ((values != null) && (values.length == 6)
                    && type == ExpressionInterface.TYPE_DATETIME)
                cal.set(Integer.parseInt(values[2]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[0]),
                        Integer.parseInt(values[3]),
                        Integer.parseInt(values[4]),
                        Integer.parseInt(values[5]));

            else if ((values.length == 3)
                    && type == ExpressionInterface.TYPE_DATE)
                cal.set(Integer.parseInt(values[2]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[0]));

            else if ((values.length == 3)
                    && type == ExpressionInterface.TYPE_TIME)
                cal.set(-1, -1, -1, Integer.parseInt(values[0]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[2]));

            list.add(0, cal.getTime());
        } // end if

        // Same functionality for "end" calendar date...
        String endCal = (String) actionInfo.get("endCalendar");

        if ((endCal != null) && (endCal.length() > 2)) {
            cal.clear();
            String[] values = endCal.split(",");
            if ((values.length == 6) && type == ExpressionInterface.TYPE_DATETIME)
                cal.set(Integer.parseInt(values[2]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[0]),
                        Integer.parseInt(values[3]),
                        Integer.parseInt(values[4]),
                        Integer.parseInt(values[5]));

            else if ((values.length == 3)
                    && type == ExpressionInterface.TYPE_DATE)
                cal.set(Integer.parseInt(values[2]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[0]));

            else if ((values.length == 3)
                    && type == ExpressionInterface.TYPE_TIME)
                cal.set(-1, -1, -1, Integer.parseInt(values[0]),
                        Integer.parseInt(values[1]),
                        Integer.parseInt(values[2]));

            if (list.isEmpty())
                list.add(null);
            list.add(1, cal.getTime());
        } // end if

        return list;
    }

    /**
     * Returns qualifier editor
     * 
     * @return Parameter to the getQualifierEditor method
     **/
    protected QualifiersEditorInterface getQualifierEditor() {
        return qualifierEditor;
    }

    /**
     * Sets qualified measure (i.e. measure with new qualification scheme). An
     * event is stored in the external data object.
     * 
     * @param values
     *            Parameter to the setQualifiedMeasure method
     **/
    public void setQualifiedMeasure(String[] values) {
        // Each value maps to itself, so duplicates collapse: ["a", "b", "a"] gives {a=a, b=b}. A
        // null array stores an empty map. The map is read on the next QUALIFIER_APPLIED event.
        Map map = new HashMap();

        // Break up list into a map of values
        if (values != null) {
            for (int i = 0; i < values.length; ++i)
                map.put(values[i], values[i]);
        } // end if

        actionInfo.put("qualifiedMeasure", map);
    }

    /**
     * Returns qualified measure
     * 
     * @return Parameter to the getQualifiedMeasure method
     **/
    public String[] getQualifiedMeasure() {
        return null;
    }

    /**
     * Performs the pending combination action (add, edit, update, delete,
     * and, or, not, group, split, up, down) on the filter model.
     * 
     * @param afsModel
     *            Parameter to the updateSelectionCombination method
     * @param changableSelection
     *            Parameter to the updateSelectionCombination method
     * @param objectMap
     *            Parameter to the updateSelectionCombination method
     * @return Parameter to the updateSelectionCombination method
     */
    public boolean updateSelectionCombination(
            AdvancedFilterModelInterface afsModel,
            FilterLogicEditableTestNodeInterface changableSelection,
            FilterLogicTestNodeObjectMap objectMap) {
        // Performs the one pending action. Row indexes are 0-based leaf positions in the selection
        // tree. Any exception, including a missing or non-numeric index, is logged, and the method
        // returns whatever modified held at that moment.
        FilterLogicTestNodeInterface fltni = changableSelection;

        // //////////////////////////////////////////////////////////////////////////
        // Perform any update action(s)
        // //////////////////////////////////////////////////////////////////////////
        boolean modified = false;
        try {
            if (afsModel == null) {
                return false;
            } // end if(afsModel == null)

            String pendingAction = getPendingAction();
            String value = null;
            Logger.debug(
                    "_DEBUG_:updateSelectionModel: Pending Action: "
                            + pendingAction, this.getClass());

            // /////////////////////
            // Add filter item
            // /////////////////////
            if (pendingAction == ADD_ACTION) {
                Logger.debug(
                        "_DEBUG_:updateSelectionModel: processing 'add filter' request...",
                        this.getClass());

                // Create a new test node from the current state
                fltni = new DefaultFilterLogicTestNode(fltni);

                // Update filter tree
                int cursor = afsModel.getSelectionCursor();
                Logger.debug(
                        "_DEBUG_:updateSelectionModel: selection cursor is at "
                                + cursor, this.getClass());
                afsModel.addSelection(fltni);
                afsModel.setSelectionCursor(-1);

                // Notify that modification has occured
                eventInfo.put("addFilter", fltni);
                eventInfo.put("combinationUpdate", "update");
                Logger.debug(
                        "_DEBUG_:updateSelectionModel: mapping changable selection to "
                                + FilterLogicTestNodeObjectMap.getID(fltni),
                        this.getClass());

                // Update selector model
                Logger.debug("_DEBUG_:updateSelectionModel: adding filter: "
                        + fltni, this.getClass());
                getSelector().setSelectorModel(afsModel);
                modified = true;
            } // end if(ADD_ACTION)

            // ///////////////////////
            // Edit filter item
            // ///////////////////////
            if (pendingAction == EDIT_ACTION) {
                value = (String) actionInfo.get("editFilterAction");
                // A missing index makes parseInt throw here, and the catch below turns that into
                // an unmodified result.
                int selectedRow = Integer.parseInt(value);
                if (selectedRow > -1) {
                    afsModel.setSelectionCursor(selectedRow);
                } // end if(selectedRow > -1)

                // Editing a single selection
                if (!isOlap()) {
                    // Relational edits map the edited item's values into the object map before the
                    // node is wrapped, so "@id@" value strings resolve for that item.
                    FilterLogicTestNodeInterface editNode = afsModel.getSelection();
                    objectMap.mapValues(editNode.getFilterItem());
                } // end if

                // Make node editable
                afsModel.setSelection(new DefaultFilterLogicTestNode(
                        afsModel.getSelection()));

                // Notify that modification has occured
                getSelector().setSelectorModel(afsModel);
                // eventInfo reports the incoming changeable node, not the node just wrapped into
                // the model.
                eventInfo.put("editFilter", fltni);
                modified = true;
            } // end if(EDIT_ACTION)

            // ////////////////////////
            // Update filter item
            // ////////////////////////
            if (pendingAction == UPDATE_ACTION) {
                value = (String) actionInfo.get("updateFilterAction");
                Logger.debug(
                        "_DEBUG_:updateSelectionModel: PROCESSING UPDATE REQUEST, item ID="
                                + value, this.getClass());

                int selectedRow = -1;
                if (value != null)
                    selectedRow = Integer.parseInt(value);

                if (selectedRow > -1) {
                    // Update selection node
                    afsModel.setSelectionCursor(selectedRow);
                    afsModel.setSelection(new DefaultFilterLogicTestNode(fltni));
                    getSelector().setSelectorModel(afsModel);

                    // Notify that modification has occured
                    eventInfo.put("updateFilter", fltni);
                    eventInfo.put("combinationUpdate", "update");
                    modified = true;
                } // end if(selectedRow > -1)
            } // end if(pendingAction == UPDATE_ACTION)

            // ///////////////////////////
            // Delete filter item
            // //////////////////////////
            if (pendingAction == DELETE_ACTION) {
                value = (String) actionInfo.get("deleteFilterAction");

                int selectedRow = -1;
                if (value != null)
                    selectedRow = Integer.parseInt(value);

                if (selectedRow > -1) {
                    // A leaf is removed only when the model has selections. The delete events are
                    // recorded even when the tree was empty.
                    SimpleFilterLogicTreeInterface tree = afsModel.getSelectionTree();

                    // Notify that modification has occured
                    eventInfo.put("deleteFilter", fltni);
                    eventInfo.put("combinationUpdate", "update");

                    // Update selection tree
                    if (afsModel.getSelectionCount() > 0)
                        tree.removeLeafAt(selectedRow);
                    afsModel.setSelectionCursor(-1);
                    getSelector().setSelectorModel(afsModel);
                    modified = true;
                } // end if(selectedRow > -1)
            } // end if(pendingAction == DELETE_ACTION)

            // The tree is fetched once for all the structural actions below. Each one calls
            // refreshNodeList after changing it.
            SimpleFilterLogicTreeInterface tree = afsModel.getSelectionTree();

            // ///////////////////
            // Perform AND
            // ///////////////////
            if (pendingAction == AND_ACTION) {
                // AND and OR set the relation type of the leaf at the given row. A missing index
                // throws here for AND but is skipped for OR.
                value = (String) actionInfo.get("andFilterAction");
                int selectedRow = Integer.parseInt(value);
                if (selectedRow > -1) {

                    // Import changes into test node
                    tree.setLeafConditionalRelationType(selectedRow, "AND");
                    tree.refreshNodeList();
                    modified = true;
                    eventInfo.put("combinationUpdate", "update");
                } // end if(selectedRow > -1)
            } // end if(AND)

            // ///////////////////
            // Perform OR
            // ///////////////////
            else if (pendingAction == OR_ACTION) {
                value = (String) actionInfo.get("orFilterAction");
                int selectedRow = -1;
                if (value != null)
                    selectedRow = Integer.parseInt(value);

                if (selectedRow > -1) {
                    tree.setLeafConditionalRelationType(selectedRow, "OR");
                    tree.refreshNodeList();
                    modified = true;
                    eventInfo.put("combinationUpdate", "update");
                } // end if(selectedRow > -1)
            } // end else if(OR)

            // ///////////////////
            // Perform NOT
            // ///////////////////
            else if (pendingAction == NOT_ACTION) {
                value = (String) actionInfo.get("notFilterAction");
                int selectedRow = Integer.parseInt(value);
                if (selectedRow > -1) {
                    // Flip inversion status
                    boolean currentState = tree.isLeafNegated(selectedRow);
                    // NOT toggles the leaf's negation, so sending it twice for the same row
                    // restores the original state.
                    tree.setLeafNegated(selectedRow, !currentState);
                    tree.refreshNodeList();
                    eventInfo.put("combinationUpdate", "update");
                    modified = true;
                } // end if(selectedRow > -1)
            }

            // ///////////////////
            // Group filters
            // ///////////////////
            else if (pendingAction == GROUP_ACTION) {
                // Both bounds are parsed from the strings stored by setGroupFilter. They may
                // arrive in either order: "5,2" gives min 5 and max 2, and leaves 2 to 5 are
                // grouped.
                int minValue = Integer.parseInt((String) actionInfo.get("groupFilterMin"));
                int maxValue = Integer.parseInt((String) actionInfo.get("groupFilterMax"));

                // Group items into correct order
                if (minValue > maxValue) {
                    tree.groupLeaves(maxValue, minValue);
                } // end if(minValue > maxValue)
                else {
                    tree.groupLeaves(minValue, maxValue);
                } // end else

                tree.refreshNodeList();
                eventInfo.put("combinationUpdate", "update");
                modified = true;
            } // end else if(pendingAction == GROUP_ACTION)

            // ///////////////////
            // Split group
            // ///////////////////
            else if (pendingAction == SPLIT_ACTION) {
                value = (String) actionInfo.get("splitFilterAction");
                int selectedRow = Integer.parseInt(value);

                if (selectedRow > -1) {
                    // splitGroup takes the same 0-based row index that setSplitFilter stored.
                    tree.splitGroup(selectedRow);
                    tree.refreshNodeList();
                    eventInfo.put("combinationUpdate", "update");
                    modified = true;
                } // end if(selectedRow > -1)
            } // end else if(pendingAction == SPLIT_ACTION)

            // ///////////////////
            // Move up
            // ///////////////////
            else if (pendingAction == UP_ACTION) {
                value = (String) actionInfo.get("upFilterAction");
                int selectedRow = Integer.parseInt(value);
                if (selectedRow > -1) {
                    // Obtain item for future identification
                    int oldSelectionCursor = afsModel.getSelectionCursor();
                    // The moved node is remembered by identity before the move, because its row
                    // changes. _findNodeIndex moves the cursor while it searches, so the original
                    // cursor is restored afterwards. eventInfo receives the node's new row, or -1
                    // if it was not found.
                    afsModel.setSelectionCursor(selectedRow);
                    FilterLogicTestNodeInterface movedTestNode = afsModel.getSelection();

                    tree.moveLeafUp(selectedRow);
                    tree.refreshNodeList();

                    // Find new index of the moved node
                    int movedIndex = _findNodeIndex(movedTestNode);

                    // Make sure selector model points to correct node
                    afsModel.setSelectionCursor(oldSelectionCursor);

                    eventInfo.put(UP_ACTION, new Integer(movedIndex));
                    modified = true;
                } // end if(selectedRow > -1)
            } // end else if(pendingAction == UP_ACTION)

            // ///////////////////
            // Move down
            // ///////////////////
            else if (pendingAction == DOWN_ACTION) {
                value = (String) actionInfo.get("downFilterAction");
                int selectedRow = Integer.parseInt(value);
                if (selectedRow > -1) {
                    // Obtain item for future identification
                    int oldSelectionCursor = afsModel.getSelectionCursor();
                    // Same sequence as the move up: remember the node, move it, find its new row,
                    // then restore the cursor.
                    afsModel.setSelectionCursor(selectedRow);
                    FilterLogicTestNodeInterface movedTestNode = afsModel.getSelection();

                    tree.moveLeafDown(selectedRow);
                    tree.refreshNodeList();

                    // Find new index of the moved node
                    int movedIndex = _findNodeIndex(movedTestNode);

                    // Make sure selector model points to correct node
                    afsModel.setSelectionCursor(oldSelectionCursor);

                    eventInfo.put(DOWN_ACTION, new Integer(movedIndex));
                    modified = true;
                } // end if(selectedRow > -1)
            } // end else if(pendingAction == DOWN_ACTION)
        } // end try
        catch (Exception ex) {
            Logger.error(
                    "_DEBUG_:updateSelectionModel: Exception thrown!",
                    this.getClass(), ex);
        } // end catch

        Logger.debug(
                "_DEBUG_:updateSelectionModel: EXITing method, modified="
                        + modified, this.getClass());
        return modified;
    }

    /**
     * Searches for controller test node in available applicable filter items.
     * 
     * @return The index of the filter item whose object is the specified test
     *         node object, -1 if no result can be found.
     */
    private int _findNodeIndex(FilterLogicTestNodeInterface testNode) {
        // Leaves the cursor on the last row visited, so callers must restore it. Nodes are matched
        // by identity, not equals. Returns -1 for a missing model or an unknown node.
        AdvancedFilterModelInterface afsModel = getValidatedModel(false);
        if (afsModel != null) {
            // Search through selections
            int count = afsModel.getSelectionCount();
            for (int i = 0; i < count; ++i) {
                afsModel.setSelectionCursor(i);
                FilterLogicTestNodeInterface currentNode = afsModel.getSelection();

                // Return index if test nodes are identical (i.e. have same
                // identities
                if (testNode == currentNode)
                    return i;
            } // end for

            return -1; // Node cannot be found in search
        } // end if(afsModel)

        return -1; // Model is null; cannot be validated
    }

    /**
     * Returns a valid model object.
     * 
     * @return AdvancedFilterModelInterface The valid model object.
     */
    private AdvancedFilterModelInterface _validateModel() {

        // Unlike getValidatedModel, nothing is cached and list models are not resolved. A selector
        // model of any other type fails the cast.
        if (getSelector() == null) {
            Logger.warn(
                    "_DEBUG_:_validateModel: selector is null - aborting",
                    this.getClass());

            return null;
        }

        Object myModel = getSelectorModel();
        if (myModel == null)
            myModel = getSelector().getSelectorModel();
        if (myModel == null) {
            Logger.warn(
                    "_DEBUG_:_validateModel: selector model is null - aborting",
                    this.getClass());

            return null;
        }

        return (AdvancedFilterModelInterface) myModel;
    }

    /**
     * @return Parameter to the getSelectionModel method
     */
    protected FilterLogicTestNodeInterface getSelectionModel() {
        return getSelection();
    }

    /**
     * Sets filter name
     * 
     * @param name
     *            Parameter to the setFilterName method
     **/
    public void setFilterName(String name) {
        Logger.debug("_DEBUG_:setFilterName: ENTERing method", this.getClass());
        actionInfo.put("filterName", name);
        Logger.debug("_DEBUG_:setFilterName: EXITing method", this.getClass());
    }

    /**
     * Returns filter name
     * 
     * @return Parameter to the getFilterName method
     **/
    public String getFilterName() {
        return getSelectionModel().getFilterLabel();
    }

    /**
     * Sets filter description
     * 
     * @param description
     *            Parameter to the setFilterDescription method
     **/
    public void setFilterDescription(String description) {
        Logger.debug("_DEBUG_:setFilterDescription: ENTERing method",
                this.getClass());
        actionInfo.put("filterDescription", description);
        Logger.debug("_DEBUG_:setFilterDescription: EXITing method",
                this.getClass());
    }

    /**
     * Returns filter description
     * 
     * @return Parameter to the getFilterDescription method
     **/
    public String getFilterDescription() {
        return null;
    }

    /**
     * Sets selected qualifier item
     * 
     * @param itemID
     *            Parameter to the setSelectedQualifier method
     **/
    public void setSelectedQualifier(String itemID) {
        Logger.debug("_DEBUG_:setSelectedQualifier: ENTERing method",
                this.getClass());
        actionInfo.put("selectedQualifier", itemID);
        Logger.debug("_DEBUG_:setSelectedQualifier: EXITing method",
                this.getClass());
    }

    /**
     * Returns selected qualifier item. It is the caller's responsibility to
     * convert the returned String object to a FilterQualifierInterface object.
     * 
     * @return Parameter to the getSelectedQualifier method
     **/
    public String getSelectedQualifier() {
        return (String) actionInfo.get("selectedQualifier");
    }

    /**
     * Sets selected condition item
     * 
     * @param itemID
     *            Parameter to the setSelectedCondition method
     **/
    public void setSelectedCondition(String itemID) {
        Logger.debug("_DEBUG_:setSelectedCondition: ENTERing method",
                this.getClass());
        actionInfo.put("selectedCondition", itemID);
        Logger.debug("_DEBUG_:setSelectedCondition: EXITing method",
                this.getClass());
    }

    /**
     * Returns selected condition item. It is the caller's responsibility to
     * convert the returned String object to a FilterConditionInterface object.
     * 
     * @return Parameter to the getSelectedCondition method
     **/
    public String getSelectedCondition() {
        return (String) actionInfo.get("selectedCondition");
    }

    /**
     * Sets selected filter values. A request must be invoked after this method
     * is called (e.g. string value for 'setAction' is passed) for the values to
     * be updated.
     * 
     * @param values
     *            Parameter to the setSelectedFilterValues method
     **/
    public void setSelectedFilterValues(String[] values) {
        Logger.debug("_DEBUG_:setSelectedFilterValues: ENTERing method",
                this.getClass());

        // Each entry is one of three forms. "@id@" is resolved to a stored value object. "*"
        // followed by such an ID expands to all of that node's descendants. Anything else is kept
        // as a String. Without a model the strings are stored unchanged, and a null array keeps
        // the previous list.
        AdvancedFilterModelInterface afsModel = getValidatedModel(false);
        if (values != null) {
            if (afsModel != null) {
                List list = new ArrayList();
                for (int i = 0; i < values.length; ++i) {
                    String value = values[i];
                    // Checks if any of the child element is selected with
                    // prepended '*'
                    if ((value.length() > 0) && (value.charAt(0) == '*')) {
                        // For example, "*@1f@" adds every descendant of the node stored under
                        // "1f", but not that node itself.
                        addAllChildrenToList(value.substring(1), afsModel, list);
                    } else {
                        FilterValueInterface fvi = this.getFilterValue(value,
                                afsModel);
                        if (fvi != null)
                            list.add(fvi);
                        else
                            list.add(value);
                    }
                } // end for(int i=0, size=values.length; i < size; ++i)

                actionInfo.put("filterValuesInList", list);
            } // end if(afsModel != null)
            else {
                // Arrays.asList gives a fixed-size list. processValueList only calls set on it,
                // which such a list allows.
                actionInfo.put("filterValuesInList", Arrays.asList(values));
            } // end else
        } // end if(values != null)

        Logger.debug("_DEBUG_:setSelectedFilterValues: EXITing method",
                this.getClass());
    }

    private void addAllChildrenToList(String value,
            AdvancedFilterModelInterface afsModel, List list) {
        // The ID must resolve to a value object that is also a DefaultMutableTreeNode. Descendants
        // are added breadth-first, skipping the node itself. Each one is registered in the value
        // map under its identity hash in hex, the same form getID produces, so a later "@id@"
        // string resolves to it.
        FilterLogicTestNodeObjectMap objectMap = (FilterLogicTestNodeObjectMap) afsModel.getApplicationData();
        Map map = objectMap.getFilterValueMap();

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getFilterValue(
                value, afsModel);
        Enumeration enu = node.breadthFirstEnumeration();
        // Skip adding the root selected object
        enu.nextElement();

        while (enu.hasMoreElements()) {
            Object cnode = enu.nextElement();
            list.add(cnode);
            String id = Integer.toHexString(System.identityHashCode(cnode));
            map.put(id, cnode);
        }
    }

    /*
     * *********************************************************************
     * 
     * Returns filter value object for the given string unique identifier.
     * 
     * @param uniqueId Expects the uniqueId String in the following format. @ +
     * System Hash code of the FilterValue Object + @ e.g. @20837621@ In the
     * above case 20837621 is the hash code obtained from calling
     * System.identityHashCode( object ) on the filter value object
     * 
     * 
     * @param afsModel Valid selection model for the filter
     * 
     * @return Parameter to the getFilterValue method
     * 
     * *********************************************************************
     */

    protected FilterValueInterface getFilterValue(String uniqueId,
            AdvancedFilterModelInterface afsModel) {
        // Only strings with '@' at both ends are looked up; "@20837621@" looks up the key
        // "20837621". An unknown key, any other string, or a stored object that is not a
        // FilterValueInterface gives null, and callers then keep the raw string.
        FilterValueInterface fvi = null;

        if ((afsModel != null) && (uniqueId != null)
                && uniqueId.startsWith("@") && uniqueId.endsWith("@")) {
            FilterLogicTestNodeObjectMap objectMap = (FilterLogicTestNodeObjectMap) afsModel.getApplicationData();
            Map values = objectMap.getFilterValueMap();

            if (values != null) {

                String tempId = uniqueId.substring(1,
                        uniqueId.length() - 1);
                Object itemObject = values.get(tempId);

                if (itemObject instanceof FilterValueInterface)
                    fvi = (FilterValueInterface) itemObject;
            }
        }

        return fvi;
    }

    /**
     * Returns selected filter values. It is the caller's responsibility to
     * convert the returned String objects to FilterValueInterface objects.
     * 
     * @return Parameter to the getSelectedFilterValues method
     **/
    public String[] getSelectedFilterValues() {
        return null;
    }

    /* Single item lists */
    /**
     * Sets selected filter value (e.g. single element in combo box)
     * 
     * @param value
     *            Parameter to the setFilterValue method
     **/
    public void setFilterValue(String value) {
        Logger.debug("_DEBUG_:setFilterValue: ENTERing method", this.getClass());

        // Obtain current model
        AdvancedFilterModelInterface myModel = getValidatedModel(false);

        // Relational models resolve "@id@" strings to value objects. OLAP models always keep the
        // raw string. Either way the value is stored as a one-element list.
        if ((myModel != null) && !isOlap()) {
            List list = new ArrayList();
            Object valToAdd = getFilterValue(value, myModel);
            if (valToAdd == null)
                valToAdd = value;

            list.add(valToAdd);

            actionInfo.put("filterValueSingle", list);

        } // end if
        else {
            List list = new ArrayList(1);
            list.add(value);
            actionInfo.put("filterValueSingle", list);

        } // end else

        Logger.debug("_DEBUG_:setFilterValue: EXITing method", this.getClass());
    }

    /**
     * Returns selected filter value (e.g. single element in combo box). It is
     * the caller's responsibility to convert the returned String objects to
     * FilterValueInterface objects.
     * 
     * @return Parameter to the getFilterValue method
     **/
    public String getFilterValue() {
        return null;
    }

    /**
     * Sets filter value text (e.g. name of calendar value which is entered as
     * text instead of via calendar dialogue)
     * 
     * @param value
     *            Parameter to the setFilterValueText method
     **/
    public void setFilterValueText(String value) {
        Logger.debug("_DEBUG_:setFilterValueText: ENTERing method",
                this.getClass());

        Object data = null;
        // Null or empty text stores null under the key, so the typed value reads as absent.
        if ((value != null) && (value.length() > 0)) {
            List list = new ArrayList(1);
            list.add(value);
            data = list;
        } // end if(values != null)

        actionInfo.put("filterValueTextTyped", data);

        Logger.debug("_DEBUG_:setFilterValueText: EXITing method",
                this.getClass());
    }

    /**
     * Returns filter value text (e.g. name of calendar value which is entered
     * as text instead of via calendar dialogue)
     * 
     * @return Parameter to the getFilterValueText method
     **/
    public String getFilterValueText() {
        return null;
    }

    /**
     * Sets filter value max (i.e. maximum condition term such as "1999" for
     * "fiscal" year)
     * 
     * @param value
     *            Parameter to the setFilterValueMax method
     **/
    public void setFilterValueMax(String value) {
        Logger.debug("_DEBUG_:setFilterValueMax: ENTERing method",
                this.getClass());

        // Update single value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetween");

        // Obtain current model
        AdvancedFilterModelInterface afsModel = getValidatedModel(false);

        // The range list is padded with nulls to two entries, so the maximum always lands at index
        // 1 whichever bound arrives first. For example, Max("1999") then Min("1997") gives [null,
        // "1999"] and then ["1997", "1999"].
        if (dataValues == null)
            dataValues = new ArrayList(2);
        while (dataValues.size() < 2)
            dataValues.add(null);

        Object valToAdd = null;

        if ((afsModel != null) && !isOlap()) {
            valToAdd = getFilterValue(value, afsModel);

        }

        if (valToAdd == null)
            valToAdd = value;

        dataValues.set(1, valToAdd);

        actionInfo.put("filterValuesBetween", dataValues);

        Logger.debug("_DEBUG_:setFilterValueMax: EXITing method", this.getClass());
    }

    /**
     * Returns filter value max (i.e. maximum condition term such as "1999" for
     * "fiscal" year). It is the caller's responsibility to convert the returned
     * String objects to FilterValueInterface objects.
     * 
     * @return Parameter to the getFilterValueMax method
     **/
    public String getFilterValueMax() {
        return null;
    }

    /**
     * Sets filter value min (i.e. minimum condition term such as "1997" for
     * "fiscal" year)
     * 
     * @param value
     *            Parameter to the setFilterValueMin method
     **/
    public void setFilterValueMin(String value) {
        Logger.debug("_DEBUG_:setFilterValueMin: ENTERing method",
                this.getClass());

        // Update single value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetween");

        if (dataValues == null)
            dataValues = new ArrayList(2);

        AdvancedFilterModelInterface myModel = getValidatedModel(false);

        // Padding to one entry keeps the minimum at index 0 without shortening a list that already
        // holds a maximum.
        while (dataValues.size() < 1)
            dataValues.add(null);

        if (isOlap() || !(myModel != null)) { // Plain values

            dataValues.set(0, value);
        } // end if()
        else {
            // Add Advanced filter value here
            Object valToAdd = getFilterValue(value, myModel);
            if (valToAdd == null)
                valToAdd = value;

            dataValues.set(0, valToAdd);
        } // end else

        actionInfo.put("filterValuesBetween", dataValues);

        Logger.debug("_DEBUG_:setFilterValueMin: EXITing method", this.getClass());
    }

    /**
     * Replaces String-based entries in List with their
     * {@link FilterValueInterface} object counterpart (if applicable)
     * 
     * @param listKey
     *            The key for the filter value list stored in action info
     **/
    private void processValueList(String listKey) {
        if (listKey != null) {
            List list = (List) actionInfo.get(listKey);
            processValueList(list);
            if (list != null)
                actionInfo.put(listKey, list);
        } // end if
    }

    /**
     * Replaces String-based entries in List with their
     * {@link FilterValueInterface} object counterpart (if applicable)
     * 
     * @param list
     *            The list to analyze
     **/
    private void processValueList(List list) {
        // Entries are replaced in place, so the caller's list, usually the one stored in
        // actionInfo, changes. Entries that are not "@id@" strings, or whose ID is unknown, stay
        // as they are.
        if (list != null) {
            AdvancedFilterModelInterface myModel = getValidatedModel(false);
            for (int i = 0, size = list.size(); i < size; ++i) {
                Object entry = list.get(i);

                // Check to see if corresponding
                // FilterValueInterface object can be assigned to entry
                if (entry instanceof String) {
                    FilterValueInterface value = getFilterValue((String) entry,
                            myModel);
                    if (value != null)
                        list.set(i, value);
                } // end if
            } // end for
        } // end if
    }

    /**
     * Returns filter value min (i.e. minimum condition term such as "1997" for
     * "fiscal" year). It is the caller's responsibility to convert the returned
     * String objects to FilterValueInterface objects.
     * 
     * @return Parameter to the getFilterValueMin method
     **/
    public String getFilterValueMin() {
        return null;
    }

    /**
     * Sets filter value max text (see setFilterValueText for more info)
     * 
     * @param value
     *            Parameter to the setFilterValueMaxText method
     **/
    public void setFilterValueMaxText(String value) {
        Logger.debug("_DEBUG_:setFilterValueMaxText: ENTERing method",
                this.getClass());

        // Update value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetweenTextTyped");

        if (dataValues == null)
            dataValues = new ArrayList(2);
        while (dataValues.size() < 2)
            dataValues.add(null);

        dataValues.set(1, value);

        actionInfo.put("filterValuesBetweenTextTyped", dataValues);

        Logger.debug("_DEBUG_:setFilterValueMaxText: EXITing method",
                this.getClass());
    }

    /**
     * Returns filter value max text (see setFilterValueText for more info). It
     * is the caller's responsibility to convert the returned String objects to
     * FilterValueInterface objects.
     * 
     * @return Parameter to the getFilterValueMaxText method
     **/
    public String getFilterValueMaxText() {
        return null;
    }

    /**
     * Sets filter value min text (see setFilterValueText for more info)
     * 
     * @param value
     *            Parameter to the setFilterValueMinText method
     **/
    public void setFilterValueMinText(String value) {
        Logger.debug("_DEBUG_:setFilterValueMinText: ENTERing method",
                this.getClass());

        // Update value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetweenTextTyped");

        if (dataValues == null)
            dataValues = new ArrayList(2);
        while (dataValues.size() < 1)
            dataValues.add(null);

        dataValues.set(0, value);

        actionInfo.put("filterValuesBetweenTextTyped", dataValues);

        Logger.debug("_DEBUG_:setFilterValueMinText: EXITing method",
                this.getClass());
    }

    /**
     * Returns filter value min text (see setFilterValueText for more info)
     * 
     * @return Parameter to the getFilterValueMinText method
     **/
    public String getFilterValueMinText() {
        return null;
    }

    /**
     * Sets filter values typed (i.e. text entry). In response, the typed string
     * is tokenized into individual words and quoted strings.
     * 
     * @param value
     *            Parameter to the setTypedFilterValues method
     **/
    public void setTypedFilterValues(String value) {
        Logger.debug("_DEBUG_:setTypedFilterValues: ENTERing method",
                this.getClass());

        List dataValues = new ArrayList();
        // Only word tokens and quoted strings are kept, and quotes are stripped. For example,
        // "red, 'dark blue'" gives ["red", "dark blue"]; the comma is an ordinary character and is
        // dropped.
        StreamTokenizer st = new StreamTokenizer(new StringReader(value));
        st.wordChars('0', '9');
        st.slashStarComments(false);
        st.slashSlashComments(false);

        // Obtain tokens and store them in list
        try {
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                switch (st.ttype) {
                // Strings
                case StreamTokenizer.TT_WORD:
                case '\'':
                case '\"': // String
                    dataValues.add(st.sval);
                    break;
                }
            } // end while(streamtokenizer has tokens)
        } // end try
        catch (IOException ioe) {
            // The operation should be "safe" since it is supplying a String
            // reader -> do nothing
        }

        actionInfo.put("filterValuesInListTyped", dataValues);

        Logger.debug("_DEBUG_:setTypedFilterValues: EXITing method",
                this.getClass());
    }

    /**
     * @return Parameter to the getTypedFilterValues method
     **/
    public String getTypedFilterValues() {
        return null;
    }

    /**
     * Sets filter value typed (i.e. String type as fill-in entry)
     * 
     * @param value
     *            Parameter to the setFilterValueTyped method
     **/
    public void setFilterValueTyped(String value) {
        Logger.debug("_DEBUG_:setFilterValueTyped: ENTERing method",
                this.getClass());

        Object data = value;
        // Non-empty text is wrapped in a one-element list. Null and "" are stored as they are.
        if ((value != null) && (value.length() > 0)) {
            List list = new ArrayList(1);
            list.add(value);
            data = list;
        } // end if(values != null)

        actionInfo.put("filterValueTyped", data);

        Logger.debug("_DEBUG_:setFilterValueTyped: EXITing method",
                this.getClass());
    }

    /**
     * Returns filter value typed (i.e. String type as fill-in entry)
     * 
     * @return Parameter to the getFilterValueTyped method
     **/
    public String getFilterValueTyped() {
        return null;
    }

    /**
     * Sets typed filter value max (see setTypedFilterValues for more info)
     * 
     * @param value
     *            Parameter to the setTypedFilterValueMax method
     **/
    public void setTypedFilterValueMax(String value) {
        Logger.debug("_DEBUG_:setTypedFilterValueMax: ENTERing method",
                this.getClass());

        // Update single value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetweenTyped");

        if (dataValues == null)
            dataValues = new ArrayList(2);
        while (dataValues.size() < 2)
            dataValues.add(null);

        dataValues.set(1, value);

        actionInfo.put("filterValuesBetweenTyped", dataValues);

        Logger.debug("_DEBUG_:setTypedFilterValueMax: EXITing method",
                this.getClass());
    }

    /**
     * Returns typed filter value max (see setTypedFilterValues for more info)
     * 
     * @return Parameter to the getTypedFilterValueMax method
     **/
    public String getTypedFilterValueMax() {
        return null;
    }

    /**
     * Sets typed filter value min (see setTypedFilterValues for more info)
     * 
     * @param value
     *            Parameter to the setTypedFilterValueMin method
     **/
    public void setTypedFilterValueMin(String value) {
        Logger.debug("_DEBUG_:setTypedFilterValueMin: ENTERing method",
                this.getClass());

        // Update value being modified
        List dataValues = (List) actionInfo.get("filterValuesBetweenTyped");

        if (dataValues == null)
            dataValues = new ArrayList(2);
        while (dataValues.size() < 1)
            dataValues.add(null);

        dataValues.set(0, value);

        actionInfo.put("filterValuesBetweenTyped", dataValues);

        Logger.debug("_DEBUG_:setTypedFilterValueMin: EXITing method",
                this.getClass());
    }

    /**
     * Returns typed filter value min (see setTypedFilterValues for more info)
     * 
     * @return Parameter to the getTypedFilterValueMin method
     **/
    public String getTypedFilterValueMin() {
        return null;
    }

    /* Single item modifications (items in combo boxes) */
    /**
     * Sets value list item. A 'getValues' command is issued in response to use
     * of this method.
     * 
     * @param itemID
     *            Parameter to the setValueListItem method
     **/
    public void setValueListItem(String itemID) {
        Logger.debug("_DEBUG_:setValueListItem: ENTERing method", this.getClass());
        // process() turns this into a "getValues" event with itemID as its data.
        actionInfo.put("action", new String[] { "getValues", itemID });
        Logger.debug("_DEBUG_:setValueListItem: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getValueListItem method
     **/
    public String getValueListItem() {
        return null;
    }

    /**
     * Sets filter item
     * 
     * @param itemID
     *            Parameter to the setFilterItem method
     **/
    public void setFilterItem(String itemID) {
        Logger.debug("_DEBUG_:setFilterItem: ENTERing method", this.getClass());
        actionInfo.put("selectedItem", itemID);
        Logger.debug("_DEBUG_:setFilterItem: EXITing method", this.getClass());
    }

    /**
     * Returns filter item. It is the caller's responsibility to convert the
     * returned string object to a FilterItemInterface object.
     * 
     * @return Parameter to the getFilterItem method
     **/
    public String getFilterItem() {
        return null;
    }

    /**
     * Sets filter qualifier
     * 
     * @param itemID
     *            Parameter to the setFilterQualifier method
     **/
    public void setFilterQualifier(String itemID) {
        Logger.debug("_DEBUG_:setFilterQualifier: ENTERing method",
                this.getClass());
        actionInfo.put("selectedQualifier", itemID);
        Logger.debug("_DEBUG_:setFilterQualifier: EXITing method", this.getClass());
    }

    /**
     * Returns filter qualifier. It is the caller's responsibility to convert
     * the returned string object to a FilterQualifierInterface object.
     * 
     * @return Parameter to the getFilterQualifier method
     **/
    public String getFilterQualifier() {
        return (String) actionInfo.get("selectedQualifier");
    }

    /**
     * Sets filter operator item
     * 
     * @param itemID
     *            Parameter to the setFilterOperator method
     **/
    public void setFilterOperator(String itemID) {
        Logger.debug("_DEBUG_:setFilterOperator: ENTERing method", this.getClass());
        actionInfo.put("selectedOperator", itemID);
        Logger.debug("_DEBUG_:setFilterOperator: EXITing method", this.getClass());
    }

    /**
     * Returns filter operator item. It is the caller's responsibility to
     * convert the returned string object to a FilterOperatorInterface object.
     * 
     * @return Parameter to the getFilterOperator method
     **/
    public String getFilterOperator() {
        return (String) actionInfo.get("selectedOperator");
    }

    /**
     * Adds filter
     * 
     * @param value
     *            Parameter to the setAddFilter method
     **/
    public void setAddFilter(String value) {
        Logger.debug("_DEBUG_:setAddFilter: ENTERing method", this.getClass());

        setPendingAction(ADD_ACTION);

        actionInfo.put("addFilterAction", value);

        Logger.debug("_DEBUG_:setAddFilter: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getAddFilter method
     **/
    public String getAddFilter() {
        return null;
    }

    /**
     * Updates filter
     * 
     * @param itemID
     *            Parameter to the setUpdateFilter method
     **/
    public void setUpdateFilter(String itemID) {
        Logger.debug("_DEBUG_:setUpdateFilter: ENTERing method", this.getClass());
        setPendingAction(UPDATE_ACTION);
        actionInfo.put("updateFilterAction", itemID);
        Logger.debug("_DEBUG_:setUpdateFilter: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getUpdateFilter method
     **/
    public String getUpdateFilter() {
        return null;
    }

    /**
     * Edits filter
     * 
     * @param itemID
     *            Parameter to the setEditFilter method
     **/
    public void setEditFilter(String itemID) {
        Logger.debug("_DEBUG_:setEditFilter: ENTERing method", this.getClass());
        setPendingAction(EDIT_ACTION);
        actionInfo.put("editFilterAction", itemID);
        Logger.debug("_DEBUG_:setEditFilter: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getEditFilter method
     **/
    public String getEditFilter() {
        return null;
    }

    /**
     * Deletes filter
     * 
     * @param itemID
     *            Parameter to the setDeleteFilter method
     **/
    public void setDeleteFilter(String itemID) {
        Logger.debug("_DEBUG_:setDeleteFilter: ENTERing method", this.getClass());
        setPendingAction(DELETE_ACTION);
        actionInfo.put("deleteFilterAction", itemID);
        Logger.debug("_DEBUG_:setDeleteFilter: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getDeleteFilter method
     **/
    public String getDeleteFilter() {
        return null;
    }

    /**
     * Deletes all filters from list
     * 
     * @param dummy
     *            Parameter to the setDeleteAllFilters method
     **/
    public void setDeleteAllFilters(String dummy) {
        Logger.debug("_DEBUG_:setDeleteAllFilters: ENTERing method", this.getClass());
        setPendingAction(DELETEALL_ACTION);
        Logger.debug("_DEBUG_:setDeleteAllFilters: EXITing method", this.getClass());
    }

    /**
     * @return Parameter to the getDeleteAllFilters method
     **/
    public String getDeleteAllFilters() {
        return null;
    }

    /**
     * Sets the conditional relation of a filter to "AND"
     * 
     * @param itemID
     *            Parameter to the setAndFilter method
     **/
    public void setAndFilter(String itemID) {
        setPendingAction(AND_ACTION);
        actionInfo.put("andFilterAction", itemID);
    }

    /**
     * @return Parameter to the getAndFilter method
     **/
    public String getAndFilter() {
        return null;
    }

    /**
     * Sets the conditional relation of a filter to "OR"
     * 
     * @param itemID
     *            Parameter to the setOrFilter method
     **/
    public void setOrFilter(String itemID) {
        setPendingAction(OR_ACTION);
        actionInfo.put("orFilterAction", itemID);
    }

    /**
     * @return Parameter to the getOrFilter method
     **/
    public String getOrFilter() {
        return null;
    }

    /**
     * Toggles the negation of a filter ("NOT")
     * 
     * @param itemID
     *            Parameter to the setNotFilter method
     **/
    public void setNotFilter(String itemID) {
        setPendingAction(NOT_ACTION);
        actionInfo.put("notFilterAction", itemID);
    }

    /**
     * @return Parameter to the getNotFilter method
     **/
    public String getNotFilter() {
        return null;
    }

    /**
     * Sets the group of adjacent test nodes (according to 0-based indexing)
     * to be grouped together.
     * 
     * @param items
     *            The range of test nodes to "group" together (relative to the
     *            list index). Format is as follows: minIndex, maxIndex where
     *            both values are integers; the order of the two values does
     *            not matter.
     **/
    public void setGroupFilter(String items) {
        setPendingAction(GROUP_ACTION);

        // Expects "min,max", for example "2,5", which stores "2" and "5". The numbers are parsed
        // only when the group action runs, so a bad number surfaces there as a logged exception.
        int index = items.indexOf(",");
        String min = items.substring(0, index);
        String max = items.substring(index + 1, items.length());

        if ((min != null) && (max != null)) {
            actionInfo.put("groupFilterMin", min);
            actionInfo.put("groupFilterMax", max);
        } // end if(min && max)
        else {
            actionInfo.put("groupFilterMin", "-1");
            actionInfo.put("groupFilterMax", "-1");
        } // end else
    }

    /**
     * @return Parameter to the getGroupFilter method
     **/
    public String getGroupFilter() {
        return null;
    }

    /**
     * Ungroups a group of test nodes..
     * 
     * @param itemID
     *            The string index. See setGroupFilter.
     **/
    public void setSplitFilter(String itemID) {
        setPendingAction(SPLIT_ACTION);
        actionInfo.put("splitFilterAction", itemID);
    }

    /**
     * @return Parameter to the getSplitFilter method
     **/
    public String getSplitFilter() {
        return null;
    }

    /**
     * Sets filter up
     * 
     * @param itemID
     *            Parameter to the setUpFilter method
     **/
    public void setUpFilter(String itemID) {
        setPendingAction(UP_ACTION);
        actionInfo.put("upFilterAction", itemID);
    }

    /**
     * @return Parameter to the getUpFilter method
     **/
    public String getUpFilter() {
        return null;
    }

    /**
     * Sets filter down
     * 
     * @param itemID
     *            Parameter to the setDownFilter method
     **/
    public void setDownFilter(String itemID) {
        setPendingAction(DOWN_ACTION);
        actionInfo.put("downFilterAction", itemID);
    }

    /**
     * @return Parameter to the getDownFilter method
     **/
    public String getDownFilter() {
        return null;
    }

    /**
     * Set the qualifier mode
     * 
     * @param itemID
     *            Parameter to the setQualifierMode method
     **/
    public void setQualifierMode(String itemID) {
        setPendingAction(QUALIFIER_ACTION);
        actionInfo.put(QUALIFIER_ACTION, itemID);
    }

    /**
     * @return Parameter to the getQualifierMode method
     **/
    public String getQualifierMode() {
        return null;
    }

    /**
     * Set selections to be made for OLAP environment
     * 
     * @param value
     *            Parameter to the setOlapOkAction method
     **/
    public void setOlapOkAction(String value) {
        setPendingAction(OLAPOK_ACTION);
    }

    /**
     * @return Parameter to the getOlapOkAction method
     **/
    public String getOlapOkAction() {
        return null;
    }

    /**
     * Sets action
     * 
     * @param value
     *            Parameter to the setAction method
     **/
    public void setAction(String value) {
        // The event action is not cleared by process or cleanUp. While it is FILTERITEM_CHANGED,
        // every getValidatedModel call resolves the model again.
        action = value;
    }

    /**
     * Returns event action
     * 
     * @return Parameter to the getAction method
     **/
    public String getAction() {
        return action;
    }

    /**
     * Set the selected filter item for "clearing" selections from combo lists
     * 
     * @param itemID
     *            Parameter to the setClearFilter method
     **/
    public void setClearFilter(String itemID) {
        setPendingAction(CLEAR_ACTION);
        actionInfo.put(CLEAR_ACTION, itemID);
    }

    /**
     * @return Parameter to the getClearFilter method
     **/
    public String getClearFilter() {
        return null;
    }

    /**
     * Sets command to clear all elements from filters (never set to anything
     * but true)
     * 
     * @param all
     *            Parameter to the setClearAllFilter method
     **/
    public void setClearAllFilter(String all) {
        setPendingAction(CLEARALL_ACTION);
        // The argument is ignored; "true" is always stored.
        actionInfo.put(CLEARALL_ACTION, "true");
    }

    /**
     * @return Parameter to the getClearAllFilter method
     **/
    public String getClearAllFilter() {
        return null;
    }

    /**
     * Sets the importation of the specified filter into the current selection
     * model.
     * 
     * @param itemID
     *            The ID of the filter to import.
     **/
    public void setImportFilter(String itemID) {
        setPendingAction(IMPORT_ACTION);
        actionInfo.put(IMPORT_ACTION, itemID);
    } // end setImportFilter

    /**
     * @return Parameter to the getImportFilter method
     **/
    public String getImportFilter() {
        return null;
    }

    /**
     * @return Parameter to the getStartCalendar method
     */
    public String getStartCalendar() {
        return null;
    }

    /**
     * Sets the value of the start calendar date field
     * 
     * @param calendar
     *            Parameter to the setStartCalendar method
     **/
    public void setStartCalendar(String calendar) {
        actionInfo.put("startCalendar", calendar);
    }

    /**
     * @return Parameter to the getEndCalendar method
     */
    public String getEndCalendar() {
        return null;
    }

    /**
     * Sets the value of the end calendar date field
     * 
     * @param calendar
     *            Parameter to the setEndCalendar method
     **/
    public void setEndCalendar(String calendar) {
        actionInfo.put("endCalendar", calendar);
    }

    /**
     * @return Parameter to the getValueEntryType method
     */
    public String getValueEntryType() {
        return valueEntryType;
    }

    /**
     * Set whether the selector model is expecting a "valueList,"
     * "betweenTyped," "betweenCombo," "valueCombo" or "valueTyped" entry (if
     * applicable, otherwise this property will remain empty)
     * 
     * @param type
     *            Parameter to the setValueEntryType method
     **/
    public void setValueEntryType(String type) {
        // This value is not reset by process or cleanUp. It keeps overriding the value key until
        // it is set again.
        valueEntryType = type;
    }

    /**
     * @param selectionModel
     *            Parameter to the getConditionArgumentCount method
     * @return Parameter to the getConditionArgumentCount method
     */
    private int getConditionArgumentCount(
            FilterLogicTestNodeInterface selectionModel) {
        if (selectionModel != null)
            return getConditionArgumentCount(selectionModel.getCondition());
        else
            return 0;
    }

    /**
     * @param condition
     *            Parameter to the getConditionArgumentCount method
     * @return Parameter to the getConditionArgumentCount method
     */
    private int getConditionArgumentCount(FilterConditionInterface condition) {
        if (condition != null) {
            // A condition taking one argument that does not allow a value list yields 3, so its
            // value is read from "filterValueTyped". A null condition (or a null selection, above)
            // yields 0, which updatable treats as needing no values.
            int count = condition.getConditionArgumentCount();
            // Special case (3) for single-value conditions that do not allow
            // a value list: the filter value is entered in a text field
            if ((count == 1) && !(condition.isValueListAllowed()))
                return 3;
            else
                return condition.getConditionArgumentCount();
        } // end if( selectedCondition != null )
        else
            return 0;
    }

    /**
     * @return Parameter to the getChangableSelectionModel method
     */
    protected FilterLogicEditableTestNodeInterface getChangableSelectionModel() {
        return getChangableSelectionModel(getSelectionModel());
    }

    /**
     * @param node
     *            Parameter to the getChangableSelectionModel method
     * @return Parameter to the getChangableSelectionModel method
     */
    protected FilterLogicEditableTestNodeInterface getChangableSelectionModel(
            FilterLogicTestNodeInterface node) {
        FilterLogicEditableTestNodeInterface changableSelection = null;
        Object o;
        // An editable node is returned as it is, so edits go straight into the model. Otherwise a
        // new DefaultFilterLogicTestNode is returned, and edits reach the model only once that
        // node is set or added.
        if (node == null)
            o = new DefaultFilterLogicTestNode();
        else {
            if (node instanceof FilterLogicEditableTestNodeInterface)
                o = (FilterLogicEditableTestNodeInterface) node;
            else
                o = new DefaultFilterLogicTestNode(node);
        }

        return (FilterLogicEditableTestNodeInterface) o;
    }

    /**
     * @param object
     *            Parameter to the getID method
     * @return Parameter to the getID method
     */
    protected static String getID(Object object) {
        String id = null;
        // For example, an identity hash of 255 gives "ff". A null object gives null.
        if (object != null)
            id = Integer.toHexString(System.identityHashCode(object));
        return id;
    }

    /**
     * Returns OLAP status of external data object
     * 
     * @return Parameter to the isOlap method
     */
    protected boolean isOlap() {
        DataSelectorInterface mySelector = getSelector();
        // Reads the selector's model, not the command's own. A list model or a missing selector
        // counts as non-OLAP.
        if (mySelector != null) {
            Object sModel = mySelector.getSelectorModel();
            if (sModel instanceof AdvancedFilterModelInterface)
                return ((AdvancedFilterModelInterface) sModel).isOLAP();
        } // end if(mySelector)

        return false;
    }

    // ///////////////////////////////////
    // Utility methods
    // //////////////////////////////////

    /**
     * Returns the map containing mappings from ID's to their corresponding
     * identifiable item. This method is NOT guaranteed to return the most
     * up-to date map.
     * 
     * @return Parameter to the getFilterItemMap method
     */
    public Map getFilterItemMap() {
        return _filterItemMap;
    }

    /**
     * Sets map containing mappings from ID's to their corresponding identifiable
     * item. All previous objects are cleared.
     */
    public void setFilterItemMap(List list) {
        // The same map instance is reused and cleared. Each entry is keyed by getID of the first
        // filter item in a member filter's data source, so every data source must hold at least
        // one item.
        if (_filterItemMap == null)
            _filterItemMap = new HashMap();
        else
            _filterItemMap.clear();

        if (list != null) {
            Iterator itemIterator = list.iterator();
            while (itemIterator.hasNext()) {
                FilterableItemInterface item = (FilterableItemInterface) itemIterator.next();
                // As a side effect, every member filter's cursor is reset to -1.
                item.getFilterModel().setSelectionCursor(-1);
                FilterItemInterface filterItem = (FilterItemInterface) item.getFilterModel().getDataSource().getFilterItemList().get(
                        0);
                _filterItemMap.put(getID(filterItem), filterItem);
            } // end while
        } // end if(list)
    }

    /**
     * Validates the model internal to this object. If successful, reference to
     * model object is returned. If validation fails, null is returned. This
     * method updates the selector property if necessary.
     */
    private AdvancedFilterModelInterface getValidatedModel(boolean updateSelector) {

        // The result is cached until cleanUp clears it. It is resolved again only when the cache
        // is empty or the event action is FILTERITEM_CHANGED. Every call in this class passes
        // false for updateSelector.
        if ((validatedModel == null)
                || ((action != null) && action.equalsIgnoreCase(FILTERITEM_CHANGED))) {

            Object myModel = getSelectorModel();

            // if selector model is empty, try to obtain application model from
            // selector
            if (myModel == null) {
                if (getSelector() != null)
                    myModel = getSelector().getSelectorModel();
            }

            if ((myModel != null)
                    && (myModel instanceof AdvancedFilterModelInterface))
                validatedModel = (AdvancedFilterModelInterface) myModel;
            else if ((myModel != null)
                    && (myModel instanceof FilterableListModelInterface)) {
                // Need to obtain the list item for olap list and set the
                // collection prior to retrieving the selector model
                String selectedItem = (String) actionInfo.get("selectedItem");
                // For a list model, the member filter whose first filter item ID equals
                // "selectedItem" becomes the model. With no match, or no "selectedItem", the
                // earlier cached model, possibly null, is returned.
                if (selectedItem != null) {
                    List list = ((FilterableListModelInterface) myModel).getFilterableItems();
                    for (int i = 0; i < list.size(); ++i) {
                        FilterableItemInterface item = (FilterableItemInterface) list.get(i);
                        FilterItemInterface filterItem = (FilterItemInterface) item.getFilterModel().getDataSource().getFilterItemList().get(
                                0);
                        // see if this is the item being selected
                        if (getID(filterItem).equals(selectedItem)) {
                            // bless the selected item as the validated
                            // model...
                            validatedModel = item.getFilterModel();

                            // OLAP members, and calls with updateSelector true, are pushed to the
                            // selector, so isOlap and later selector reads see the member model.
                            if (!updateSelector && !validatedModel.isOLAP()) {

                                // Build object map if application data is
                                // not one
                                Object appData = validatedModel.getApplicationData();
                                if (!(appData instanceof FilterLogicTestNodeObjectMap)) {
                                    FilterLogicTestNodeObjectMap objectMap = new FilterLogicTestNodeObjectMap();
                                    objectMap.mapFilterItems(validatedModel.getDataSource());
                                    if (validatedModel instanceof PersistentFilterProviderModelInterface)
                                        objectMap.mapPersistentFilters(((PersistentFilterProviderModelInterface) validatedModel).getPersistentFilterList());
                                    validatedModel.setApplicationData(objectMap);
                                }
                            } else
                                getSelector().setSelectorModel(validatedModel);

                            break;
                        } // end if(do the objects match?)
                    } // end for(over all items in list)

                } // end if(selectedItem != null)
            } // end else if(validate model for web)

        } // end if(previously cached version incorrect)

        return validatedModel;
    }

    /*
     * ///////////////////////////////////////////////////////// Implementation
     * of CommandStatusInterface
     * /////////////////////////////////////////////////////////
     */
    /**
     * Returns command status upon request of command by the action provider.
     * The containing model is queried to determine whether or not the command
     * is supported by that model.
     * 
     * @param filter
     *            The action data filter contianing all applicable data
     * @return The new command status
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        // A relational query gives 0 when filtering on items is supported and 2 otherwise. An OLAP
        // query is decided by its row and column items. Any other model, a null query or a
        // metadata failure gives 0.
        Object myModel = filter.getAttribute("model");

        List items = null;
        if (myModel instanceof BusinessQueryProviderInterface) {
            BusinessQuery businessQuery = ((BusinessQueryProviderInterface) myModel).getBusinessQuery();
            if (businessQuery != null) {
                // See if row, column are supported in business query
                if (businessQuery.getInputStructure().isOLAP()) { // OLAP
                    try {
                        items = businessQuery.getResultItems(Role.COLUMN);
                        items.addAll(businessQuery.getResultItems(Role.ROW));
                    } // end try
                    catch (MetadataException e) {
                        items = null;
                    } // end catch
                } // end if()
                else {
                    boolean isFilterSupported = businessQuery.isActionSupported(BusinessQueryActionType.FILTER_ITEM);

                    // Relational query: status depends on filter item support
                    return isFilterSupported ? 0
                            : 2;
                } // end else(OLAP)
            } // end if(businessQuery)
        } // end if(BusinessQueryProviderInterface)

        // Only check the items if the list was filled for an OLAP business
        // query
        if (items != null)
            return _getCommandStatus(items);

        return 0;
    }

    /**
     * @param items
     *            Parameter to the _getCommandStatus method
     * @return Parameter to the _getCommandStatus method
     */
    private int _getCommandStatus(List items) {
        // Returns 0 as soon as any item supports member or data-based filtering, and 4 when none
        // does, including an empty list.
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            DataItem di = (DataItem) items.get(i);
            // Enable the command if member or data-based filtering is
            // supported by any item
            if ((di.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER))
                    || (di.isActionSupported(DataItemActionType.STEP_DATABASED_FILTER))) {
                return 0;
            } // end if
        } // end for

        return 4;
    }

    /**
     * Implementation of the CommandSupportedInterface
     * 
     * @param actionFilter
     *            DESCRIPTION OF THE PARAMETER
     * @return Parameter to the isSupported method
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        Object myModel = actionFilter.getAttribute("model");
        if (myModel == null)
            return false;
        else if ((myModel instanceof AdvancedFilterModelInterface)
                || (myModel instanceof DataSelection)
                || (myModel instanceof BusinessQueryProviderInterface)
                || (myModel instanceof BusinessModel)
                || (myModel instanceof BusinessQuery))
            return true;
        else
            return false;
    }

    /**
     * Returns the pending action of the selector
     * 
     * @return Parameter to the getPendingAction method
     */
    public String getPendingAction() {
        Object mySelector = getSelector();
        // Without a PendingActionSelector there is never a pending action. Only the value updates
        // run, and setPendingAction has no effect.
        if (mySelector instanceof PendingActionSelector)
            return ((PendingActionSelector) mySelector).getPendingAction();
        else
            return null;
    }

    /**
     * Sets the pending action event
     * 
     * @param value
     *            Parameter to the setPendingAction method
     */
    public void setPendingAction(String value) {
        Object mySelector = getSelector();

        // Pass pending action to the selector in question
        if (mySelector instanceof PendingActionSelector)
            ((PendingActionSelector) mySelector).setPendingAction(value);
    }
} // end AdvancedFilterSelectorCommand
