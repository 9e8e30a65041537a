/*
 * An immutable pair. The int and long factories store the decimal text, so a level of 3 logs the
 * same whether it is given as 3 or as "3".
 */
package com.elnovik.grow;

/**
 * One name/value pair of an analytics event.
 */
public class EventParameter {
    public final String name;
    public final String value;

    private EventParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static EventParameter from(String name, String value) {
        return new EventParameter(name, value);
    }

    public static EventParameter from(String name, int value) {
        return new EventParameter(name, String.valueOf(value));
    }

    public static EventParameter from(String name, long value) {
        return new EventParameter(name, String.valueOf(value));
    }
}
