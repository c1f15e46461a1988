package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RelationalQuery;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.TimeValueExpression;
import com.ralnoro.iquery.metadata.expr.TimestampValueExpression;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the query server's data services: the distinct values of a data item (offered in filters and
 * prompts), the members an OLAP data item shows after its steps, and a check that a filter runs.
 */
public class IQDataServices {

    private IntelligentQueryMetadataServiceInterface service;

    /** Sets the metadata service the models come from. */
    public void setService(IntelligentQueryMetadataServiceInterface service) {
        this.service = service;
    }

    /**
     * @param item a data item of a relational model, or an OLAP hierarchy or level item.
     * @param governing the most values wanted, or null for all.
     * @return the item's distinct values in order: each as its formatted text and its value (a constant or a
     *         date expression; for an OLAP item, the member's unique name).
     */
    public List getPossibleFilterValues(DataItem item, Governing governing) throws DataServicesException {
        int limit = governing == null ? 0 : governing.getOutputObservations();
        List result = new ArrayList();
        if (item.getStructure().isOLAP()) {
            for (Iterator it = getMembers(item, -999).iterator(); it.hasNext() && (limit <= 0 || result.size() < limit);) {
                com.ralnoro.storage.olap.TupleElementInterface e = (com.ralnoro.storage.olap.TupleElementInterface) it.next();
                try {
                    result.add(new PossibleFilterValue(e.getLabel(), new StringExpression(e.getName(), ExpressionInterface.TYPE_CHARACTER),
                            Types.VARCHAR));
                } catch (OLAPException ex) {
                    throw new DataServicesException(ex.getMessage(), ex);
                }
            }
            return result;
        }
        List values;
        try {
            values = RelationalQuery.distinctValues(item, item.getBusinessModel(), limit);
        } catch (DataRetrievalException e) {
            throw new DataServicesException(e.getMessage(), e);
        }
        int type = item.getExpressionTypeIgnoringFormattingForced();
        SASFormat format = item.getFormat() == null ? null : SASFormat.getInstance(item.getFormat(), item.getBusinessModel().getDataLocale());
        for (Iterator it = values.iterator(); it.hasNext();) {
            Object v = it.next();
            if (v == null) {
                continue;
            }
            result.add(possibleValue(v, type, format));
        }
        return result;
    }

    private static PossibleFilterValue possibleValue(Object v, int type, SASFormat format) {
        String text = format != null ? format.format(v).trim() : v.toString();
        if (v instanceof java.sql.Timestamp) {
            TimestampValueExpression e = new TimestampValueExpression(new Date(((Date) v).getTime()));
            e.setExplicitDoubleValue(Double.valueOf((((Date) v).getTime() - SASDateTimeFormat.SASDateTimeToJavaDate(0)) / 1000.0));
            return new PossibleFilterValue(text, e, Types.TIMESTAMP);
        }
        if (v instanceof java.sql.Time) {
            TimeValueExpression e = new TimeValueExpression(new Date(((Date) v).getTime()));
            return new PossibleFilterValue(text, e, Types.TIME);
        }
        if (v instanceof Date) {
            // the day as its GMT midnight
            double day = ((java.sql.Date) v).toLocalDate().toEpochDay() + 3653;
            DateValueExpression e = new DateValueExpression(new Date(SASDateTimeFormat.SASDateToJavaDate(day)));
            e.setExplicitDoubleValue(Double.valueOf(day));
            return new PossibleFilterValue(text, e, Types.DATE);
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            String raw = d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
            return new PossibleFilterValue(text, new ConstantExpression(raw, ExpressionInterface.TYPE_NUMERIC), Types.DOUBLE);
        }
        return new PossibleFilterValue(text, new ConstantExpression(v.toString(), type == 0 ? ExpressionInterface.TYPE_CHARACTER : type),
                Types.VARCHAR);
    }

    /**
     * @param item an OLAP hierarchy or level item.
     * @param step how many of the item's steps apply (the first step+1 of them), or a negative number for all.
     * @return the tuple elements the item shows on an axis of its own after those steps.
     */
    public List getMembers(DataItem item, int step) throws DataServicesException {
        if (item.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE) {
            throw new DataServicesException("A measure has no members: " + item.getLabel());
        }
        BusinessModel model = item.getBusinessModel();
        if (model instanceof BusinessQuery) {
            model = ((BusinessQuery) model).getParentBusinessModel();
        }
        DataSelection ds = DataSelectionFactory.newDataSelection(model);
        try {
            DataItemReference ref = ds.newDataItemReference(item instanceof DataItemReference
                    ? ((DataItemReference) item).getBaseDataItem() : item);
            List steps = item.getSteps();
            ref.setSteps(step < 0 ? steps : steps.subList(0, Math.min(steps.size(), step + 1)));
            ds.addBusinessItem(ref);
            ds.addResultItem(ref, Role.COLUMN);
            ResultSetInterface rs = new QueryConnector().retrieveQueryResult(ds, null);
            OLAPDataSetInterface result = (OLAPDataSetInterface) rs.getResultSet();
            AxisInterface axis = result.getResultSetMetadata().getAxis(0);
            List members = new ArrayList();
            TupleInterface[] tuples = axis.getTuples(0, -1);
            for (int i = 0; i < tuples.length; i++) {
                members.add(tuples[i].getElement(0));
            }
            return members;
        } catch (MetadataException e) {
            throw new DataServicesException(e.getMessage(), e);
        } catch (DataRetrievalException e) {
            throw new DataServicesException(e.getMessage(), e);
        } catch (ExecutionException e) {
            throw new DataServicesException(e.getMessage(), e);
        } catch (OLAPException e) {
            throw new DataServicesException(e.getMessage(), e);
        } finally {
            ds.dispose();
        }
    }

    /**
     * Checks that a filter runs on its model's data.
     *
     * @throws DataServicesException when it does not, with the reason.
     */
    public void verify(FilterItem filter) throws DataServicesException {
        if (filter.getExpression() == null) {
            throw new DataServicesException("The filter has no condition");
        }
        BusinessModel model = filter.getBusinessModel();
        if (model != null && model.getStructure().isOLAP()) {
            if (ExpressionUtil.collect(filter.getExpression(), DataItem.class).isEmpty()) {
                throw new DataServicesException("The filter tests no data item");
            }
            return;
        }
        try {
            RelationalQuery.verify(filter);
        } catch (DataRetrievalException e) {
            throw new DataServicesException(e.getMessage(), e);
        }
    }
}
