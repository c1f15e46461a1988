package com.ralnoro.prompts;

import java.util.Collection;

/**
 * The state a dynamic value provider is asked in: the prompt values given so far, the prompts a prompt view
 * depends on, and the data provider through which values are read.
 */
public interface DynamicPromptValueContextInterface {

    /** @return the data provider, or null. */
    DataProviderInterface getDataProvider();

    /** @return the values given to the prompts so far, or null. */
    PromptValuesInterface getPromptValues();

    /** @return the prompt views the view depends on (PromptViewInterface objects). */
    Collection getDependentPromptViews(PromptViewInterface promptView);

    /** @return true when every prompt view the view depends on has a value. */
    boolean isValueSetForAllDependentPromptViews(PromptViewInterface promptView);
}
