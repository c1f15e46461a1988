/*
 * Builds totals selector models over a business query. The two adapters share the column-totals
 * flag through TotalsAdapter, and each adds its own flags. The flags stay false until
 * valuesFromDataModel(true) reads them from the query's total types, and the setters afterwards
 * change only the flags, never the query. The OLAP adapter reads its row flags from Role.COLUMN
 * and its column flags from Role.ROW.
 */
package com.ralnoro.dataselectors.totals;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Role;

/**
 * Makes the model of a totals selector for a query. A query keeps the totals of its rows as the total type of
 * Role.COLUMN and those of its columns as that of Role.ROW: GRANDTOTAL for totals, SUBTOTAL for subtotals, ALLTOTAL
 * for both.
 */
public class TotalsSelectorAdapterFactory {

    private TotalsSelectorAdapterFactory() {
    }

    /** @return a RelationalTotalsSelectorInterface over the query. */
    public static Object getRelationalAdapter(BusinessQuery query) {
        return new RelationalTotalsAdapter(query);
    }

    /** @return an OLAPTotalsSelectorInterface over the query. */
    public static Object getOLAPAdapter(BusinessQuery query) {
        return new OLAPTotalsAdapter(query);
    }

    /**
     * This is true for GRANDTOTAL or ALLTOTAL; a null or unknown type gives false because the
     * comparison is made on the constant.
     */
    private static boolean hasTotals(BusinessQuery query, Role role) {
        String type = query.getTotalType(role);
        return "GRANDTOTAL".equals(type) || "ALLTOTAL".equals(type);
    }

    /**
     * This is true for SUBTOTAL or ALLTOTAL, so a type of ALLTOTAL sets both the totals flag and
     * the subtotals flag.
     */
    private static boolean hasSubtotals(BusinessQuery query, Role role) {
        String type = query.getTotalType(role);
        return "SUBTOTAL".equals(type) || "ALLTOTAL".equals(type);
    }

    private abstract static class TotalsAdapter implements TotalsSelectorInterface {

        protected final BusinessQuery query;
        protected boolean columnTotals;

        TotalsAdapter(BusinessQuery query) {
            this.query = query;
        }

        public boolean columnTotals() {
            return columnTotals;
        }

        public void columnTotals(boolean on) {
            columnTotals = on;
        }
    }

    private static class RelationalTotalsAdapter extends TotalsAdapter implements RelationalTotalsSelectorInterface {

        RelationalTotalsAdapter(BusinessQuery query) {
            super(query);
        }

        public void valuesFromDataModel(boolean fromDataModel) {
            // With false, the flag keeps whatever value was set on the adapter.
            if (fromDataModel) {
                // Any total type of Role.COLUMN that TOTAL_NONE does not equal turns the grand
                // total row on, whether it is GRANDTOTAL, SUBTOTAL or ALLTOTAL.
                columnTotals = !BusinessQuery.TOTAL_NONE.equals(query.getTotalType(Role.COLUMN));
            }
        }
    }

    private static class OLAPTotalsAdapter extends TotalsAdapter implements OLAPTotalsSelectorInterface {

        private boolean rowTotals;
        private boolean rowSubtotals;
        private boolean columnSubtotals;

        OLAPTotalsAdapter(BusinessQuery query) {
            super(query);
        }

        public void valuesFromDataModel(boolean fromDataModel) {
            if (fromDataModel) {
                // For example, a Role.COLUMN type of SUBTOTAL gives rowTotals false and
                // rowSubtotals true, while ALLTOTAL makes both true.
                rowTotals = hasTotals(query, Role.COLUMN);
                rowSubtotals = hasSubtotals(query, Role.COLUMN);
                columnTotals = hasTotals(query, Role.ROW);
                columnSubtotals = hasSubtotals(query, Role.ROW);
            }
        }

        public boolean rowTotals() {
            return rowTotals;
        }

        public void rowTotals(boolean on) {
            rowTotals = on;
        }

        public boolean rowSubtotals() {
            return rowSubtotals;
        }

        public void rowSubtotals(boolean on) {
            rowSubtotals = on;
        }

        public boolean columnSubtotals() {
            return columnSubtotals;
        }

        public void columnSubtotals(boolean on) {
            columnSubtotals = on;
        }
    }
}
