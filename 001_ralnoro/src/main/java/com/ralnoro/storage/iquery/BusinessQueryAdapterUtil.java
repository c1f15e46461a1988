/*
 * Static helpers that prune a BusinessQuery of parts pointing at items the query no longer holds.
 * The relational entry point prunes fraction-of-total result items and then unusable filters. The
 * OLAP entry point prunes fraction-of-total items, then sort criteria, then rank and data-based
 * filter steps, doing the column role before the row role. Each helper reads a list from the query
 * and removes entries through its iterator. The filter, sort and step helpers write the list back
 * only when its size differs from the query's current list.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;

import java.util.Iterator;
import java.util.List;

public abstract class BusinessQueryAdapterUtil {

	/**
	 * Clean relational BusinessQuery of all broken object (eg percentOfTotals,
	 * filter ...)
	 * 
	 * @param query
	 *            BusinessQuery to clean
	 * @throws IntelligentQueryException
	 *             in case of inconsistent BusinessQuery
	 */
	public static void cleanRelationalQuery(com.ralnoro.iquery.metadata.business.BusinessQuery query)
			throws IntelligentQueryException {
		// The two steps run in this order, and a MetadataException from either one stops the
		// cleaning and is rethrown as an IntelligentQueryException with the same message.
		try {
			BusinessQueryAdapterUtil.cleanPercentOfTotals(query);
			BusinessQueryAdapterUtil.cleanQueryFilters(query);
		} catch (MetadataException e) {
			throw new IntelligentQueryException(e, e.getMessage());
		}
	}

	/**
	 * Clean OLAP business query of all broken object (eg filter, rank, sort
	 * ...)
	 * 
	 * @param query
	 *            BusinessQuery to clean
	 * @throws IntelligentQueryException
	 *             in case of inconsistent BusinessQuery
	 */
	public static void cleanOLAPQuery(com.ralnoro.iquery.metadata.business.BusinessQuery query)
			throws IntelligentQueryException {

		// Sorts and steps are each handled once for COLUMN and once for ROW, so both axes are
		// pruned.
		try {
			BusinessQueryAdapterUtil.cleanPercentOfTotals(query);
			BusinessQueryAdapterUtil.cleanQuerySortsByRole(query, Role.COLUMN);
			BusinessQueryAdapterUtil.cleanQuerySortsByRole(query, Role.ROW);
			BusinessQueryAdapterUtil.cleanQueryFilterAndRank(query, Role.COLUMN);
			BusinessQueryAdapterUtil.cleanQueryFilterAndRank(query, Role.ROW);
		} catch (MetadataException e) {
			throw new IntelligentQueryException(e, e.getMessage());
		}
	}

	/**
	 * A result item is removed when its expression is a fraction of total and a non-null numerator
	 * or denominator has no role in the query; a null numerator or denominator is not checked.
	 */
	public static void cleanPercentOfTotals(com.ralnoro.iquery.metadata.business.BusinessQuery query)
			throws MetadataException {
		// look for percent of total item
		List items = query.getResultItems();
		Iterator itemIt = items.iterator();
		DataItem di = null;
		while (itemIt.hasNext()) {
			Object item = itemIt.next();
			if (item instanceof DataItem) {
				di = (DataItem) item;
				// clean percentoftotal item if needed
				if (di.getExpression() instanceof FractionOfTotalExpression) {
					FractionOfTotalExpression pot = (FractionOfTotalExpression) di.getExpression();
					try {
						if ((pot.getNumerator() != null && query.getResultItemRole(pot
								.getNumerator()) == null)
								|| (pot.getDenominator() != null && query.getResultItemRole(pot
										.getDenominator()) == null)) {
							query.removeResultItem(di);
						}
					} catch (Exception e) {
						query.removeResultItem(di);
					}
				}
			}
		}
	}

	public static void cleanQueryFilters(com.ralnoro.iquery.metadata.business.BusinessQuery query)
			throws MetadataException {
		List filters = query.getEffectiveFilters();
		Iterator filterIt = filters.iterator();
		FilterItem filter;
		while (filterIt.hasNext()) {
			filter = (FilterItem) filterIt.next();
			if (!filter.isUsableInQuery()) {
				filterIt.remove();
			}
		}

		// For example, three filters with one unusable leave two here against three in the query,
		// so setFilters is called.
		if (query.getEffectiveFilters().size() != filters.size()) {
			query.setFilters(filters);
		}
	}

	public static void cleanQuerySortsByRole(com.ralnoro.iquery.metadata.business.BusinessQuery query,
			Role role) throws MetadataException {
		List sorts = query.getSortCriteria(role);
		Iterator sortIt = sorts.iterator();
		Object sort;
		while (sortIt.hasNext()) {
			sort = sortIt.next();
			// Sort entries that are not a DataItem are never removed.
			if (sort instanceof DataItem) {
				DataItem dataItem = ((DataItem) sort);
				if (!dataItem.isUsableInQuery()) {
					sortIt.remove();
				}
				// This size check runs after each DataItem, so setSortCriteria may be called again
				// on later iterations once a criterion has been dropped.
				if (query.getSortCriteria(role).size() != sorts.size()) {
					query.setSortCriteria(sorts, role);
				}

			}
		}
	}

	/**
	 * Only rank filters and data-based filter steps are examined; other step types are kept.
	 */
	public static void cleanQueryFilterAndRank(com.ralnoro.iquery.metadata.business.BusinessQuery query,
			Role role) throws MetadataException {
		List steps = query.getSteps(role);
		Iterator stepIt = steps.iterator();
		while (stepIt.hasNext()) {
			Object step = stepIt.next();
			// For a rank filter, only the first DataItem among its rank qualifiers decides: the
			// whole step is removed when that item has no role in the query or the lookup throws,
			// and a step with no DataItem qualifier is kept.
			if (step instanceof BusinessQueryRankFilter) {
				BusinessQueryRankFilter rankFilter = (BusinessQueryRankFilter) step;
				List qualifiers = rankFilter.getRankQualifiers();
				Iterator qualifiersIt = qualifiers.iterator();
				DataItem di = null;
				while (qualifiersIt.hasNext()) {
					Object expr = qualifiersIt.next();
					if (expr instanceof DataItem) {
						di = (DataItem) expr;
						try {
							if (query.getResultItemRole(di) == null) {
								stepIt.remove();
							}
						} catch (Exception e) {
							stepIt.remove();
						}
						// Stopping at the first DataItem makes stepIt.remove run at most once per
						// step.
						break;
					}
				}

			} else if (step instanceof BusinessQueryDataBasedFilter) {
				BusinessQueryDataBasedFilter filter = (BusinessQueryDataBasedFilter) step;
				List qualifiers = filter.getLeftExpression();
				Iterator qualifiersIt = qualifiers.iterator();
				DataItem di = null;
				while (qualifiersIt.hasNext()) {
					Object expr = qualifiersIt.next();
					if (expr instanceof DataItem) {
						di = (DataItem) expr;
						try {
							if (query.getResultItemRole(di) == null) {
								stepIt.remove();
							}
						} catch (Exception e) {
							stepIt.remove();
						}
						break;
					}
				}

			}
		}
		// The steps are written back only when the count differs, as in the filter and sort
		// cleaning.
		if (query.getSteps(role).size() != steps.size()) {
			query.setSteps(steps, role);
		}
	}
}
