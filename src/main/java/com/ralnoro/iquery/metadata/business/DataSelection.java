package com.ralnoro.iquery.metadata.business;

/**
 * A query over a business model, made by DataSelectionFactory. The model keeps it as a child until it is
 * disposed.
 */
public class DataSelection extends BusinessQuery {

    private static int counter;

    private final String id;

    DataSelection(BusinessModel businessModel) {
        super(businessModel);
        synchronized (DataSelection.class) {
            id = "DS" + (++counter);
        }
    }

    /** @return the ID that names the selection in a query server's results. */
    public String getID() {
        return id;
    }

    /**
     * @return a new selection over the same model with the same items, roles, filters, sorts, steps and totals.
     */
    public DataSelection copy() {
        DataSelection copy = new DataSelection(getParentBusinessModel());
        copyInto(copy);
        return copy;
    }

    /**
     * Detaches the selection from its model.
     */
    public void dispose() {
        if (getParentBusinessModel() != null) {
            getParentBusinessModel().removeChild(this);
        }
    }
}
