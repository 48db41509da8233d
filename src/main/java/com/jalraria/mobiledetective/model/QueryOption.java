/*
 * Immutable pair of a value and a display label; toString returns the label, and sorting compares
 * labels only.
 */
package com.jalraria.mobiledetective.model;

public final class QueryOption implements Comparable {

    public QueryOption(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public final String getValue() {
        return name;
    }

    @Override
    public final String toString() {
        return label;
    }

    @Override
    public final int compareTo(Object obj) {
        // Uses case-sensitive String order on the label; an argument that isn't a QueryOption
        // throws ClassCastException.
        return label.compareTo(((QueryOption) obj).label);
    }

    private final String name;
    private final String label;
}
