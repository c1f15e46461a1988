package com.ralnoro.prompts;

import com.ralnoro.storage.olap.MetadataInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * A dynamic prompt value context: a data provider, prompt values, the OLAP metadata to read members from
 * (optional), and for each prompt view the views it depends on.
 */
public class DynamicPromptValueContext implements DynamicPromptValueContextInterface {

    private final DataProviderInterface dataProvider;
    private final PromptValuesInterface promptValues;
    private MetadataInterface metadata;
    private final Map dependencies = new HashMap();

    public DynamicPromptValueContext(DataProviderInterface dataProvider, PromptValuesInterface promptValues) {
        this.dataProvider = dataProvider;
        this.promptValues = promptValues;
    }

    public DataProviderInterface getDataProvider() {
        return dataProvider;
    }

    public PromptValuesInterface getPromptValues() {
        return promptValues;
    }

    /** @return the OLAP metadata members are read from, or null to let the provider find it. */
    public MetadataInterface getMetadata() {
        return metadata;
    }

    /** Records that the view depends on the other view. */
    public void addDependency(PromptViewInterface view, PromptViewInterface dependsOn) {
        List l = (List) dependencies.get(view);
        if (l == null) {
            l = new ArrayList();
            dependencies.put(view, l);
        }
        l.add(dependsOn);
    }

    public Collection getDependentPromptViews(PromptViewInterface promptView) {
        List l = (List) dependencies.get(promptView);
        return l == null ? new ArrayList() : new ArrayList(l);
    }

    public boolean isValueSetForAllDependentPromptViews(PromptViewInterface promptView) {
        for (Iterator it = getDependentPromptViews(promptView).iterator(); it.hasNext();) {
            if (((PromptViewInterface) it.next()).getPromptValue() == null) {
                return false;
            }
        }
        return true;
    }
}
