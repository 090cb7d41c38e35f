/*
 * Contract for recording that an input text in a source language translates to the given output.
 */
package com.inet.xportal.nosql.web.provider;

public interface TranslateProvider {
	void translateTextUpdate(String sourceLanguage, String input, String output);
}
