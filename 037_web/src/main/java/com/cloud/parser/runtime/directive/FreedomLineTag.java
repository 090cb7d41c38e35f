package com.cloud.parser.runtime.directive;

/**
 * The line (no #end) form of FreedomTag.
 */
public class FreedomLineTag extends FreedomTag {

    @Override
    public int getType() {
        return LINE;
    }
}
