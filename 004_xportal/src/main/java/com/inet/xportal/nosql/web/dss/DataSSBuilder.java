/*
 * Assembles a SQL SELECT string from chained calls and renders it in toString as SELECT, FROM, the
 * join clauses in call order, WHERE and GROUP BY. Table names are qualified with the data-service
 * name and the quoted database name, unless DataSSExclusiveBO marks the table exclusive. Builders
 * nest, since a builder passed to from or a join is rendered inline in parentheses. restrict reads
 * restriction fields for dbname and the current FROM source, so from must be called before
 * restrict.
 */
package com.inet.xportal.nosql.web.dss;

import com.inet.xportal.nosql.web.bo.DataSSExclusiveBO;
import com.inet.xportal.nosql.web.bo.DataSSRestrictionBO;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class DataSSBuilder {
	public static final String DATASS_SOURCE = "datass";
	public static final String DATASS_DBNAME = "dbname";
	public static final String DATASS_COLUMN = "column";
	public static final String DATASS_ALIAS = "alias";
	public static final String DATASS_LEFT_COLUMN = "leftColumn";
	public static final String DATASS_RIGHT_COLUMN = "rightColumn";
	public static final String DATASS_JOINTYPE = "joinType";
	public static final String DATASS_SELECT = "select";
	public static final String DATASS_FROM = "from";
	public static final String DATASS_JOIN = "join";
	public static final String DATASS_WHERE = "where";
	public static final String DATASS_GROUPBY = "groupBy";

	/**
	 * Maps column to alias. Because it is a HashMap, selecting the same column twice keeps only
	 * the last alias, and the SELECT order is not the call order.
	 */
	private final Map<String, String> columns = new HashMap<String, String>();
	/**
	 * Each entry already carries its leading separator, either ", " or " <type> join ", so
	 * toString only concatenates them.
	 */
	private final List<String> joins = new ArrayList<String>();

	private final String dssname;
	private final String dbname;

	private String subquery;
	private String restriction;
	private String condition;
	private String groupBy;

	/**
	 * With empty names, fullFolder returns tables unqualified and restrict adds nothing.
	 */
	public DataSSBuilder() {
		this.dssname = "";
		this.dbname = "";
	}

	public DataSSBuilder(String name, String dbname) {
		this.dssname = name;
		this.dbname = dbname;
	}

	public DataSSBuilder select(String column, String alias) {
		this.columns.put(column, alias);
		return this;
	}

	public DataSSBuilder from(String table) {
		// Overwrites any earlier source, and restrict later reuses this value to look up
		// restriction fields.
		this.subquery = fullFolder(table);
		return this;
	}

	public DataSSBuilder from(DataSSBuilder builder) {
		if (builder != null) {
			// A null builder leaves the previous source unchanged.
			this.subquery = "(" + builder.toString() + ")";
		}
		return this;
	}

	public DataSSBuilder join(DataSSBuilder builder) {
		// A comma join lists the subquery beside the FROM source with no ON condition.
		this.joins.add(", (" + builder.toString() + ")");
		return this;
	}

	public DataSSBuilder join(String table) {
		this.joins.add(", " + fullFolder(table));
		return this;
	}

	public DataSSBuilder innerJoin(DataSSBuilder builder, String leftColumn, String rightColumn) {
		// Example: with no names set, innerJoin of table "t" on "a.id" and "b.id" renders " inner
		// join t on (a.id = b.id)". The other join methods differ only in the JoinType alias.
		this.joins.add(" " + JoinType.INNER.getAlias() + " (" + builder.toString() + ")" + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder innerJoin(String table, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.INNER.getAlias() + " " + fullFolder(table) + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder leftJoin(DataSSBuilder builder, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.LEFT.getAlias() + " (" + builder.toString() + ")" + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder leftJoin(String table, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.LEFT.getAlias() + " " + fullFolder(table) + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder rightJoin(DataSSBuilder builder, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.RIGHT.getAlias() + " (" + builder.toString() + ")" + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder rightJoin(String table, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.RIGHT.getAlias() + " " + fullFolder(table) + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder fullJoin(DataSSBuilder builder, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.FULL.getAlias() + " (" + builder.toString() + ")" + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder fullJoin(String table, String leftColumn, String rightColumn) {
		this.joins.add(" " + JoinType.FULL.getAlias() + " " + fullFolder(table) + " on" + " (" + leftColumn + " = " + rightColumn + ")");
		return this;
	}

	public DataSSBuilder where(String condition) {
		this.condition = condition;
		return this;
	}

	/**
	 * Fields that have a stored value become fixed "field = value" terms joined by AND. Fields
	 * with no value are compared with each argument, and those tests are joined by OR. For
	 * example, fields [org,1] and [owner] with the argument "a" give "(org = 1 AND (owner =
	 * 'a'))". Field [owner] alone with "a" and "b" gives "(owner = 'a' OR owner = 'b')".
	 */
	public DataSSBuilder restrict(String... values) {
		if (StringUtils.hasLength(this.dbname)) {
			List<String[]> list = ((DataSSRestrictionBO) WebContext.INSTANCE.cache().getBean(DataSSRestrictionBO.class)).fields(this.dbname, this.subquery);
			if (!CollectionUtils.isEmpty(list)) {
				StringBuffer buffer = new StringBuffer();
				String separator = "(";
				for (String[] item : list) {
					if (item.length > 1 && StringUtils.hasLength(item[1])) { // value
						buffer.append(separator + item[0] + " = " + item[1]);
						separator = " AND ";
					}
				}

				// Once fixed terms exist, the OR group must open its own parenthesis after AND.
				boolean nested = buffer.length() > 0;
				if (nested) {
					separator = " AND (";
				}
				if (values != null && values.length > 0) {
					for (String value : values) {
						// escape quotes inside the literal
						String escaped = value == null ? null : value.replace("'", "''");
						for (String[] item : list) {
							// Only fields without a value (length 1, or an empty second entry)
							// take part in the OR group, and fields with fixed values are skipped.
							if (item.length != 1 && StringUtils.hasLength(item[1])) {
								continue;
							}

							buffer.append(separator + item[0] + " = '" + escaped + "'");
							separator = " OR ";
						}
					}
				}

				if (buffer.length() > 0) {
					// An OR separator means at least one value term was written. After fixed
					// terms, two parentheses close (the group and the whole clause), and otherwise
					// one closes. Fixed terms with no arguments give just "(org = 1)".
					if (nested && separator.contains("OR")) {
						buffer.append("))");
					} else {
						buffer.append(")");
					}
					// If no terms were produced, any earlier restriction is kept.
					this.restriction = buffer.toString();
				}
			}
		}
		return this;
	}

	public DataSSBuilder groupBy(String groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	/**
	 * Example: dssname "src", dbname "db" and table "t" give src."db"."t". Exclusive tables, or a
	 * builder missing either name, get the bare table name.
	 */
	protected final String fullFolder(String table) {
		if (StringUtils.hasLength(this.dssname) && StringUtils.hasLength(this.dbname)) {
			if (((DataSSExclusiveBO) WebContext.INSTANCE.cache().getBean(DataSSExclusiveBO.class)).exclusive(this.dbname, table)) {
				return table;
			}
			return this.dssname + ".\"" + this.dbname + "\".\"" + table + "\"";
		}
		return table;
	}

	/**
	 * Each column renders as " col as alias", separated by commas, and an empty map gives " SELECT
	 * * ".
	 */
	protected final void select(StringBuffer buffer) {
		buffer.append(" SELECT ");
		if (columns.size() > 0) {
			String separator = "";
			for (String column : this.columns.keySet()) {
				buffer.append(separator).append(" " + column + " as " + this.columns.get(column));
				separator = ",";
			}
		} else {
			buffer.append(" * ");
		}
	}

	protected final void from(StringBuffer buffer) {
		buffer.append(" FROM " + this.subquery);
	}

	/**
	 * A condition and a restriction are both wrapped in parentheses and joined by AND, so an OR
	 * inside the condition cannot escape the restriction.
	 */
	protected final void where(StringBuffer buffer) {
		if (StringUtils.hasLength(this.condition)) {
			if (StringUtils.hasLength(this.restriction)) {
				buffer.append(" WHERE (" + this.condition + ") AND (" + this.restriction + ")");
			} else {
				buffer.append(" WHERE " + this.condition);
			}
		} else if (StringUtils.hasLength(this.restriction)) {
			buffer.append(" WHERE " + this.restriction);
		}
	}

	protected final void groupBy(StringBuffer buffer) {
		if (StringUtils.hasLength(this.groupBy)) {
			buffer.append(" GROUP BY " + this.groupBy);
		}
	}

	@Override
	public String toString() {
		// The fixed call order yields SELECT, FROM, the joins, WHERE and then GROUP BY, whatever
		// order the builder methods were called in.
		StringBuffer buffer = new StringBuffer();
		select(buffer);
		from(buffer);

		if (this.joins.size() > 0) {
			for (String join : this.joins) {
				buffer.append(join);
			}
		}

		where(buffer);
		groupBy(buffer);
		return buffer.toString();
	}

	/**
	 * Maps each join kind to the SQL keywords used in the join clauses above.
	 */
	public enum JoinType {
		INNER("inner join"), LEFT("left join"), RIGHT("right join"), FULL("full join");

		private final String alias;

		private JoinType(String alias) {
			this.alias = alias;
		}

		public String getAlias() {
			return this.alias;
		}

		/**
		 * Matches names without regard to case. A null or unknown name throws inside valueOf, and
		 * the catch turns that into false.
		 */
		public static boolean matched(String name) {
			try {
				return valueOf(name.toUpperCase()) != null;
			} catch (Throwable throwable) {
				return false;
			}
		}
	}
}
