/*
 * Shared helpers for logging, cookie persistence, login info, connectivity checks,
 * date/distance/count formatting, bitmap compression, file upload, picture grids, a bottom action
 * sheet and share intents. saveCookie merges Set-Cookie headers into one JSON preference, and
 * getCookie later rebuilds an Apache CookieStore from it. Uploads turn a Uri into a file, post it
 * through the shared HttpUtils and report through OnUploadListener. calculateBeforeDay,
 * calculateAge and formatDateLine all parse through parseDateline, so they accept second or
 * millisecond timestamps and plain date strings alike. lastKeyTime is the only non-final static,
 * guarded by newUploadKey's lock.
 */
package com.zenrerel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.entity.TopicPicture;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.ShareToSinaWeiBoActivity;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共工具：日志、cookie、登录信息、网络判断、时间和数字的显示格式、图片压缩、七牛上传、分享。
 */
public class Utils {

	/**
	 * Tag used by the overloads that take none.
	 */
	private static final String TAG = "Loves";

	/** 七牛上传地址 */
	private static final String UPLOAD_URL = "http://upload.qiniu.com/";

	/** 保存 cookie 的 key：{name: {"header": Set-Cookie 的值, "expiry": 过期时间毫秒, -1 为会话 cookie}} */
	private static final String SP_COOKIE = "SP_LOGIN_COOKIE";

	private static final String PACKAGE_WECHAT = "com.tencent.mm";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";

	/** 压缩后图片的最长边 */
	private static final int MAX_IMAGE_SIDE = 1280;

	/**
	 * The last timestamp used in an upload key; it keeps keys strictly increasing within the
	 * process.
	 */
	private static long lastKeyTime;

	// ---------------- 日志 ----------------

	public static void Log(String msg) {
		// String.valueOf logs a null message as "null".
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	/** debug 为 true 时才输出 */
	public static void Log(boolean debug, String msg) {
		if (debug) {
			android.util.Log.d(TAG, String.valueOf(msg));
		}
	}

	/** debug 为 true 时才输出 */
	public static void Log(boolean debug, String tag, String msg) {
		if (debug) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	/** debug 为 true 时才输出（错误级别） */
	public static void LogE(boolean debug, String tag, String msg) {
		if (debug) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	// ---------------- cookie 与登录信息 ----------------

	/** 把响应里的 Set-Cookie 存到 SharedPreferences，同名的覆盖，过期的删除 */
	public static void saveCookie(Context context, Header[] headers) {
		// A null header array leaves the stored cookies unchanged.
		if (headers == null) {
			return;
		}
		PreferenceUtil pUtil = PreferenceUtil.getInstance(context);
		// Starts from the stored map, so cookies from this response merge with those saved
		// earlier.
		JSONObject saved = loadCookies(pUtil);
		long now = System.currentTimeMillis();
		for (Header header : headers) {
			if (header == null || !"Set-Cookie".equalsIgnoreCase(header.getName())) {
				continue;
			}
			List<HttpCookie> cookies;
			try {
				// Parses the value as a Set-Cookie header; an Expires attribute becomes a max age,
				// and a cookie with no lifetime gets -1.
				cookies = HttpCookie.parse("Set-Cookie: " + header.getValue());
			} catch (IllegalArgumentException e) {
				Log("bad cookie: " + header.getValue());
				continue;
			}
			for (HttpCookie cookie : cookies) {
				// A max age of 0 means the server is deleting the cookie, so its entry is removed.
				if (cookie.getMaxAge() == 0) {
					saved.remove(cookie.getName());
					continue;
				}
				try {
					JSONObject item = new JSONObject();
					// The whole header value is kept, not just name=value, so getCookie can
					// recover domain, path and the secure flag.
					item.put("header", header.getValue());
					// With Max-Age 3600 the stored expiry is now + 3,600,000 ms; any negative max
					// age is stored as -1, a session cookie.
					item.put("expiry", cookie.getMaxAge() > 0 ? now + cookie.getMaxAge() * 1000 : -1);
					saved.put(cookie.getName(), item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The whole map is written back on every call; this also replaces a corrupt stored value
		// that loadCookies treated as empty.
		pUtil.saveString(SP_COOKIE, saved.toString());
	}

	/** 由保存的 cookie 组成 CookieStore，交给 HttpUtils.configCookieStore */
	public static CookieStore getCookie(Context context) {
		// Each stored header is parsed again and turned into a BasicClientCookie for HttpUtils.
		BasicCookieStore store = new BasicCookieStore();
		JSONObject saved = loadCookies(PreferenceUtil.getInstance(context));
		Date now = new Date();
		Iterator<String> names = saved.keys();
		while (names.hasNext()) {
			JSONObject item = saved.optJSONObject(names.next());
			if (item == null) {
				continue;
			}
			List<HttpCookie> cookies;
			try {
				cookies = HttpCookie.parse("Set-Cookie: " + item.optString("header"));
			} catch (IllegalArgumentException e) {
				continue;
			}
			// A missing expiry defaults to -1 and is handled like a session cookie, with no expiry
			// date set.
			long expiry = item.optLong("expiry", -1);
			for (HttpCookie cookie : cookies) {
				BasicClientCookie clientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
				clientCookie.setDomain(cookie.getDomain());
				// Without a Path the cookie gets "/", so it is sent for every path on its domain.
				clientCookie.setPath(cookie.getPath() == null ? "/" : cookie.getPath());
				clientCookie.setSecure(cookie.getSecure());
				if (expiry > 0) {
					clientCookie.setExpiryDate(new Date(expiry));
				}
				// isExpired is false when no expiry date is set, so session cookies always pass;
				// expired entries are skipped here but stay in the preference.
				if (!clientCookie.isExpired(now)) {
					store.addCookie(clientCookie);
				}
			}
		}
		return store;
	}

	private static JSONObject loadCookies(PreferenceUtil pUtil) {
		// A missing or unparsable stored value gives an empty object instead of an error.
		String json = pUtil.getString(SP_COOKIE, "");
		if (!TextUtils.isEmpty(json)) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	/** 登录成功后保存昵称、uid 和头像 */
	public static void saveLoginSuccessUserInfo(Context context, String nickname, String uid, String face) {
		// newUploadKey reads the uid key back and falls back to "default" when it is unset.
		PreferenceUtil pUtil = PreferenceUtil.getInstance(context);
		pUtil.saveString("SP_LOGIN_USERINFO_FOR_NICKNAME", nickname);
		pUtil.saveString("SP_LOGIN_USERINFO_FOR_UID", uid);
		pUtil.saveString("SP_LOGIN_USERINFO_FOR_FACE", face);
	}

	// ---------------- 设备与网络 ----------------

	/** 是否安装了这个包名的应用 */
	public static boolean isInstallAppByPackageName(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that means false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 名为 processName 的进程是否在运行 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list is treated as no match.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (processName.equals(info.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** SIM 卡是否可用 */
	public static boolean isCanUseSim(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts; absent, locked or unknown states return false, and so
			// does any exception.
			return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which means offline.
		return info != null && info.isConnected();
	}

	/** 当前网络是否是 wifi */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Checks only the type of the active network, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 打开系统的网络设置 */
	public static void openSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------------- 文字与数字 ----------------

	/** null、空串或只有空白都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 全角字符转半角 */
	public static String ToDBC(String input) {
		// The full-width space 12288 becomes the ASCII space, and 65281..65374 shift down by 65248
		// to ASCII 33..126; full-width 'Ａ' (65313) becomes 'A' (65).
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public static int dipToPx(Context context, float dip) {
		// Same rounding as DisplayUtil.dip2px: add 0.5, then truncate.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 生日（秒）对应的星座 */
	public static String getConstellation(long seconds) {
		Calendar calendar = Calendar.getInstance();
		// Seconds become milliseconds, read in the device's default time zone.
		calendar.setTimeInMillis(seconds * 1000);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 每个月里星座交替的日子，从 1 月开始
		int[] edgeDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
				"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// edgeDays[m-1] is the first day of the next sign in month m, and names has 13 entries so
		// late December reaches the second 摩羯座; month 3 day 20 is below 21 and gives names[2] 双鱼座,
		// while day 21 gives names[3] 白羊座.
		return day < edgeDays[month - 1] ? names[month - 1] : names[month];
	}

	/** 当前时间，用作列表"最后更新"时间 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 服务器时间转成"多久以前"：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期。
	 * 取不到时间时返回 ""。
	 */
	public static String calculateBeforeDay(String dateline) {
		Date date = parseDateline(dateline);
		if (date == null) {
			return "";
		}
		// diff is in seconds, and a future time is negative and shows 刚刚; diff 3700 fails the hour
		// test, passes the day test and gives 3700 / 3600 = 1 → "1小时前".
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 30L * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		// From 30 days on, the plain day is shown in the device time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 生日（秒）算出的周岁；没有生日时返回 "" */
	public static String calculateAge(String birthday) {
		Date date = parseDateline(birthday);
		if (date == null) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		// Subtracts one when this year's birthday hasn't come yet; born in month 6 on day 15 and
		// checked in month 6 on day 10, age drops by 1. The 0-based Calendar.MONTH is only
		// compared, so the offset cancels.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future would give a negative age, so it is clamped to 0.
		return String.valueOf(Math.max(age, 0));
	}

	/** 服务器时间按 pattern 重新格式化；解析不了时原样返回 */
	public static String formatDateLine(String dateline, String pattern) {
		Date date = parseDateline(dateline);
		if (date == null) {
			// null becomes ""; any other unparsable text comes back unchanged.
			return dateline == null ? "" : dateline;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 服务器时间可以是秒（或毫秒）时间戳，也可以是 "yyyy-MM-dd HH:mm:ss"。
	 * 空、0 或解析不了时为 null。
	 */
	private static Date parseDateline(String dateline) {
		if (isEmpty(dateline)) {
			return null;
		}
		String s = dateline.trim();
		// Digit-only text is a timestamp; more than 10 digits is read as milliseconds, otherwise
		// as seconds, so "1500000000" is multiplied by 1000 while "1500000000000" is used as is.
		if (MathUtil.isNumeric(s)) {
			try {
				long value = Long.parseLong(s);
				if (value <= 0) {
					return null;
				}
				return new Date(s.length() > 10 ? value : value * 1000);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		// Longest pattern first, because SimpleDateFormat.parse may stop before the end of the
		// text, so "yyyy-MM-dd" tried first would accept a full timestamp and drop its time.
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(s);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/**
	 * 距离（米）的显示：不到 1 公里显示 "N m"，否则保留一位小数的 "N.Nkm"。
	 * 空为 ""，不是数字时原样返回。
	 */
	public static String formatDistance(String distance) {
		if (isEmpty(distance)) {
			return "";
		}
		double meters;
		try {
			// Decimal input is accepted: "999.6" truncates to "999m", and "1234" gives 1.234 →
			// "1.2km".
			meters = Double.parseDouble(distance.trim());
		} catch (NumberFormatException e) {
			return distance.trim();
		}
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	/** 次数的显示：一万以上显示 "N.N万"，空或不是数字时为 "0" */
	public static String formatHits(String hits) {
		long n;
		try {
			// A null hits throws NullPointerException inside the try and is caught like bad text,
			// so both give "0".
			n = Long.parseLong(hits.trim());
		} catch (Exception e) {
			return "0";
		}
		if (n < 10000) {
			return String.valueOf(n);
		}
		// 12345 → 1.2345 → "1.2万"; 20000 → "2.0", whose ".0" is cut to give "2万". Values below
		// 10000, negatives included, print unchanged.
		String text = String.format("%.1f", n / 10000.0);
		if (text.endsWith(".0")) {
			text = text.substring(0, text.length() - 2);
		}
		return text + "万";
	}

	/** 关注数、粉丝数 */
	public static String formatTopics(String count) {
		return formatHits(count);
	}

	/** 圈子的话题数 */
	public static String topicPicture(String topics) {
		return formatHits(topics) + "个话题";
	}

	/** 圈子的浏览数 */
	public static String lookNumber(String hits) {
		return formatHits(hits) + "次浏览";
	}

	// ---------------- 列表 ----------------

	/** 两个列表内容与顺序是否相同（用于判断缓存是否要更新） */
	public static boolean compareTwoList(List<?> list1, List<?> list2) {
		if (list1 == null || list2 == null) {
			// Two nulls are equal and null versus a list is not; otherwise List.equals compares
			// size, then elements pairwise in order.
			return list1 == list2;
		}
		return list1.equals(list2);
	}

	/** 按发布日期（天）给话题图片分组，保持原有顺序；结果放回 groupData 并返回 */
	public static ArrayList<Map.Entry<String, ArrayList<TopicPicture>>> getGroupPicData(
			ArrayList<TopicPicture> topicList, ArrayList<Map.Entry<String, ArrayList<TopicPicture>>> groupData) {
		// A passed-in list is cleared and refilled in place, so anyone holding it sees the new
		// groups.
		if (groupData == null) {
			groupData = new ArrayList<Map.Entry<String, ArrayList<TopicPicture>>>();
		}
		groupData.clear();
		if (topicList == null) {
			return groupData;
		}
		// LinkedHashMap keeps days in the order they first appear, and topics keep input order
		// within each day.
		LinkedHashMap<String, ArrayList<TopicPicture>> groups = new LinkedHashMap<String, ArrayList<TopicPicture>>();
		for (TopicPicture topic : topicList) {
			// The key comes from formatDateLine, so unparsable datelines group under their raw
			// text and null under "".
			String day = formatDateLine(topic.getDateline(), "yyyy-MM-dd");
			ArrayList<TopicPicture> list = groups.get(day);
			if (list == null) {
				list = new ArrayList<TopicPicture>();
				groups.put(day, list);
			}
			list.add(topic);
		}
		for (Map.Entry<String, ArrayList<TopicPicture>> entry : groups.entrySet()) {
			// Copies into SimpleEntry so the returned entries don't depend on the local map.
			groupData.add(new AbstractMap.SimpleEntry<String, ArrayList<TopicPicture>>(entry.getKey(), entry.getValue()));
		}
		return groupData;
	}

	// ---------------- 图片与文件 ----------------

	/** 图片压缩：最长边缩到 1280 像素以内，按目标文件后缀存成 PNG 或 80% 质量的 JPEG */
	public static void compImage(File srcFile, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only width and height, with no pixel memory allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
		int maxSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles until the longest side fits: a 4000 px side tries 4000, 2000, then 1000 ≤ 1280
		// and stops at 4. An undecodable file leaves the sizes at -1, so the loop is skipped and
		// the second decode returns null.
		while (maxSide / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
		if (bitmap == null) {
			Log("compImage: cannot decode " + srcFile.getAbsolutePath());
			return;
		}
		// Quality 80 matters only for JPEG; PNG is lossless and ignores it.
		writeBitmap(bitmap, new File(destPath), 80);
		// Frees pixel memory right after writing; the bitmap is local and never returned.
		bitmap.recycle();
	}

	/** 把 bitmap 存到 dir/fileName（按后缀存成 PNG 或 JPEG），返回这个文件 */
	public static File saveBitmap(String dir, String fileName, Bitmap bitmap) {
		File file = new File(dir, fileName);
		// A null bitmap writes nothing, but a File for that path is still returned.
		if (bitmap != null) {
			writeBitmap(bitmap, file, 100);
		}
		return file;
	}

	private static void writeBitmap(Bitmap bitmap, File file, int quality) {
		File parent = file.getParentFile();
		// Creates missing parent directories before the stream opens.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Any name not ending in ".png", case-insensitively, is written as JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		boolean written = false;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			// Set only after compress reported success and flush did not throw.
			written = ok;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
			// On any failure, close errors included, the file is deleted so no partial image
			// remains.
			if (!written) {
				file.delete();
			}
		}
	}

	/** 媒体库图片 Uri 对应的文件路径 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		return queryDataColumn(context, uri, MediaStore.Images.Media.DATA);
	}

	/** Uri 对应的文件路径：file:// 直接取，content:// 查媒体库；取不到为 null */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain file path.
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		if ("content".equals(scheme)) {
			// content Uris are resolved through the media store DATA column; a provider without it
			// gives null.
			return queryDataColumn(context, uri, MediaStore.MediaColumns.DATA);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			// Only the first row is read; the finally block closes the cursor on the early return
			// too.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index > -1) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// ---------------- 七牛上传 ----------------

	/**
	 * 上传文件到七牛，key 由这里生成（"a" + 时间戳 + uid + 原文件后缀，时间戳不重复），
	 * 结果在主线程回调，成功时带回服务器返回的 key。
	 */
	public static void doUpload(Context context, Uri uri, String filePath, String token, OnUploadListener listener) {
		// The uri picks the file that is sent; filePath only supplies the extension for the key.
		upload(context, uri, token, newUploadKey(context, filePath), listener);
	}

	/** 上传视频，key 由调用方给出（转码结果也按这个 key 保存） */
	public static void doVideoUpload(Context context, Uri uri, String token, String key, OnUploadListener listener) {
		upload(context, uri, token, key, listener);
	}

	private static synchronized String newUploadKey(Context context, String filePath) {
		long time = System.currentTimeMillis();
		// Two calls within the same millisecond get time and time + 1, so keys stay unique.
		if (time <= lastKeyTime) {
			time = lastKeyTime + 1;
		}
		lastKeyTime = time;
		String uid = PreferenceUtil.getInstance(context).getString("SP_LOGIN_USERINFO_FOR_UID", "default");
		String name = new File(filePath).getName();
		// The extension keeps its dot: "photo.jpg" gives ".jpg", and a name with no dot gives "".
		String ext = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
		// With time 1000, uid "42" and ".jpg" the key is "a100042.jpg".
		return "a" + time + uid + ext;
	}

	private static void upload(Context context, Uri uri, String token, String key, final OnUploadListener listener) {
		String path = getRealFilePath(context, uri);
		File file = path == null ? null : new File(path);
		// If the Uri gives no existing file, the failure is posted to the main thread, so the
		// listener runs there and never inside this call.
		if (file == null || !file.isFile()) {
			Log("upload: no file for " + uri);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.OnUploadListener(false, null);
				}
			});
			return;
		}
		// Multipart body carrying the token, the chosen key and the file itself.
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("token", token);
		params.addBodyParameter("key", key);
		params.addBodyParameter("file", file);
		HttpHelper.getInstance().send(HttpRequest.HttpMethod.POST, UPLOAD_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log("upload: " + responseInfo.result);
				String savedKey = null;
				try {
					savedKey = new JSONObject(responseInfo.result).optString("key", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success needs a JSON body with a non-blank "key"; a missing key or non-JSON text
				// reports failure.
				listener.OnUploadListener(!isEmpty(savedKey), savedKey);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log("upload failed: " + msg);
				listener.OnUploadListener(false, null);
			}
		});
	}

	public interface OnUploadListener {
		/**
		 * When true, key is the stored key; when false it is null or blank.
		 */
		void OnUploadListener(boolean isUploadSuccess, String key);
	}

	// ---------------- 图片浏览 ----------------

	/** 点击图片打开大图浏览，从第 position 张开始 */
	public static void setBtnClick(ImageView view, final int position, final ArrayList<String> thumbs,
			final Activity activity) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureParams params = new PictureParams();
				params.setImageUrlList(thumbs);
				// PictureViewerActivity receives the full list and the clicked index, with type
				// "spuare", in one PictureParams extra.
				params.setType("spuare");
				params.setPosition(position);
				Intent intent = new Intent();
				intent.putExtra("PictureParams", params);
				intent.setClass(activity, PictureViewerActivity.class);
				activity.startActivity(intent);
				// Replaces the default transition with zoom animations; it has to follow
				// startActivity.
				activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	/**
	 * 话题图片九宫格：1 张占满，2 张或 4 张两列，其余三列；每张点开大图浏览。
	 */
	public static View initPictureLayout(ArrayList<String> thumbList, LayoutInflater inflater, Activity activity) {
		int count = thumbList.size();
		// 1 image → 1 column; 2 or 4 → 2 columns (4 makes 2×2); 3, 5 or more → 3 columns, so 5
		// images fill one row of three and one of two. With 0 images no row is made.
		int columns = count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3;
		int margin = dipToPx(activity, 2);
		LinearLayout grid = new LinearLayout(activity);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				// Each row has weight 1 inside a MATCH_PARENT grid, so rows share the height
				// equally.
				grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Width 0 with weight 1 makes every cell in a row the same width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(imageView, lp);
			// The thumbnail URL is the image URL plus a fixed suffix from Constant.
			ImageManager.Display(activity, thumbList.get(i) + Constant.IMAGE_WEBP_W222, imageView);
			setBtnClick(imageView, i, thumbList, activity);
		}
		// 最后一行不满时补空位，保持每格一样宽
		if (row != null) {
			// With 5 images the last row has 2 children, so one blank view is added to reach 3.
			for (int i = row.getChildCount(); i < columns; i++) {
				row.addView(new View(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
		return grid;
	}

	// ---------------- 更多操作 ----------------

	/**
	 * 底部的更多操作菜单。type 0：分享、举报；type 1：举报、收藏。两个监听分别对应前两项，由它们关闭对话框。
	 */
	public static void createMoreOperation(Context context, final MoreOperationOnClickListener firstListener,
			final MoreOperationOnClickListener secondListener, int type) {
		// Items are added in order (first action, second action, Cancel), and the first two
		// listeners receive this dialog.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		addOperation(layout, type == 0 ? "分享" : "举报", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstListener.OnClickListenter(dialog);
			}
		});
		addOperation(layout, type == 0 ? "举报" : "收藏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondListener.OnClickListenter(dialog);
			}
		});
		addOperation(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		// Tapping outside the sheet also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// Bottom gravity and full width make the dialog sit as a sheet along the bottom edge.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	private static void addOperation(LinearLayout layout, String text, View.OnClickListener listener) {
		Context context = layout.getContext();
		// A 1-pixel divider goes before every item except the first.
		if (layout.getChildCount() > 0) {
			View line = new View(context);
			line.setBackgroundColor(0xFFE0E0E0);
			layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(0xFF333333);
		item.setGravity(Gravity.CENTER);
		// 14dp padding on every side sets each item's tap height.
		int padding = dipToPx(context, 14);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(listener);
		layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public interface MoreOperationOnClickListener {
		/**
		 * Gets the shared dialog so the action can dismiss it.
		 */
		void OnClickListenter(Dialog dialog);
	}

	// ---------------- 分享 ----------------

	/** 分享到新浪微博：打开微博分享页，text 为内容，picUrl 为配图（可为空） */
	public static void shareToSinaWeiBo(Context context, String text, String picUrl) {
		Intent intent = new Intent(context, ShareToSinaWeiBoActivity.class);
		intent.putExtra("content", text);
		if (!TextUtils.isEmpty(picUrl)) {
			// The picture URL is sent under "face" only when non-empty.
			intent.putExtra("face", picUrl);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 分享给微信好友 */
	public static void shareToWeChatFriend(Context context, Activity activity, String title, String picUrl,
			String linkUrl, String desc) {
		// The install check comes first, so a missing app shows a toast instead of starting the
		// intent.
		if (!isInstallAppByPackageName(context, PACKAGE_WECHAT)) {
			ToastUtil.showToast(context, "您还没有安装微信客户端");
			return;
		}
		shareTextToApp(activity, PACKAGE_WECHAT, title, linkUrl, desc);
	}

	/** 分享到微信朋友圈 */
	public static void shareToWechatFriendCircle(Context context, Activity activity, String title, String picUrl,
			String linkUrl, String desc) {
		if (!isInstallAppByPackageName(context, PACKAGE_WECHAT)) {
			ToastUtil.showToast(context, "您还没有安装微信客户端");
			return;
		}
		shareTextToApp(activity, PACKAGE_WECHAT, title, linkUrl, desc);
	}

	/** 分享给 QQ 好友 */
	public static void shareToQQFriends(Context context, Activity activity, String title, String picUrl,
			String linkUrl, String desc) {
		if (!isInstallAppByPackageName(context, PACKAGE_QQ)) {
			ToastUtil.showToast(context, "您还没有安装QQ客户端");
			return;
		}
		shareTextToApp(activity, PACKAGE_QQ, title, linkUrl, desc);
	}

	/** 用短信发送 text */
	public static void shareToSMS(Context context, String text) {
		// "smsto:" with no number opens a compose screen where the user picks the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// With no SMS app, startActivity throws ActivityNotFoundException, which becomes a
			// toast.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, "没有可以发送短信的应用");
		}
	}

	/** 把标题、描述和链接作为文字交给对方应用的分享界面 */
	private static void shareTextToApp(Activity activity, String packageName, String title, String linkUrl,
			String desc) {
		// Joins the non-empty title, desc and link with single spaces: title "T", empty desc and
		// link "L" give "T L".
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title);
		}
		if (!TextUtils.isEmpty(desc)) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(desc);
		}
		if (!TextUtils.isEmpty(linkUrl)) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(linkUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// setPackage limits the intent to the target app; if that app has no matching share
		// screen, startActivity throws and a toast is shown.
		intent.setPackage(packageName);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(activity, "分享失败");
		}
	}
}
