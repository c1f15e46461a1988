package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicListSearchInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

/**
 * Base of the dynamic value providers that read their values through a data provider: the data provider
 * last given by a context (or set), which the provider uses when it is asked without a context.
 */
public abstract class BasePromptDynamicValueProvider extends AbstractPersistence
        implements DynamicValueProviderInterface, DynamicListSearchInterface, ListSearchInterface {

    private static final long serialVersionUID = 1L;

    /** The data provider values are read through, or null. */
    protected transient DataProviderInterface dataprovider;

    public DataProviderInterface getDataProvider() {
        return dataprovider;
    }

    public void setDataProvider(DataProviderInterface dataProvider) {
        this.dataprovider = dataProvider;
    }
}
