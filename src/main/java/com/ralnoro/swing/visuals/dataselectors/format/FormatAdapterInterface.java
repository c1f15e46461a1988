package com.ralnoro.swing.visuals.dataselectors.format;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data a format selector shows: the categories of formats offered for a type of data, and the formats of a
 * category.
 */
public interface FormatAdapterInterface {

    /**
     * @param dataType the SQL type (java.sql.Types) of the values to format.
     * @param locale the locale of the names.
     * @return the categories that have formats, each mapped to its localized name, in display order.
     */
    Map getFormatTypes(int dataType, Locale locale);

    /**
     * @param formatTypeID a key of the map getFormatTypes gives.
     * @param locale the locale of the descriptions.
     * @return the formats of the category, as models.formats.FormatDescription objects.
     */
    List getFormatByType(Object formatTypeID, Locale locale);
}
