/*
 * Holds the chat account name and password, both cached in fields and written through to the app's
 * default SharedPreferences, plus an in-memory contact map. The constructor registers the instance
 * for getInstance. onInit must run before the preferences are used: until then the getters return
 * only in-memory values and the setters store nothing. logout clears the password and the contact
 * map, then logs out of the chat SDK.
 */
package com.easemob.chatui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信SDK帮助类：保存环信账号和密码，内存中的好友列表，登录状态和退出登录
 */
public class YLRHXSDKHelper {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/** App创建的唯一实例 */
	private static YLRHXSDKHelper instance;

	private Context appContext;
	private String hxId;
	private String password;
	private Map<String, User> contactList = new HashMap<String, User>();

	public YLRHXSDKHelper() {
		// The most recently constructed helper is the one getInstance returns; before any
		// construction, getInstance returns null.
		instance = this;
	}

	public static YLRHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 初始化：记下Application的context，账号和密码存在它的SharedPreferences里
	 */
	public void onInit(Context context) {
		appContext = context.getApplicationContext();
	}

	/** 是否已登录环信 */
	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		// Read from preferences only while the field is null; after that the cached field value is
		// returned.
		if (hxId == null && appContext != null) {
			hxId = getPreferences().getString(PREF_USERNAME, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (appContext != null) {
			// commit writes synchronously, so the value is on disk when the setter returns.
			getPreferences().edit().putString(PREF_USERNAME, hxId).commit();
		}
	}

	public String getPassword() {
		if (password == null && appContext != null) {
			password = getPreferences().getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (appContext != null) {
			getPreferences().edit().putString(PREF_PWD, password).commit();
		}
	}

	/**
	 * 退出登录：清掉密码和好友列表，再退出环信
	 */
	public void logout(EMCallBack callback) {
		// The account name is kept; only the password and the contacts are cleared.
		setPassword(null);
		// A new map, so callers still holding the old map keep its entries.
		contactList = new HashMap<String, User>();
		EMChatManager.getInstance().logout(callback);
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}
}
