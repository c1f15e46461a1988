package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

/**
 * The values given to the prompts of a prompt group.
 */
public interface PromptValuesInterface {

    PromptGroupInterface getPromptGroup();

    /**
     * @param ignoreCase whether the name is compared ignoring case.
     * @return the group's definition of that name, or null.
     */
    PromptDefinitionInterface getPromptDefinition(String name, boolean ignoreCase);

    boolean isPromptValueAvailable(PromptDefinitionInterface definition);

    /** @throws PromptValueNotFoundException when the prompt has no value. */
    Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException;

    /**
     * @param definition a PromptDefinitionInterface of the group.
     * @throws InvalidPromptValueException when the definition is not in the group or the value does not fit it.
     */
    void setPromptValue(Object definition, Object value) throws InvalidPromptValueException;
}
