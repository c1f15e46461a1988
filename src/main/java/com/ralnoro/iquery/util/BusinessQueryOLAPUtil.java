package com.ralnoro.iquery.util;

import com.ralnoro.dataselectors.MetadataProvider;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.OlapItem;

import java.util.Iterator;

/**
 * Helpers for the OLAP side of business queries: the OLAP server's metadata for a model, and the dimension
 * and hierarchy an OLAP data item stands on.
 */
public final class BusinessQueryOLAPUtil {

    private BusinessQueryOLAPUtil() {
    }

    /**
     * @param model a business model, query, or a model holding a query.
     * @return the metadata of the OLAP server that serves the model's cube, or null when there is none.
     */
    public static com.ralnoro.storage.olap.MetadataInterface getMetadataInterface(Object model) {
        if (model instanceof BusinessQueryProviderInterface) {
            model = ((BusinessQueryProviderInterface) model).getBusinessQuery();
        }
        return MetadataProvider.getMetadata(model);
    }

    /**
     * Gives back metadata from getMetadataInterface; the stand-in server keeps no resources for it.
     */
    public static void releaseMetadataInterface(com.ralnoro.storage.olap.MetadataInterface metadata) {
    }

    /** @return the OLAP item the data item stands on, following data item references; or null. */
    private static OlapItem olapItem(DataItem dataItem) {
        ExpressionInterface e = dataItem == null ? null : dataItem.getExpression();
        while (e instanceof DataItem) {
            e = ((DataItem) e).getExpression();
        }
        return e instanceof OlapItem ? (OlapItem) e : null;
    }

    /**
     * @return the name of the dimension the data item stands on, or null when it stands on none.
     */
    public static String getDimensionName(BusinessModel model, DataItem dataItem) throws MetadataException {
        OlapItem item = olapItem(dataItem);
        return item == null ? null : item.getDimensionName();
    }

    /**
     * @return the unique name of the hierarchy the data item stands on, or null when it stands on none.
     */
    public static String getHierarchyName(BusinessModel model, DataItem dataItem) throws MetadataException {
        OlapItem item = olapItem(dataItem);
        if (item instanceof Hierarchy) {
            return item.getUniqueName();
        }
        if (item instanceof Level) {
            return ((Level) item).getHierarchyUniqueName();
        }
        return null;
    }

    /** @return true when the data item is a measure. */
    public static boolean isInMeasureDimension(BusinessModel model, DataItem dataItem) throws MetadataException {
        return dataItem.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
    }

    /**
     * Removes the result items that have no role.
     */
    public static void cleanUpNullRolesInQuery(BusinessQuery query) throws MetadataException {
        for (Iterator it = query.getResultItems().iterator(); it.hasNext();) {
            DataItem item = (DataItem) it.next();
            if (query.getResultItemRole(item) == null) {
                query.removeResultItem(item);
            }
        }
    }
}
