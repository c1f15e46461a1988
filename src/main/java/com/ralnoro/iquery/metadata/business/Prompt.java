package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.AbstractExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt: a value the user gives when a query runs, used in filter conditions in place of a constant.
 */
public class Prompt extends BusinessItem implements ExpressionInterface {

    private int expressionType = TYPE_CHARACTER;
    private PromptDefinitionInterface promptDefinition;
    private com.ralnoro.entities.AttributeDescriptorInterface attributeDescriptor;

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    /** @return the definition of the prompt (its name, labels, value type), or null. */
    public PromptDefinitionInterface getPromptDefinition() {
        return promptDefinition;
    }

    public void setPromptDefinition(PromptDefinitionInterface promptDefinition) {
        this.promptDefinition = promptDefinition;
    }

    /**
     * @return the descriptor of the prompt's value (its type, default, whether it takes several values); made,
     *         typed as text, on first use.
     */
    public com.ralnoro.entities.AttributeDescriptorInterface getAttributeDescriptor() {
        if (attributeDescriptor == null) {
            attributeDescriptor = new com.ralnoro.entities.AttributeDescriptor(getLabel(),
                    com.ralnoro.entities.AttributeTypeFactory.STRING_ATTRIBUTE_TYPE);
        }
        return attributeDescriptor;
    }
}
