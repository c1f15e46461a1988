package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt as shown to the user: its definition and the value given to it so far.
 */
public interface PromptViewInterface {

    PromptDefinitionInterface getPromptDefinition();

    /** @return the value given, or null when none is given yet. */
    Object getPromptValue();
}
