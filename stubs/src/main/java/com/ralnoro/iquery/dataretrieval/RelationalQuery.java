package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.serverprop.FunctionNameID;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.storage.jdbc.ColumnFormatInterface;
import com.ralnoro.text.SASFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Stand-in for the query server's relational engine: it turns a relational business query into SQL on the
 * H2 database (its result items, grouping when some items are aggregates, its filters, its sort order, a grand
 * total row, a row limit) with every value as a parameter, and runs it. The result is a disconnected result set
 * whose columns are named by the items' result-set IDs, labelled by their labels and formatted by their formats
 * (ColumnFormatInterface). A column asked for with
 * its formatted values (format type 1 or 2) gives the formatted text through getObject and getString, and its
 * raw value through the typed getters.
 */
public final class RelationalQuery {

    private final BusinessQuery query;
    private final List params = new ArrayList();
    /** Whether a filter is only checked, so that a prompt without a value yet stands for no value. */
    private boolean verifying;

    private RelationalQuery(BusinessQuery query) {
        this.query = query;
    }

    /**
     * Runs a query.
     */
    public static ResultSet run(BusinessQuery query) throws DataRetrievalException {
        RelationalQuery rq = new RelationalQuery(query);
        String sql = rq.select(query.getResultItems(), query.getFilters());
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                PreparedStatement ps = c.prepareStatement(sql)) {
            rq.bind(ps);
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            try (ResultSet rs = ps.executeQuery()) {
                rows.populate(rs);
            }
            return rq.present(rows);
        } catch (SQLException e) {
            throw new DataRetrievalException("The query could not run: " + e.getMessage(), e);
        }
    }

    /**
     * @return the distinct values of a data item, in order, at most limit of them (0: no limit), as
     *         rows of (value).
     */
    public static List distinctValues(DataItem item, BusinessModel model, int limit) throws DataRetrievalException {
        RelationalQuery rq = new RelationalQuery(model instanceof BusinessQuery ? (BusinessQuery) model : null);
        String expr = rq.plain(item, model);
        String sql = "SELECT DISTINCT " + expr + " FROM " + table(model) + " ORDER BY 1" + (limit > 0 ? " LIMIT ?" : "");
        List values = new ArrayList();
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                PreparedStatement ps = c.prepareStatement(sql)) {
            rq.bind(ps);
            if (limit > 0) {
                ps.setInt(rq.params.size() + 1, limit);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
        } catch (SQLException e) {
            throw new DataRetrievalException("The values of " + item.getLabel() + " could not be read: " + e.getMessage(), e);
        }
        return values;
    }

    /**
     * Checks that a filter's condition can be run on its model's data.
     */
    public static void verify(FilterItem filter) throws DataRetrievalException {
        BusinessModel model = filter.getBusinessModel();
        RelationalQuery rq = new RelationalQuery(model instanceof BusinessQuery ? (BusinessQuery) model : null);
        rq.verifying = true;
        String where = rq.condition(filter.getExpression(), model, false);
        String sql = "SELECT COUNT(*) FROM " + table(model) + " WHERE " + where;
        try (Connection c = IntelligentQueryMetadataServiceFactory.getConnection();
                PreparedStatement ps = c.prepareStatement(sql)) {
            rq.bind(ps);
            ps.executeQuery().close();
        } catch (SQLException e) {
            throw new DataRetrievalException("The filter cannot run: " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ SQL

    private String select(List items, List filters) throws DataRetrievalException {
        BusinessModel model = query;
        boolean grouped = false;
        for (Iterator it = items.iterator(); it.hasNext();) {
            grouped |= isAggregate((DataItem) it.next());
        }
        if (items.isEmpty()) {
            throw new DataRetrievalException("The query has no result items");
        }
        StringBuffer cols = new StringBuffer();
        StringBuffer totalCols = new StringBuffer();
        List groupBy = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            DataItem item = (DataItem) items.get(i);
            String expr = column(item, model, grouped);
            cols.append(i > 0 ? ", " : "").append(expr).append(" AS ").append(alias(item));
            totalCols.append(i > 0 ? ", " : "").append(isAggregate(item) ? expr : "NULL").append(" AS ").append(alias(item));
            if (grouped && !isAggregate(item)) {
                groupBy.add(expr);
            }
        }
        StringBuffer where = new StringBuffer();
        StringBuffer having = new StringBuffer();
        List whereParams = new ArrayList();
        List havingParams = new ArrayList();
        for (Iterator it = filters.iterator(); it.hasNext();) {
            FilterItem f = (FilterItem) it.next();
            int mark = params.size();
            boolean onAggregates = grouped && refersToAggregate(f.getExpression());
            String c = condition(f.getExpression(), model, onAggregates);
            List p = new ArrayList(params.subList(mark, params.size()));
            params.subList(mark, params.size()).clear();
            (onAggregates ? having : where).append(onAggregates ? (having.length() > 0 ? " AND " : "") : (where.length() > 0 ? " AND " : "")).append('(').append(c).append(')');
            (onAggregates ? havingParams : whereParams).addAll(p);
        }
        String from = " FROM " + table(model) + (where.length() > 0 ? " WHERE " + where : "");
        StringBuffer sql = new StringBuffer("SELECT ").append(cols).append(", 0 AS \"ROW_KIND\"").append(from);
        if (!groupBy.isEmpty()) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupBy.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(groupBy.get(i));
            }
        }
        if (having.length() > 0) {
            sql.append(" HAVING ").append(having);
        }
        List all = new ArrayList(whereParams);
        all.addAll(havingParams);
        if (grouped && !BusinessQuery.TOTAL_NONE.equals(query.getTotalType(Role.COLUMN))) {
            // the grand total: the aggregates over all rows that pass the row filters, after the other rows
            sql.append(" UNION ALL SELECT ").append(totalCols).append(", 1").append(from);
            all.addAll(whereParams);
        }
        StringBuffer outer = new StringBuffer("SELECT ");
        List shown = shown();
        for (int i = 0; i < shown.size(); i++) {
            outer.append(i > 0 ? ", " : "").append(alias((DataItem) shown.get(i)));
        }
        outer.append(" FROM (").append(sql).append(") ORDER BY \"ROW_KIND\"");
        for (Iterator it = query.getSortOrderPrecedence().iterator(); it.hasNext();) {
            DataItem sorted = (DataItem) it.next();
            DataItem column = resultColumn(items, sorted);
            if (column != null) {
                outer.append(", ").append(alias(column))
                        .append(sorted.getSortDirection() == DataItemActionType.SORT_DESCENDING ? " DESC" : " ASC");
            }
        }
        int limit = limit(model);
        if (limit > 0) {
            outer.append(" LIMIT ?");
            all.add(Integer.valueOf(limit));
        }
        params.clear();
        params.addAll(all);
        return outer.toString();
    }

    /** @return the result item the sorted item is, or stands for (by result-set ID). */
    private static DataItem resultColumn(List items, DataItem sorted) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            DataItem d = (DataItem) it.next();
            if (d == sorted || d.getResultSetID().equals(sorted.getResultSetID())) {
                return d;
            }
        }
        return null;
    }

    private static int limit(BusinessModel model) {
        for (Iterator it = model.getObjects(BusinessModel.INCLUDE_PARENTS, Governing.class).iterator(); it.hasNext();) {
            int n = ((Governing) it.next()).getOutputObservations();
            if (n > 0) {
                return n;
            }
        }
        return 0;
    }

    private static String alias(DataItem item) {
        return "\"" + item.getResultSetID().replace("\"", "") + "\"";
    }

    /** @return the quoted table the model reads. */
    static String table(BusinessModel model) throws DataRetrievalException {
        for (Iterator it = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataSource.class).iterator(); it.hasNext();) {
            DataSource ds = (DataSource) it.next();
            if (!(ds instanceof DataSourceCube)) {
                return IntelligentQueryMetadataServiceFactory.identifierOf(ds.getTableName());
            }
        }
        throw new DataRetrievalException("The model " + model + " reads no table");
    }

    /** @return the item followed through references to the item that holds its expression. */
    private static DataItem resolve(DataItem item) {
        while (item instanceof DataItemReference && item.getExpression() instanceof DataItem) {
            item = (DataItem) item.getExpression();
        }
        return item;
    }

    private static boolean isAggregate(DataItem item) {
        if (item.getExpression() instanceof FractionOfTotalExpression) {
            return true;
        }
        return item.getUsage() == DataItemActionType.USAGE_AGGREGATE;
    }

    private boolean refersToAggregate(Object expression) {
        for (Iterator it = com.ralnoro.iquery.metadata.expr.ExpressionUtil.collect(expression, DataItem.class).iterator(); it.hasNext();) {
            if (isAggregate((DataItem) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the SQL of a result column: the item's aggregate when it is one and the query groups rows.
     */
    private String column(DataItem item, BusinessModel model, boolean grouped) throws DataRetrievalException {
        ExpressionInterface e = item.getExpression();
        if (e instanceof FractionOfTotalExpression) {
            FractionOfTotalExpression f = (FractionOfTotalExpression) e;
            String num = column(f.getNumerator(), model, true);
            String over = f.getDenominator() == null ? "" : "PARTITION BY " + plain(f.getDenominator(), model);
            return "CAST(" + num + " AS DOUBLE) / NULLIF(SUM(" + num + ") OVER (" + over + "), 0)";
        }
        if (grouped && isAggregate(item) && !isFormula(item)) {
            String agg = item.getAggregation() == null ? "SUM" : item.getAggregation().toUpperCase(Locale.ROOT);
            if (!agg.matches("SUM|AVG|MIN|MAX|COUNT")) {
                throw new DataRetrievalException("Unknown aggregation " + agg);
            }
            return agg + "(" + plain(item, model) + ")";
        }
        if (isFormula(item)) {
            return formula(text((StringExpression) e), model, grouped);
        }
        return plain(item, model);
    }

    /** @return the text of a calculation or constant. */
    private static String text(StringExpression e) throws DataRetrievalException {
        try {
            return e.getText();
        } catch (MetadataException x) {
            throw new DataRetrievalException(x.getMessage(), x);
        }
    }

    private static boolean isFormula(DataItem item) {
        return item.getExpression() instanceof StringExpression;
    }

    /** @return the SQL of an item's values, row by row. */
    private String plain(DataItem item, BusinessModel model) throws DataRetrievalException {
        ExpressionInterface e = resolve(item).getExpression();
        if (e instanceof Column) {
            return IntelligentQueryMetadataServiceFactory.identifierOf(((Column) e).getColumnName());
        }
        if (e instanceof DataItem) {
            return plain((DataItem) e, model);
        }
        if (e instanceof StringExpression) {
            return formula(text((StringExpression) e), model, false);
        }
        throw new DataRetrievalException("The item " + item.getLabel() + " cannot be read from a table");
    }

    /** @return the SQL of a calculation, each item it names as the SQL of its column in parentheses. */
    private String formula(String text, BusinessModel model, boolean grouped) throws DataRetrievalException {
        StringBuffer sql = new StringBuffer();
        for (Iterator it = formulaParts(text, model).iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof DataItem) {
                DataItem ref = (DataItem) part;
                sql.append('(').append(column(ref, model, grouped && isAggregate(ref))).append(')');
            } else {
                sql.append(part);
            }
        }
        return sql.toString();
    }

    /**
     * Reads a calculation: numbers, + - * / and parentheses, and items named as &lt;&lt;ID or label&gt;&gt;.
     * Anything else is refused.
     *
     * @return its parts in order: the model's data items it names, and its other characters (Strings, SQL).
     */
    public static List formulaParts(String text, BusinessModel model) throws DataRetrievalException {
        List parts = new ArrayList();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (text.startsWith("<<", i)) {
                int end = text.indexOf(">>", i);
                if (end < 0) {
                    throw new DataRetrievalException("Unclosed item name in " + text);
                }
                parts.add(findItem(model, text.substring(i + 2, end).trim()));
                i = end + 2;
            } else if (Character.isDigit(c) || c == '.' || "+-*/() ".indexOf(c) >= 0) {
                parts.add(String.valueOf(c));
                i++;
            } else {
                throw new DataRetrievalException("Not a calculation the server runs: " + text);
            }
        }
        return parts;
    }

    private static DataItem findItem(BusinessModel model, String name) throws DataRetrievalException {
        for (Iterator it = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataItem.class).iterator(); it.hasNext();) {
            DataItem d = (DataItem) it.next();
            if (name.equals(d.getIntraModelID())) {
                return d;
            }
        }
        for (Iterator it = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataItem.class).iterator(); it.hasNext();) {
            DataItem d = (DataItem) it.next();
            if (name.equalsIgnoreCase(d.getLabel())) {
                return d;
            }
        }
        throw new DataRetrievalException("No data item " + name);
    }

    /**
     * @param aggregated whether data items in the condition stand for their aggregates (a HAVING condition).
     * @return the SQL of a condition, its values added as parameters.
     */
    String condition(ExpressionInterface e, BusinessModel model, boolean aggregated) throws DataRetrievalException {
        String sql;
        if (e instanceof SimpleConditionalExpression_Comparison) {
            SimpleConditionalExpression_Comparison c = (SimpleConditionalExpression_Comparison) e;
            sql = operand(c.getLeftExpression(), model, aggregated) + " " + c.getComparisonOperator().getSymbol() + " "
                    + operand(c.getRightExpression(), model, aggregated);
        } else if (e instanceof SimpleConditionalExpression_Between) {
            SimpleConditionalExpression_Between c = (SimpleConditionalExpression_Between) e;
            sql = operand(c.getWhatToCompare(), model, aggregated) + " BETWEEN " + operand(c.getLeftExpression(), model, aggregated)
                    + " AND " + operand(c.getRightExpression(), model, aggregated);
        } else if (e instanceof SimpleConditionalExpression_In) {
            SimpleConditionalExpression_In c = (SimpleConditionalExpression_In) e;
            StringBuffer list = new StringBuffer();
            for (Iterator it = c.getComparisonList().iterator(); it.hasNext();) {
                list.append(list.length() > 0 ? ", " : "").append(operand((ExpressionInterface) it.next(), model, aggregated));
            }
            sql = operand(c.getWhatToCompare(), model, aggregated) + " IN (" + list + ")";
        } else if (e instanceof SimpleConditionalExpression_Like) {
            SimpleConditionalExpression_Like c = (SimpleConditionalExpression_Like) e;
            sql = operand(c.getWhatToCompare(), model, aggregated) + " LIKE " + operand(c.getPatternExpression(), model, aggregated);
        } else if (e instanceof SimpleConditionalExpression_Contains) {
            SimpleConditionalExpression_Contains c = (SimpleConditionalExpression_Contains) e;
            sql = "LOCATE(" + operand(c.getWhatToContain(), model, aggregated) + ", " + operand(c.getWhatToCompare(), model, aggregated) + ") > 0";
        } else if (e instanceof SimpleConditionalExpression_TestForNull) {
            sql = operand(((SimpleConditionalExpression_TestForNull) e).getWhatToCompare(), model, aggregated) + " IS NULL";
        } else if (e instanceof CompoundConditionalExpression) {
            CompoundConditionalExpression c = (CompoundConditionalExpression) e;
            if (c.getRightExpression() == null) {
                sql = condition(c.getLeftExpression(), model, aggregated);
            } else {
                sql = "(" + condition(c.getLeftExpression(), model, aggregated) + ") " + c.getRelationType().getPersistentForm()
                        + " (" + condition(c.getRightExpression(), model, aggregated) + ")";
            }
        } else if (e instanceof MultipleConditionalExpression) {
            MultipleConditionalExpression m = (MultipleConditionalExpression) e;
            StringBuffer sb = new StringBuffer();
            for (Iterator it = m.getExpressionList().iterator(); it.hasNext();) {
                sb.append(sb.length() > 0 ? " " + m.getRelationType().getPersistentForm() + " " : "")
                        .append('(').append(condition((ExpressionInterface) it.next(), model, aggregated)).append(')');
            }
            sql = sb.length() == 0 ? "1 = 1" : sb.toString();
        } else if (e instanceof FunctionCall && ((FunctionCall) e).getArguments().size() == 2) {
            FunctionCall f = (FunctionCall) e;
            String what = operand((ExpressionInterface) f.getArguments().get(0), model, aggregated);
            String value = operand((ExpressionInterface) f.getArguments().get(1), model, aggregated);
            if (f.getFunction().getFunctionNameID() == FunctionNameID.CONTAINS) {
                sql = "LOCATE(" + value + ", " + what + ") > 0";
            } else if (f.getFunction().getFunctionNameID() == FunctionNameID.LIKE) {
                sql = what + " LIKE " + value;
            } else {
                throw new DataRetrievalException("Not a function the server runs: " + f);
            }
        } else {
            throw new DataRetrievalException("Not a condition the server runs on a table: " + e);
        }
        if (e instanceof ConditionalExpression && ((ConditionalExpression) e).isNegated()) {
            sql = "NOT (" + sql + ")";
        }
        return sql;
    }

    /** @return the SQL of an operand of a condition; constants become parameters. */
    private String operand(ExpressionInterface e, BusinessModel model, boolean aggregated) throws DataRetrievalException {
        if (e instanceof DataItem) {
            DataItem d = (DataItem) e;
            return aggregated && isAggregate(d) ? column(d, model, true) : plain(d, model);
        }
        if (e instanceof Column) {
            return IntelligentQueryMetadataServiceFactory.identifierOf(((Column) e).getColumnName());
        }
        if (e instanceof AbstractTimeValueExpression) {
            java.util.Date d = ((AbstractTimeValueExpression) e).getValue();
            int type = e.getExpressionType();
            // a date is the GMT midnight of its day
            params.add(d == null ? null : type == ExpressionInterface.TYPE_DATE
                    ? (Object) java.sql.Date.valueOf(d.toInstant().atZone(java.time.ZoneOffset.UTC).toLocalDate())
                    : type == ExpressionInterface.TYPE_TIME ? (Object) new java.sql.Time(d.getTime()) : new java.sql.Timestamp(d.getTime()));
            return "?";
        }
        if (e instanceof Prompt) {
            Object v = promptValue((Prompt) e);
            if (!(v instanceof Collection)) {
                params.add(v);
                return "?";
            }
            StringBuffer marks = new StringBuffer();
            for (Iterator it = ((Collection) v).iterator(); it.hasNext();) {
                params.add(it.next());
                marks.append(marks.length() > 0 ? ", ?" : "?");
            }
            return marks.toString();
        }
        if (e instanceof ConstantExpression || (e instanceof StringExpression && !(e instanceof ConditionalExpression))) {
            String text = e instanceof ConstantExpression ? ((ConstantExpression) e).getValue() : text((StringExpression) e);
            params.add(value(text, e.getExpressionType()));
            return "?";
        }
        throw new DataRetrievalException("Not a value the server reads: " + e);
    }

    /** @return the value, or collection of values, the query's prompt values give a prompt. */
    private Object promptValue(Prompt prompt) throws DataRetrievalException {
        PromptValuesInterface values = query == null ? null : query.getPromptValues();
        try {
            if (values != null && values.isPromptValueAvailable(prompt.getPromptDefinition())) {
                return values.getPromptValue(prompt.getPromptDefinition());
            }
        } catch (PromptValueNotFoundException x) {
            // no value
        }
        if (verifying) {
            return null;
        }
        throw new DataRetrievalException("The prompt " + (prompt.getPromptDefinition() == null ? prompt.getLabel()
                : prompt.getPromptDefinition().getPromptName()) + " has no value");
    }

    /** @return a constant's value as a parameter: a number for a numeric type, text without quotes otherwise. */
    private static Object value(String text, int type) throws DataRetrievalException {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (type == ExpressionInterface.TYPE_NUMERIC) {
            try {
                return Double.valueOf(t);
            } catch (NumberFormatException ex) {
                throw new DataRetrievalException("Not a number: " + text);
            }
        }
        if (t.length() >= 2 && (t.startsWith("'") && t.endsWith("'") || t.startsWith("\"") && t.endsWith("\""))) {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }

    private void bind(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }

    // ------------------------------------------------------------------ result

    /**
     * @return the rows with their columns named by result-set ID and labelled by the items' labels, and the
     *         formatted values of the columns asked for with them.
     */
    private ResultSet present(final CachedRowSet rows) throws SQLException {
        List items = shown();
        List all = query.getResultItems();
        List selected = query.getSelectedItems();
        ResultSetMetaData src = rows.getMetaData();
        final String[] itemFormats = new String[items.size()];
        final RowSetMetaDataImpl md = new Formats(itemFormats);
        md.setColumnCount(items.size());
        final SASFormat[] formats = new SASFormat[items.size()];
        Locale locale = query.getDataLocale();
        for (int i = 0; i < items.size(); i++) {
            DataItem item = (DataItem) items.get(i);
            md.setColumnName(i + 1, item.getResultSetID());
            md.setColumnLabel(i + 1, item.getLabel());
            md.setColumnType(i + 1, src.getColumnType(i + 1));
            md.setColumnTypeName(i + 1, src.getColumnTypeName(i + 1));
            md.setNullable(i + 1, ResultSetMetaData.columnNullable);
            itemFormats[i] = item.getFormat();
            int formatType = ((SelectedItem) selected.get(all.indexOf(item))).getFormatType();
            if (formatType != 0) {
                String f = item.getFormat() != null ? item.getFormat() : defaultFormat(item.getExpressionTypeIgnoringFormattingForced());
                formats[i] = SASFormat.getInstance(f, locale);
                if (formats[i] == null) {
                    formats[i] = SASFormat.getInstance(defaultFormat(item.getExpressionTypeIgnoringFormattingForced()), locale);
                }
            }
        }
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[] { ResultSet.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("getMetaData")) {
                            return md;
                        }
                        try {
                            Object raw = m.invoke(rows, args);
                            if ((m.getName().equals("getObject") || m.getName().equals("getString")) && args.length == 1
                                    && args[0] instanceof Integer) {
                                int col = ((Integer) args[0]).intValue() - 1;
                                if (raw != null && col >= 0 && col < formats.length && formats[col] != null) {
                                    Object v = rows.getObject(col + 1);
                                    return formats[col].format(v).trim();
                                }
                            }
                            return raw;
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    }
                });
    }

    /** The result's metadata, with the formats of the items' values. */
    private static final class Formats extends RowSetMetaDataImpl implements ColumnFormatInterface {

        private static final long serialVersionUID = 1L;
        private final String[] formats;

        Formats(String[] formats) {
            this.formats = formats;
        }

        public String getColumnFormat(int column) {
            return formats[column - 1];
        }
    }

    /** @return the result items that show: all but the hidden ones, which only sort or filter. */
    private List shown() {
        List shown = new ArrayList();
        for (Iterator it = query.getResultItems().iterator(); it.hasNext();) {
            Object item = it.next();
            try {
                if (query.getResultItemRole(item) != Role.HIDDEN) {
                    shown.add(item);
                }
            } catch (MetadataException e) {
                shown.add(item);
            }
        }
        return shown;
    }

    /** @return the format values of an expression type are shown in by default. */
    static String defaultFormat(int type) {
        switch (type) {
        case ExpressionInterface.TYPE_DATE: return "DATE9.";
        case ExpressionInterface.TYPE_TIME: return "TIME8.";
        case ExpressionInterface.TYPE_DATETIME: return "DATETIME18.";
        case ExpressionInterface.TYPE_NUMERIC: return "BEST12.";
        default: return "$.";
        }
    }
}
