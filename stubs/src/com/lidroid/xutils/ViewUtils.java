/* Stand-in for the xUtils 2 library (com.lidroid.xutils), written from its callers: binds @ViewInject fields by reflection. */
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	/** 在Activity的布局中查找 @ViewInject 字段对应的控件 */
	public static void inject(Activity activity) {
		injectFields(activity, activity.getWindow().getDecorView());
	}

	/** 在给定的View中查找 handler 的 @ViewInject 字段对应的控件 */
	public static void inject(Object handler, View view) {
		injectFields(handler, view);
	}

	private static void injectFields(Object handler, View root) {
		Class<?> c = handler.getClass();
		while (c != null && c != Object.class) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(viewInject.value());
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			c = c.getSuperclass();
		}
	}
}
