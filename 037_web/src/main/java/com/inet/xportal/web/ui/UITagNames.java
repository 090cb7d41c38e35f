/*
 * Holds the names that the grid, column, button, function and data-init tags return from getName.
 */
package com.inet.xportal.web.ui;

public interface UITagNames {
    public static final String GRID = "grid";
    public static final String COLUMN = "column";
    public static final String BUTTON = "button";
    public static final String FUNCTION = "function";
    public static final String DATAINIT = "dataInit";
    
}
