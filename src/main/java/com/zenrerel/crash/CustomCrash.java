/*
 * Replaces the default handler for uncaught exceptions with one shared instance. When any thread
 * crashes, it builds a report from the stack trace and device details, then writes it to a
 * timestamped file on external storage or sends it by HTTP GET, depending on type_save. It then
 * shows a toast, waits three seconds, finishes the activities tracked by CacheActivity and
 * QueenActivity and kills the process. setCustomCrashInfo must run first: it installs the handler
 * and stores the Context the toast uses.
 */
package com.zenrerel.crash;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.MD5;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.StringUtils;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CustomCrash implements Thread.UncaughtExceptionHandler {

	
	// 单例
	private static CustomCrash instance = new CustomCrash();

	// 程序的Context对象
	private Context mContext;
	private static final String TAG = "CustomCrash";
	// 保存到SDCard的目录
	private static final String CRASH_SAVE_SDPATH = "sdcard/ylr_cache/";
	private static final String CARSH_LOG_DELIVER = "http://crash.example/analysis/upcrash.php";
	// 保存方式
	private int type_save = 2;
	private static final int TYPE_SAVE_SDCARD = 1;
	private static final int TYPE_SAVE_REMOTE = 2;

	/**
	 * The private constructor keeps the eagerly created instance as the only one; the handler
	 * installed by setCustomCrashInfo is always that instance.
	 */
	private CustomCrash() {}

	public static CustomCrash getInstance() {
		return instance;
	}
	
	// 当捕获到未捕获异常后所处理的方式(已决定处理方式为:保存到本地或服务器)
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 将异常信息到SDCard
		if (type_save == TYPE_SAVE_SDCARD) {
			saveToSdcard(mContext, ex);
		}
		// 将异常信息到服务器
		else if (type_save == TYPE_SAVE_REMOTE) {
			saveToServer(mContext, ex);
		}
		showToast(mContext, "很抱歉,程序发生异常.");
		try {
			// The toast and the upload each run on their own thread, so this pause gives them time
			// to run before the process is killed below.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Tracked activities are finished before the process is killed.
		CacheActivity.finishActivity();
		QueenActivity.finishActivity();
		//结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 初始化
	 * 
	 * @param pContext
	 */
	public void setCustomCrashInfo(Context pContext) {
		// If a crash happens before this call, mContext is null when the report and the toast use
		// it.
		this.mContext = pContext;
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	/**
	 * 将错误日志保存到SDCard
	 * 
	 * @param pContext
	 * @param ex
	 */
	private void saveToSdcard(Context pContext, Throwable ex) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getExceptionInfo(ex));
		// 获取SDCard状态
		String state = Environment.getExternalStorageState();
		// 判断SDCard是否存在并且是可用的
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(CRASH_SAVE_SDPATH);
			if (!dir.exists()) {
				// mkdir creates only the last directory of the path, not any missing parent.
				dir.mkdir();
			}
			// The name is the crash time as yyyy-MM-dd-HH-mm-ss plus ".log", so two crashes in the
			// same second write to the same file.
			String fileName = (dir.toString() + File.separator + paserTime(System.currentTimeMillis())) + ".log";
			File file = new File(fileName);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				fos.write(sBuffer.toString().getBytes());
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将错误日志保存到远程服务器进行分析
	 * 
	 * @param pContext
	 * @param ex
	 */
	private void saveToServer(Context pContext, Throwable ex) {
		// The report is built on the crashing thread, but the request runs on a new thread because
		// Android does not allow network calls on the main thread.
		final String carsh_log = getExceptionInfo(ex);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The salt is the current time in milliseconds. The sign is the MD5 of the log, a
				// fixed key and the salt joined together. Salt, sign and log are sent as the
				// "slat", "sign" and "crashStr" query parameters.
				String _salt = String.valueOf(System.currentTimeMillis());
				String _normalStr = carsh_log + "SIGN_SECRET_PLACEHOLDER"
						+ _salt;
				String _sign = MD5.md5(_normalStr);
				HttpUtils httpUtils = HttpHelper.getInstance();
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("slat", _salt);
				params.addQueryStringParameter("sign", _sign);
				params.addQueryStringParameter("crashStr", carsh_log);
				Utils.Log(">>" + params.getQueryStringParams().toString());

				// The callback only writes the outcome to the debug log; the result changes
				// nothing in the crash handling.
				httpUtils.send(HttpRequest.HttpMethod.GET, CARSH_LOG_DELIVER, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.d(TAG,"崩溃日志投递失败...");
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d(TAG,responseInfo.result);
							}
						});
			}
		}).start();
	}
	

	/**
	 * 将异常信息组装成字符串
	 * 
	 * @param ex
	 */
	private String getExceptionInfo(Throwable ex) {
		// 错误信息保存成字符串
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The full stack trace, including causes, is captured as text through the StringWriter.
		ex.printStackTrace(pw);
		String error = sw.toString();
		StringBuffer stringBuffer = new StringBuffer();
		// Each line ends with both "\n" and "</br>", so the report breaks lines as plain text and
		// as HTML. The app version on the line below is fixed text, not read from the package.
		stringBuffer.append("---------Crash Log Begin---------\n</br>");
		stringBuffer.append("PhoneBrand:" + StringUtils.getPhoneManufacturer()+ "\n</br>");
		stringBuffer.append("PhoneModel:" + StringUtils.getPhoneModel()+ "\n</br>");
		stringBuffer.append("SystemVersion:"+ StringUtils.getLocalSystemVersion() + "\n</br>");
		stringBuffer.append("AppVersion: 一路人V 2.5.2\n</br>");
		stringBuffer.append(error + "\n</br>");
		stringBuffer.append("---------Crash Log End---------\n</br>");
		return stringBuffer.toString();
	}

	// 提示Toast
	private void showToast(final Context pContext, final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Showing a Toast needs a Looper on the calling thread. This thread prepares one
				// and loops, which keeps it alive while the crashing thread sleeps.
				Looper.prepare();
				Toast.makeText(pContext, msg, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * long 解析时间
	 */
	private String paserTime(long milliseconds) {
		// Sets the process-wide default time zone to Asia/Shanghai as a side effect, so the file
		// names below use that zone.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String times = format.format(new Date(milliseconds));
		return times;
	}
}
