package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.filters.tree.IQUtil;
import com.ralnoro.dataselectors.filters.tree.SimpleFilterLogicTreeAdapter;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeFactory;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.persist.EntityHelper;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServices;
import com.ralnoro.iquery.dataservices.IQDataServicesFactory;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberPropertiesFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;
import com.ralnoro.swing.dataselectors.editors.PromptValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class provides a BusinessQuery-based model for Advanced Filters. The
 * model provides functionality for reading/saving filter settings, reading and
 * writing editor values, and facilitating commitment/cancellation of changes
 * and rollback of the model's state.
 * </p>
 * 
 * @see #setBusinessQuery(BusinessQuery)
 * @see com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface
 *      AdvancedFilterModelInterface
 */
public class DefaultAdvancedFilterModelAdapter extends
		SimpleFilterListEditorModelBase implements
		AdvancedFilterModelInterface, PersistentFilterProviderModelInterface {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	/**
	 * Also replaced by setBusinessQuery with the query's own model.
	 */
	protected BusinessModel _businessModel = null;

	/** The BusinessQuery object. */
	protected BusinessQuery _businessQuery = null;

	/** The intial selection as provided by the View. */
	protected Object _initialFilterObject = null;

	/**
	 * The FilterLogicTree to use for advanced filters.
	 */
	protected SimpleFilterLogicTreeInterface _logicTree = null;

	/**
	 * The FilterObjectFactory implementation to use for creating new filter
	 * objects during the building process.
	 */
	protected FilterObjectFactoryInterface _filterObjectFactory = null;

	/** The editor for setting editor values of type prompt. */
	protected PromptValueEditorInterface _promptValueEditor = null;

	/** The editor for setting editor values of type expression. */
	protected ExpressionValueEditorInterface _expressionValueEditor = null;

	/** The editor for setting editor values of type filteritem (a variable). */
	protected FilterItemEditorInterface _filterItemEditor = null;

	/** The editor for setting qualifier values. */
	protected QualifiersEditorInterface _filterQualifierEditor = null;

	/** Mapping of prompts to values */
	protected Map _promptMap = null;

	/** the label (name) for the filter to be built */
	protected String _filterLabel = null;

	/** the description to use for the filter to be built */
	protected String _filterDescription = null;

	/**
	 * Indicates whether we loaded a new Filter (true) or an existing Filter from an input
	 * request (false)
	 */
	protected boolean _newFilter = true;

	/** the locale to use for creating filter nodes that represent dates */
	protected Locale _locale;

	/** the filter object to revert to when the changes are cancelled */
	protected Object _revertToFilterObject = null;

	/**
	 * Constructs a new instance of the DefaultAdvancedFilterModelAdapter.
	 */
	public DefaultAdvancedFilterModelAdapter() {
		this((BusinessModel) null);
	}

	/**
	 * Constructs a new instance of the DefaultAdvancedFilterModelAdapter.
	 * 
	 * @param businessModel
	 *            The BusinessModel object.
	 */
	public DefaultAdvancedFilterModelAdapter(BusinessModel businessModel) {
		this(businessModel, null);
	}

	/**
	 * Constructs a new DefaultAdvancedFilterModelAdapter instance.
	 * 
	 * @param businessModel
	 *            The BusinessModel object.
	 * @param initialFilter
	 *            An BusinessModel object, which is used to pre-populate the
	 *            model. This is normally a FilterItem.
	 */
	public DefaultAdvancedFilterModelAdapter(BusinessModel businessModel,
			Object initialFilter) {
		// This must run before setModel, because setModel reads _initialFilterObject to choose the
		// adapter constructor.
		_setInitialFilter(initialFilter);
		setModel(businessModel);
	}

	/**
	 * Constructs a new instance of the DefaultAdvancedFilterModelAdapter.
	 * 
	 * @param businessQuery
	 *            The BusinessQuery object.
	 * 
	 * @see com.ralnoro.iquery.metadata.business.BusinessQuery BusinessQuery
	 */
	public DefaultAdvancedFilterModelAdapter(BusinessQuery businessQuery) {
		this(businessQuery, null);
	}

	/**
	 * Constructs a new DefaultAdvancedFilterModelAdapter instance.
	 * 
	 * @param businessQuery
	 *            The BusinessQuery object.
	 * @param initialFilter
	 *            An BusinessModel object, which is used to pre-populate the
	 *            model. This can either be a DataItem or a FilterItem.
	 * 
	 * @see com.ralnoro.iquery.metadata.business.BusinessQuery BusinessQuery
	 */
	public DefaultAdvancedFilterModelAdapter(BusinessQuery businessQuery,
			Object initialFilter) {
		// This must run before setModel, because setModel reads _initialFilterObject to choose the
		// adapter constructor.
		_setInitialFilter(initialFilter);
		setModel(businessQuery);
	}

	/**
	 * Set the BusinessModel object used as a data source.
	 * 
	 * @param businessModel
	 *            The BusinessModel object.
	 */
	public void setModel(BusinessModel businessModel) {
		setBusinessModel(businessModel);
		BusinessModelFilterItemToAdvancedLogicListAdapter adapter = null;
		// Only a FilterItem pre-populates a model-based adapter; a DataItem initial filter is
		// ignored here. _newFilter is only ever cleared by setModel, never set back to true.
		if (_initialFilterObject instanceof FilterItem) {
			adapter = new BusinessModelFilterItemToAdvancedLogicListAdapter(
					businessModel, (FilterItem) _initialFilterObject);
			_newFilter = false;
		} else {
			adapter = new BusinessModelFilterItemToAdvancedLogicListAdapter(
					businessModel);
		}
		_logicTree = adapter.getFilterLogicTree();
		_filterObjectFactory = adapter.getFilterObjectFactory();
		setAdapter(adapter);
	}

	/**
	 * Set the BusinessQuery object used as a data source.
	 * 
	 * @param businessQuery
	 *            The BusinessQuery object.
	 * 
	 * @see com.ralnoro.iquery.metadata.business.BusinessQuery BusinessQuery
	 */
	public void setModel(BusinessQuery businessQuery) {
		setBusinessQuery(businessQuery);
		BusinessQueryFilterItemToAdvancedLogicListAdapter adapter = null;
		// Only a DataItem pre-populates a query-based adapter; a FilterItem initial filter is
		// ignored here. _newFilter is only ever cleared by setModel, never set back to true.
		if (_initialFilterObject instanceof DataItem) {
			adapter = new BusinessQueryFilterItemToAdvancedLogicListAdapter(
					businessQuery, (DataItem) _initialFilterObject);
			_newFilter = false;
		} else {
			adapter = new BusinessQueryFilterItemToAdvancedLogicListAdapter(
					businessQuery);
		}
		_logicTree = adapter.getFilterLogicTree();
		_filterObjectFactory = adapter.getFilterObjectFactory();
		setAdapter(adapter);
	}

	/**
	 * This method sets the initial selection and determines the filterable
	 * step, if any, to rollback to.
	 * 
	 * @param filter
	 *            The original filter object, as passed in to the constructor.
	 */
	private void _setInitialFilter(Object filter) {
		_initialFilterObject = filter;
		// FilterItems and steps are their own revert targets. For a DataItem, the target is its
		// last filterable step, or null if there is none. Any other object, including null, leaves
		// nothing to revert to.
		if ((filter instanceof FilterItem) || (filter instanceof StepInterface)) {
			_revertToFilterObject = filter;
		} else if (filter instanceof DataItem) {
			// Look in the steps for a step that can be filtered...
			_revertToFilterObject = getFilterableStep((DataItem) filter);
		} else {
			_revertToFilterObject = null;
		}
	}

	/**
	 * This method looks for a step in the specified DataItem that can be
	 * re-populated. Right now, that consists of the following step types: <br>
	 * <br>
	 * <ul>
	 * <li>DataItemMemberFilter;
	 * <li>DataItemDataBasedFilter;
	 * <li>DataItemMemberPropertiesFilter;
	 * <li>CompoundStep.
	 * </ul>
	 * <br>
	 * The steps are searched from the end of the list, skipping any
	 * DataItemRankFilter steps. If any other type of step is found first, or no
	 * filterable step exists, null will be returned.
	 * 
	 * @param item
	 *            The specified DataItem.
	 * @return A StepInterface object, or null, if no filterable steps are
	 *         found.
	 */
	public static StepInterface getFilterableStep(DataItem item) {
		StepInterface step = null;
		int index = -1;
		if (item != null) {
			List stepList = item.getSteps();
			if (stepList != null) {
				for (index = stepList.size() - 1; index >= 0; index--) {
					StepInterface aStep = (StepInterface) stepList.get(index);
					if ((aStep instanceof CompoundStep)
							|| (aStep instanceof DataItemMemberFilter)
							|| (aStep instanceof DataItemDataBasedFilter)
							|| (aStep instanceof DataItemMemberPropertiesFilter)) {
						step = aStep;
						break;
					} else if (!(aStep instanceof DataItemRankFilter)) {
						step = null;
						break;
					}
				}
			}
		}
		return step;
	}

	/**
	 * Set the BusinessModel object to use as a data source.
	 * 
	 * @param businessModel
	 *            The BusinessModel object.
	 */
	public void setBusinessModel(BusinessModel businessModel) {
		_businessModel = businessModel;
	}

	/**
	 * Return the BusinessModel object set on this instance.
	 * 
	 * @return The BusinessModel object.
	 */
	public BusinessModel getBusinessModel() {
		return _businessModel;
	}

	/**
	 * Set the BusinessQuery object to use as a data source.
	 * 
	 * @param businessQuery
	 *            The BusinessQuery object.
	 */
	public void setBusinessQuery(BusinessQuery businessQuery) {
		_businessQuery = businessQuery;
		// A non-null query replaces _businessModel with the query's own model. A null query clears
		// the query but keeps whatever model was set before.
		if (businessQuery != null) {
			_businessModel = businessQuery.getBusinessModel();
		}
	}

	/**
	 * Return the BusinessQuery object set on this instance.
	 * 
	 * @return The BusinessQuery object.
	 */
	public BusinessQuery getBusinessQuery() {
		return _businessQuery;
	}

	/**
	 * Set a single Test Node object in the FilterLogic tree using the current
	 * selection index. If an index has not been set, the Test Node is
	 * appended to the list.
	 * 
	 * @param value
	 *            The Test Node to set.
	 */
	public void setSelection(FilterLogicTestNodeInterface value) {
		// -1 means nothing is selected, so the node is appended. The cursor moves to the new last
		// entry only if the list accepted it.
		if (_selectionIndex == -1) {
			if (addSelection(value)) {
				_selectionIndex = _filterLogicList.getFilterList().size() - 1;
			}
		} else {
			_filterLogicList.getFilterList().set(_selectionIndex, value);
			FilterLogicTestNodeInterface initialSelection = (FilterLogicTestNodeInterface) _filterLogicList
					.getFilterList().get(_selectionIndex);
			_selectionModel = getChangableSelectionModel(initialSelection);
		}
	}

	/**
	 * Set the current selection index.
	 * 
	 * @param index
	 *            The new cursor value for the Test Node list.
	 */
	public void setSelectionCursor(int index) {
		_selectionIndex = index;
		if (index == -1) { // we're not on a specific selection...
			_selectionModel = new DefaultFilterLogicTestNode(); // set default
			// model
		} else if (_logicTree != null) {
			// While a logic tree exists, the cursor indexes the tree's understood test node list,
			// not _filterLogicList. The index must lie within that list.
			_selectionModel = (FilterLogicTestNodeInterface) _logicTree
					.getUnderstoodTestNodeList().get(_selectionIndex);
		} else {
			_selectionModel = (FilterLogicTestNodeInterface) _filterLogicList
					.getFilterList().get(_selectionIndex);
		}

	}

	/**
	 * Call the commitChanges() method on the adapter. On success, the filter
	 * label and description are applied to the root filter object, the root
	 * filter is added to the business model, and if it replaces an initial
	 * FilterItem with a different intramodel ID, the IDs are swapped and the
	 * initial filter is removed.
	 * 
	 * @return true if the adapter committed the changes.
	 */
	public boolean commitChanges() {
		// Returns the adapter's result. The label, description and ID steps after a successful
		// commit print their own failures and never turn the result to false.
		boolean success = false;
		if (_adapter != null) {
			success = _adapter.commitChanges();
			if (success) {
				applyFilterLabel();
				applyFilterDescription();

				// Label and description were applied just above, so the root is added to the
				// business model already carrying them. A failure to add is printed and does not
				// change the returned result.
				Object root = getRootFilterObject();
				if (root instanceof FilterItem) {
					try {
						IQUtil.addFilterItemsToBusinessModel(_businessModel,
								(FilterItem) root);
					} catch (MetadataException e) {
						e.printStackTrace();
					}
				}

				// If the original intramodel id is different than the root
				// intramodel id,
				// then swap the IDs and delete the original.
				if (_initialFilterObject != null
						&& _initialFilterObject instanceof FilterItem) {
					FilterItem initialFilter = (FilterItem) _initialFilterObject;
					if (root != null && root instanceof BusinessModelObject) {
						BusinessModelObject bmOld = (BusinessModelObject) _initialFilterObject;
						BusinessModelObject bmNew = (BusinessModelObject) root;
						if (!bmNew.getIntraModelID().equals(
								bmOld.getIntraModelID())) {
							// The initial filter is moved off its ID before the new root is given
							// that ID, so the two never hold the same ID at once. After the swap
							// the committed root carries the initial filter's ID, and the initial
							// filter is deleted under its temporary ID.
							_swapIntraModelIDs(bmOld, bmNew);

							// Now actually do the remove from metadata
							deleteFilterItemAndChildren(initialFilter);
						}
					}
				}
			}
		}
		return success;
	}

	// Walk through the original filter item's tree - calling
	// _filterObjectFactory.removeFilterItem(filterItem) for the original and
	// each hidden child that is in the metadata and not read-only.
	private List deleteFilterItemAndChildren(FilterItem parent) {
		List wasDeleted = new ArrayList();
		List mayBeDeleted = new ArrayList();
		FilterItem fi;
		if (parent != null) {
			mayBeDeleted.add(parent);
		}
		while (!mayBeDeleted.isEmpty()) {
			Object o = mayBeDeleted.remove(0);
			if (!(o instanceof FilterItem)) {
				continue;
			}
			fi = (FilterItem) o;
			if (fi.isHidden() || parent == fi) {
				if (fi.isContainedInBusinessModel() && !fi.isReadOnly()) {
					_filterObjectFactory.removeFilterItem(o);
					wasDeleted.add(o);
					// Also visit the children of a CompoundFilter
					if (o instanceof CompoundFilter) {
						CompoundFilter cf = (CompoundFilter) o;
						if (cf.getLeftFilter() != null) {
							mayBeDeleted.add(cf.getLeftFilter());
						}
						if (cf.getRightFilter() != null) {
							mayBeDeleted.add(cf.getRightFilter());
						}

					}
				}
			}
		}
		return wasDeleted;
	}

	// Pass in the old filter and new one. We swap the intramodelids after
	// changing the old one
	// to something else
	private void _swapIntraModelIDs(BusinessModelObject one,
			BusinessModelObject two) {

		// Take the old object's ID before it is overwritten, since the new object receives this
		// exact value. The old object must move off the ID first; setIntraModelID can throw
		// InvalidIDException, and the fallback below expects a throw when an ID is already taken.
		String newID = one.getIntraModelID();

		// Now let's change the old one to be something different
		try {
			// The FilterItem created here only supplies an unused ID; nothing else is done with it
			// in this method.
			FilterItem tempFilter = _businessModel.newFilterItem();
			String tempID = tempFilter.getIntraModelID();
			one.setIntraModelID(tempID);
		} catch (MetadataException me) {
			// If we can't generate a new id, set it to "old_filter". If there is already one w/this id in
			// metadata it will throw an Exception which is unlikely.
			try {
				// Used only when no fresh ID could be generated. If this also fails, the old
				// object keeps its ID and the new object is still given the same ID below.
				one.setIntraModelID("old_filter");
			} catch (InvalidIDException ie) {
				ie.printStackTrace();
			}
		}

		// Now we can set the new id on the new business model object.
		try {
			two.setIntraModelID(newID);
		} catch (InvalidIDException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called to retrieve the resulting root FilterObject from commitChanges
	 * call.
	 * 
	 * @see #commitChanges
	 * 
	 * @return An object representing the generated root filter, provided the
	 *         'commitChanges' call has succeeded.
	 */
	public Object getRootFilterObject() {
		if (_adapter != null) {
			return _adapter.getRootFilterObject();
		}
		return null;
	}

	/**
	 *
	 * Performs a rollback request on the logic tree.
	 * 
	 */
	public void cancel() {
		if (_logicTree != null) {
			// _revertToFilterObject may be null, as set in _setInitialFilter. That is what the
			// tree receives when there is nothing to revert to.
			_logicTree.cancel(_revertToFilterObject);
		}
	}

	/**
	 * Sets the label to use for the filter about to be built.
	 * 
	 * @param label
	 *            The label to use for the built filter.
	 */
	public void setFilterLabel(String label) {
		_filterLabel = label;
	}

	/**
	 * Applies the current filter label to the resulting Filter Object.
	 * 
	 */
	protected void applyFilterLabel() {
		// Writes whatever _filterLabel holds. If it was neither set nor read through
		// getFilterLabel, that is null.
		Object rootFilter = getRootFilterObject();
		if (rootFilter != null && rootFilter instanceof BusinessModelObject) {
			try {
				BusinessModelObject bmObj = (BusinessModelObject) rootFilter;
				bmObj.setLabel(_filterLabel);
			} catch (MetadataException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the label to use for the filter about to be built.
	 * 
	 * @return The label to use for the built filter.
	 */
	public String getFilterLabel() {
		// Read lazily from the root filter once and then kept. Later changes to the root do not
		// show here unless setFilterLabel is called.
		if (_filterLabel == null) {
			Object rootFilter = getRootFilterObject();
			if (rootFilter != null && rootFilter instanceof BusinessModelObject) {
				_filterLabel = ((BusinessModelObject) rootFilter).getLabel();
			}
		}
		return _filterLabel;
	}

	/**
	 * Sets the description to use for the filter about to be built.
	 * 
	 * @param value
	 *            The description to use for the built filter.
	 */
	public void setFilterDescription(String value) {
		_filterDescription = value;
	}

	/**
	 * Applies the current filter description to the resulting Filter Object.
	 * 
	 */
	protected void applyFilterDescription() {
		Object rootFilter = getRootFilterObject();
		if (rootFilter != null && rootFilter instanceof BusinessModelObject) {
			try {
				BusinessModelObject bmObj = (BusinessModelObject) rootFilter;
				bmObj.setDescription(_filterDescription);
			} catch (MetadataException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the description to use for the filter about to be built.
	 * 
	 * @return The description to use for the built filter.
	 */
	public String getFilterDescription() {
		// Read lazily from the root filter once and then kept, like the label.
		if (_filterDescription == null) {
			Object rootFilter = getRootFilterObject();
			if (rootFilter != null && rootFilter instanceof BusinessModelObject) {
				_filterDescription = ((BusinessModelObject) rootFilter)
						.getDescription();
			}
		}
		return _filterDescription;
	}

	/**
	 * Add a single Test Node object to the FilterLogic tree.
	 * 
	 * @param value
	 *            The Test Node to add.
	 * @return true if the Test Node was added.
	 */
	public boolean addSelection(FilterLogicTestNodeInterface value) {
		return _filterLogicList.getFilterList().add(value);
	}

	/**
	 * Removes a single Test Node object from the FilterLogic tree.
	 */
	public void removeSelection() {
		// Expects a current selection index. Afterwards nothing is selected and the selection
		// model is a fresh default node.
		_filterLogicList.getFilterList().remove(_selectionIndex);
		_selectionIndex = -1; // clear selection
		_selectionModel = new DefaultFilterLogicTestNode(); // default model
	}

	/**
	 * Return a list of Filter Logic Nodes to be used to represent a set of
	 * filter selections.
	 * 
	 * @return The logic tree of Filter Logic Nodes.
	 */
	public SimpleFilterLogicTreeInterface getSelectionTree() {
		return _logicTree;
	}

	/**
	 * Return a <code>SimpleFilterLogicTreeInterface</code> object to be used to
	 * represent a persistent filter.
	 * 
	 * @param pFilter
	 *            A persistent filter object.
	 * @return A copy of the logic tree set to the filter object of
	 *         <code>pFilter</code>, or null.
	 */
	public SimpleFilterLogicTreeInterface getSelectionTree(
			PersistentFilterInterface pFilter) {
		SimpleFilterLogicTreeInterface result = null;
		// Only a SimpleFilterLogicTreeAdapter can take a new filter object. The filter object is
		// set on the result of copy(), not on _logicTree. Any other tree type, or a null pFilter,
		// gives null.
		if ((pFilter != null) && (_logicTree instanceof SimpleFilterLogicTreeAdapter)) {
			result = _logicTree.copy();
			((SimpleFilterLogicTreeAdapter)result).setFilterObject(pFilter.getFilterObject());
		}
		return result;

	}

	/**
	 * Determine if the underlying data source is OLAP or not.
	 * 
	 * @return "true" if the data source is OLAP.
	 */
	public boolean isOLAP() {
		// When both are set, the business model's structure decides.
		if (_businessModel != null) {
			return _businessModel.getStructure().isOLAP();
		}
		if (_businessQuery != null) {
			return _businessQuery.getInputStructure().isOLAP();
		}
		return false;
	}

	/**
	 * Accesses the prompt value editor.
	 * 
	 * @return The editor object.
	 */
	public PromptValueEditorInterface getPromptValueEditor() {
		return this._promptValueEditor;
	}

	/**
	 * Sets a prompt value editor for use with the interface.
	 * 
	 * @param promptValueEditor
	 *            An PromptValueEditorInterface.
	 */
	public void setPromptValueEditor(
			PromptValueEditorInterface promptValueEditor) {
		this._promptValueEditor = promptValueEditor;
	}

	/**
	 * Accesses the expression value editor.
	 * 
	 * @return The editor.
	 */
	public ExpressionValueEditorInterface getExpressionValueEditor() {
		return this._expressionValueEditor;
	}

	/**
	 * Sets an expression value editor for use with the interface.
	 * 
	 * @param expressionValueEditor
	 *            An ExpressionValueEditorInterface object.
	 * 
	 */
	public void setExpressionValueEditor(
			ExpressionValueEditorInterface expressionValueEditor) {
		this._expressionValueEditor = expressionValueEditor;
	}

	/**
	 * Access the FilterItem value editor.
	 * 
	 * @return The editor object.
	 */
	public FilterItemEditorInterface getFilterItemEditor() {
		return this._filterItemEditor;
	}

	/**
	 * Set a FilterItem value editor to use with the the Advanced UI.
	 * 
	 * @param filterItemEditor
	 *            A FilterItemEditorInterface value editor.
	 * 
	 */
	public void setFilterItemEditor(FilterItemEditorInterface filterItemEditor) {
		this._filterItemEditor = filterItemEditor;
	}

	/**
	 * Accesses the filter qualifier editor.
	 * 
	 * @return A filter qualifiers editor object.
	 * 
	 */
	public QualifiersEditorInterface getFilterQualifierEditor() {
		// Reloads the editor from the current selection on every access, so callers always get an
		// editor that matches the selected node.
		setFilterQualifierEditorInfo(getSelection());
		return this._filterQualifierEditor;
	}

	// Skip the dimension name for qualifier on OLAP
	protected String getFilterQualifierSkipID(Object nativeItem)
			throws FilterException {
		// A DataItem gives its dimension name, which the qualifier editor skips. Any other item
		// gives null, and failures are wrapped in FilterException.
		String itemID = null;
		if (nativeItem instanceof DataItem) {
			DataItem dataItem = (DataItem) nativeItem;
			try {
				itemID = dataItem.getID();
                itemID = BusinessQueryOLAPUtil.getDimensionName(_businessModel, dataItem);
			} catch (Exception e) {
				throw new FilterException(e);
			}
		}
		return itemID;
	}

	/**
	 * Set information in the filter qualifiers editor, based on a provided Test
	 * Node object. This information can be used to populate an editor the user
	 * is editing.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * 
	 * @see #applyFilterQualifierEditorChanges
	 */
	public void setFilterQualifierEditorInfo(
			FilterLogicTestNodeInterface testNode) {
		if (_filterQualifierEditor != null && testNode != null) {
			FilterItemInterface item = testNode.getFilterItem();
			String itemID = null;
			if (item != null) {
				// set the skipped id to the dimension's name for OLAP
				try {
					itemID = getFilterQualifierSkipID(item.getItem());
				} catch (FilterException e) {
					e.printStackTrace();
				}
			}

			Map selectedQualifierMap = new HashMap();
			String qualifierLabel = null;
			List qualifiers = testNode.getFilterItemQualifiers();
			// When the first qualifier wraps a list, that list replaces the node's list, and its
			// first entry becomes the primary qualifier. Only one level of list is unwrapped here.
			// Example: [P, A, B] gives the label of P, and the map {0: name of A, 1: name of B}.
			if (qualifiers != null && qualifiers.size() > 0) {
				FilterQualifierInterface primaryQualifier = (FilterQualifierInterface) qualifiers
						.get(0);
				List subQualifiers = null;
				if (primaryQualifier.getQualifier() instanceof List) {
					qualifiers = (List) primaryQualifier.getQualifier();
					primaryQualifier = (FilterQualifierInterface) qualifiers
							.get(0);
				}
				if (qualifiers.size() > 1) {
					subQualifiers = qualifiers.subList(1, qualifiers.size());
				}
				if (subQualifiers != null) {
					// the QualifierInterface.getQualifier() may
					// return an ExpressionInterface
					for (int i = 0; i < subQualifiers.size(); i++) {
						FilterQualifierInterface q = (FilterQualifierInterface) subQualifiers
								.get(i);
						Object qObject = q.getQualifier();
						String memberName = null;
						if (qObject instanceof ExpressionInterface) {
							memberName = BaseFilterObjectFactory
									.getExpressionUtilText((ExpressionInterface) qObject);
						} else {
							memberName = q.getQualifierLabel();
						}
						selectedQualifierMap.put(new Integer(i), memberName);
					}
				}
				if (primaryQualifier != null) {
					qualifierLabel = primaryQualifier.getQualifierLabel();
				}
			}
			// The editor is reset even when there are no qualifiers. In that case it gets an empty
			// map and a null label.
			this._filterQualifierEditor.skipItem(itemID);
			this._filterQualifierEditor.initialValues(selectedQualifierMap);
			this._filterQualifierEditor.itemName(qualifierLabel);
		}
	}

	/**
	 * This method calls applyFilterQualifierEditorChanges(testNode, null), and
	 * is a convenience method.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @return The filter qualifier object, or null, if the testNode is null, or
	 *         the editor is not set.
	 */
	public FilterQualifierInterface applyFilterQualifierEditorChanges(
			FilterLogicTestNodeInterface testNode) {
		return applyFilterQualifierEditorChanges(testNode, null);
	}

	/**
	 * Apply any changes to a Filter Qualifier value to the Test Node.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @param selectedQualifierMap
	 *            A map whose keys represent an internal unique index to the
	 *            qualifier map, and whose values represent the unique name for
	 *            the qualifier value. If this value is null, the editor
	 *            'selectedValues()' map is used. This is a convenience
	 *            parameter for OLAP model, when the user makes a selection
	 *            outside the Member selection dialog.
	 * @return The filter qualifier object, or null, if the testNode is null, or
	 *         the editor is not set.
	 * 
	 */
	public FilterQualifierInterface applyFilterQualifierEditorChanges(
			FilterLogicTestNodeInterface testNode, Map selectedQualifierMap) {
		FilterQualifierInterface newQualifier = null;
		if (_filterQualifierEditor != null && testNode != null) {
			if (selectedQualifierMap == null) {
				selectedQualifierMap = _filterQualifierEditor
						.selectedValues();
			}
			List qualifierList = null;
			Set entrySet = selectedQualifierMap.entrySet();
			// One slot for the primary qualifier plus one for each selected value. The selected
			// values follow the map's iteration order, not its key order.
			qualifierList = new ArrayList(entrySet.size() + 1);
			// the main qualifier may be a list.
			List qList = testNode.getFilterItemQualifiers();
			FilterQualifierInterface primaryQualifier = null;
			// Unlike the setter above, nested qualifier lists are followed down to the first
			// non-list qualifier, and that qualifier becomes the primary.
			while (qList != null && !qList.isEmpty()) {
				if (qList.get(0) instanceof FilterQualifierInterface) {
					primaryQualifier = (FilterQualifierInterface) qList.get(0);
					if (primaryQualifier.getQualifier() instanceof List) {
						qList = (List) primaryQualifier.getQualifier();
					} else {
						qList = null;
					}
				} else {
					qList = null;
				}
			}
			if (primaryQualifier != null) {
				qualifierList.add(primaryQualifier);
			}
			for (Iterator i = entrySet.iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				String valueUniqueName = (String) entry.getValue();
				// The factory must be a BaseFilterObjectFactory; any other implementation fails
				// this cast.
				FilterQualifierInterface qualifier = ((BaseFilterObjectFactory) _filterObjectFactory)
						.createFilterQualifierFromNative(valueUniqueName);
				qualifierList.add(qualifier);
			}
			newQualifier = ((BaseFilterObjectFactory) _filterObjectFactory)
					.createFilterQualifierFromNative(qualifierList);
			// The node's qualifiers become one combined qualifier: the primary first, then the
			// selected values. Nodes that are not DefaultFilterLogicTestNode are left unchanged,
			// but the combined qualifier is still returned.
			if (testNode instanceof DefaultFilterLogicTestNode) {
				((DefaultFilterLogicTestNode) testNode)
						.setFilterItemQualifiers(Collections
								.singletonList(newQualifier));
			}
		}
		return newQualifier;
	}

	/**
	 * Set the information for the prompt value editor, based on a provided Test
	 * Node object and an index. This information can be used to populate an
	 * editor the user is editing.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @param valueIndex
	 *            The index of the test value to associate a value with.
	 * 
	 * @see #applyPromptValueEditorChanges(FilterLogicTestNodeInterface, int)
	 */
	public void setPromptValueEditorInfo(
			FilterLogicTestNodeInterface testNode, int valueIndex) {
		if (this._promptValueEditor != null && testNode != null) {
			// The prompt type is taken from the filter item's type, so the node must have a filter
			// item.
			_promptValueEditor.setPromptType((int) testNode.getFilterItem()
					.getItemType());
			Object expression = null;
			List valueList = testNode.getTestValuesList();
			if (valueList != null && valueList.size() > valueIndex) {
				Object obj = valueList.get(valueIndex);
				if (obj instanceof FilterValueInterface) {
					expression = ((FilterValueInterface) obj)
							.getUnformattedValue();
				} else {
					expression = obj;
				}
			}
			List promptData = new ArrayList();
			// The editor receives a list with the test node at index 0 and the chosen value, or
			// null, at index 1.
			promptData.add(0, testNode);
			promptData.add(1, expression);
			_promptValueEditor.setPromptData(promptData);
		}
	}

	/**
	 * Apply any changes to a test node value (must be a prompt) to the test
	 * node.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @param valueIndex
	 *            The index of the test value to associate a value with.
	 * @return The edited prompt value as a Filter Value, or null, if the testNode is null,
	 *         or the editor is not set.
	 * 
	 * @see #setPromptValueEditorInfo(FilterLogicTestNodeInterface, int)
	 */
	public FilterValueInterface applyPromptValueEditorChanges(
			FilterLogicTestNodeInterface testNode, int valueIndex) {
		FilterValueInterface newValue = null;
		if (this._promptValueEditor != null && testNode != null) {
			Object newExpression = _promptValueEditor.getPromptData();
			// The editor's data is converted to a filter value through the factory and stored at
			// valueIndex on DefaultFilterLogicTestNode nodes only.
			newValue = ((BaseFilterObjectFactory) _filterObjectFactory)
					.createFilterValueFromNative(newExpression);
			if (testNode instanceof DefaultFilterLogicTestNode) {
				List oldList = testNode.getTestValuesList();
				if (oldList == null) {
					oldList = new ArrayList();
				}
				// Pads with nulls so valueIndex can be set. Example: a list of size 1 with
				// valueIndex 3 becomes [v0, null, null, newValue].
				while (oldList.size() <= valueIndex) {
					oldList.add(null);
				}
				oldList.set(valueIndex, newValue);
				((DefaultFilterLogicTestNode) testNode)
						.setTestValuesList(oldList);
			}
		}
		return newValue;
	}

	/**
	 * Set information for the expression value editor, based on a provided Test
	 * Node object. This information can be used to populate an editor the user
	 * is editing.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @param valueIndex
	 *            The index of the test value to associate a value with.
	 * 
	 * @see #applyExpressionValueEditorChanges
	 */
	public void setExpressionValueEditorInfo(
			FilterLogicTestNodeInterface testNode, int valueIndex) {
		if (_expressionValueEditor != null && testNode != null) {
			List qList = testNode.getFilterItemQualifiers();
			int eType = ExpressionInterface.TYPE_UNKNOWN;
			// For OLAP with qualifiers, the qualified item's type is used, not the base item's
			// type. The same type is compared against each test value below.
			if (isOLAP() && qList != null && qList.size() > 0) {
				eType = (int) testNode.getFilterItem()
						.getQualifiedItem(qList).getItemType();
			} else {
				eType = (int) testNode.getFilterItem().getItemType();
			}
			_expressionValueEditor.setExpressionType(eType);

			Object expression = null;
			List valueList = testNode.getTestValuesList();
			if (valueList != null) {
				// An index past the end leaves the editor with a null expression.
				if (valueList.size() > valueIndex) {
					Object obj = valueList.get(valueIndex);
					// If the test value is of the wrong type, pass its
					// unformatted value instead
					if (obj instanceof FilterValueInterface) {
						FilterValueInterface value = (FilterValueInterface) obj;
						if (value.getDataType() != eType) {
							obj = value.getUnformattedValue();
						}
					}
					expression = obj;
				}
			}
			_expressionValueEditor.setExpression(expression);
		}
	}

	/**
	 * Apply any changes to a test node value (must be an expression) to the
	 * test node.
	 * 
	 * @param testNode
	 *            The Test Node.
	 * @param valueIndex
	 *            The index of the test value to associate a value with.
	 * @return The filter value with the new expression, or null, if the testNode is
	 *         null, or the editor is not set.
	 * 
	 * @see #setExpressionValueEditorInfo
	 */
	public FilterValueInterface applyExpressionValueEditorChanges(
			FilterLogicTestNodeInterface testNode, int valueIndex) {
		FilterValueInterface newValue = null;
		if (_expressionValueEditor != null && testNode != null) {
			Object newExpression = _expressionValueEditor.getExpression();
			// A null result from the editor leaves the node untouched and returns null. Otherwise
			// the editor must return a FilterValueInterface, which is rebuilt from its data.
			if (newExpression != null) {
				newValue = ((BaseFilterObjectFactory) _filterObjectFactory)
						.createFilterValueFromNative((
								(FilterValueInterface) newExpression).getData());
				if (testNode instanceof DefaultFilterLogicTestNode) {
					List oldList = testNode.getTestValuesList();
					if (oldList == null) {
						oldList = new ArrayList();
					}
					// Pads with nulls so valueIndex can be set. Example: an empty list with
					// valueIndex 1 becomes [null, newValue].
					while (oldList.size() <= valueIndex) {
						oldList.add(null);
					}
					oldList.set(valueIndex, newValue);
					((DefaultFilterLogicTestNode) testNode)
							.setTestValuesList(oldList);
				}
			}
		}
		return newValue;
	}

	/**
	 * Set information for the filter item value editor, based on a provided
	 * Test Node object. This information can be used to populate an editor the
	 * user is editing.
	 * 
	 * @param testNode
	 *            The Test Node with an existing filter item to edit.
	 * 
	 * @see #applyFilterItemEditorChanges
	 */
	public void setFilterItemEditorInfo(
			FilterLogicTestNodeInterface testNode) {
		if (_filterItemEditor != null && testNode != null) {
			Object input = null;
			if (testNode.getFilterItem() != null) {
				input = testNode.getFilterItem().getItem();
			}
			FilterValueInterface fvi = null;
			// Only an expression item gives editor data; any other item, or no item, sends null to
			// the editor. If the readable text cannot be produced, the formatted value stays null.
			// The value and the unformatted value are both the expression itself.
			if (input instanceof ExpressionInterface) {
				ExpressionInterface expression = (ExpressionInterface) input;
				Object value = expression;
				Object unformattedValue = expression;
				int dataType = expression.getExpressionType();
				String formattedValue = null;
				try {
					formattedValue = StringExpressionUtil.getInstance()
							.getReadableText(expression);
				} catch (MetadataException me) {

				}
				Object format = null;
				fvi = new DefaultFilterValue(value, formattedValue, dataType,
						format, unformattedValue);
			}
			_filterItemEditor.setFilterItemData(fvi);
		}
	}

	/**
	 * Apply changes from the filter item editor for the current Test Node.
	 * 
	 * @param testNode
	 *            The Test Node with a Filter Item to edit.
	 * 
	 * @see #setFilterItemEditorInfo
	 */
	public FilterItemInterface applyFilterItemEditorChanges(
			FilterLogicTestNodeInterface testNode) {
		FilterItemInterface newItem = null;
		if (_filterItemEditor != null && testNode != null) {
			Object data = _filterItemEditor.getFilterItemData();
			if (data instanceof FilterValueInterface) {
				FilterValueInterface transport = (FilterValueInterface) data;
				// A change is applied only for a formatted value whose data is a StringExpression
				// with non-blank text; in every other case null is returned. An equal expression
				// keeps the existing item object. Otherwise a new item is built from the whole
				// transport value.
				if (transport.getFormattedValue() != null) {
					if (transport.getData() instanceof StringExpression) {
						StringExpression exp = (StringExpression) transport.getData();
						String expText;
						try {
							expText = exp.getText();
						} catch (MetadataException e) {
							expText = null;
						}
						if (expText != null && expText.trim().length() > 0) {
							FilterItemInterface oldItem = (FilterItemInterface) testNode
							.getFilterItem();
							if (oldItem != null
									&& _isEquivalentExpression(transport.getData(), oldItem.getItem())) {
								newItem = oldItem;
							} else {
								newItem = ((BaseFilterObjectFactory) _filterObjectFactory)
										.createFilterItemFromNative(data, null);
								if (testNode instanceof DefaultFilterLogicTestNode) {
									((DefaultFilterLogicTestNode) testNode)
									.setFilterItem(newItem);
								}
							}
						}
					}
				}
			}
		}
		return newItem;
	}

	private boolean _isEquivalentExpression(Object one, Object two) {
		// Two nulls count as equal. Otherwise this relies on the first object's equals.
		return (one == null) ? (two == null) : one.equals(two);
	}

	/**
	 * Set the filter qualifier editor for use with the Advance User Interface.
	 * 
	 * @param filterQualifierEditor
	 *            A QualifiersEditorInterface editor.
	 */
	public void setFilterQualifierEditor(
			QualifiersEditorInterface filterQualifierEditor) {
		this._filterQualifierEditor = filterQualifierEditor;
	}

	/**
	 * Clears the Test Node list.
	 */
	public void clear() {
		clear(false);
	}

	/**
	 * Clears the Test Node list
	 * 
	 * @param clearNativeList
	 *            not used by this implementation.
	 */
	public void clear(boolean clearNativeList) {
		// The flag is ignored; the tree is cleared and the cursor is reset to no selection.
		if (_logicTree != null) {
			_logicTree.clear();
		}
		setSelectionCursor(-1);
	}

	/**
	 * Returns a boolean flag indicating if the passed object is an edited
	 * expression value, i.e. a string expression that refers to business model
	 * resources.
	 * 
	 * @param value
	 *            An object to test.
	 * @return true if the object is an edited expression value.
	 */
	public boolean isEditedExpressionValue(Object value) {
		if (value == null) {
			return false;
		}
		Object o = null;
		if (value instanceof FilterValueInterface) {
			Object data = ((FilterValueInterface) value).getData();
			if (data == null) {
				return false;
			}
			o = data;
		} else {
			o = value;
		}

		boolean isEdited = false;
		if (o instanceof ResourceAwareStringExpression) {
			ResourceAwareStringExpression rase = (ResourceAwareStringExpression) o;
			// The resource class is looked up once and then cached. A non-empty resource list
			// marks the expression as edited.
			List list = rase
					.getResources(
							(businessModelResourceClass != null ? businessModelResourceClass
									: (businessModelResourceClass = classForName("com.ralnoro.iquery.metadata.business.BusinessModelResource"))),
							0);
			// If any BusinessModelResources in string expr,
			// consider the expression an "isEdited" expression
			isEdited = (list.size() > 0);
		}
		return isEdited;
	}

	/**
	 * Checks to see if a value is created by the editor.
	 * 
	 * @param value
	 *            An object to test.
	 * @return true if the value is created by the editor.
	 */
	public boolean isUserCreatedValue(Object value) {
		if (value != null) {
			if (value instanceof FilterValueInterface) {
				value = ((FilterValueInterface) value).getData();
				if (value instanceof StringExpression) {
					return true;
				}
				// When creating HU/AU values we don't want to make
				// them free form if they are defined in terms of an
				// absolute date or time value.
				else if (value instanceof AbstractTimeValueExpression) {
					// A time value without an explicit number counts as user-created. One with an
					// explicit number does not.
					AbstractTimeValueExpression timeVal = (AbstractTimeValueExpression) value;
					Double valueAsNumber = timeVal.getExplicitDoubleValue();
					if (valueAsNumber == null)
						return true;
				}
			}
			// newly created Date objects are also stored as new objects...
			else if (value instanceof Date) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Method for determining if a value would be surrounded by quotes - used extensively for
	 * instances where a value must be treated as a collection of values.
	 * 
	 * @param value
	 *            The value to test.
	 * @return true if the value is surrounded by quotes.
	 */
	public boolean isQuotedValue(Object value) {

		// Note: may want to make the distinction between special characters that don't suggest concatenation
		// and characters that do - note that commas and spaces are probably less likely to be in instances where
		// there is concatenation since that would defeat the purpose of uniqueness in multiple selection!
		if (value != null) {
			if (value instanceof FilterValueInterface) {
				// True only for a wrapped value whose data type is TYPE_CHARACTER and whose data is a
				// ConstantExpression.
				if (((FilterValueInterface) value).getDataType() == ExpressionInterface.TYPE_CHARACTER) {
					value = ((FilterValueInterface) value).getData();
					if (value instanceof ConstantExpression) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns a flag that indicates whether or not the specified value is a prompted
	 * value.
	 * 
	 * @param value
	 *            An object to test.
	 * @return true if the specified value is a prompted value.
	 */
	public boolean isPromptedValue(Object value) {
		if (value != null) {
			if (value instanceof FilterValueInterface) {
				value = ((FilterValueInterface) value).getData();
			}
			if (value instanceof ConstantExpression) {
				// The constant's text is tried as a prompt name, and the lookup adds the "&"
				// prefix. If no prompt has that name, value becomes null and the result is false.
				String potentialName = ((ConstantExpression) value).getValue();
				value = getPromptedValueByName(potentialName);
				if (value != null) {
					value = ((FilterValueInterface) value).getData();
				}
			}
			if (value instanceof Prompt) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a map of prompts to values that belong to the business model set
	 * on this instance.
	 * 
	 * @return A map of BusinessModel prompt value objects.
	 * 
	 * @see #refreshPromptValueMap
	 */
	public Map getPromptValueMap() {
		if (_promptMap == null) {
			refreshPromptValueMap();
		}
		return _promptMap;
	}

	/**
	 * Refreshes the internal map of prompts to values that belong to the business
	 * model set on this instance.
	 * 
	 * @see #getPromptValueMap
	 */
	protected void refreshPromptValueMap() {
		// The map is never cleared. New prompts are added, but an existing key is never replaced,
		// so the first prompt with a given label keeps the entry. Labels "X" and "&X" map to the
		// same key "&X".
		if (_promptMap == null) {
			_promptMap = new HashMap();
		}
		if (_businessModel != null) {
			List prompts = _businessModel.getObjects(BusinessModel.INCLUDE_PARENTS | BusinessModel.INCLUDE_REFERENCED, promptClass != null ? promptClass : (promptClass = classForName("com.ralnoro.iquery.metadata.business.Prompt")));
			if (prompts != null) {
				for (Iterator i = prompts.iterator(); i.hasNext();) {
					Prompt prompt = (Prompt) i.next();
					String key = prompt.getLabel();
					if (!key.startsWith("&")) { //$NON-NLS-1$
						key = "&".concat(key); //$NON-NLS-1$
					}
					if (_promptMap.get(key) == null) {
						_promptMap.put(key, ((BaseFilterObjectFactory) _filterObjectFactory).createFilterValueFromNative(prompt));
					}
				}
			}
		}
	}

	/**
	 * Returns a list of prompt values that belong to the business model set on this
	 * instance. If <code>item</code> is of type FilterLogicTestNodeInterface, then the
	 * list returned is compatible with the logic tree passed; otherwise the list
	 * of all prompt values is returned.
	 * 
	 * @param item
	 *            Optional - A FilterLogicTestNodeInterface or other object to
	 *            use as criteria.
	 * @return A list of prompt values.
	 * 
	 * @see #getPromptValueMap
	 */
	public List getPromptValueList(Object item) {
		ArrayList promptList = new ArrayList();

		if (_businessModel != null) {
			List prompts = _businessModel.getObjects(BusinessModel.INCLUDE_PARENTS | BusinessModel.INCLUDE_REFERENCED, promptClass != null ? promptClass : (promptClass = classForName("com.ralnoro.iquery.metadata.business.Prompt")));
			if (prompts != null) {
				FilterLogicTestNodeInterface testNode = null;
				if (item instanceof FilterLogicTestNodeInterface) {
					testNode = (FilterLogicTestNodeInterface) item;
				}
				for (Iterator i = prompts.iterator(); i.hasNext();) {
					Prompt prompt = (Prompt) i.next();
					if (testNode != null) {
						// Check that the prompt's type and default value fit
						// the filter item of the test node.
						AttributeDescriptorInterface promptADI = prompt.getAttributeDescriptor();
						AttributeTypeInterface promptValueAttributeType = promptADI.getType();
						boolean isMultiValuedPrompt = EntityHelper.isMultipleValuesAllowed(promptADI, null);
						AttributeTypeInterface filterItemAttributeType = getFilterItemAttributeType(testNode.getFilterItem());
						boolean isValidPrompt = true; // default

						// The prompt is kept only if its SQL type and its type both equal those
						// derived from the filter item's type code.
						if (promptValueAttributeType.getSQLType() != filterItemAttributeType.getSQLType() || !promptValueAttributeType.getType().equals(filterItemAttributeType.getType())) {
							isValidPrompt = false;
						}

						// A prompt whose default was set must also have a default that is valid
						// for the filter item's type.
						if (isValidPrompt && promptADI.isDefaultValueHasBeenSet()) {
							isValidPrompt = AttributeTypeUtility.validateDefaultValue(promptADI.getDefault(), filterItemAttributeType, false, ""); //$NON-NLS-1$
						}

						// A prompt that can pick multiple values is only
						// valid if the condition takes a variable number of
						// arguments (argument count -1).
						if ((isMultiValuedPrompt && (testNode.getCondition().getConditionArgumentCount() != -1)) || !isValidPrompt) {
							continue;
						}
					}
					// Without a test node, every prompt of the model is returned.
					promptList.add(((BaseFilterObjectFactory) _filterObjectFactory).createFilterValueFromNative(prompt));
				}
			}
		}

		return promptList;
	}

	/**
	 * Returns an <code>AttributeTypeInterface</code> to be associated with the
	 * attributeType object of the specified filter item.
	 * 
	 * @param item
	 *            A filter item object that belongs to a filter logic test node.
	 * @return The appropriate <code>AttributeTypeInterface</code>.
	 * 
	 */
	protected AttributeTypeInterface getFilterItemAttributeType(FilterItemInterface item) {
		AttributeTypeInterface at = null;
		if (item != null) {
			long type = item.getItemType();
			// The codes map as follows: TYPE_CHARACTER and TYPE_BINARY give string, TYPE_NUMERIC gives double, TYPE_DATE gives date, TYPE_BOOLEAN gives
			// boolean, and any other code gives object. A null item gives null.
			if (type == ExpressionInterface.TYPE_CHARACTER || type == ExpressionInterface.TYPE_BINARY) {
				at = AttributeTypeFactory.STRING_ATTRIBUTE_TYPE;
			} else if (type == ExpressionInterface.TYPE_NUMERIC) {
				at = AttributeTypeFactory.DOUBLE_ATTRIBUTE_TYPE;
			} else if (type == ExpressionInterface.TYPE_DATE) {
				at = AttributeTypeFactory.DATE_ATTRIBUTE_TYPE;
			} else if (type == ExpressionInterface.TYPE_BOOLEAN) {
				at = AttributeTypeFactory.BOOLEAN_ATTRIBUTE_TYPE;
			} else {
				at = AttributeTypeFactory.OBJECT_ATTRIBUTE_TYPE;
			}
		}
		return at;
	}

	/**
	 * Returns the value associated with the passed prompt value name.
	 * 
	 * @param name
	 *            The label for a prompt value.
	 * @return The prompt value associated with <code>name</code> internally as
	 *         a FilterValueInterface. If no value of the specified name exists, null is
	 *         returned. Prompt values are regarded as case-sensitive for the
	 *         name.
	 * 
	 * @see #getPromptValueMap
	 * @see #refreshPromptValueMap
	 */
	public FilterValueInterface getPromptedValueByName(String name) {
		FilterValueInterface promptedValue = null;
		if (name != null) {
			Map pMap = getPromptValueMap();
			if (!name.startsWith("&")) { //$NON-NLS-1$
				name = "&".concat(name); //$NON-NLS-1$
			}
			Object o = pMap.get(name);
			// A miss triggers one refresh and a second lookup. Lookups are case-sensitive.
			if (o == null) {
				refreshPromptValueMap();
				o = pMap.get(name);
			}
			if (o != null) {
				if (o instanceof FilterValueInterface) {
					promptedValue = (FilterValueInterface) o;
				} else if (o instanceof Prompt) {
					promptedValue = ((BaseFilterObjectFactory) _filterObjectFactory).createFilterValueFromNative((Prompt) o);
					// Store the created value so the map stays in sync.
					if (promptedValue != null && promptedValue.getData() instanceof Prompt) {
						Prompt prompt = (Prompt) promptedValue.getData();
						String key = prompt.getLabel();
						if (!key.startsWith("&")) { //$NON-NLS-1$
							key = "&".concat(key); //$NON-NLS-1$
						}
						pMap.put(key, promptedValue);
					}
				}
			}
		}
		return promptedValue;
	}

	/**
	 * Accesses the FilterObjectFactory, which generates new filter object
	 * instances.
	 * 
	 * @return A FilterObjectFactoryInterface instance.
	 */
	public FilterObjectFactoryInterface getFilterObjectFactory() {
		return _filterObjectFactory;
	}

	/**
	 * Allow callers to set a model-specific filter factory on this BusinessModel
	 * model.
	 * 
	 * @param factory
	 *            A FilterObjectFactoryInterface instance.
	 * 
	 */
	public void setFilterObjectFactory(FilterObjectFactoryInterface factory) {
		// Replaces the factory that setModel took from the adapter. Many methods here cast it to
		// BaseFilterObjectFactory, and isValidFilter casts it to BaseAdvancedFilterObjectFactory.
		_filterObjectFactory = factory;
	}

	/**
	 * This method delegates to FilterObjectFactoryInterface.getMaxOutputObservations().
	 * 
	 * @return An int with maximum number of output values to request from the
	 *         server, or BaseFilterObjectFactory.DEFAULT_GOVERNING_LIMIT if no factory is set.
	 */
	public int getMaxOutputObservations() {
		// Falls back to BaseFilterObjectFactory.DEFAULT_GOVERNING_LIMIT when no factory is set.
		if (_filterObjectFactory != null) {
			return _filterObjectFactory.getMaxOutputObservations();
		}
		return BaseFilterObjectFactory.DEFAULT_GOVERNING_LIMIT;
	}

	/**
	 * Sets the maximum number of output values to request from the server.
	 * 
	 * This method delegates to FilterObjectFactoryInterface.setMaxOutputObservations(int).
	 * 
	 * @param max
	 *            The max number of output values to set.
	 *
	 */
	public void setMaxOutputObservations(int max) {
		// Without a factory the value is dropped; nothing is kept here to apply later.
		if (_filterObjectFactory != null) {
			_filterObjectFactory.setMaxOutputObservations(max);
		}
	}

	/**
	 * Get the locale used in creating date filter nodes.
	 * 
	 * @return the Locale currently set for this model.
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * Set the locale to be used in creating date filter nodes.
	 * 
	 * @param locale
	 *            The new Locale to set.
	 */
	public void setLocale(Locale locale) {
		// Compares by identity and passes the locale to the factory only when it changes.
		// setFilterObjectFactory does not pass _locale on to a factory set later.
		if (locale != _locale) {
			_locale = locale;
			if (_filterObjectFactory != null) {
				_filterObjectFactory.setLocale(locale);
			}
		}
	}

	/**
	 * Determine if the specified test node object would yield a valid filter.
	 * 
	 * @param testNode
	 *            The test node to check.
	 * @throws FilterException
	 *             If the method fails.
	 * @return true if test node represents a valid filter.
	 */
	public boolean isValidFilter(FilterLogicTestNodeInterface testNode)
			throws FilterException {
		boolean isValid = false;
		if (testNode != null) {
			// A null expression gives false without contacting the data service.
			ExpressionInterface newExpression = ((BaseAdvancedFilterObjectFactory)_filterObjectFactory).newFilterExpression(testNode);
			if (newExpression != null) {
				try {
					IQDataServices dataService = IQDataServicesFactory
							.newService();
					// A new FilterItem only carries the expression to verify. A verify or metadata
					// failure is thrown as FilterException rather than returned as false.
					FilterItem filterItem = _businessModel.newFilterItem();
					filterItem.setExpression(newExpression);
					dataService.verify(filterItem);
					isValid = true;
				} catch (DataServicesException dse) {
					throw new FilterException(dse);
				} catch (MetadataException me) {
					throw new FilterException(me);
				}
			}
		}
		return isValid;
	}

	/**
	 * Returns a collection of persistent filters for the importable, visible
	 * FilterItem objects of the business model that are usable in a query.
	 * 
	 * @return A List of DefaultPersistentFilter objects, or null if no
	 *         business model is set.
	 * 
	 */
	public List getPersistentFilterList() {
		// Null when no business model is set; otherwise a list, possibly empty. The flag passed is
		// 1 only while a business query is set.
		List filters = null;
		if (_businessModel != null) {
			filters = new ArrayList();
			int flags = 0;
			if (_businessQuery != null) {
				flags |= 1;
			}
			List sourceList = _businessModel.getObjects(flags, filterItemClass != null ? filterItemClass : 
				(filterItemClass = classForName("com.ralnoro.iquery.metadata.business.FilterItem")));
			for (Iterator i = sourceList.iterator(); i.hasNext();) {
				FilterItem item = (FilterItem) i.next();
				if (!isFilterImportable(item)) {
					continue;
				}
				if (!item.isHidden() && item.isUsableInQuery()) {
					String label = item.getLabel();;
					String desc = item.getDescription();
					filters.add(new DefaultPersistentFilter(item, label, desc));
				}
			}
		}
		return filters;
	}
	
	/**
	 * Method to determine if the Filter Item represented by the item argument is an importable as a filter
	 * 
	 * @param item The BM FilterItem object to check
	 * 
	 * @return boolean flag indicating if it is an importable filter.
	 */
	protected boolean isFilterImportable(FilterItem item) {
		// This method returns false if
		// 1) the query is relational and
		// 2) a date, time or datetime test node has a condition with a
		//    variable number of arguments and not exactly one value
		// or
		// 3) the default value of a prompt is null
		if (_businessQuery != null){
			// This check applies only with a relational query. It builds a full advanced list for
			// the item on each call. Example: a node of type TYPE_DATE, TYPE_TIME or TYPE_DATETIME whose condition takes a
			// variable number of arguments and has two values makes the item not importable.
			if(_businessQuery.getBusinessModel().getStructure().isRelational()){
				BusinessQueryToFilterItemListAdapter list = new BusinessQueryToFilterItemListAdapter(_filterObjectFactory, _businessQuery);
				FilterItemRootToAdvancedList filterItemList = new FilterItemRootToAdvancedList(list, item, true, _filterObjectFactory, false);
				List testNodeList = filterItemList.getFilterLogicTree().getUnderstoodTestNodeList();
				for (Iterator iter = testNodeList.iterator(); iter.hasNext();) {
					FilterLogicTestNodeInterface element = (FilterLogicTestNodeInterface) iter.next();
					long type = element.getFilterItem().getItemType();
					if (type == ExpressionInterface.TYPE_DATE || type == ExpressionInterface.TYPE_DATETIME || type == ExpressionInterface.TYPE_TIME){ 
						if (element.getCondition().getConditionArgumentCount() == -1){
							//next test values
							List valueList = element.getTestValuesList();
							if ((valueList == null) || (valueList.size() != 1)) {
							    return false;
							}
						}
					}
				}
			}
		}
		//We also need to check if a prompt has an invalid default value
		List prompts = item.getPrompts(65535);
		// Any prompt of the item that has a null default makes the item not importable, whatever
		// the query type.
		for (Iterator i = prompts.iterator(); i.hasNext();) {
			Prompt prompt = (Prompt) i.next();
			Object defaultValue = prompt.getAttributeDescriptor().getDefault();
			if (defaultValue == null) {
				return false;
			}
		}
		return true;
	}

	private static Class businessModelResourceClass;
	private static Class promptClass;
	private static Class filterItemClass;
	/**
	 * Loads a class by name.
	 *
	 * This method handles any ClassNotFoundException by throwing a NoClassDefFoundError.
	 *
	 */
	static Class classForName(String className) {
		// A missing class is turned into NoClassDefFoundError, so callers need no checked
		// exception. The static class fields are filled lazily through this method on first use.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
