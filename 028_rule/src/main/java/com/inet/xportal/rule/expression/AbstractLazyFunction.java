package com.inet.xportal.rule.expression;

import java.util.Locale;

public abstract class AbstractLazyFunction implements LazyFunction{
	/** Name of this function. */
	protected String name;
	/** Number of parameters expected for this function. <code>-1</code> denotes a variable number of parameters. */
	protected int numParams;
	/** Functions that return a boolean should be treated differently by the parser */
	protected boolean booleanFunction;

	protected AbstractLazyFunction(String name, int numParams, boolean booleanFunction)
	{
		this.name = name.toUpperCase(Locale.ROOT);
		this.numParams = numParams;
		this.booleanFunction = booleanFunction;
	}

	protected AbstractLazyFunction(String name, int numParams)
	{
		this(name,numParams,false);
	}

	/**
	 * @see com.inet.xportal.rule.expression.LazyFunction#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see com.inet.xportal.rule.expression.LazyFunction#getNumParams()
	 */
	public int getNumParams() {
		return numParams;
	}

	/**
	 * @see com.inet.xportal.rule.expression.LazyFunction#numParamsVaries()
	 */
	public boolean numParamsVaries() {
		return numParams < 0;
	}

	/**
	 * @see com.inet.xportal.rule.expression.LazyFunction#isBooleanFunction()
	 */
	public boolean isBooleanFunction()
	{
		return booleanFunction;
	}
}
