package com.ralnoro.storage.simplesqlmodel;

import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.storage.valueprovider.ValueProviderException;

import java.util.Map;

/**
 * The value of a prompt, named by the prompt's name, in a simple SQL condition.
 */
public class PromptReference implements OperandInterface {

    /** Context key of the PromptValuesInterface the values are taken from. */
    public static final String PROMPT_VALUES = "PROMPT_VALUES_OPERAND_CONTEXT";

    private final String promptName;

    public PromptReference(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptName() {
        return promptName;
    }

    /**
     * @return "?" (or a list of them for several values), the prompt's value being added to the context's
     *         Constant.PARAMETERS.
     * @throws ValueProviderException when there are no prompt values, or the prompt has no value.
     */
    public String getSQL(Map context) throws ValueProviderException {
        PromptValuesInterface values = context == null ? null : (PromptValuesInterface) context.get(PROMPT_VALUES);
        PromptDefinitionInterface def = values == null ? null : values.getPromptDefinition(promptName, true);
        if (def == null) {
            throw new ValueProviderException("The prompt " + promptName + " has no value");
        }
        try {
            return Constant.parameter(values.getPromptValue(def), context);
        } catch (PromptValueNotFoundException e) {
            throw new ValueProviderException(e, e.getMessage());
        }
    }

    public String toString() {
        return "&" + promptName;
    }
}
