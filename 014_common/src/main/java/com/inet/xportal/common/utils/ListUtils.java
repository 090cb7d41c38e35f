package com.inet.xportal.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ListUtils {

	private ListUtils() {
	}

	/**
	 * Appends every element of the source (none when it is null) to the target.
	 */
	public static <T> void copy(Collection<? extends T> source, Collection<T> target) {
		copy(source, target, false);
	}

	/**
	 * Appends the elements of the source to the target; with distinct, only those the target does
	 * not hold yet (e.g. [a,b] into [b,c] gives [b,c,a]).
	 */
	public static <T> void copy(Collection<? extends T> source, Collection<T> target, boolean distinct) {
		if (source == null) {
			return;
		}
		for (T item : source) {
			if (!distinct || !target.contains(item)) {
				target.add(item);
			}
		}
	}

	/**
	 * The models in the order of the keys; keys without a model are left out.
	 */
	public static <T> List<T> orderList(List<String> keys, Map<String, T> models) {
		List<T> ordered = new ArrayList<>();
		for (String key : keys) {
			T model = models.get(key);
			if (model != null) {
				ordered.add(model);
			}
		}
		return ordered;
	}
}
