package com.ralnoro.dataselectors.format;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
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
 * An adapter that implements the data source interface used by the format selectors.  This adapter reads 
 * the received BusinessQuery to determine what formats are available for a double value in the 
 * data source for the BusinessQuery's business model.
 */
public class BusinessQueryFormatAdapter implements FormatAdapterInterface {

    /**
     * Returns the format categories (SASFormatCategory constants) for which the server of the BusinessQuery's
     * business model has formats, each mapped to its localized name.
     * @param dataType Only the SQL type DOUBLE (java.sql.Types.DOUBLE) is supported in this implementation.
     * @param locale The locale requested for format data.
     * @return Map A Map of SASFormatCategory keys to localized category names. If no formats are found for a
     * category it will not be present in the map.
     */
    public Map getFormatTypes(int dataType, Locale locale) {
        Map formatMap = null;

        // The check runs before server properties are fetched, so an unsupported type fails with
        // IllegalArgumentException without touching business model metadata.
        if( dataType != Types.DOUBLE ) {  // only support double formats for BusinessQueries
            throw new IllegalArgumentException("Only SQL type DOUBLE is supported.");
        }

        // Fetches and caches server properties on first use and throws IllegalStateException if it
        // cannot get them, so serverProperties is non-null from here on.
        setServerProperties();
        // LinkedHashMap keeps insertion order, so callers always see the categories as numeric,
        // then date/time, then currency conversion. The capacity of 3 matches the three possible
        // categories.
        formatMap = new LinkedHashMap(3);

        try {
            List formats = null;


            // add numeric formats to formatMap if the server supports them
            formats = serverProperties.getSASFormatDescriptions(SASFormatCategory.NUMERIC_CATEGORY);
            // A category is listed only when the server has at least one format in it. The list is
            // fetched here just to test its size.
            if ( formats.size() > 0 ) {
                formatMap.put( SASFormatCategory.NUMERIC_CATEGORY, RB.getStringResource("BusinessQueryFormatAdapter.Numeric.txt", locale) );
            }

            // add date and time formats to formatMap if the server supports them
            formats = serverProperties.getSASFormatDescriptions(SASFormatCategory.DATE_TIME_CATEGORY);
            if ( formats.size() > 0 ) {
                formatMap.put( SASFormatCategory.DATE_TIME_CATEGORY, RB.getStringResource("BusinessQueryFormatAdapter.DateTime.txt", locale) );
            }

            // add currency conversion formats to formatMap if the server supports them
            formats = serverProperties.getSASFormatDescriptions(SASFormatCategory.CURRENCY_CONVERSION_CATEGORY);
            if ( formats.size() > 0 ) {
                formatMap.put( SASFormatCategory.CURRENCY_CONVERSION_CATEGORY, RB.getStringResource("BusinessQueryFormatAdapter.CurrencyConversion.txt", locale) );
            }
        } catch( SASFormatException e ) {
            // The checked SASFormatException is rethrown unchecked because this method declares no
            // checked exceptions. The original is kept as the cause.
            IllegalStateException ise = new IllegalStateException( e.getLocalizedMessage() );
            ise.initCause( e );
            throw ise;
        }

        return formatMap;
    }

    /**
     * Returns a list of format descriptions for the formats in the category identified by the formatTypeID argument.
     *
     * @param formatTypeID the SASFormatCategory of the formats you are requesting.
     * @param locale The locale requested for format data.
     * @return List A list of FormatDescription objects for the formats supported by the server.
     */
    public List getFormatByType(Object formatTypeID, Locale locale) {

        setServerProperties();
        List formatList = new ArrayList();
        try {
            // formatTypeID must be a SASFormatCategory, normally a key from getFormatTypes. Any
            // other type throws ClassCastException.
            List formats = serverProperties.getSASFormatDescriptions((SASFormatCategory) formatTypeID);

            Iterator iter = formats.iterator();
            while ( iter.hasNext() ) {
                // Each server-specific description is copied field by field into a generic
                // FormatDescription, so callers get no server types.
                FormatDescription genericFormat = new FormatDescription();
                SASFormatDescription specificFormat = (SASFormatDescription) iter.next();
                genericFormat.setBaseFormatName(specificFormat.getBaseFormatName());
                genericFormat.setExample(specificFormat.getExample());
                genericFormat.setDescription(specificFormat.getDescription());
                genericFormat.setMinWidth(specificFormat.getMinWidth());
                genericFormat.setMaxWidth(specificFormat.getMaxWidth());
                genericFormat.setDefaultWidth(specificFormat.getDefaultWidth());
                genericFormat.setMinDecimalWidth(specificFormat.getMinDecimalWidth());
                genericFormat.setMaxDecimalWidth(specificFormat.getMaxDecimalWidth());
                genericFormat.setDefaultDecimalWidth(specificFormat.getDefaultDecimalWidth());
                genericFormat.setDecimalWidthSupported(specificFormat.isDecimalWidthSupported());
                formatList.add(genericFormat);
            }
        } catch (SASFormatException sfe) {
            IllegalStateException ise = new IllegalStateException( sfe.getLocalizedMessage() );
            ise.initCause( sfe );
            throw ise;
        }
        return formatList;    
    }

    
    /**
     * Creates a new adapter and sets the model.
     * 
     * @param model The model being adapted.
     */
    public BusinessQueryFormatAdapter(BusinessQuery model) {
        // Only the query is stored here. Its server properties are read on the first format call,
        // not at construction.
        this.model = model;
    }

     private void setServerProperties() {
         // Server properties are fetched once per adapter and then reused, so later changes to the
         // query's business model are not seen.
         if (serverProperties == null) {
             try {
                  serverProperties = model.getBusinessModel().getServerProperties();
             } catch (MetadataException e) {            
                 IllegalStateException ise = new IllegalStateException( e.getLocalizedMessage() );
                 ise.initCause(e);
                 throw ise;
             }
             // A null result becomes an exception here, so the callers never test serverProperties
             // for null.
             if (serverProperties == null) {
                 throw new IllegalStateException("businessQuery.getBusinessModel().getServerProperties() returned null");
             }
         }
     }

    private BusinessQuery model;

    private boolean serverPropertiesSet;
    private ServerProperties serverProperties;
}
