/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: the view id a field is bound to by ViewUtils.inject. */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	/** 控件id */
	int value();
}
