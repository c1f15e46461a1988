/*
 * Drives a selector that adds one filter or rank step to an OLAP business query, through a show,
 * then commit or cancel lifecycle. show resolves the business query from the command's model,
 * wraps it with the current tuple element in a new FilterAndRankModel, and gives that model to
 * both the command and its selector. commit reads the string fields set through the setters, may
 * clear the column or row step, builds one filter or rank step, stores it on the model's filter
 * axis, applies the changes, refreshes the query provider and reports the outcome in eventInfo.
 * commit casts and uses selectorModel, so show must have set it first. getCommandStatus and
 * isSupported inspect an ActionSupportFilter's model and tuple element to decide whether the
 * command is offered.
 */
package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.dataselectors.DataSelectorInterface;
import com.ralnoro.dataselectors.filterandrank.FilterAndRankModel;
import com.ralnoro.dataselectors.filterandrank.FilterAndRankModelInterface;
import com.ralnoro.dataselectors.filterandrank.FilterAxisEnum;
import com.ralnoro.dataselectors.filterandrank.FilterOperatorEnum;
import com.ralnoro.dataselectors.filterandrank.FilterTypeEnum;
import com.ralnoro.dataselectors.filterandrank.RankOrderEnum;
import com.ralnoro.dataselectors.filterandrank.RankTypeEnum;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.ChainedException;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAndRankSelectorCommand extends BaseSelectorCommand implements CommandSupportedInterface, CommandStatusInterface {

	/**
	 * Prefix joined with a suffix such as "invalidModel.txt" to look up localized messages through
	 * RB.getStringResource.
	 */
	public static final String RB_KEY = "FilterAndRankSelectorCommand.";

	/** Used for CommandSupportedInterface */
	private String action;;
	/** Used for CommandSupportedInterface */
	protected Map actionInfo = new HashMap();

	/**
	 * The request mode (SHOW, PROCESS, COMMIT). Set to one of these values
	 * when the matching lifecycle method runs.
	 */
	public String mode = SHOW;

	/**
	 * Axis the new step is stored on. The two-argument constructor defaults it to COLUMNS, the
	 * no-argument one leaves it null, and commit overwrites it with the model's filter axis before
	 * calling setStep.
	 */
	FilterAxisEnum role;

	/**
	 * FILTER makes commit call createFilterStep; any other value, including null, makes it call
	 * createRankStep.
	 */
	FilterTypeEnum filterType;

	FilterOperatorEnum filterCondition;

	String filterValue; // Kept as a string so it can be parsed with the locale
	// when the filter step is created...

	RankOrderEnum rankOrder;

	/**
	 * Parsed with the locale's integer NumberFormat in createRankStep; when it is null or
	 * unparsable, no rank step is built.
	 */
	String rankValue;

	RankTypeEnum rankType;

	/**
	 * "Y" in any case means ties are included in the rank; any other value, including null, means
	 * they are not.
	 */
	String rankOption;

	/**
	 * "Y" in any case clears the ROWS step before the new step is stored, and only on the
	 * non-Swing commit path.
	 */
	String clearRow;

	/**
	 * "Y" in any case clears the COLUMNS step, under the same rules as clearRow.
	 */
	String clearCol;

	/**
	 * Copied into each new FilterAndRankModel built by show.
	 */
	protected TupleElementInterface tupleElement;

	/** Constructor */
	public FilterAndRankSelectorCommand() {
		super();
		Logger.debug("_DEBUG_:default constructor",getClass()); //$NON-NLS-1$
	}

	/** Constructor */
	public FilterAndRankSelectorCommand(String name) {
		this(name, null);
	}

	/** Constructor */
	public FilterAndRankSelectorCommand(String name, String actionClass) {
		super(name, actionClass);
		Logger.debug("_DEBUG_:name=" + name + ", actionClass=" + actionClass,getClass()); //$NON-NLS-1$ //$NON-NLS-2$
		// Explicit null here means no operator is chosen until setFilterCondition runs.
		role = FilterAxisEnum.COLUMNS;
		filterCondition = null;
	}

	protected void show(Object request) {
		mode = SHOW;
		Logger.debug("_DEBUG_:ENTERing show method",getClass()); //$NON-NLS-1$

		Object model = getModel();
		// The model can be one of the following:
		// 1. A BusinessQueryProviderInterface
		// 2. A BusinessQuery
		if (model == null) {
			Logger.error("_DEBUG_:show: ERROR - model is NULL!",getClass()); //$NON-NLS-1$
			return; // return because there is nothing more we can do!
		}

		Logger.debug("_DEBUG_:show: model class is " + model.getClass().getName(),getClass()); //$NON-NLS-1$

		// Our model for this command is a FilterAndRankModel...
		FilterAndRankModel newSelectorModel = null;

		// First, make sure the model is correct...
		if (!((model instanceof BusinessQuery) || (model instanceof BusinessQueryProviderInterface))) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY,"invalidModel.txt",getLocale())); //$NON-NLS-1$
		}

		BusinessQuery businessQuery;

		if (model instanceof BusinessQuery) {
			businessQuery = (BusinessQuery)model;
		}
		else {
			// A RuntimeException from the provider is treated like a missing query, so show
			// returns quietly instead of throwing.
			try {
				businessQuery = ((BusinessQueryProviderInterface)model).getBusinessQuery();
			}
			catch (RuntimeException e) {
				businessQuery = null;
			}
		}

		if (businessQuery == null) {
			return; // nothing to show without a business query
		}

		// Filter and rank steps need an OLAP input structure, so a relational query is rejected
		// like a wrong model type.
		if (businessQuery.getInputStructure().isOLAP() == false) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY,"invalidModel.txt",getLocale())); //$NON-NLS-1$
		}
		newSelectorModel = new FilterAndRankModel();

		newSelectorModel.setBusinessQuery(businessQuery);

		newSelectorModel.setTupleElement(getTupleElement());

		DataSelectorInterface selector = getSelector();

		// When the selector is missing, the command's own selector model stays unset, yet
		// super.show still runs.
		if (selector != null && newSelectorModel != null) {
			// Update BOTH models
			setSelectorModel(newSelectorModel);
			selector.setSelectorModel(newSelectorModel);
		}
		else {
			Logger.error("_DEBUG_:show: ERROR - selector or adapter is NULL!",getClass()); //$NON-NLS-1$
		}

		// Clearing both maps keeps entries from an earlier process or commit out of this round.
		eventInfo.clear();
		actionInfo.clear();

		Logger.debug("_DEBUG_:EXITing show method",getClass()); //$NON-NLS-1$

		// now show selector
		super.show(request);

	}

	/**
	 * Detaches the model from the selector and the command; called by cancel and at the end of
	 * commit, and it requires getSelector to be non-null.
	 */
	protected void cleanUp() {


		getSelector().setSelectorModel(null);

		setSelectorModel(null);
		setModel(null);
	}

	/**
	 * With no "request" attribute the command counts as running under Swing; when one is present
	 * commit builds the step itself from the string fields.
	 */
	protected boolean isSwing() {
		return getAttribute("request") == null; //$NON-NLS-1$
	}

	protected void process(Object request) {
		Logger.debug("_DEBUG_:ENTERing process method",getClass()); //$NON-NLS-1$

		mode = PROCESS;

		boolean modified = false;

		// Cleared before super.process so that no entries from an earlier show or commit remain.
		eventInfo.clear();

		super.process(request);

		if (model instanceof BusinessQueryProviderInterface) {
			((BusinessQueryProviderInterface)model).getBusinessQuery();
		}

		if (modified) {
			contentsChanged = true;
			eventSource = getModel();
			eventInfo.put("request", getAttribute("request")); //$NON-NLS-1$ //$NON-NLS-2$
			eventInfo.put("response", getAttribute("response")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		actionInfo.clear();

		Logger.debug("_DEBUG_:EXITing process method",getClass()); //$NON-NLS-1$

	}

	public void cancel(Object request) {
		Logger.debug("_DEBUG_:ENTERing cancel method",getClass()); //$NON-NLS-1$

		// cleanUp runs before super.cancel, so the model is already detached when the base class
		// handles the cancel.
		eventInfo.clear();

		cleanUp();

		super.cancel(request);

		Logger.debug("_DEBUG_:EXITing cancel method",getClass()); //$NON-NLS-1$
	}

	protected void commit(Object request)
        throws IOException {

		Logger.debug("_DEBUG_:ENTERing commit method...",getClass()); //$NON-NLS-1$

		mode = COMMIT;

		eventInfo.clear();
		boolean okToCommit,
		changed = false;

		StepInterface step;
		FilterAndRankModelInterface farModel = (FilterAndRankModelInterface)selectorModel;

		// *******************************************************************************
		// Swing apply action, we don't need to create the step as it is already done
		// Dhtml, we have to create it
		// *******************************************************************************
		if (isSwing()) {
			okToCommit = true;
		}
		else {
			okToCommit = false;

			// * First we clear the column role and/or the row role
			// * if necessary
			if ("Y".equalsIgnoreCase(clearCol)) { //$NON-NLS-1$
				Logger.debug("_DEBUG_: Clearing COLUMN step...",getClass()); //$NON-NLS-1$
				if (farModel.clearStep(FilterAxisEnum.COLUMNS)) {
					changed = true;
				}
			}

			if ("Y".equalsIgnoreCase(clearRow)) { //$NON-NLS-1$
				Logger.debug("_DEBUG_: Clearing ROW step...",getClass()); //$NON-NLS-1$
				if (farModel.clearStep(FilterAxisEnum.ROWS)) {
					changed = true;
				}
			}

			step = null;

			// * Then we create the new step.
			if (FilterTypeEnum.FILTER == filterType) {
				step = createFilterStep();
			}
			else {
				step = createRankStep();
			}

			// * If we could create the step, then save it in the model...
			if (null != step) {
				try {
					// The model's own filter axis decides where the step goes, replacing the
					// constructor default.
					role = farModel.getFilterAxis();
					farModel.setStep(step, role);
					okToCommit = true;
				}
				catch (OLAPException oe) {
					// okToCommit stays false here, but a clear done above still leads to
					// applyChanges through changed.
					okToCommit = false;
				}
			}
			else {
				okToCommit = false;
			}
		}

		// *******************************************************************************
		// If a step was set or a step was cleared, apply the changes to the model.
		// *******************************************************************************

		if ((true == okToCommit) || (changed == true)) {
			try {
				// changed now holds the result of applyChanges, and the provider refresh below
				// runs only when that is true.
				changed = farModel.applyChanges();
			}
			catch (ChainedException ce) {
				okToCommit = false;
				Logger.error("_DEBUG_:An error occurred apply model changes!",getClass(),ce); //$NON-NLS-1$
			}

			// contentsChanged and the event entries are set even when applyChanges threw.
			contentsChanged = true;
			eventSource = getModel();
			eventInfo.put("request", getAttribute("request")); //$NON-NLS-1$ //$NON-NLS-2$
			eventInfo.put("response", getAttribute("response")); //$NON-NLS-1$ //$NON-NLS-2$
			eventInfo.put("ROW_COLUMN", "INITIALIZE");
			if (true == changed && model instanceof BusinessQueryProviderInterface) {
				try {
					((BusinessQueryProviderInterface)model).refreshBusinessQuery(((BusinessQueryProviderInterface)model)
							.getBusinessQuery());
				}
				catch (IntelligentQueryException e) {
					okToCommit = false;
					Logger.error("_DEBUG_:An error occurred refreshing the business query!",getClass(),e); //$NON-NLS-1$
				}
			}
		}

		// Listeners read this flag to tell whether a step was stored. It is false when step
		// creation, setStep, applyChanges or the query refresh failed.
		eventInfo.put("commit", Boolean.valueOf(okToCommit)); //$NON-NLS-1$

		// eventSource already holds the model, because it was read before cleanUp sets the model
		// to null.
		cleanUp();
		super.commit(request);

		Logger.debug("_DEBUG_:Leaving commit method...",getClass()); //$NON-NLS-1$
	}

	/**
	 * Returns null when selectorModel is not a FilterAndRankModelInterface or when rankValue is
	 * null or unparsable. NumberFormat.parse reads only a leading number, so "12abc" yields 12,
	 * and the integer instance stops at the decimal separator, so "12.7" yields 12 in an English
	 * locale.
	 */
	private StepInterface createRankStep() {
		StepInterface step;

		FilterAndRankModelInterface farModel = null;
		boolean okToCommit = false;
		Number value = null;
		boolean includeTies = "Y".equalsIgnoreCase(rankOption); //$NON-NLS-1$

		if (selectorModel instanceof FilterAndRankModelInterface) {
			farModel = (FilterAndRankModelInterface)selectorModel;
			okToCommit = true;
			if (null != rankValue) {
				NumberFormat formatter = NumberFormat.getIntegerInstance(getLocale());
				try {
					value = formatter.parse(rankValue);
				}
				catch (ParseException e) {
					okToCommit = false;
				}
			}
			else {
				okToCommit = false;
			}
		}

		if ((null != farModel)
				&& (true == okToCommit)) {
			step = farModel.createRankStep(rankOrder, value.intValue(), includeTies, rankType);
		}
		else {
			step = null;
		}

		return step;
	}

	/*
	 * Create the filter step.
	 */
	private StepInterface createFilterStep() {

		// Returns a step only when selectorModel is a FilterAndRankModelInterface and filterValue
		// is either a null marker or text the locale number format can parse, such as "1.234,5" in
		// a German locale. The parsed number only checks the text; the string itself is passed to
		// createFilterStep.
		StepInterface step;
		FilterAndRankModelInterface farModel = null;
		boolean okToCommit = false;
		Number value = null;

		if (selectorModel instanceof FilterAndRankModelInterface) {
			farModel = (FilterAndRankModelInterface)selectorModel;
			okToCommit = false;

			if (null != filterValue) {
				if ("null".equalsIgnoreCase(filterValue) || ".".equals(filterValue)) { //$NON-NLS-1$ //$NON-NLS-2$
					// Both "null" in any case and "." are rewritten in the field to "NULL", so
					// getFilterValue returns "NULL" afterwards.
					filterValue = "NULL"; //$NON-NLS-1$
					okToCommit = true;
				}
				else {
					NumberFormat formatter = NumberFormat.getNumberInstance(getLocale());
					try {
						value = formatter.parse(filterValue);
						okToCommit = true;
					}
					catch (ParseException e) {
						/* nothing to do here */
					}
				}
			}
		}

		if ((null != farModel)
				&& (true == okToCommit)) {
			step = farModel.createFilterStep(filterCondition, filterValue);
		}
		else {
			step = null;
		}

		return step;
	}


	public String getFilterCondition() {
		return null == filterCondition ? null : filterCondition.toString();
	}

    public void setFilterCondition(FilterOperatorEnum filterCondition) {
		this.filterCondition = filterCondition;
	}

    /**
     * Resolves the operator by name through FilterOperatorEnum.findType.
     */
    public void setFilterCondition(String name) {
        setFilterCondition(FilterOperatorEnum.findType(name));
    }

	/**
	 * Used for CommandSupportedInterface
	 * @see CommandSupportedInterface#setAction(java.lang.String)
	 */
	public void setAction(String value) {
		this.action = value;
	}

	/**
	 * Used for CommandSupportedInterface
	 * @see CommandSupportedInterface#getAction()
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Returns the identity hash in hexadecimal, so an identity hash of 255 gives "ff"; a null
	 * object gives null.
	 */
	protected static String getID(Object object)
	{
		String id = null;
		if (object != null) {
			id = Integer.toHexString(System.identityHashCode(object));
		}
		return id;
	}

	/**
	 * 
	 * @see CommandStatusInterface#getCommandStatus(ActionSupportFilter)
	 */
	public int getCommandStatus(ActionSupportFilter filter){

		// Returns 0, 2 or 4. The business query comes from a provider, a BusinessQuery or a
		// FilterAndRankModelInterface. A tuple element whose data item is a fraction-of-total
		// expression gives 4, and one whose tuple has a "Total" or "SubTotal" label gives 2.
		// Otherwise a non-OLAP query gives 2 and an OLAP one is decided by _getCommandStatus. With
		// no query, or when a MetadataException occurs, 0 is returned.
		int status=0;
		Object model = filter.getAttribute("model"); //$NON-NLS-1$
		BusinessQuery bq = null;
		
		if(model instanceof BusinessQueryProviderInterface)
			bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
		else if(model instanceof BusinessQuery)
			bq = (BusinessQuery) model;
		else if(model instanceof FilterAndRankModelInterface)
			bq = ((FilterAndRankModelInterface)model).getBusinessQuery();
		
		Object tupleElement = filter.getAttribute("tupleElement"); //$NON-NLS-1$
		if(tupleElement != null && tupleElement instanceof TupleElementInterface) {
			try {
				DataItem di = BusinessQueryToOLAPDataSetAdapter.findDataItem(bq, null,  (TupleElementInterface)tupleElement, BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);
				if (di != null && di.getExpression() instanceof FractionOfTotalExpression){
					return 4;
				}
				TupleInterface tuple = ((TupleElementInterface)tupleElement).getTuple();
				TupleElementInterface[] elements = tuple.getElements(0, -1);
				for(int i = 0; i < elements.length; i++){
					//If there is subtotal or total then the filter commands must be disabled
					String label = elements[i].getLabel().trim();
					// Labels are trimmed and compared in any case, so " subtotal " also gives 2.
					if (label.equalsIgnoreCase("Total") || label.equalsIgnoreCase("SubTotal")){ //$NON-NLS-1$ //$NON-NLS-2$
						return 2;
					}
				}
			} catch(OLAPException oe) {

			}

		}
		
		if(bq != null){
			if (bq.getInputStructure().isOLAP() == false) {
				status = 2;
			}else{
				try{
					// Items of both the column and the row role are checked together.
					List items = bq.getResultItems(Role.COLUMN);
					items.addAll(bq.getResultItems(Role.ROW));
					status = _getCommandStatus(items);
				}catch(MetadataException me){
					;//do nothing
				}
				
			}
		}
		
		return status;
	}
	
	/**
	 * Returns 0 as soon as one item supports a rank or a data-based filter step, otherwise 4.
	 * Example: items [a, b] where only b supports STEP_RANK give 0; an empty list gives 4.
	 */
	private int _getCommandStatus(List items){
		
		int size = items.size();
		for(int i = 0; i < size; i++){
				
				DataItem di = (DataItem)items.get(i);
				if(di.isActionSupported(DataItemActionType.STEP_RANK) ||
						di.isActionSupported(DataItemActionType.STEP_DATABASED_FILTER) )
				{
					return 0;
				}	
		}
		

	return 4;
}
	/**
	 * Used for CommandSupportedInterface
	 *
	 * Called to determine if this command should be applied to the command
	 * object...
	 */
	public boolean isSupported(ActionSupportFilter actionFilter) {

		// True only when a business query can be resolved from the model; a null model or any
		// other type gives false.
		Object model = actionFilter.getAttribute("model"); //$NON-NLS-1$
		BusinessQuery bq = null;
		
		if(model instanceof BusinessQueryProviderInterface)
			bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
		else if(model instanceof BusinessQuery)
			bq = (BusinessQuery) model;
		else if(model instanceof FilterAndRankModelInterface)
			bq = ((FilterAndRankModelInterface)model).getBusinessQuery();
		
		if(bq != null){
			return true;
		}
		
		return false;
	}

	public void execute(Object request) {
		super.execute(request);
	}

	public void setTupleElement(TupleElementInterface tupleElement) {
		this.tupleElement = tupleElement;
	}

	public TupleElementInterface getTupleElement() {
		return tupleElement;
	}

	public void setModel(Object model) {
		super.setModel(model);
	}

	public String getFilterType() {
		return null == filterType ? null : filterType.toString();
	}

	public void setFilterType(FilterTypeEnum filterType) {
		this.filterType = filterType;
	}

	/**
	 * Resolves the type by name through FilterTypeEnum.findType.
	 */
	public void setFilterType(String typeText) {
		this.filterType = FilterTypeEnum.findType(typeText);
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public String getRankType() {
		return null == rankType ? null : rankType.toString();
	}

	public void setRankType(RankTypeEnum rankType) {
		this.rankType = rankType;
	}

	public void setRankType(String text) {
		setRankType(RankTypeEnum.findType(text));
	}

	public String getRankOrder() {
		return null == rankOrder ? null : rankOrder.toString();
	}

	public void setRankOrder(RankOrderEnum order) {
		this.rankOrder = order;
	}

	public void setRankOrder(String text) {
		setRankOrder(RankOrderEnum.findType(text));
	}

	public String getRankValue() {
		return rankValue;
	}

	public void setRankValue(String rankValue) {
		this.rankValue = rankValue;
	}

	public String getRankOption() {
		return rankOption;
	}

	public void setRankOption(String rankOption) {
		this.rankOption = rankOption;
	}

	public String getClearCol() {
		return clearCol;
	}

	public void setClearCol(String clearCol) {
		this.clearCol = clearCol;
	}

	public String getClearRow() {
		return clearRow;
	}

	public void setClearRow(String clearRow) {
		this.clearRow = clearRow;
	}
}
