package com.ralnoro.iquery.metadata.business;

/**
 * Makes queries over business models.
 */
public final class DataSelectionFactory {

    private DataSelectionFactory() {
    }

    /**
     * @param businessModel the model, usually an information map.
     * @return a new, empty query over it.
     */
    public static DataSelection newDataSelection(BusinessModel businessModel) {
        return new DataSelection(businessModel);
    }
}
