package com.inet.xportal.web.util;

import com.inet.xportal.web.startup.BeanStartupManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * Hỗ trợ khởi tạo bean theo thứ tự
 * 
 * 
 */
public class BeanInitiationUtil {

	public static List<String> depends(final Class<?> clazz) {
		final Field[] fields = clazz.getDeclaredFields();
		if (fields != null && fields.length != 0) {
			final List<String> dependencies = new ArrayList<String>();
			for (final Field field : fields) {
				if (field.isAnnotationPresent(Inject.class)) {
					String name = existed(field.getType());
					if (StringUtils.hasLength(name))
						dependencies.add(name);
				}
			}
			return dependencies;
		}
		return new ArrayList<String>();
	}

	/**
	 * Tìm bean có class cùng kiểu
	 * 
	 * @param clazz kiểu bean cần tìm kiếm
	 * @return Id namespace của bean được tạo
	 */
	private static String existed(Class<?> clazz) {
		for (final String name : BeanStartupManager.INSTANCE.keySet()) {
			// This is an exact class match, so a field typed as a supertype or interface finds
			// nothing unless that exact type is stored. The first matching name wins.
			if (BeanStartupManager.INSTANCE.bean().get(name).equals(clazz)) {
				return name;
			}
		}
		// default value
		return null;
	}

	/**
	 * Removes beanName from every dependency list in the map. Each list must be non-null and
	 * mutable.
	 */
	public static void cleanDepend(Map<String, List<String>> beanDepends, String beanName) {
		for (String key : beanDepends.keySet()) {
			beanDepends.get(key).remove(beanName);
		}
	}

}
