package com.jalraria.mobiledetective.data;

/**
 * One line of a query's answer, with an optional "#RRGGBB" colour.
 */
public final class ResultLine {

    private final String text;
    private final String color;

    public ResultLine(String text) {
        this(text, null);
    }

    public ResultLine(String text, String color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
