/*
 * Wraps one process-wide SharedPreferences file named LOVES, opened in private mode, behind typed
 * save and get methods. getInstance builds the single instance from the first context passed and
 * ignores the context on later calls. destroy clears the fields and the static instance, so the
 * next getInstance opens the file again. Every save writes with commit, so the disk write happens
 * on the calling thread. While the fields are null, saves do nothing and gets return the given
 * default.
 */
package com.zenrerel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	// 定义一个SharedPreferences对象
	private SharedPreferences sp;
	// 定义一个SharedPreferences.Editor对象
	private SharedPreferences.Editor ed;

	public static final String PREFERENCE_NAME = "LOVES";
	
	private Context mContext;
	
	private static PreferenceUtil preferenceUtil;
	
	private PreferenceUtil(Context context) {
		init(context);
		mContext = context;
	}
	
	// 初始化对象
	public void init(Context context) {
		// The file is opened only while either field is null; an exception here is caught and
		// leaves the fields null, so later saves do nothing.
		if (sp == null || ed == null) {
			try {
				sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				ed = sp.edit();
			} catch (Exception e) {
			}
		}
	}
	
	public static PreferenceUtil getInstance(Context context) {
		if(preferenceUtil == null) {
			preferenceUtil = new PreferenceUtil(context);
		}
		return preferenceUtil;
	}

	/** 保存long的值到sp中 */
	public void saveLong(String key, long values) {
		try {
			if (ed != null) {
				ed.putLong(key, values);
				ed.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 从sp中获取long */
	public long getLong(String key, long defaultlong) {
		long value = defaultlong;
		if (sp != null) {
			value = sp.getLong(key, defaultlong);
		}
		return value;
	}
	
	public void saveBoolean(String key, boolean values) {
		try {
			if (ed != null) {
				ed.putBoolean(key, values);
				ed.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从sp中获取boolean */
	public boolean getBoolean(String key, boolean defaultboolean) {
		boolean value = defaultboolean;
		if (sp != null) {
			value = sp.getBoolean(key, defaultboolean);
		}
		return value;
	}
	
	/** 保存int的值到sp中 */
	public void saveInt(String key, int values) {
		// Unlike the other savers, this one has no try block, so an exception from putInt or
		// commit reaches the caller.
		if (ed != null) {
			ed.putInt(key, values);
			ed.commit();
		}
	}

	/** 从sp中获取int值 */
	public int getInt(String key, int defaultInt) {
		int value = defaultInt;
		if (sp != null) {
			value = sp.getInt(key, defaultInt);
		}
		return value;
	}
	
	public String getString(String key, String defaultValue) {
		return getString(mContext, key, defaultValue);
	}
	/** 从sp中获取String值 */
	public String getString(Context context, String key, String defaultValue) {
		String value = defaultValue;
		try {
			// This getter alone reopens the file when the fields are null, for example after
			// destroy, using the given context.
			if (sp == null || ed == null) {
				// 取得名称为LOVES的SharedPreferences
				sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				// 或得上面数据所对应的编辑(editor)对象
				ed = sp.edit();
			}

			if (sp != null) {
				value = sp.getString(key, defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/** 保存String值到sp中 */
	public void saveString(String key, String values) {
		try {
			if (ed != null) {
				ed.putString(key, values);
				ed.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从sp中删除某一个数据 */
	public void remove(String key) {
		try {
			if (ed != null) {
				ed.remove(key);
				ed.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves on an instance held across this call do nothing until a getString call on it reopens
	 * the file and restores the editor.
	 */
	public void destroy(){
		sp = null;
		ed = null;
		preferenceUtil = null;
	}
}
