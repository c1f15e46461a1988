/*
 * Keeps definitions in the order added, skipping one already present by equals;
 * getPromptDefinitions hands out a copy, so changing that list leaves the group unchanged.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of prompt definitions, in the order they were added.
 */
public class PromptGroup implements PromptGroupInterface {

    private final List definitions = new ArrayList();

    public void addPromptDefinition(PromptDefinitionInterface definition) {
        if (!definitions.contains(definition)) {
            definitions.add(definition);
        }
    }

    public List getPromptDefinitions() {
        return new ArrayList(definitions);
    }
}
