/*
 * Fills fields marked with FindViewById by reflection. It walks from the target's class up through
 * its superclasses, so fields declared in a base activity are filled too.
 */
package com.meldevo.wificlient.common.annotation;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 根据{@link FindViewById}注解为字段赋值
 */
public class AnnotationHelper {

	/**
	 * 在root中查找target（及其父类，到android./java.类为止）所有注解字段对应的控件
	 */
	public static void findView(Object target, View root) {
		ViewFinder finder = ViewFinder.create(root);
		Class<?> clazz = target.getClass();
		while (clazz != null) {
			String name = clazz.getName();
			// Stops at the first framework class, so that class and its ancestors are never
			// scanned.
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : clazz.getDeclaredFields()) {
				findView(target, field, finder);
			}
			clazz = clazz.getSuperclass();
		}
	}

	/**
	 * 字段有{@link FindViewById}注解时，用finder找到的控件为其赋值
	 */
	public static void findView(Object target, Field field, ViewFinder finder) {
		FindViewById annotation = field.getAnnotation(FindViewById.class);
		// Static fields are skipped even when annotated.
		if (annotation == null || Modifier.isStatic(field.getModifiers())) {
			return;
		}
		int id = annotation.value();
		try {
			field.setAccessible(true);
			// An id the finder cannot find yields null and leaves the field null; only a type
			// mismatch or access failure throws.
			field.set(target, finder.findViewById(id));
		} catch (Exception e) {
			throw new IllegalStateException("Can not set field " + field.getName() + " with view id 0x"
					+ Integer.toHexString(id), e);
		}
	}
}
