package com.ralnoro.iquery.metadata.business.step;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps joined by AND or OR, possibly negated: the members kept are those the steps keep together (AND) or
 * any of them keeps (OR). Each step after the first has a condition, "AND" or "OR", joining it to those
 * before it.
 */
public class CompoundStep implements StepInterface {

    private final List steps = new ArrayList();
    private final List stepsConditions = new ArrayList();
    private String conditionType = "AND";
    private boolean negated;

    /**
     * Adds a step, joined to those before it by the compound's condition type.
     */
    public void addStep(StepInterface step) {
        if (!steps.isEmpty()) {
            stepsConditions.add(conditionType);
        }
        steps.add(step);
    }

    /** @return the steps, in order (the list itself). */
    public List getSteps() {
        return steps;
    }

    /** @return the condition, "AND" or "OR", joining each step after the first (the list itself). */
    public List getStepsConditions() {
        return stepsConditions;
    }

    /**
     * Sets the condition of the steps already joined and of those added from now on.
     *
     * @param conditionType "AND" or "OR".
     */
    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
        for (int i = 0; i < stepsConditions.size(); i++) {
            stepsConditions.set(i, conditionType);
        }
    }

    public boolean isNegated() {
        return negated;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }
}
