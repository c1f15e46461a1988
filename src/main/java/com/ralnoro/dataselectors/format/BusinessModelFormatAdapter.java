/*
 * Lists the format categories and formats that a business model's server properties describe for
 * DOUBLE values. getFormatTypes offers only the categories that have at least one format, keyed by
 * their SASFormatCategory, and getFormatByType turns one category's descriptions into
 * FormatDescription objects. Both read the server properties again on every call, and any failure
 * to read them reaches the caller as an IllegalStateException.
 */
package com.ralnoro.dataselectors.format;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatCategory;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatDescription;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatException;
import com.ralnoro.models.formats.FormatDescription;
import com.ralnoro.swing.visuals.dataselectors.format.FormatAdapterInterface;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The formats a business model's query server offers for numeric values, read from the model's server
 * properties: the numeric, date-and-time and currency-conversion categories that have formats, and the formats
 * of each.
 */
public class BusinessModelFormatAdapter implements FormatAdapterInterface {

    /**
     * Paired by index with CATEGORY_KEYS: the category at i is labelled by the resource key at i,
     * and this order is the order of the map getFormatTypes returns.
     */
    private static final SASFormatCategory[] CATEGORIES = { SASFormatCategory.NUMERIC_CATEGORY,
            SASFormatCategory.DATE_TIME_CATEGORY, SASFormatCategory.CURRENCY_CONVERSION_CATEGORY };
    private static final String[] CATEGORY_KEYS = { "BusinessQueryFormatAdapter.Numeric.txt",
            "BusinessQueryFormatAdapter.DateTime.txt", "BusinessQueryFormatAdapter.CurrencyConversion.txt" };

    private final BusinessModel model;

    public BusinessModelFormatAdapter(BusinessModel model) {
        this.model = model;
    }

    /**
     * @param dataType only java.sql.Types.DOUBLE is supported.
     * @throws IllegalArgumentException for another type.
     */
    public Map getFormatTypes(int dataType, Locale locale) {
        // Any other type, such as VARCHAR, is rejected before the server properties are read.
        if (dataType != Types.DOUBLE) {
            throw new IllegalArgumentException("Only SQL type DOUBLE is supported.");
        }
        // LinkedHashMap keeps the CATEGORIES order; a category with no formats is left out, so the
        // map may hold fewer than three entries, or none.
        Map types = new LinkedHashMap(3);
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (descriptions(CATEGORIES[i]).size() > 0) {
                types.put(CATEGORIES[i], RB.getStringResource(CATEGORY_KEYS[i], locale));
            }
        }
        return types;
    }

    public List getFormatByType(Object formatTypeID, Locale locale) {
        List formats = new ArrayList();
        // formatTypeID must be a SASFormatCategory, as the keys from getFormatTypes are; any other
        // object fails the cast.
        for (Iterator it = descriptions((SASFormatCategory) formatTypeID).iterator(); it.hasNext();) {
            SASFormatDescription d = (SASFormatDescription) it.next();
            // Name, example, description, widths and decimal widths carry over one to one, in the
            // server's order.
            FormatDescription f = new FormatDescription();
            f.setBaseFormatName(d.getBaseFormatName());
            f.setExample(d.getExample());
            f.setDescription(d.getDescription());
            f.setMinWidth(d.getMinWidth());
            f.setMaxWidth(d.getMaxWidth());
            f.setDefaultWidth(d.getDefaultWidth());
            f.setMinDecimalWidth(d.getMinDecimalWidth());
            f.setMaxDecimalWidth(d.getMaxDecimalWidth());
            f.setDefaultDecimalWidth(d.getDefaultDecimalWidth());
            f.setDecimalWidthSupported(d.isDecimalWidthSupported());
            formats.add(f);
        }
        return formats;
    }

    /** @throws IllegalStateException when the model's server properties cannot be read. */
    private List descriptions(SASFormatCategory category) {
        try {
            ServerProperties sp = model.getServerProperties();
            // A model without server properties is an error rather than an empty list.
            if (sp == null) {
                throw new IllegalStateException("The business model has no server properties");
            }
            return sp.getSASFormatDescriptions(category);
        } catch (MetadataException e) {
            // Both checked exceptions become unchecked, keeping the localized message and the
            // original exception as cause.
            throw (IllegalStateException) new IllegalStateException(e.getLocalizedMessage()).initCause(e);
        } catch (SASFormatException e) {
            throw (IllegalStateException) new IllegalStateException(e.getLocalizedMessage()).initCause(e);
        }
    }
}
