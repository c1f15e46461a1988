package com.ralnoro.dataselectors.filters;

/** How the nodes of a logical group of a filter tree are joined: AND or OR. */
public final class ConditionalRelationType {

    public static final ConditionalRelationType AND = new ConditionalRelationType("AND");
    public static final ConditionalRelationType OR = new ConditionalRelationType("OR");

    private final String _name;

    private ConditionalRelationType(String name) {
        _name = name;
    }

    /** @return AND or OR for the text (any case, surrounding blanks ignored), or null. */
    public static ConditionalRelationType findType(String text) {
        String t = text == null ? "" : text.trim();
        return AND._name.equalsIgnoreCase(t) ? AND : OR._name.equalsIgnoreCase(t) ? OR : null;
    }

    /** @return "AND" or "OR". */
    public String toString() {
        return _name;
    }
}
