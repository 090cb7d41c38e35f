/*
 * Turns one field condition into a criterion added to the container it was created for, then
 * returns that container so calls can chain. Plain comparisons become a FieldCriteria through add,
 * and shape queries become a GeoFieldCriteria through geo; both carry the unicodeCase flag taken
 * at creation. Iterables and coordinates are first copied into lists, with each point as an [x, y]
 * list of Double.
 */
package com.inet.xportal.xdb.query.impl;

import com.inet.xportal.xdb.query.FieldCriteria;
import com.inet.xportal.xdb.query.FieldEnd;
import com.inet.xportal.xdb.query.FilterOperator;
import com.inet.xportal.xdb.query.GeoFieldCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Adds a criterion on one field to the target container and hands the target back.
 *
 * @param <T> the container the criterion is added to
 */
@SuppressWarnings("rawtypes")
public class FieldEndImpl<T extends QueryImpl> implements FieldEnd<T> {

	private final T target;
	private final String field;
	/**
	 * Copied from the query when this object is made, so enabling unicode case later does not
	 * reach it.
	 */
	private final boolean unicodeCase;

	public FieldEndImpl(T target, String field, boolean unicodeCase) {
		this.target = target;
		this.field = field;
		this.unicodeCase = unicodeCase;
	}

	private T add(FilterOperator operator, Object value) {
		target.add(new FieldCriteria(field, operator, value, unicodeCase));
		return target;
	}

	private T geo(FilterOperator operator, Object value) {
		target.add(new GeoFieldCriteria(field, operator, value, unicodeCase, null));
		return target;
	}

	/**
	 * Copies the values into a new list, so the criterion holds a list rather than the caller's
	 * iterable; a null iterable throws NullPointerException.
	 */
	private static List<Object> list(Iterable<?> values) {
		List<Object> list = new ArrayList<Object>();
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	private static List<Double> point(double... xy) {
		List<Double> point = new ArrayList<Double>();
		for (double v : xy) {
			point.add(v);
		}
		return point;
	}

	@Override
	public T equal(Object value) {
		return add(FilterOperator.EQUAL, value);
	}

	@Override
	public T notEqual(Object value) {
		return add(FilterOperator.NOT_EQUAL, value);
	}

	@Override
	public T greaterThan(Object value) {
		return add(FilterOperator.GREATER_THAN, value);
	}

	@Override
	public T greaterThanOrEq(Object value) {
		return add(FilterOperator.GREATER_THAN_OR_EQUAL, value);
	}

	@Override
	public T lessThan(Object value) {
		return add(FilterOperator.LESS_THAN, value);
	}

	@Override
	public T lessThanOrEq(Object value) {
		return add(FilterOperator.LESS_THAN_OR_EQUAL, value);
	}

	@Override
	public T exists() {
		// exists and doesNotExist share EXISTS and differ only in the true or false value.
		return add(FilterOperator.EXISTS, true);
	}

	@Override
	public T doesNotExist() {
		return add(FilterOperator.EXISTS, false);
	}

	@Override
	public T in(Iterable<?> values) {
		return add(FilterOperator.IN, list(values));
	}

	@Override
	public T notIn(Iterable<?> values) {
		return add(FilterOperator.NOT_IN, list(values));
	}

	@Override
	public T sizeEq(int size) {
		return add(FilterOperator.SIZE, size);
	}

	@Override
	public T like(String regex) {
		return add(FilterOperator.LIKE, regex);
	}

	@Override
	public T contains(String text) {
		// Pattern.quote makes regex characters literal, so contains("a.b") matches only the text
		// a.b and not axb.
		return add(FilterOperator.LIKE, Pattern.quote(text));
	}

	@Override
	public T within(double x, double y, double radius) {
		// Gives [[x, y], radius]; (1, 2, 3) gives [[1.0, 2.0], 3.0].
		return geo(FilterOperator.WITHIN_CIRCLE, Arrays.asList(point(x, y), radius));
	}

	@Override
	public T within(double x1, double y1, double x2, double y2) {
		return geo(FilterOperator.WITHIN_BOX, Arrays.asList(point(x1, y1), point(x2, y2)));
	}

	@Override
	public T within(double[]... points) {
		List<Object> polygon = new ArrayList<Object>();
		for (double[] p : points) {
			// Each point array becomes a list; point(p) takes all of its values, not only the
			// first two.
			polygon.add(point(p));
		}
		return geo(FilterOperator.WITHIN_POLYGON, polygon);
	}

	@Override
	public T intersects(double[] point) {
		return geo(FilterOperator.INTERSECT, point(point));
	}

}
