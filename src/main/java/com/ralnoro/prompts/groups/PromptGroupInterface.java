package com.ralnoro.prompts.groups;

import java.util.List;

/**
 * A group of prompt definitions asked together.
 */
public interface PromptGroupInterface {

    /** Adds a definition; one already in the group is not added again. */
    void addPromptDefinition(com.ralnoro.prompts.definitions.PromptDefinitionInterface definition);

    /** @return the definitions, in the order they were added. */
    List getPromptDefinitions();
}
