/*
 * Holds a theme list reusing FoundThemeBean.ThemeData, so both replies share one entry shape.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RandQuanBean extends NormalBean implements Serializable{
	public QuanThemeData data;
	
	public static class QuanThemeData implements Serializable{
		public ArrayList<FoundThemeBean.ThemeData> theme;
	}
}
