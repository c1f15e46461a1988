package com.ralnoro.iquery.metadata.expr;

/**
 * How conditions combine: all must hold (AND) or any may hold (OR).
 */
public final class ConditionalRelationType {

    public static final ConditionalRelationType AND = new ConditionalRelationType("AND");
    public static final ConditionalRelationType OR = new ConditionalRelationType("OR");

    private final String name;

    private ConditionalRelationType(String name) {
        this.name = name;
    }

    /** @return "AND" or "OR", the text that stands for the type when saved. */
    public String getPersistentForm() {
        return name;
    }

    public String toString() {
        return name;
    }
}
