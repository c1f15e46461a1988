package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.UserInfoInterface;

import java.util.Locale;

/**
 * The definition of a prompt: its name, its label and description per locale, the type of its values, how many
 * values it takes, whether the user may change it, and markers an application attaches to it.
 */
public interface PromptDefinitionInterface {

    String getPromptName();

    String getPromptLabel(Locale locale);

    String getPromptDescription(Locale locale);

    DataTypeInterface getPromptDataType();

    /** @return the most values the prompt takes. */
    int getMaximumValueCount();

    /** @return true when the value is set by the application and the user cannot change it. */
    boolean isFixed();

    UserInfoInterface getUserInfo();
}
