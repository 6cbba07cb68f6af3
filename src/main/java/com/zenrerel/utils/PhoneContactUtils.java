package com.zenrerel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneContactUtils {
	private Context mContext;

	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	/**
	 * These positions must follow the order of PHONES_PROJECTION; reordering the array without
	 * them makes the phone reader take the wrong columns.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	public static final String PHONES_NUMBER_KEY = "phone_number";
	public static final String PHONES_NAME_KEY = "contact_name";

	private ArrayList<HashMap<String, String>> contactList;

	// 得到手机通讯录联系人信息
	private void getContactFromPhone() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		// A null cursor leaves the list unchanged; the cursor is closed only after every row is
		// read.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				HashMap<String, String> readMap = new HashMap<String, String>();
				readMap.put(PHONES_NUMBER_KEY, phoneNumber);
				readMap.put(PHONES_NAME_KEY, contactName);
				contactList.add(readMap);
			}
			// 关闭游标
			phoneCursor.close();
		}
	}

	// 得到手机SIM卡联系人人信息
	private void getContactFromSIMCard() {
		// When Utils.isCanUseSim returns false, the list keeps only the phone entries.
		if (!Utils.isCanUseSim(mContext)) {
			return;
		}
		ContentResolver resolver = mContext.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			// Unlike the phone reader, this one looks up columns by the names "number" and "name"
			// rather than by the projection indices.
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex("number"));
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(phoneCursor
						.getColumnIndex("name"));

				HashMap<String, String> readMap = new HashMap<String, String>();
				readMap.put(PHONES_NUMBER_KEY, phoneNumber);
				readMap.put(PHONES_NAME_KEY, contactName);
				contactList.add(readMap);
			}

			phoneCursor.close();
		}
	}

	public ArrayList<HashMap<String, String>> getContactList() {
		// Each call starts a new list, so a list returned earlier is not altered by later calls.
		contactList = new ArrayList<HashMap<String, String>>();
		getContactFromPhone();
		getContactFromSIMCard();
		return contactList;
	}

	public PhoneContactUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

}
