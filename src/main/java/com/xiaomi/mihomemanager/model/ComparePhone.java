/*
 * Immutable pair of a parameter title and the combined value text; splitting content into the two
 * phones' values is left to whoever reads it.
 */
package com.xiaomi.mihomemanager.model;

/**
 * One row of a phone comparison: the parameter's title and the two phones' values as "left_right".
 */
public class ComparePhone {

    private final String title;
    private final String content;

    public ComparePhone(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
