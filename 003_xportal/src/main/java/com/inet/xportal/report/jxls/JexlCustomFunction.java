/*
 * Declares no members, so implementing classes take on no methods from it.
 */
package com.inet.xportal.report.jxls;

public interface JexlCustomFunction {
}
