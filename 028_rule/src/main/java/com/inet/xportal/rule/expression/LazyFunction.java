package com.inet.xportal.rule.expression;

public interface LazyFunction {
	/**
	 * Get the name of the function.
	 * @return The name of the function.
	 */
	String getName();

	/**
	 * Get the number of parameters expected for this function.
	 * @return The number of parameters expected for this function. A negative value means any number of parameters
	 *         is allowed.
	 */
	int getNumParams();

	/**
	 * Indicates whether a variable number of parameters is allowed for this function.
	 * @return <code>true</code> if a variable number of arguments is allowed for this function, <code>false</code> otherwise
	 */
	boolean numParamsVaries();

	/**
	 * Returns true if the function is a boolean function
	 * @return <code>true</code> if the function returns a boolean result
	 */
	boolean isBooleanFunction();
}
