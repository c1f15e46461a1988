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

    /**
     * @param text "AND" or "OR" in any case.
     * @return the type, or null when the text names none.
     */
    public static ConditionalRelationType fromPersistentForm(String text) {
        return AND.name.equalsIgnoreCase(text) ? AND : OR.name.equalsIgnoreCase(text) ? OR : null;
    }

    public String toString() {
        return name;
    }
}
