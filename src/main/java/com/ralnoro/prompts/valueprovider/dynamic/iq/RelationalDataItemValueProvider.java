/*
 * Lists the distinct values of a relational data item as prompt choices. getValues resolves the
 * data item, from the provider's ID through the context's data provider when it is not already
 * held, and gives an empty list when the prompt view's dependent views still lack values.
 * Otherwise distinctValues builds a data selection over the item's business model, applies the
 * FilterItem filters and the dependent prompts' values, runs the query and turns each distinct
 * non-null value into a labelled ValueItem. getValues then keeps the items whose label matches the
 * search criteria, stops at the threshold and cuts out the requested page. getDataType works the
 * type out from the item's expression type on its first call and keeps it in dataType.
 */
package com.ralnoro.prompts.valueprovider.dynamic.iq;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.ValueItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Provides the values of a relational data item: its distinct values in order, read through the query server
 * with the provider's filters applied, each as a ValueItem of its text and its value. The text is the value in
 * the item's format, followed by the value itself in parentheses when values are displayed. A search keeps the
 * values whose text meets the criteria; at most the threshold of them are given, and index and count page
 * them. Values come as a list only.
 */
public class RelationalDataItemValueProvider extends DataItemValueProvider {

    private static final long serialVersionUID = 1L;

    public RelationalDataItemValueProvider() {
    }

    public RelationalDataItemValueProvider(DataItem dataItem) {
        setDataItem(dataItem);
    }

    public String getDefinitionElementName() {
        return "RelationalDataItemValueProvider";
    }

    public boolean isSearchable(Locale locale, DynamicPromptValueContextInterface context) {
        return true;
    }

    /**
     * @return the type of the data item's values.
     * @throws ValueProviderException when no data item is set.
     */
    public DataTypeInterface getDataType(DynamicPromptValueContextInterface context) throws ValueProviderException {
        // The type is worked out only while dataType is unset, so later calls return the kept
        // instance. Numeric, date, time and datetime expressions get their own types, and any
        // other expression type falls to the string type.
        if (dataType == null) {
            switch (dataItem(context).getExpressionType()) {
            case ExpressionInterface.TYPE_NUMERIC: dataType = DoubleType.DEFAULT_INSTANCE; break;
            case ExpressionInterface.TYPE_DATE: dataType = DateType.DEFAULT_INSTANCE; break;
            case ExpressionInterface.TYPE_TIME: dataType = TimeType.DEFAULT_INSTANCE; break;
            case ExpressionInterface.TYPE_DATETIME: dataType = TimeStampType.DEFAULT_INSTANCE; break;
            default: dataType = StringType.DEFAULT_INSTANCE;
            }
        }
        return dataType;
    }

    protected Object getValues(Locale locale, DynamicPromptValueContextInterface context, ValueType returnType,
            SearchCriteria criteria, int index, int count) throws ValueProviderException {
        // Passing no prompt view skips the dependent-view check, and prompt values then come
        // straight from the context.
        return getValues(locale, null, context, returnType, criteria, index, count);
    }

    protected Object getValues(Locale locale, PromptViewInterface promptView, DynamicPromptValueContextInterface context,
            ValueType returnType, SearchCriteria criteria, int index, int count) throws ValueProviderException {
        // Tree results are refused before the index is checked or any query runs.
        if (returnType == ValueType.TREE) {
            throw new ValueProviderException(RB.getStringResource("RelationalDataItemValueProvider.UnsupportedMethodError.log"));
        }
        if (index < 0) {
            throw new ValueProviderException("Invalid index " + index);
        }
        DataItem item = dataItem(context);
        // When a view asks and one of the views it depends on has no value yet, no query is run.
        // The list returned here is the shared immutable empty list, unlike the fresh lists of the
        // other paths.
        if (promptView != null && context != null && !context.isValueSetForAllDependentPromptViews(promptView)) {
            return Collections.EMPTY_LIST;
        }
        // A negative threshold means no cap. The loop stops once that many matching items are
        // collected, so the cap counts matches and not scanned values: with threshold 2 and
        // matches a, b and c, only a and b are kept, and paging then works within those.
        int limit = threshold(context);
        List values = new ArrayList();
        for (Iterator it = distinctValues(item, locale, promptView, context).iterator(); it.hasNext() && (limit < 0 || values.size() < limit);) {
            ValueItem v = (ValueItem) it.next();
            if (criteria == null || criteria.matches((String) v.getLabel())) {
                values.add(v);
            }
        }
        // A negative count runs to the end. With 5 matches, index 3 and count 4 give end min(5, 7)
        // = 5 and items 3 and 4. Index 6 gives end 5, and since index >= end the result is an
        // empty list rather than a subList error.
        int end = count < 0 ? values.size() : Math.min(values.size(), index + count);
        return index >= end ? new ArrayList() : new ArrayList(values.subList(index, end));
    }

    /** @return the data item, resolved from its ID through the context's data provider when needed. */
    private DataItem dataItem(DynamicPromptValueContextInterface context) throws ValueProviderException {
        DataItem item = getDataItemFromID();
        DataProviderInterface dp = context == null ? null : context.getDataProvider();
        // Lookup by ID happens only when no item is held, the context's provider is a DataProvider
        // and an info map URL is set. The found item is stored with setDataItem, and a connection
        // failure is wrapped with its message.
        if (item == null && dp instanceof DataProvider && getInfoMapUrl() != null) {
            try {
                item = ((DataProvider) dp).getDataItemFromId(getInfoMapUrl(), getDataItemId());
                setDataItem(item);
            } catch (ServerConnectionException e) {
                throw new ValueProviderException(e, e.getMessage());
            }
        }
        // Reached with no item when the lookup was skipped or found nothing, and every caller then
        // fails with this error.
        if (item == null) {
            throw new ValueProviderException(RB.getStringResource("RelationalDataItemValueProvider.ValueDataItemNotSetError.txt"));
        }
        return item;
    }

    /** @return the threshold the context's data provider gives relational lists, or else this provider's. */
    private int threshold(DynamicPromptValueContextInterface context) {
        DataProviderInterface dp = context == null ? null : context.getDataProvider();
        if (dp instanceof DataProvider) {
            Map m = ((DataProvider) dp).getThresholdMap();
            // The provider's map overrides this provider's own threshold only when it holds the
            // relational list key; the value there is cast to Integer.
            if (m.containsKey(DataProviderUtil.RELATIONAL_LIST_THRESHOLD)) {
                return ((Integer) m.get(DataProviderUtil.RELATIONAL_LIST_THRESHOLD)).intValue();
            }
        }
        return getThreshold();
    }

    /** @return the item's distinct non-null values in order, as ValueItems, with the provider's filters applied. */
    private List distinctValues(DataItem item, Locale locale, PromptViewInterface promptView,
            DynamicPromptValueContextInterface context) throws ValueProviderException {
        BusinessModel model = item.getBusinessModel();
        // A business query's values are read from its parent business model; any other model is
        // used as it is.
        DataSelection ds = DataSelectionFactory.newDataSelection(model instanceof BusinessQuery
                ? ((BusinessQuery) model).getParentBusinessModel() : model);
        ResultSetInterface result = null;
        try {
            // A reference is replaced by the data item it refers to before a new reference is made
            // in this selection.
            DataItemReference ref = ds.newDataItemReference(item instanceof DataItemReference
                    ? ((DataItemReference) item).getBaseDataItem() : item);
            ds.addBusinessItem(ref);
            // Adding the item in the row role makes each result row carry one value of the item,
            // read back by the reference's result set ID.
            ds.addResultItem(ref, Role.ROW);
            List filters = new ArrayList();
            // resolves the filter list into allFilterList; the prompts it rebuilds are replaced by those held
            // before, so that asking for values leaves the provider's dependent prompts as they were
            List known = new ArrayList(dependentPrompts);
            getDependentPrompts(locale, context);
            dependentPrompts.clear();
            dependentPrompts.addAll(known);
            // Only FilterItem entries of the resolved filter list are applied to the query; other
            // entries are dropped.
            for (Iterator it = allFilterList.iterator(); it.hasNext();) {
                Object f = it.next();
                if (f instanceof FilterItem) {
                    filters.add(f);
                }
            }
            ds.setFilters(filters);
            ds.setPromptValues(promptValues(promptView, context));
            QueryConnectionInterface qc = getQueryConnector() != null ? getQueryConnector() : new QueryConnector();
            result = qc.retrieveQueryResult(ds, null);
            ResultSet rs = (ResultSet) result.getResultSet();
            // The TreeSet both removes duplicate values and sorts them in natural order, so the
            // values read must be mutually comparable. Nulls are skipped because natural ordering
            // rejects them.
            TreeSet values = new TreeSet();
            while (rs.next()) {
                Object v = rs.getObject(ref.getResultSetID());
                if (v != null) {
                    values.add(v);
                }
            }
            // The format uses the given locale, or the model's data locale when none is given.
            // Without a format, a value's text is its toString.
            SASFormat format = item.getFormat() == null ? null : SASFormat.getInstance(item.getFormat(),
                    locale == null ? model.getDataLocale() : locale);
            List items = new ArrayList(values.size());
            for (Iterator it = values.iterator(); it.hasNext();) {
                Object v = it.next();
                String text = format == null ? v.toString() : format.format(v).trim();
                // The raw value is appended only when it differs from the text: with display on, a
                // value M whose formatted text is Male becomes "Male (M)", while an unformatted
                // value gets no suffix.
                if (isValueDisplayed() && !text.equals(v.toString())) {
                    text = text + " (" + v + ")";
                }
                items.add(new ValueItem(text, v));
            }
            return items;
        } catch (MetadataException e) {
            throw new ValueProviderException(e, e.getMessage());
        } catch (DataRetrievalException e) {
            throw new ValueProviderException(e, e.getMessage());
        } catch (ExecutionException e) {
            throw new ValueProviderException(e, e.getMessage());
        } catch (SQLException e) {
            throw new ValueProviderException(e, e.getMessage());
        } catch (InvalidPromptValueException e) {
            throw new ValueProviderException(e, e.getMessage());
        } finally {
            // The result is closed and the selection disposed on every path. A failure to close is
            // only logged, so it cannot replace an exception already on its way out.
            if (result != null) {
                try {
                    result.close();
                } catch (ExecutionException e) {
                    getLogger2().warn(e.getMessage());
                }
            }
            ds.dispose();
        }
    }

    /**
     * @return the values of the prompts the provider depends on: those of the context, or when a prompt view
     *         asks, those of the views it depends on.
     */
    private static PromptValuesInterface promptValues(PromptViewInterface promptView,
            DynamicPromptValueContextInterface context) throws InvalidPromptValueException {
        // With no context there are no prompt values; with a context but no view, the context's
        // own values are used.
        if (context == null || promptView == null) {
            return context == null ? null : context.getPromptValues();
        }
        // A fresh group holds only the definitions of the views this view depends on. Fixed
        // prompts are added to the group, but their values are not set from the view.
        PromptValuesInterface values = new PromptValues(new PromptGroup());
        for (Iterator it = context.getDependentPromptViews(promptView).iterator(); it.hasNext();) {
            PromptViewInterface view = (PromptViewInterface) it.next();
            values.getPromptGroup().addPromptDefinition(view.getPromptDefinition());
            if (!view.getPromptDefinition().isFixed()) {
                values.setPromptValue(view.getPromptDefinition(), view.getPromptValue());
            }
        }
        return values;
    }
}
