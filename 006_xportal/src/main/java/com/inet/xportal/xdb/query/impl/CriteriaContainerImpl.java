/*
 * Builds a tree of query conditions joined by AND, OR or NOR and writes it into a BSON Document.
 * Conditions are attached through add, nested groups come from and, or and nor, and single-field
 * conditions come from criteria. addTo then walks the children in insertion order, lets the owning
 * query's overridden-field map replace a child's own output, and marks that query as non-empty.
 */
package com.inet.xportal.xdb.query.impl;

import com.inet.xportal.xdb.query.AbstractCriteria;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.query.CriteriaJoin;
import com.inet.xportal.xdb.query.FieldEnd;
import com.inet.xportal.xdb.query.FilterOperator;
import com.mongodb.BasicDBList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;

public class CriteriaContainerImpl extends AbstractCriteria implements Criteria, CriteriaContainer {

	/**
	 * Chooses the branch addTo takes, and getFieldName returns its name, so a nested group is
	 * keyed by its join name when its parent checks for duplicate keys.
	 */
	protected final CriteriaJoin joinMethod;
	protected final List<Criteria> children = new ArrayList<Criteria>();
	/**
	 * Shared with nested groups made by collect, and read for its overridden fields and its
	 * unicode-case flag.
	 */
	protected QueryImpl<?> query;

	protected CriteriaContainerImpl(CriteriaJoin joinMethod) {
		this.joinMethod = joinMethod;
	}

	protected CriteriaContainerImpl(QueryImpl<?> query, CriteriaJoin joinMethod) {
		this(joinMethod);
		this.query = query;
	}

	@Override
	public void add(Criteria... criterias) {
		for (Criteria criteria : criterias) {
			// The child is attached before it is stored, so it knows this container as its parent.
			criteria.attach(this);
			children.add(criteria);
		}
	}

	public void remove(Criteria criteria) {
		children.remove(criteria);
	}

	@Override
	public void overriedTo(Document update, FilterOperator filterOperator, Object filterValue) {
		// The operator and value are ignored, so a group renders the same whether or not it is
		// overridden.
		addTo(update);
	}

	@Override
	public void addTo(Document update) {
		if (joinMethod == CriteriaJoin.AND) {
			// Counts children with a field name against distinct names; children with a null name
			// are left out of both counts. For example, fields "age" and "age" give a set size of
			// 1 against a count of 2, so the $and form is used. Two nested OR groups, both named
			// "OR", also trigger it.
			Set<String> firstKeys = new HashSet<>();
			int exkeys = 0;
			for (Criteria c : children) {
				if (null != c.getFieldName()) {
					firstKeys.add(c.getFieldName());
					exkeys++;
				}
			}
			if (firstKeys.size() < exkeys) { // duplicate keys would collide in one document, so an $and clause is needed
				BasicDBList and = new BasicDBList();
				for (Criteria c : children) {
					Document container = new Document();
					// An override stored as {operator, value} replaces the child's own condition.
					if (query.getOverriedFields().containsKey(c.getFieldName())) {
						final Object[] overried = (Object[]) query.getOverriedFields().get(c.getFieldName());
						c.overriedTo(container, (FilterOperator) overried[0], overried[1]);
					} else {
						c.addTo(container);
					}
					and.add(container);
				}
				update.put("$and", and);
				query.setEmptyQuery(false);
			} else {
				// With no children, nothing is written, but the query is still marked non-empty.
				query.setEmptyQuery(false);
				for (Criteria c : children) {
					if (query.getOverriedFields().containsKey(c.getFieldName())) {
						final Object[] overried = (Object[]) query.getOverriedFields().get(c.getFieldName());
						c.overriedTo(update, (FilterOperator) overried[0], overried[1]);
					} else {
						c.addTo(update);
					}
				}
			}

		} else if (joinMethod == CriteriaJoin.OR) {
			// Each child gets its own Document, so keys from different children never merge; with
			// no children this writes an empty $or list.
			BasicDBList or = new BasicDBList();
			for (Criteria c : children) {
				Document container = new Document();
				if (query.getOverriedFields().containsKey(c.getFieldName())) {
					final Object[] overried = (Object[]) query.getOverriedFields().get(c.getFieldName());
					c.overriedTo(container, (FilterOperator) overried[0], overried[1]);
				} else {
					c.addTo(container);
				}
				or.add(container);
			}
			update.put("$or", or);
			query.setEmptyQuery(false);
		} else if (joinMethod == CriteriaJoin.NOR) {
			BasicDBList nor = new BasicDBList();
			for (Criteria c : children) {
				Document container = new Document();
				if (query.getOverriedFields().containsKey(c.getFieldName())) {
					final Object[] overried = (Object[]) query.getOverriedFields().get(c.getFieldName());
					c.overriedTo(container, (FilterOperator) overried[0], overried[1]);
				} else {
					c.addTo(container);
				}
				nor.add(container);
			}
			update.put("$nor", nor);
			query.setEmptyQuery(false);
		}
	}

	@Override
	public CriteriaContainer and(Criteria... criteria) {
		return collect(CriteriaJoin.AND, criteria);
	}

	@Override
	public CriteriaContainer or(Criteria... criteria) {
		return collect(CriteriaJoin.OR, criteria);
	}

	@Override
	public CriteriaContainer nor(Criteria... criteria) {
		return collect(CriteriaJoin.NOR, criteria);
	}

	private CriteriaContainer collect(CriteriaJoin with, Criteria... criteria) {
		// The new group shares this query, so overrides still apply inside it.
		CriteriaContainerImpl container = new CriteriaContainerImpl(query, with);
		for (Criteria c : criteria) {
			container.add(c);
		}
		add(container);
		// The nested group is returned, not this one, so later calls add to the inner group.
		return container;
	}

	/**
	 * Creates a new Criteria to be satisfied for this field.
	 *
	 * @param name the name of the field that must be satisfied
	 * @return the field end for the given field
	 */
	@Override
	public FieldEnd<? extends CriteriaContainer> criteria(String name) {
		// A sub-query with this container as its parent holds the field condition and is added as
		// a child.
		final QueryImpl<?> container = new QueryImpl<Document>(this);
		add(container);
		return new FieldEndImpl<QueryImpl<?>>(container, name, query.isUnicodeCase());
	}

	/**
	 * @see com.inet.xportal.xdb.query.Criteria#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return joinMethod.toString();
	}

}
