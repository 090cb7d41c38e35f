package com.inet.xportal.common.sphere;

import java.io.File;
import java.util.List;

/**
 * Reads the area names of a theme archive's pages; the implementation is named by the "parser"
 * key of the theme section of the settings.
 */
public interface ThemeAreasParser {

	void parser(List<String> pages, File theme);
}
