package com.inet.xportal.thesis.biolap;

import io.druid.query.aggregation.AggregatorFactory;
import io.druid.query.aggregation.PostAggregator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An expression over the query's aggregators, written "name = expression", e.g.
 * "avgTime = longSumProcessTime / count". The expression takes numbers, aggregator names, + - * /
 * and parentheses; without "=" the expression itself is the name.
 */
public class PostAggExpr {

	private final String name;
	private final String expression;
	private List<String> fields;
	private int pos;

	public PostAggExpr(String expression) {
		int eq = expression.indexOf('=');
		this.name = (eq > 0 ? expression.substring(0, eq) : expression).trim();
		this.expression = eq > 0 ? expression.substring(eq + 1) : expression;
	}

	/**
	 * The post-aggregator computing the expression, or null when the expression is malformed or
	 * names a field that is not among the aggregators.
	 */
	public PostAggregator exp(Aggregators aggregators) {
		fields = new ArrayList<>();
		for (AggregatorFactory factory : aggregators.getAggregators()) {
			fields.add(factory.getName());
		}
		pos = 0;
		try {
			PostAggregator result = sum(name);
			skip();
			return pos == expression.length() ? result : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private PostAggregator sum(String alias) {
		PostAggregator left = product(alias);
		while (skip() == '+' || peek() == '-') {
			ArithmeticFunc func = expression.charAt(pos++) == '+' ? ArithmeticFunc.PLUS : ArithmeticFunc.MINUS;
			left = Aggregator.arithmetic(alias, func, Arrays.asList(left, product(alias)), null);
		}
		return left;
	}

	private PostAggregator product(String alias) {
		PostAggregator left = factor(alias);
		while (skip() == '*' || peek() == '/') {
			ArithmeticFunc func = expression.charAt(pos++) == '*' ? ArithmeticFunc.MULTIPLY : ArithmeticFunc.DIVIDE;
			left = Aggregator.arithmetic(alias, func, Arrays.asList(left, factor(alias)), null);
		}
		return left;
	}

	private PostAggregator factor(String alias) {
		char c = skip();
		if (c == '(') {
			pos++;
			PostAggregator inner = sum(alias);
			if (skip() != ')') {
				throw new IllegalArgumentException("')' expected at " + pos);
			}
			pos++;
			return inner;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < expression.length() && (Character.isDigit(peek()) || peek() == '.')) {
				pos++;
			}
			return Aggregator.constant(alias, Double.valueOf(expression.substring(start, pos)));
		}
		while (pos < expression.length() && (Character.isLetterOrDigit(peek()) || peek() == '_')) {
			pos++;
		}
		String field = expression.substring(start, pos);
		if (!fields.contains(field)) {
			throw new IllegalArgumentException("Unknown field '" + field + "' at " + start);
		}
		return Aggregator.fieldAccess(alias, field, false);
	}

	// skips blanks and returns the next character, or 0 at the end
	private char skip() {
		while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos))) {
			pos++;
		}
		return peek();
	}

	private char peek() {
		return pos < expression.length() ? expression.charAt(pos) : 0;
	}
}
