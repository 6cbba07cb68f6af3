/*
 * Declares cache operations over ChannelItem records: add one item, read one row or many rows as
 * string maps, update or delete rows picked by a selection string and its arguments, and empty the
 * whole table.
 */
package com.zenrerel.dao;

import android.content.ContentValues;

import com.zenrerel.taoren.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	public boolean addCache(ChannelItem feed);

	public Map<String, String> viewCache(String selection, String[] selectionArgs);

	public List<Map<String, String>> listCache(String selection, String[] selectionArgs);

	public boolean updateCache(ContentValues updateValues, String selection, String[] selectionArgs);

	public boolean deleteCache(String selection, String[] selectionArgs);

	public void clearFeedTable();
}
