/*
 * Wraps a named value with a type tag taken from the DynPrimitive names, and normalizes the value
 * through XParamUtils to match that tag. One constructor infers the tag from the value's runtime
 * class, and the other takes it as a string. Equality and hashing use only the name, so two
 * properties with the same name match whatever their type or value.
 */
package com.inet.xportal.nosql.web.data;

import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;

public class DynPropperty {

	private final String name;
	private final String type;
	private final Object value;

	/**
	 * Any class other than Float, Double, Boolean, Long, Integer or Date falls through to STRING
	 * and is converted with XParamUtils.getString. This includes null, Short and BigDecimal.
	 */
	public DynPropperty(String name, Object propperty) {
		super();
		this.name = name;
		if (propperty instanceof Float) {
			type = DynPrimitive.FLOAT.name();
			value = XParamUtils.getFloat(propperty);
		} else if (propperty instanceof Double) {
			type = DynPrimitive.DOUBLE.name();
			value = XParamUtils.getDouble(propperty);
		} else if (propperty instanceof Boolean) {
			type = DynPrimitive.BOOLEAN.name();
			value = XParamUtils.getBoolean(propperty);
		} else if (propperty instanceof Long) {
			type = DynPrimitive.LONG.name();
			value = XParamUtils.getLong(propperty);
		} else if (propperty instanceof Integer) {
			type = DynPrimitive.INTEGER.name();
			value = XParamUtils.getInteger(propperty);
		} else if (propperty instanceof Date) {
			type = DynPrimitive.DATE.name();
			value = XParamUtils.getLong(propperty);
		} else {
			type = DynPrimitive.STRING.name();
			value = XParamUtils.getString(propperty);
		}
	}

	/**
	 * The tag is matched case-sensitively against the enum names, so "long", null or an unknown
	 * tag falls back to STRING. The value is converted to suit the tag, not its own class.
	 */
	public DynPropperty(String name, String type, Object propperty) {
		super();
		this.name = name;
		if (DynPrimitive.FLOAT.name().equals(type)) {
			this.type = DynPrimitive.FLOAT.name();
			value = XParamUtils.getFloat(propperty);
		} else if (DynPrimitive.DOUBLE.name().equals(type)) {
			this.type = DynPrimitive.DOUBLE.name();
			value = XParamUtils.getDouble(propperty);
		} else if (DynPrimitive.BOOLEAN.name().equals(type)) {
			this.type = DynPrimitive.BOOLEAN.name();
			value = XParamUtils.getBoolean(propperty);
		} else if (DynPrimitive.LONG.name().equals(type)) {
			this.type = DynPrimitive.LONG.name();
			value = XParamUtils.getLong(propperty);
		} else if (DynPrimitive.INTEGER.name().equals(type)) {
			this.type = DynPrimitive.INTEGER.name();
			value = XParamUtils.getInteger(propperty);
		} else if (DynPrimitive.DATE.name().equals(type)) {
			this.type = DynPrimitive.DATE.name();
			value = XParamUtils.getLong(propperty);
		} else {
			this.type = DynPrimitive.STRING.name();
			value = XParamUtils.getString(propperty);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DynPropperty other = (DynPropperty) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
