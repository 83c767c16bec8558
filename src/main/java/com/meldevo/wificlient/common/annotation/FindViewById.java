/*
 * Marks a field with an int view id; runtime retention keeps that value readable through
 * reflection while the app runs.
 */
package com.meldevo.wificlient.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于控件自动索引
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindViewById {
	int value();
}
