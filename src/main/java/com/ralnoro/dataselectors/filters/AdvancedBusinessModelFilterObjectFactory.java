package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.parser.ExpressionIdentifier;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvancedBusinessModelFilterObjectFactory extends BaseAdvancedFilterObjectFactory {

	/** Set to true to turn on debugging */
    private static final boolean DEBUG = false;
    
	public AdvancedBusinessModelFilterObjectFactory(FilterBaseModelData bmd) {
		super(bmd.getBusinessModel(), ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE);
	}

	public AdvancedBusinessModelFilterObjectFactory(BusinessModel bm) {
		super(bm, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE);
	}
	
	@Override
	public List getEligibleFilterItems(boolean includeBaseModels) {

		// The list from the superclass is pruned in place and returned, and a null list is
		// returned as is.
		List dataItems = super.getEligibleFilterItems(includeBaseModels);

        if (dataItems != null) {
        
        	//filter eligible items from the list.
        	int size = dataItems.size();
        	
            // Walk backwards so that remove(i) shifts only entries already visited and no item is
            // skipped.
            for (int i = size-1; i >= 0; i--) {
                DataItem dataItem = (DataItem) dataItems.get(i);
                
        		// In an OLAP model an item that supports step member filter is kept even if it is
        		// a measure, because the measure check below is only reached for non-OLAP models.
        		if (_businessModel.getStructure().isOLAP() && !dataItem.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER)) {
                	/*  When BM type is OLAP, only allow items that support
                	 *  step member filter.
                	 */
                	dataItems.remove(i);
                } else {
                	if (dataItem.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE) {
                		/* If it is a measure do not allow the user to filter
                		 * on it.
                		 */
                		dataItems.remove(i);
                	}
                }
            }
        }
        
		return dataItems;
	}

	/**
	 * Return an instance of FilterQualifierListInterface that contains a set of logical qualifiers of
	 * a given type using the given filter and data items. The implementation of this
	 * interface is responsible for determining the qualifiers.
	 * 
	 *  @param dataItems - A List of DataItems for which the qualifiers are requested.
	 *  @return FilterQualifierListInterface - a list of qualifiers for the specified model and dataitems
	 */
	@Override
	public FilterQualifierListInterface getQualifiers(List dataItems) {

		FilterQualifierListInterface qualifierList = null;
		List qualifiers = null;

		if (_businessModel != null) {
			qualifiers = new ArrayList();
			
			// Cube measures are added first so the duplicate check on calculated items below can
			// find them.
			List measureSources = _businessModel.getObjects(
					1, DataSourceCube.class);
			
			if (measureSources != null) {
				Iterator iter = measureSources.iterator();
				while(iter.hasNext()) {
					DataSourceCube cube = (DataSourceCube)iter.next();
					try {
						List measures = cube.getMeasures();
						
						Iterator measuresIter = measures.iterator();
						while (measuresIter.hasNext()) {
							Measure measure = (Measure)measuresIter.next();
							
							DefaultFilterQualifier qual = new DefaultFilterQualifier(
									measure.getMeasureCaption(), measure);
							qualifiers.add(qual);
						}
					} catch (MetadataException e) {
						// A cube whose measures cannot be read is logged and skipped, and the
						// remaining cubes are still processed.
						LoggerRepository2.getLogger(getClass().getName(),null).error(e.getMessage(),e);
					}
				}
			}
			
			List allItems = Utils.filterObjects(_businessModel, true, DataItem.class);
			if (allItems != null) {
				Iterator iter = allItems.iterator();
				while(iter.hasNext()) {
					DataItem item = (DataItem)iter.next();
					
					// Only calculated measure items are considered here. Plain measures come from
					// the cubes above.
					if (item.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE
							&& item.isCalculatedItem()) {
						
						// Skip unusable items and items that only wrap a measure already listed
						boolean process = true;
						if (!item.isUsableInQuery()) {
							process = false;
						} else {
							ExpressionInterface expr = item.getExpression();
							if (expr instanceof ResourceAwareStringExpression) {
								ResourceAwareStringExpression raExpr = 
									(ResourceAwareStringExpression)expr;
								
								List exprIds = raExpr.getExpressionIdentifiers();
								if (exprIds != null && exprIds.size() == 1) {
									ExpressionIdentifier exprId = 
									(ExpressionIdentifier) exprIds.get(0);
									Object bmRes = 
										exprId.getBusinessModelResource();
									if (bmRes instanceof OMAMeasure) {
										DefaultFilterQualifier qual = new DefaultFilterQualifier(
												item.getLabel(), bmRes);
										// The match rests on DefaultFilterQualifier equality,
										// since the candidate pairs the item label with the
										// wrapped measure.
										boolean alreadyInList = qualifiers.contains(
												qual);
										if (alreadyInList) {
											process = false;
										}
									}
								}
							}
						}
						
						if (process) {
							DefaultFilterQualifier qual = new DefaultFilterQualifier(
									item.getLabel(), item);
							qualifiers.add(qual);
						}
					}
				}
			} 
		}
		
		// Returns null rather than an empty list when there is no business model or nothing
		// qualified.
		if (qualifiers != null && qualifiers.size() > 0) {
			qualifierList = new DefaultFilterQualifierList(qualifiers);
		}
		
		return qualifierList;
	}
	
	@Override
	public boolean updateSimpleFilterFromTestNode(FilterItem filter, FilterLogicTestNodeInterface node) {
	
		boolean result = super.updateSimpleFilterFromTestNode(filter, node);
		
		// A filter on a root test node is placed in a folder, any other is removed from its folder.
		{
			if (_businessModel instanceof InformationMap) {
				boolean visible = (node.getParentLogicNode() == null);
				InformationMap map = (InformationMap)_businessModel;
				MapFolder currentFolder = null;
				try {
					currentFolder = map.getMapFolderContaining(filter);
					
					// A filter not yet in any folder is placed in the root folder.
					if (currentFolder == null && visible) {
						currentFolder = map.getRootMapFolder();
					}
				} catch (MetadataException e) {
					// A failed lookup leaves currentFolder null, so the folder is left unchanged
					// while the superclass result still stands.
					LoggerRepository2.getLogger(getClass().getName(),null).error(e.getMessage(),e);
				}

				try {
					if (currentFolder != null) {
						if (visible) {
							currentFolder.addBusinessItem(filter);
						} else {
							currentFolder.removeBusinessItem(filter);
						}
					}
				} catch (MetadataException e) {
					LoggerRepository2.getLogger(getClass().getName(),null).error(e.getMessage(),e);
					// A failed folder update returns false even when the superclass update
					// succeeded.
					return false;
				}
			}
		}
		
		return result;
	}
}
