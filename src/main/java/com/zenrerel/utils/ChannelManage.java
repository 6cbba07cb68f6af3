/*
 * Keeps one shared ChannelManage for the given SQLHelper and deletes every row of the channel
 * table through it.
 */
package com.zenrerel.utils;

import android.database.sqlite.SQLiteDatabase;

import com.zenrerel.db.SQLHelper;

/**
 * 频道数据的管理，数据在 SQLHelper 的频道表里。
 */
public class ChannelManage {

	private static ChannelManage channelManage;

	private SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static synchronized ChannelManage getManage(SQLHelper helper) {
		// A different helper replaces the shared instance, so the latest caller's helper is the
		// one used.
		if (channelManage == null || channelManage.helper != helper) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	/** 删除全部频道 */
	public void deleteAllChannel() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(SQLHelper.TABLE_CHANNEL, null, null);
	}
}
