package com.inet.xportal.rule.expression;

/**
 * Base of the operators: holds the operator string, its precedence, associativity and whether it
 * gives a boolean result.
 */
public abstract class AbstractOperator implements Operator {
	/** This operator's name (pattern). */
	protected String oper;
	/** Operators precedence. */
	protected int precedence;
	/** Operator is left associative. */
	protected boolean leftAssoc;
	/** Whether this operator is boolean or not. */
	protected boolean booleanOperator = false;

	protected AbstractOperator(String oper, int precedence, boolean leftAssoc, boolean booleanOperator) {
		this.oper = oper;
		this.precedence = precedence;
		this.leftAssoc = leftAssoc;
		this.booleanOperator = booleanOperator;
	}

	protected AbstractOperator(String oper, int precedence, boolean leftAssoc) {
		this(oper, precedence, leftAssoc, false);
	}

	public String getOper() {
		return oper;
	}

	public int getPrecedence() {
		return precedence;
	}

	public boolean isLeftAssoc() {
		return leftAssoc;
	}

	public boolean isBooleanOperator() {
		return booleanOperator;
	}
}
