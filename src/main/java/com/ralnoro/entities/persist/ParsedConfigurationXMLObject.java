package com.ralnoro.entities.persist;

import com.ralnoro.entities.EntityRB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What an attribute's configuration XML says about its possible values: an enumeration of values with labels per
 * language, or a dynamic values query of a named type. Made by
 * {@link ConfigurationXMLPersistenceUtility#createParsedConfigurationXMLObject(String, Map)}.
 */
public class ParsedConfigurationXMLObject {

    /** Computes the possible values of an attribute when they are asked for. */
    public interface DynamicValuesProvider {

        /**
         * @param queryInfo what the query needs to run (for an "SQL" query, the java.sql.Connection to run it on).
         * @return the values, in order, each mapped to its label.
         * @throws IllegalArgumentException when queryInfo is not what the query needs.
         * @throws IllegalStateException when the query fails.
         */
        Map getMapOfValues(Object queryInfo);
    }

    private final List _values = new ArrayList();
    private final List _labels = new ArrayList();
    private String _queryType;
    private DynamicValuesProvider _provider;

    /** Adds an enumerated value with its labels (a Map from language, or null for any language, to label). */
    void addValue(String value, Map labels) {
        _values.add(value);
        _labels.add(labels);
    }

    void setDynamicValues(String queryType, DynamicValuesProvider provider) {
        _queryType = queryType;
        _provider = provider;
    }

    /** @return true when the XML enumerates values. */
    public boolean hasEnumeration() {
        return !_values.isEmpty();
    }

    /**
     * @return the enumerated values, in order, each mapped to its label for the locale's language, else its label for
     *         any language, else its own text.
     */
    public Map getEnumerationValuesLabelsMap(Locale locale) {
        Map map = new LinkedHashMap();
        for (int i = 0; i < _values.size(); i++) {
            Map labels = (Map) _labels.get(i);
            String label = (String) labels.get(locale == null ? null : locale.getLanguage());
            if (label == null) {
                label = (String) labels.get(null);
            }
            map.put(_values.get(i), label == null ? _values.get(i) : label);
        }
        return map;
    }

    /** @return the type of the dynamic values query, or null. */
    public String getQueryType() {
        return _queryType;
    }

    /** @return the provider answering the dynamic values query, or null when there is none. */
    public DynamicValuesProvider getDynamicValuesProvider() {
        return _provider;
    }

    /** Runs a SELECT whose first column holds the values and second column (if any) their labels. */
    static class SQLValuesProvider implements DynamicValuesProvider {

        private final String _sql;

        SQLValuesProvider(String sql) {
            _sql = sql;
        }

        public Map getMapOfValues(Object queryInfo) {
            if (!(queryInfo instanceof Connection)) {
                throw new IllegalArgumentException(EntityRB.getStringResource("noConnection.ex.txt"));
            }
            Map map = new LinkedHashMap();
            try {
                Statement st = ((Connection) queryInfo).createStatement();
                try {
                    ResultSet rs = st.executeQuery(_sql);
                    boolean labelled = rs.getMetaData().getColumnCount() > 1;
                    while (rs.next()) {
                        map.put(rs.getObject(1), labelled ? rs.getObject(2) : rs.getObject(1));
                    }
                } finally {
                    st.close();
                }
            } catch (SQLException e) {
                IllegalStateException ise = new IllegalStateException(e.getMessage());
                ise.initCause(e);
                throw ise;
            }
            return map;
        }
    }
}
