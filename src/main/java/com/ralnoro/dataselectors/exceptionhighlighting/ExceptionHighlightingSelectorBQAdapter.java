package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The exception-highlighting selector of a business query: a rule tests one of the query's summarized result
 * items.
 */
public class ExceptionHighlightingSelectorBQAdapter extends BaseExceptionHighlightingSelectorAdapter {

    private Object model;

    public ExceptionHighlightingSelectorBQAdapter() {
    }

    public ExceptionHighlightingSelectorBQAdapter(BusinessQuery model) {
        this.model = model;
    }

    /** @return the business query. */
    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    /** @return the result-set IDs of the query's summarized result items mapped to their labels, in order. */
    public Map getMeasureNames() {
        Map measures = new LinkedHashMap();
        for (Iterator it = ((BusinessQuery) model).getResultItems().iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (di.getUsage() == DataItemActionType.USAGE_AGGREGATE) {
                measures.put(di.getResultSetID(), di.getLabel());
            }
        }
        return measures;
    }
}
