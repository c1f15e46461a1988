package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PerformanceTuning;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import java.sql.ResultSet;
import java.util.Iterator;

/**
 * The model a viewer holds for an OLAP business query: it runs the query through a query-server connection and
 * shows the result (as an OLAPDataSetInterface). When the query changes, refreshBusinessQuery runs it again and
 * the adapter shows the new result.
 */
public class BusinessQueryToOLAPDataSetAdapter implements OLAPDataSetInterface, BusinessQueryProviderInterface {

    /** findDataItem key type: a tuple element. */
    public static final int TUPLE_ELEMENT = 1;
    /** findDataItem key type: a member's unique name. */
    public static final int MEMBER_NAME = 2;
    /** findDataItem key type: a level's unique name. */
    public static final int LEVEL_NAME = 3;

    private final QueryConnectionInterface connection;
    private BusinessQuery businessQuery;
    private ResultSetInterface result;
    private OLAPDataSetInterface dataSet;

    /**
     * Runs the query through the query server.
     */
    public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query) throws IntelligentQueryException {
        this(query, null);
    }

    /**
     * @param connection the connection that runs the query, or null for the query server's default connector.
     */
    public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query, QueryConnectionInterface connection)
            throws IntelligentQueryException {
        this.connection = connection == null ? new QueryConnector() : connection;
        refreshBusinessQuery(query);
    }

    public BusinessQuery getBusinessQuery() {
        return businessQuery;
    }

    /**
     * Cleans the query of what lost its items (BusinessQueryAdapterUtil.cleanOLAPQuery), runs it and shows its
     * result from now on; the previous result is closed.
     *
     * @throws IntelligentQueryException when the query does not run or is not an OLAP query; the adapter then
     *         keeps the query and result it had.
     */
    public void refreshBusinessQuery(BusinessQuery query) throws IntelligentQueryException {
        BusinessQueryAdapterUtil.cleanOLAPQuery(query);
        try {
            ResultSetInterface r = connection.retrieveQueryResult(query, null);
            Object o = r.getResultSet();
            if (!(o instanceof OLAPDataSetInterface)) {
                r.close();
                throw new IntelligentQueryException("Not an OLAP query: " + query);
            }
            ResultSetInterface previous = result;
            result = r;
            dataSet = (OLAPDataSetInterface) o;
            businessQuery = query;
            if (previous != null) {
                previous.close();
            }
        } catch (DataRetrievalException e) {
            throw new IntelligentQueryException(e, e.getMessage());
        } catch (ExecutionException e) {
            throw new IntelligentQueryException(e, e.getMessage());
        }
    }

    /** @return the OLAP item a data item stands on, following data items, or null. */
    private static ExpressionInterface olapItem(DataItem di) {
        ExpressionInterface e = di.getExpression();
        while (e instanceof DataItem) {
            e = ((DataItem) e).getExpression();
        }
        return e;
    }

    /**
     * @param bq the query.
     * @param dataSet its result, or null.
     * @param key a tuple element, or a member's or level's unique name.
     * @param keyType TUPLE_ELEMENT, MEMBER_NAME or LEVEL_NAME.
     * @return the result item of the query that shows the key: the item of the measure, or the item of the
     *         hierarchy (or level) the member or level belongs to; or null.
     */
    public static DataItem findDataItem(BusinessQuery bq, Object dataSet, Object key, int keyType) throws OLAPException {
        if (bq == null || key == null) {
            return null;
        }
        String name;
        if (key instanceof TupleElementInterface) {
            TupleElementInterface e = (TupleElementInterface) key;
            name = e.getType() == TupleElementType.MEASURE ? e.getName() : e.getUniqueLevelName();
        } else {
            name = key.toString();
        }
        DataItem byHierarchy = null;
        try {
            for (Iterator it = bq.getResultItems().iterator(); it.hasNext();) {
                DataItem di = (DataItem) it.next();
                ExpressionInterface item = olapItem(di);
                String hierarchy = item instanceof Hierarchy ? ((Hierarchy) item).getUniqueName()
                        : item instanceof Level ? ((Level) item).getHierarchyUniqueName()
                        : item instanceof Measure ? "[Measures]" : null;
                if (item instanceof Measure && ((Measure) item).getUniqueName().equalsIgnoreCase(name)) {
                    return di;
                }
                if (byHierarchy == null && hierarchy != null && name.toUpperCase().startsWith(hierarchy.toUpperCase() + ".")) {
                    byHierarchy = di;
                }
            }
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        }
        return byHierarchy;
    }

    /**
     * @return DimensionInterface.TYPE_TIME, TYPE_MEASURE or TYPE_REGULAR: the type of the dimension of the OLAP
     *         item the data item stands on, as the model's OLAP server tells it.
     * @throws OLAPException when the model reads no cube or the item stands on no dimension of it.
     */
    public static int getDimensionType(BusinessModel businessModel, DataItem dataItem) throws OLAPException {
        MetadataInterface metadata = BusinessQueryOLAPUtil.getMetadataInterface(businessModel);
        if (metadata == null) {
            throw new OLAPException("The model reads no OLAP cube: " + businessModel);
        }
        try {
            String dimension = BusinessQueryOLAPUtil.getDimensionName(businessModel, dataItem);
            Filter f = new Filter();
            f.setDimensionName(dimension);
            DimensionInterface d = dimension == null ? null : metadata.getDimension(f);
            if (d == null) {
                throw new OLAPException("The item " + dataItem + " stands on no dimension of the cube");
            }
            return d.getType();
        } catch (MetadataException e) {
            throw new OLAPException(e.getMessage(), e);
        } finally {
            BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
        }
    }

    /** @return true when the data item stands on a time dimension. */
    public static boolean isTimeDimension(BusinessModel businessModel, DataItem dataItem) throws OLAPException {
        return getDimensionType(businessModel, dataItem) == DimensionInterface.TYPE_TIME;
    }

    // ------------------------------------------------------------------ the result shown

    public String getCubeName() throws OLAPException {
        return dataSet.getCubeName();
    }

    public ResultSetMetadataInterface getResultSetMetadata() throws OLAPException {
        return dataSet.getResultSetMetadata();
    }

    public MetadataInterface getDatabaseMetadata() throws OLAPException {
        return dataSet.getDatabaseMetadata();
    }

    public Object getCellValue(int[] coordinates) throws OLAPException {
        return dataSet.getCellValue(coordinates);
    }

    public PerformanceTuning getPerformanceTuning() throws OLAPException {
        return dataSet.getPerformanceTuning();
    }

    public void setPerformanceTuning(PerformanceTuning tuning) throws OLAPException {
        dataSet.setPerformanceTuning(tuning);
    }

    public ResultSet getDetailData(TupleElementInterface[] elements) throws OLAPException {
        return dataSet.getDetailData(elements);
    }

    public void close() throws OLAPException {
        try {
            result.close();
        } catch (ExecutionException e) {
            throw new OLAPException(e.getMessage(), e);
        }
    }
}
