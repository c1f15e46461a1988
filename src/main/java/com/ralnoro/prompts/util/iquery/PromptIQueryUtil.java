package com.ralnoro.prompts.util.iquery;

import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.OperandInterface;
import com.ralnoro.storage.simplesqlmodel.PromptReference;

import java.util.List;

/**
 * Helpers for prompts used in queries.
 */
public final class PromptIQueryUtil {

    private PromptIQueryUtil() {
    }

    /**
     * Adds to the list the names of the prompts the expression refers to, each once, in the order they appear.
     */
    public static void promptsFromExpression(Expression expression, List prompts) {
        collect(expression, prompts);
    }

    private static void collect(OperandInterface op, List prompts) {
        if (op instanceof PromptReference) {
            String name = ((PromptReference) op).getPromptName();
            if (!prompts.contains(name)) {
                prompts.add(name);
            }
        } else if (op instanceof Expression) {
            collect(((Expression) op).getLeft(), prompts);
            collect(((Expression) op).getRight(), prompts);
        }
    }
}
