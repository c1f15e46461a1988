package com.ralnoro.storage.valueprovider.workspace;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.datatypes.IntegerType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.models.CacheException;
import com.ralnoro.models.MutableThresholdInterface;
import com.ralnoro.models.SequentialCache;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.simplesqlmodel.Constant;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;

/**
 * Gives the distinct values of a table column read over a JDBC connection (optionally with a label column,
 * restricted by a where clause and searched on the label column, else the value column), in the order of the
 * labels. Values and labels can be formatted with their columns' SAS formats. When there is a label column, or
 * labels are formatted, each value comes as a ValueItem of its label and value; else the values come as they
 * are. Rows read are kept in a SequentialCache, so asking again for rows of the same query does not run it again.
 */
public class ColumnValueProvider extends AbstractPersistence
        implements ValueProviderInterface, ListSearchInterface, MutableThresholdInterface {

    private static final long serialVersionUID = 1L;

    /** The threshold of a new provider. */
    public static final int DEFAULT_THRESHOLD = 1000;

    /** The connection the values are read over. */
    protected transient Connection connection;
    /** Whether the connection is the caller's (and so never closed here). */
    protected boolean isUserConnection;
    protected String libref;
    protected String tableName;
    protected ColumnInfo valueColumn;
    protected ColumnInfo labelColumn;
    /** Restricts the rows read, or null. */
    protected Expression whereClause;
    /** The data type of the label (search) column once found, or null. */
    protected DataTypeInterface labelDataType;
    /** The data type of the value column once found, or null. */
    protected DataTypeInterface valueDataType;
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private int threshold = DEFAULT_THRESHOLD;
    private boolean formatLabels;
    private boolean formatValues;
    private boolean needQuoting;
    private transient SequentialCache cache;
    private transient String cacheKey;
    /** The values the query last built binds. */
    private transient List parameters = new ArrayList();

    public ColumnValueProvider() {
    }

    /** @param connection the caller's connection, which this provider does not close. */
    public ColumnValueProvider(Connection connection) {
        this.connection = connection;
        this.isUserConnection = true;
    }

    public String getDefinitionElementName() {
        return "ColumnValueProvider";
    }

    public void setTable(String libref, String tableName) {
        this.libref = libref;
        this.tableName = tableName;
    }

    public ColumnInfo getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(ColumnInfo valueColumn) {
        this.valueColumn = valueColumn;
        valueDataType = null;
    }

    public void setLabelColumn(ColumnInfo labelColumn) {
        this.labelColumn = labelColumn;
        labelDataType = null;
    }

    /** @return the column searched: the label column, or else the value column. */
    public ColumnInfo getSearchColumn() {
        return labelColumn != null ? labelColumn : valueColumn;
    }

    public void setWhereClause(Expression whereClause) {
        this.whereClause = whereClause;
    }

    public int getThreshold() {
        return threshold;
    }

    /** @param threshold the most values given when no count is asked for; negative for no limit. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isFormatLabels() {
        return formatLabels;
    }

    public void setFormatLabels(boolean formatLabels) {
        this.formatLabels = formatLabels;
    }

    public boolean isFormatValues() {
        return formatValues;
    }

    /** @param needQuoting whether table and column names are written in quotes. */
    public void setNeedQuoting(boolean needQuoting) {
        this.needQuoting = needQuoting;
    }

    /** @return the format labels are shown with: the label column's. */
    protected String getLabelFormat() {
        return labelColumn == null ? null : labelColumn.getFormat();
    }

    /** @return the format values are shown with: the value column's. */
    protected String getValueFormat() {
        return valueColumn == null ? null : valueColumn.getFormat();
    }

    protected static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public Object getValues(Locale locale) throws ValueProviderException {
        return getValues(locale, ValueType.LIST, 0, getThreshold());
    }

    public Object getValues(Locale locale, ValueType returnType, int index, int count) throws ValueProviderException {
        if (returnType == ValueType.TREE) {
            throw new ValueProviderException("Values of a column cannot be given as a tree");
        }
        return getValues(locale, (SearchCriteria) null, index, count);
    }

    public Object getValues(Locale locale, SearchCriteria criteria, int index, int count) throws ValueProviderException {
        String query = buildQuery(new HashMap(), criteria);
        try {
            return Arrays.asList(getValuesFromServer(locale, query, index, count));
        } catch (SQLException e) {
            throw new ValueProviderException(e, e.getMessage());
        } catch (CacheException e) {
            throw new ValueProviderException(e, e.getMessage());
        }
    }

    /**
     * @param context what the where clause's text needs, such as the prompt values
     *        (PromptReference.PROMPT_VALUES).
     * @param criteria a search on the search column, or null.
     * @return the SQL query of the distinct values (and labels), ordered by label, with a "?" for each value of
     *         the where clause and the search; getValuesFromServer binds those values.
     * @throws ValueProviderException when no table or value column is set, a prompt in the where clause has no
     *         value, or the search operator is unknown.
     */
    public String buildQuery(HashMap context, SearchCriteria criteria) throws ValueProviderException {
        if (isEmpty(tableName) || valueColumn == null) {
            throw new ValueProviderException("No table or value column is set");
        }
        List values = new ArrayList();
        context.put(Constant.PARAMETERS, values);
        context.put(ColumnInfo.NEED_QUOTING, Boolean.valueOf(needQuoting));
        String value = valueColumn.getSQL(context);
        String label = labelColumn == null ? null : labelColumn.getSQL(context);
        StringBuffer sql = new StringBuffer("SELECT DISTINCT ").append(value);
        if (label != null) {
            sql.append(", ").append(label);
        }
        sql.append(" FROM ");
        if (!isEmpty(libref)) {
            sql.append(ColumnInfo.quote(libref, needQuoting)).append('.');
        }
        sql.append(ColumnInfo.quote(tableName, needQuoting));
        List conditions = new ArrayList();
        if (whereClause != null) {
            conditions.add(whereClause.getSQL(context));
        }
        if (criteria != null) {
            conditions.add(searchCondition(getSearchColumn().getSQL(context), criteria, context));
        }
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
        }
        parameters = values;
        return sql.append(" ORDER BY ").append(label != null ? label : value).toString();
    }

    private static String searchCondition(String column, SearchCriteria criteria, Map context) throws ValueProviderException {
        boolean cs = criteria.isCaseSensitiveSearch();
        String col = "CAST(" + column + " AS VARCHAR)";
        if (!cs) {
            col = "UPPER(" + col + ")";
        }
        String text = cs ? criteria.getTextToMatch() : criteria.getTextToMatch().toUpperCase();
        String like = text.replaceAll("([\\\\%_])", "\\\\$1");
        Object op = criteria.getOperator();
        if (SearchCriteria.OPERATOR_EQUAL.equals(op)) {
            return col + " = " + Constant.parameter(text, context);
        } else if (SearchCriteria.OPERATOR_NOT_EQUAL.equals(op)) {
            return col + " <> " + Constant.parameter(text, context);
        } else if (SearchCriteria.OPERATOR_CONTAINS.equals(op)) {
            return col + " LIKE " + Constant.parameter("%" + like + "%", context) + " ESCAPE '\\'";
        } else if (SearchCriteria.OPERATOR_NOT_CONTAINS.equals(op)) {
            return col + " NOT LIKE " + Constant.parameter("%" + like + "%", context) + " ESCAPE '\\'";
        } else if (SearchCriteria.OPERATOR_STARTS_WITH.equals(op)) {
            return col + " LIKE " + Constant.parameter(like + "%", context) + " ESCAPE '\\'";
        } else if (SearchCriteria.OPERATOR_ENDS_WITH.equals(op)) {
            return col + " LIKE " + Constant.parameter("%" + like, context) + " ESCAPE '\\'";
        } else if (SearchCriteria.OPERATOR_MATCH_PATTERN.equals(op)) {
            return col + " LIKE " + Constant.parameter(patternToLike(text), context) + " ESCAPE '\\'";
        }
        throw new ValueProviderException("Unknown search operator " + op);
    }

    /** @return the LIKE pattern of a pattern with the wildcards "?" and "*" ("\" keeps the next one literal). */
    private static String patternToLike(String pattern) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length() && (pattern.charAt(i + 1) == '?' || pattern.charAt(i + 1) == '*')) {
                sb.append(pattern.charAt(++i));
            } else if (c == '?') {
                sb.append('_');
            } else if (c == '*') {
                sb.append('%');
            } else {
                sb.append(c == '%' || c == '_' || c == '\\' ? "\\" + c : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /**
     * Runs the query over the connection (or takes its rows from the cache) and gives its values from index on.
     *
     * @param query the query buildQuery last gave, whose values are bound to it.
     * @param count how many values; negative for all.
     * @throws SQLException when there is no connection.
     * @throws CacheException when the query fails (its cause says why).
     */
    public Object[] getValuesFromServer(final Locale locale, final String query, int index, int count)
            throws SQLException, CacheException {
        if (connection == null || connection.isClosed()) {
            throw new SQLException("No connection to read the values over");
        }
        final List values = parameters;
        String key = query + "\n" + values + "\n" + locale;
        if (cache == null || !key.equals(cacheKey)) {
            cache = new SequentialCache(new SequentialCache.Source() {
                public List read(int start, int n) throws CacheException {
                    return readRows(locale, query, values, start, n);
                }
            });
            if (threshold > 0) {
                cache.configureCache(threshold, threshold, -1, -1, -1);
            }
            cacheKey = key;
        }
        return cache.get(index, count).toArray();
    }

    private List readRows(Locale locale, String query, List values, int start, int n) throws CacheException {
        List rows = new ArrayList();
        try (PreparedStatement st = connection.prepareStatement(query)) {
            if (n >= 0) {
                st.setMaxRows(start + n);
            }
            for (int i = 0; i < values.size(); i++) {
                st.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = st.executeQuery()) {
                for (int i = 0; i < start && rs.next(); i++) {
                }
                while ((n < 0 || rows.size() < n) && rs.next()) {
                    Object value = rs.getObject(1);
                    Object label = labelColumn != null ? rs.getObject(2) : value;
                    Object v = isFormatValues() ? format(value, getValueFormat(), locale) : value;
                    if (labelColumn != null || isFormatLabels()) {
                        rows.add(new ValueItem(isFormatLabels() ? format(label, getLabelFormat(), locale) : label, v));
                    } else {
                        rows.add(v);
                    }
                }
            }
        } catch (SQLException e) {
            throw new CacheException("The values could not be read: " + e.getMessage(), e);
        }
        return rows;
    }

    /** @return the value's text in the SAS format (without the default-format marker), or its plain text. */
    private static String format(Object value, String format, Locale locale) {
        if (value == null) {
            return "";
        }
        SASFormat f = SASFormat.getInstance(ColumnInfo.stripDefault(format), locale);
        return f == null ? value.toString() : f.format(value).trim();
    }

    /**
     * @return the data type of the column's values, from the column's JDBC type.
     * @throws ValueProviderException when there is no connection or the column cannot be read.
     */
    public DataTypeInterface findDataType(ColumnInfo column) throws ValueProviderException {
        try {
            if (connection == null || connection.isClosed() || column == null) {
                throw new ValueProviderException("No connection or column to find a data type for");
            }
            HashMap context = new HashMap();
            context.put(ColumnInfo.NEED_QUOTING, Boolean.valueOf(needQuoting));
            String table = (isEmpty(libref) ? "" : ColumnInfo.quote(libref, needQuoting) + ".")
                    + ColumnInfo.quote(tableName, needQuoting);
            try (Statement st = connection.createStatement();
                    ResultSet rs = st.executeQuery("SELECT " + column.getSQL(context) + " FROM " + table + " WHERE 1 = 0")) {
                switch (rs.getMetaData().getColumnType(1)) {
                case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                case Types.CLOB:
                    return StringType.DEFAULT_INSTANCE;
                case Types.DATE: return DateType.DEFAULT_INSTANCE;
                case Types.TIME: return TimeType.DEFAULT_INSTANCE;
                case Types.TIMESTAMP: return TimeStampType.DEFAULT_INSTANCE;
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                    return IntegerType.DEFAULT_INSTANCE;
                default: return DoubleType.DEFAULT_INSTANCE;
                }
            }
        } catch (SQLException e) {
            throw new ValueProviderException(e, e.getMessage());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnValueProvider clone = (ColumnValueProvider) super.clone();
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        clone.cache = null;
        clone.cacheKey = null;
        return clone;
    }

    public void consumeAttributes(AttributesProvider provider) {
        super.consumeAttributes(provider);
        setThreshold(provider.consumeIntAttr("threshold", DEFAULT_THRESHOLD));
        libref = provider.consumeAttr("libref");
        tableName = provider.consumeAttr("tableName");
        String value = provider.consumeAttr("valueColumn");
        String valueFormat = provider.consumeAttr("valueFormat");
        setValueColumn(value == null ? null : new ColumnInfo(value, valueFormat));
        String label = provider.consumeAttr("labelColumn");
        String labelFormat = provider.consumeAttr("labelFormat");
        setLabelColumn(label == null ? null : new ColumnInfo(label, labelFormat));
        formatLabels = provider.consumeBooleanAttr("formatLabels", false);
        formatValues = provider.consumeBooleanAttr("formatValues", false);
    }

    protected void writeDefinition(Element element, PromptsWritingContext context) throws BackingStoreException {
        super.writeDefinition(element, context);
        XmlUtil.setIntAttr(element, "threshold", threshold, DEFAULT_THRESHOLD);
        XmlUtil.setAttr(element, "libref", libref);
        XmlUtil.setAttr(element, "tableName", tableName);
        if (valueColumn != null) {
            XmlUtil.setAttr(element, "valueColumn", valueColumn.getName());
            XmlUtil.setAttr(element, "valueFormat", valueColumn.getFormat());
        }
        if (labelColumn != null) {
            XmlUtil.setAttr(element, "labelColumn", labelColumn.getName());
            XmlUtil.setAttr(element, "labelFormat", labelColumn.getFormat());
        }
        XmlUtil.setBooleanAttr(element, "formatLabels", formatLabels, false);
        XmlUtil.setBooleanAttr(element, "formatValues", formatValues, false);
    }
}
