/*
 * Two tag kinds, LINE and BLOCK, each carrying a fixed integer exposed through getType.
 */
package com.inet.xportal.web.tag;

/**
 * Represent tag type supports
 */
public enum TagType {
    LINE(2), BLOCK(1);

    private int type;

    TagType(int t) {
        this.type = t;
    }

    public int getType() {
        return this.type;
    }
}
