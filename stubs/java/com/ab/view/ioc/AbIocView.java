// Replacement for AndBase's AbIocView, written for this app: marks a field to be bound to the view with this id (binding done by BaseActivity).
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图注入：字段绑定到 id 对应的控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	/** 控件 id */
	int id();
}
