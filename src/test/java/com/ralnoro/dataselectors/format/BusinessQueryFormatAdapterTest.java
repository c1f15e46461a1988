/*
 * Tests the format adapter built over a business query. For a DOUBLE item it expects two format
 * categories and four numeric formats, each with an example, widths and decimal-width support. It
 * expects an empty list for the currency conversion category. It expects an argument error for
 * other SQL types and a state error when the model has no server properties.
 */
package com.ralnoro.dataselectors.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatCategory;
import com.ralnoro.models.formats.FormatDescription;

import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class BusinessQueryFormatAdapterTest {

    @Test
    public void listsTheFormatsOfferedForANumericItem() throws Exception {
        BusinessQuery q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue");
        BusinessQueryFormatAdapter adapter = new BusinessQueryFormatAdapter(q);

        // The expected string fixes the entry order with NUMERIC first, so a map whose iteration
        // order differs fails this assertion even with the same entries.
        Map types = adapter.getFormatTypes(Types.DOUBLE, Locale.ENGLISH);
        assertEquals("{NUMERIC=Numeric, DATE_TIME=Date and time}", types.toString());

        List numeric = adapter.getFormatByType(SASFormatCategory.NUMERIC_CATEGORY, Locale.ENGLISH);
        assertEquals("[BEST, COMMA, DOLLAR, PERCENT]", numeric.toString());
        // Index 1 is COMMA in the list just asserted, and every element is expected to be a
        // FormatDescription.
        FormatDescription comma = (FormatDescription) numeric.get(1);
        assertEquals("1,234.50", comma.getExample());
        assertEquals(12, comma.getDefaultWidth());
        assertEquals(31, comma.getMaxDecimalWidth());
        assertTrue(comma.isDecimalWidthSupported());
        // BEST, at index 0, is expected to take no decimal width, while COMMA does.
        assertFalse(((FormatDescription) numeric.get(0)).isDecimalWidthSupported());
        // A category that holds no formats gives an empty list, not an exception.
        assertEquals(0, adapter.getFormatByType(SASFormatCategory.CURRENCY_CONVERSION_CATEGORY, Locale.ENGLISH).size());
    }

    @Test
    public void refusesTypesOtherThanDoubleAndModelsWithoutServerProperties() throws Exception {
        BusinessQuery q = TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region");
        try {
            // The message is compared word for word, so rewording it in the adapter breaks this
            // test.
            new BusinessQueryFormatAdapter(q).getFormatTypes(Types.VARCHAR, Locale.ENGLISH);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Only SQL type DOUBLE is supported.", expected.getMessage());
        }
        // DOUBLE is used here so the type check cannot be what fails; the expected message names
        // the call that returned null for this map, which is built from a label alone.
        BusinessQuery orphan = DataSelectionFactory.newDataSelection(new InformationMap("Map without a server"));
        try {
            new BusinessQueryFormatAdapter(orphan).getFormatTypes(Types.DOUBLE, Locale.ENGLISH);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("businessQuery.getBusinessModel().getServerProperties() returned null", expected.getMessage());
        }
    }
}
