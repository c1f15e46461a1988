package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the filter object factory specifically for use with the BusinessQuery
 * object.
 */
public class AdvancedBusinessQueryFilterObjectFactory extends BaseAdvancedFilterObjectFactory {

	/** Display additional information for debugging */
    private static boolean DEBUG = false;
	
    // data members
    protected DataItem _dataItem = null;

    // alternate conditions
    private List _alternateConditions = null;

	public AdvancedBusinessQueryFilterObjectFactory(BusinessQuery businessQuery, FilterBaseModelData bmd) {
		
		super(businessQuery, BaseFilterObjectFactory.DEFAULT_SCOPE);
        LoggerRepository2.getLogger(getClass().getName(), null).debug("_DEBUG_:AdvancedBusinessQueryFilterObjectFactory: BusinessQuery Constructor");

	}

    /**
     * Create a new filter object factory that provides filter capabilities for the dataItem
     *
     * @param businessQuery - The parent BusinessQuery
     * @param bmd - FilterBaseModelData
     * @param dataItem - The DataItem for which a filter is being built
     */
    public AdvancedBusinessQueryFilterObjectFactory(BusinessQuery businessQuery, FilterBaseModelData bmd, DataItem dataItem) {
        this(businessQuery, bmd);
        this._dataItem = dataItem;
        LoggerRepository2.getLogger(getClass().getName(), null).debug("_DEBUG_:AdvancedBusinessQueryFilterObjectFactory: BusinessQuery & DataItem Constructor");
    }

    /**
	 * Return a List of DataItems which are used in the logic evaluation of
	 * the filter item.
	 * 
	 * @param includeBaseModels - not used by this implementation
	 * @return - List
	 */
	@Override
	public List getEligibleFilterItems(boolean includeBaseModels) {
		List alreadySelectedItems = null;

        if ( _businessQuery != null ){
            alreadySelectedItems = new ArrayList();

            // A non-measure data item limits the list to that one item. A null item or a measure
            // item falls through to the full list.
            if (_dataItem != null && _dataItem.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE) {
                alreadySelectedItems.add(_dataItem);
            } else {
                // Assumes _businessModel is non-null whenever _businessQuery is.
                boolean olap = _businessModel.getStructure().isOLAP();

                //	Get all the DataItems from the ResultItems
                List results = _businessQuery.getResultItems();

                if (results != null) {
                    Iterator iter = results.iterator();
                    while( iter.hasNext() ){
                        DataItem dataItem = (DataItem) iter.next();
                        if(this._isItemEligible(dataItem, olap)){
                            alreadySelectedItems.add(dataItem);
                        }
                    }
                }

                // Non-OLAP models add every eligible model item after the result items. The
                // contains check keeps result items from appearing twice and keeps them first.
                // OLAP models offer only result items.
                if (!olap) {
                    List allItems = Utils.filterObjects(_businessModel, true, DataItem.class);
                    if (allItems != null) {
                        Iterator iter = allItems.iterator();
                        while( iter.hasNext() ){
                            DataItem item = (DataItem)iter.next();
                            if(this._isItemEligible(item, olap)  &&
                                    !alreadySelectedItems.contains(item)){
                                alreadySelectedItems.add(item);
                            }
                        }
                    }
                }
            }
        }

		// Null when there is no business query.
		return alreadySelectedItems;
	}

    /**
     * Eligible means usable in a query, not a fraction-of-total expression and not a measure. For
     * OLAP the item must also support step member filter.
     */
    private boolean _isItemEligible(DataItem dataItem, boolean isOlap){
        if (dataItem.isUsableInQuery() && !(dataItem.getExpression() instanceof FractionOfTotalExpression)
                && dataItem.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE) {

            if (DEBUG)
                System.out.println("_DEBUG_: Testing item for eligibility: " + dataItem.getLabel() +
                        ", olap=" + isOlap + ", filter supported=" + dataItem.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER));
            return !isOlap || (isOlap && dataItem.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER));

        } else {
            return false;
        }
    }

    /**
     * Return an instance of FilterQualifierListInterface that contains a set of logical
     * qualifiers of a given type using the given filter and data items. The implementation
     * of this interface is responsible for determining the qualifiers.
     * 
     * @param dataItems - A List of DataItems for which the qualifiers are requested.
     * @return FilterQualifierListInterface - a list of qualifiers for the specified
     *         model and dataitems
     */
    @Override
    public FilterQualifierListInterface getQualifiers(List dataItems){

        FilterQualifierListInterface qualifierList = null;
        List qualifiers = null;
        // Qualifiers are built only for OLAP models and only from the first data item. Any further
        // items are ignored.
        if(dataItems != null && !dataItems.isEmpty()){
            //Check for the BusinessModel type.
            final StructureOfData structure = _businessModel.getStructure();
            if( structure != null && structure.isOLAP() ){
                // Get the first DataItem
                DataItem dataItem = (DataItem)dataItems.get(0);
                try{
                    // Obtain the MetadataInterface object
                    MetadataInterface metadataInterface = getMetadataInterface();
                    // Get the Properties that are available for the given DataItem
                    Map lvlPropMap = getLevelProperties(metadataInterface, dataItem);
                    if(lvlPropMap != null){
                        qualifiers = new ArrayList();

                        Set keySet = lvlPropMap.keySet();

                        Iterator iter = keySet.iterator();
                        while(iter.hasNext()){
                            LevelInterface levelInterface = (LevelInterface)iter.next();
                            List propList = (List)lvlPropMap.get(levelInterface);
                            Iterator propsIterator = propList.iterator();
                            while(propsIterator.hasNext()){
                                PropertyInterface prop = (PropertyInterface)propsIterator.next();
                                MemberPropertyQualifierData mpqd = new MemberPropertyQualifierData(dataItem, levelInterface, prop);
                                String memberPropQualName = mpqd.createLabel(getLocale());
                                DefaultFilterQualifier dqualifier = new DefaultFilterQualifier(memberPropQualName, mpqd);
                                qualifiers.add(dqualifier);
                            }
                        }
                    }
                } catch (com.ralnoro.iquery.metadata.MetadataException fe){
                    LoggerRepository2.getLogger(getClass().getName(), null).debug(
                            "_DEBUG_:Unable to obtain metadata for qualifiers: " + fe);
                } catch (OLAPException oe){
                    LoggerRepository2.getLogger(getClass().getName(), null).debug(
                            "_DEBUG_:Unable to obtain level properties for qualifiers: " + oe);
                } finally{
                    // Release all the Metadata Resources that might have been acquired.
                    releaseResources();
                }
            }
        }

        // Returns null rather than an empty list when no property qualifiers were found.
        if (qualifiers != null && qualifiers.size() > 0) {
            qualifierList = new DefaultFilterQualifierList(qualifiers);
        }

        return qualifierList;
    }

    /**
     * This method returns a list of all FilterConditionInterface that are
     * available for the given Expression. The list will be used to display
     * all the possible relational conditions available for this expression.
     * The conditions are determined by the type of Expression passed in.
     * 
     * @param forcedFormatting Used for formatted fields to indicate whether
     *        forced formatting mode is enabled or disabled
     * @param expression Expression Interface object used for filtering.
     * @return FilterConditionListInterface - a list of FilterConditionInterface objects
     */
    @Override
    public FilterConditionListInterface getRelationalConditions(ExpressionInterface expression, boolean forcedFormatting) {
        // A null expression yields an empty list, never null.
        FilterConditionListInterface result = new DefaultFilterConditionList();
        if (expression != null) {
            int exprType;
            Object[] relationConditions = null;
            boolean usingAlternateFormattingConditionSet = false;
            
            // When an item forces formatting but the caller did not ask for forced formatting, its
            // type without forced formatting picks the conditions, and the alternate condition set
            // is chosen.
            if (!forcedFormatting && expression instanceof DataItem &&
                    ((DataItem)expression).isFormattingForced()) {
                /* The item forces formatting but forced formatting was not requested,
                 * so use the type ignoring the forced formatting and the alternate
                 * formatting condition set.
                 */
                exprType = ((DataItem)expression).getExpressionTypeIgnoringFormattingForced();
                usingAlternateFormattingConditionSet = true;
            } else {
                // Retrieve the expression type
                exprType = expression.getExpressionType();
            }
            LoggerRepository2.getLogger(getClass().getName(), null).debug(
                    "_DEBUG_:Generating relational conditions, Expression type: " + exprType);

            pick: switch (exprType) {
            case ExpressionInterface.TYPE_UNKNOWN:
                relationConditions = getRelationalConditions(usingAlternateFormattingConditionSet);
                break pick;
            case ExpressionInterface.TYPE_CHARACTER:
                relationConditions = getRelationalCharacterConditions(usingAlternateFormattingConditionSet);
                break pick;
            // Type codes TYPE_DATE, TYPE_TIME and TYPE_DATETIME share the time conditions and ignore the alternate set flag.
            // Every unlisted code falls to the numeric conditions.
            case ExpressionInterface.TYPE_DATE:
            case ExpressionInterface.TYPE_TIME:
            case ExpressionInterface.TYPE_DATETIME:
                relationConditions = getRelationalTimeConditions();
                break pick;
            default:
                relationConditions = getRelationalNumericConditions(usingAlternateFormattingConditionSet);
            }

            // Arrays.asList gives a fixed-size view, so the stored condition list cannot be added
            // to or removed from.
            List conditions = Arrays.asList(relationConditions);
            ((DefaultFilterConditionList) result).setConditionList(conditions);
        }

        return result;
    }

    @Override
    protected synchronized List getAlternateConditions() {
        // Synchronized lazy setup so concurrent callers share one list. The list is fixed-size.
        if (this._alternateConditions == null)
            this._alternateConditions = Arrays.asList(
                    new Object[] { ALT_CONTAINS, ALT_NOT_CONTAINS, ALT_LIKE, ALT_NOT_LIKE, IS_NOT_EQUALS,
                            IS_EQUALS, CODE_BLOCK });

        return this._alternateConditions;
    }
}
