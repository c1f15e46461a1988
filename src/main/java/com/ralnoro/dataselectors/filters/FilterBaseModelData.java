package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessModel;

/** The model data a filter object factory works on: the business model (an information map or query). */
public class FilterBaseModelData {

    private final BusinessModel _businessModel;

    public FilterBaseModelData(BusinessModel businessModel) {
        _businessModel = businessModel;
    }

    public BusinessModel getBusinessModel() {
        return _businessModel;
    }
}
