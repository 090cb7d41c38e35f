/*
 * Wraps jOOQ's DSL so raw names become untyped plain-SQL Field and Table references.
 */
package com.inet.xportal.web.util;

import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Table;
import org.jooq.impl.DSL;

public class JPAUtil {

	public static Field<Object> field(String name) {
		return DSL.field(name);
	}

	public static Table<Record> table(String name) {
		return DSL.table(name);
	}

}
