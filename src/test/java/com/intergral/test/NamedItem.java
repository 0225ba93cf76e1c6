package com.intergral.test;

/** The class that NameGetter's @ClassMatcher names. */
public class NamedItem {
    private final String name;

    public NamedItem(String name) {
        this.name = name;
    }
}
