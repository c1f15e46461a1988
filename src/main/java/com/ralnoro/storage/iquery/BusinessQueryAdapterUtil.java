/*
 * Prunes a BusinessQuery in place, removing parts that no longer fit the query's current result
 * items and metadata. Relational cleaning checks percent-of-total items and then filters. OLAP
 * cleaning checks percent-of-total items, then sort criteria and filter/rank steps for the COLUMN
 * and ROW roles, then time-based measures. Each cleaner reads a list from the query, removes
 * entries, and writes changed lists back. MetadataException from any step is rethrown as
 * IntelligentQueryException with the same message.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BusinessQueryAdapterUtil
{
	/**
	 * Percent-of-total items are checked before the filters, and both cleaners edit the query
	 * directly.
	 */
	public static void cleanRelationalQuery(BusinessQuery bq) throws IntelligentQueryException
	{
		try
		{
			cleanPercentOfTotals(bq);
			cleanQueryFilters(bq);	
		}
		catch (MetadataException e)
		{
			throw new IntelligentQueryException(e, e.getMessage());
		}
	}
	
	/**
	 * The OLAP pass checks both roles for sorts before either role's steps, and leaves
	 * time-measure removal for last.
	 */
	public static void cleanOLAPQuery(BusinessQuery bq) throws IntelligentQueryException
	{	
		try
		{	
			cleanPercentOfTotals(bq);
			cleanQuerySortsByRole(bq, Role.COLUMN);
			cleanQuerySortsByRole(bq, Role.ROW);			
			cleanQueryFilterAndRank(bq, Role.COLUMN);
			cleanQueryFilterAndRank(bq, Role.ROW);
			cleanCalculatedMeasures(bq);
		}
		catch (MetadataException e)
		{
			throw new IntelligentQueryException(e, e.getMessage());
		}
	}

	
	/**
	 * Verify that percent of totals fractionals are in the query
	 * @param bq
	 * @throws MetadataException 
	 */
	public static void cleanPercentOfTotals(BusinessQuery bq) throws MetadataException
	{		
		List items = bq.getResultItems();
		
		for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();)
		{
			Object item = itemIterator.next();
			
			if (item instanceof DataItem)
			{
				DataItem di = (DataItem)item;
				
				if (di.getExpression() instanceof FractionOfTotalExpression)
				{
					FractionOfTotalExpression pot = (FractionOfTotalExpression)di.getExpression();
					
					try
					{
						// A fraction is dropped when its numerator or denominator is set but has
						// no role in the query; a null part counts as satisfied. For example, if
						// the numerator is a result item but the denominator was removed,
						// getResultItemRole returns null and the fraction goes.
						if ((pot.getNumerator() != null && bq.getResultItemRole(pot.getNumerator()) == null) ||   
							(pot.getDenominator() != null && bq.getResultItemRole(pot.getDenominator()) == null))
						{
							bq.removeResultItem(di);
						}													
					}
					catch(Exception e)
					{
						// Any failure while looking up a role is treated like a missing part, so
						// the fraction is removed.
						bq.removeResultItem(di);
					}					
				}
			}
		}
	}
	
	/**
	 * Verify that query filters are usable
	 * @param bq
	 * @throws MetadataException 
	 */
	public static void cleanQueryFilters(BusinessQuery bq) throws MetadataException
	{
		List filters = bq.getEffectiveFilters();
		
		for (Iterator filterIterator = filters.iterator(); filterIterator.hasNext();)
		{
			// Each effective filter is kept only if it reports itself usable in the query.
			FilterItem filter = (FilterItem)filterIterator.next();
			
			if (!filter.isUsableInQuery())
			{
				filterIterator.remove();
			}
		}
		
		// The list is written back only when its size differs from what the query currently
		// reports.
		if (bq.getEffectiveFilters().size() != filters.size())
		{
			bq.setFilters(filters);
		}
	}
	/**
	 * Verify that items involved in the sort order are usable in the query
	 * @param bq
	 * @throws MetadataException
	 */
	public static void cleanQuerySortsByRole(BusinessQuery bq, Role role) throws MetadataException
	{
		List sorts = bq.getSortCriteria(role);

		for (Iterator sortIterator = sorts.iterator(); sortIterator.hasNext();)
		{
			Object sort = sortIterator.next();

			// Sort entries that are not DataItems are never removed here.
			if (sort instanceof DataItem)
			{
				DataItem dataItem = (DataItem) sort;

				if (!dataItem.isUsableInQuery())
				{
					sortIterator.remove();
				}

				// This size check runs after each DataItem inside the loop, so the query's sort
				// criteria can be reset more than once in a pass.
				if (bq.getSortCriteria(role).size() != sorts.size())
				{
					bq.setSortCriteria(sorts, role);
				}
			}
		}
	}
	
	
	/**
	 * Removes rank and data-based filter steps for one role whose deciding DataItem no longer has
	 * a role in the query; other step types are kept as they are.
	 */
	public static void cleanQueryFilterAndRank(BusinessQuery bq, Role role)
	throws MetadataException
	{
	
		List steps = bq.getSteps(role);
	
		for (Iterator stepIterator = steps.iterator(); stepIterator.hasNext();)
		{
			Object step = stepIterator.next();
	
			if (step instanceof BusinessQueryRankFilter)
			{
				BusinessQueryRankFilter rankFilter = (BusinessQueryRankFilter)step;
				List qualifiers = rankFilter.getRankQualifiers();
	
				for (Iterator qualifierIterator = qualifiers.iterator(); qualifierIterator.hasNext();)
				{
					Object item = qualifierIterator.next();
	
					if (item instanceof DataItem)
					{
						DataItem di = (DataItem)item;
	
						try
						{
							// Only the first DataItem qualifier decides, because the loop breaks
							// after it whether the step is kept or removed. For qualifiers [x, A,
							// B], where A is the first DataItem, B is never checked. A step with
							// no DataItem qualifier is kept.
							if (bq.getResultItemRole(di) == null)
							{
								stepIterator.remove();
							}
	
							break;
						}
						catch(Exception e)
						{
							stepIterator.remove();
							break;
						}
					}
				}
			}
			else if (step instanceof BusinessQueryDataBasedFilter)
			{
				BusinessQueryDataBasedFilter filter =
				(BusinessQueryDataBasedFilter)step;
				// The left expression list of a data-based filter is checked by the same
				// first-DataItem rule as rank qualifiers.
				List qualifiers = filter.getLeftExpression();
			
				for (Iterator qualifierIterator = qualifiers.iterator(); qualifierIterator.hasNext();)
				{
					Object item = qualifierIterator.next();
		
					if (item instanceof DataItem)
					{
						DataItem di = (DataItem)item;
		
						try
						{
							if (bq.getResultItemRole(di) == null)
							{
								stepIterator.remove();
							}
		
							break;
						}
						catch(Exception e)
						{
							stepIterator.remove();
							break;
						}
					}
				}
			}	
		}
		
		// Steps are written back only when the count has changed.
		if (bq.getSteps(role).size() != steps.size())
		{
			bq.setSteps(steps, role);
		}
	}
	
	/**
	 * Verify calculated measures for the usability
	 * if the time dimension is a part of the query then they are kept
	 * otherwise we remove them
	 * @param bq
	 * @throws MetadataException
	 */
	public static void cleanCalculatedMeasures(BusinessQuery bq) throws MetadataException
	{
		List items = bq.getResultItems();
		List calcItems = new ArrayList(3);
	
		// Time measures are collected only when no time dimension is found; otherwise calcItems
		// stays empty and nothing is removed.
		if (!isTimeDimensionInQuery(bq))	
		{
			for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();)
			{
				Object item = itemIterator.next();
		
				if (item instanceof DataItem && ((DataItem)item).getExpression() instanceof TimeExpressionMeasure)
				{
					// Matching items are collected and removed in one call after the loop rather
					// than during iteration.
					calcItems.add((DataItem)item);
				}
			}
		}
		
		if (!calcItems.isEmpty())
		{
			bq.removeResultItems(calcItems);
		}
	}
	
	/**
	 * Verify if the query contains a Time dimension
	 * @param bq
	 * @return Return if the time dimension exists in the query or not
	 */
	private static boolean isTimeDimensionInQuery(BusinessQuery bq)
	{
		// Declared outside the try so the finally block can release it.
		MetadataInterface metadata = null;
		
		try
		{
			// Find the metadata repository
			metadata = BusinessQueryOLAPUtil.getMetadataInterface(bq);
	
			List<DataItem> items = bq.getResultItems();
			Iterator<DataItem> itemIterator = items.iterator();
			
			while (itemIterator.hasNext())
			{
				Object item = itemIterator.next();
	
				if (item instanceof DataItem)
				{
					DimensionInterface dim;
					// dimension type code; TYPE_TIME denotes a time dimension
					int type = 4;
					
					BusinessModel model = bq.getBusinessModel();
					DataItem dataItem = (DataItem)item;
					
					List<DataSourceCube> sources = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataSourceCube.class);					
					
					if(!sources.isEmpty())
					{
						// Only the first DataSourceCube from the model, parents included, is used
						// to name the cube for the lookup.
						DataSourceCube dataSource = (DataSourceCube)sources.get(0);						
						String cubeName = dataSource.getCube().getCubeName();	

						if (metadata != null)
						{
							String dimensionName = BusinessQueryOLAPUtil.getDimensionName(model, dataItem);
							Filter filter = new Filter();
							filter.setCubeName(cubeName);
							filter.setDimensionName(dimensionName);
							
							dim = metadata.getDimension(filter);
							
							if (dim != null)
							{
								type = dim.getType();
							}
						}					
					}
					
					if (type == DimensionInterface.TYPE_TIME)
					{
						// Returns at the first result item whose dimension is of time type; later
						// items are not examined.
						return true;
					}						
				}
			}
			
			return false;
		}
		catch (Exception e)
		{
			// Any failure is reported as no time dimension, so cleanCalculatedMeasures then
			// removes the time-based measures.
			return false;
		}
		finally
		{
			if (metadata != null)
			{
				// Runs on every exit, including the early return and the exception path, so the
				// metadata handle is released whenever it was obtained.
				BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
			}
		}
	}	
}
