/*
 * Keeps the chosen theme as a numeric string under settingTheme in the preferences file demo, and
 * maps it to a style resource. settheme writes with apply, which updates the in-memory value at
 * once, so a gettheme right after sees the new value. gettheme yields "1" when nothing is stored.
 */
package com.zenrerel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zenrerel.taoren.R;

public class SkinUtils {
    private static final String THEME = "settingTheme";
      /**
         * 设置主题名称
         */
        public static void settheme(Context context, String theme) {
            //实例化SharedPreferences对象
            SharedPreferences mySharedPreferences = context.getSharedPreferences("demo",
                    Activity.MODE_PRIVATE);
            //实例化SharedPreferences.Editor对象
            Editor editor = mySharedPreferences.edit();
            //用putString的方法保存数据
            editor.putString(THEME, theme);
            //提交当前数据
            editor.apply();
        }
        /**
         * 获取当前应用的主题
         */
        public static String gettheme(Context context) {
            //实例化SharedPreferences对象
            SharedPreferences mySharedPreferences = context.getSharedPreferences("demo",
                    Activity.MODE_PRIVATE);
            //用getString获取值
            String theme = mySharedPreferences.getString(THEME, "1");
            return theme;
        }
        /**
         * 返回应用主题style
         */
        public static int getAppTheme(Context context) {
            int appTheme = R.style.redTheme; //默认主题
            // Only "2" selects blueTheme; "1" and any other number give redTheme, while a
            // non-numeric stored string makes Integer.valueOf throw NumberFormatException.
            int theme=Integer.valueOf(SkinUtils.gettheme(context));
            switch (theme) {
            case 2:
                appTheme = R.style.blueTheme;
                break;
            default:
                break;
            }
            return appTheme;
        }
        /**
         * 切换到下一个主题
         */
        public static void switchAppTheme(Context context){
            int theme=Integer.valueOf(SkinUtils.gettheme(context));
            // Toggles between "1" and "2"; any other number resets to "1", so two calls from an
            // unknown value end at "2".
            switch(theme){
            case 1:
                SkinUtils.settheme(context, "2");
                break;
            case 2:
                SkinUtils.settheme(context, "1");
                break;
             default:
                SkinUtils.settheme(context, "1");
                break;
            }
        }
    }
