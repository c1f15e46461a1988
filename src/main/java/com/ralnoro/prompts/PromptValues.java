/*
 * Stores values for the prompt definitions of one group and looks definitions up by name.
 * setPromptValue checks group membership and value count before storing, and the getters treat a
 * missing entry and a null entry alike as no value.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The values given to the prompts of a group. A value is accepted only for a definition of the group, and a
 * collection of values only up to the definition's maximum value count.
 */
public class PromptValues implements PromptValuesInterface {

    private final PromptGroupInterface group;
    /**
     * Keyed by the definition objects themselves; setting a prompt again replaces its earlier
     * value.
     */
    private final Map values = new HashMap();

    public PromptValues(PromptGroupInterface group) {
        this.group = group;
    }

    public PromptGroupInterface getPromptGroup() {
        return group;
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean ignoreCase) {
        // Scans the group's definitions in order and returns the first match, so with ignoreCase
        // true and both "Region" and "REGION" in the group, the one added first is returned;
        // definitions without a name never match.
        for (Iterator it = group.getPromptDefinitions().iterator(); it.hasNext();) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) it.next();
            String n = d.getPromptName();
            if (n != null && (ignoreCase ? n.equalsIgnoreCase(name) : n.equals(name))) {
                return d;
            }
        }
        return null;
    }

    public boolean isPromptValueAvailable(PromptDefinitionInterface definition) {
        return values.get(definition) != null;
    }

    public Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException {
        Object v = values.get(definition);
        // A value stored as null lands here too, since setPromptValue accepts null.
        if (v == null) {
            throw new PromptValueNotFoundException("The prompt " + (definition == null ? null : definition.getPromptName())
                    + " has no value");
        }
        return v;
    }

    public void setPromptValue(Object definition, Object value) throws InvalidPromptValueException {
        if (!group.getPromptDefinitions().contains(definition)) {
            throw new InvalidPromptValueException("The prompt " + definition + " is not in the prompt group");
        }
        PromptDefinitionInterface d = (PromptDefinitionInterface) definition;
        // Only Collection values are counted: with a maximum of 1, a list of two values is
        // refused, while an array of two passes.
        if (value instanceof Collection && ((Collection) value).size() > d.getMaximumValueCount()) {
            throw new InvalidPromptValueException("The prompt " + d.getPromptName() + " takes at most "
                    + d.getMaximumValueCount() + " values");
        }
        values.put(definition, value);
    }
}
