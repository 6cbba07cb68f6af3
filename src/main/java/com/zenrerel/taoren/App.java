/*
 * Process-wide state shared between screens, kept on the Application. onCreate stores the static
 * instance for getInstance and gets the notification manager. It also configures the image loader,
 * creates the shared image lists, installs CustomCrash, turns off EMLog debug output and
 * initializes hxSDKHelper. Screens pass values to each other through public fields and
 * getter/setter pairs, such as the payment ids, the selected md string and the topic post. The
 * contact list, user name, password and logout calls all forward to hxSDKHelper. The SQLHelper is
 * created on first use and closed in onTerminate.
 */
package com.zenrerel.taoren;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chatui.YLRHXSDKHelper;
import com.easemob.chatui.domain.User;
import com.easemob.util.EMLog;
import com.zenrerel.crash.CustomCrash;
import com.zenrerel.db.SQLHelper;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.taoren.bean.TopicPostBean;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.update.UpdateConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * APP启动
 */

public class App extends Application {

	/**
	 * Set in onCreate. getInstance returns null until onCreate has run.
	 */
	private static App mInstance;
	public boolean m_bKeyRight = true;
	public String postString = "";
	public String selectMd = "";
	public String payinfoId = "";
	public String payfrom = "";
	public boolean fromRelase = false;
    /**
     * Starts at 3 and is read and written through getCurr_index and setCurr_index.
     */
    public int curr_index = 3;
	/**
	 * These three lists stay null until onCreate creates them. The getters hand out the same list
	 * objects, so a change made by one caller is seen by every other caller.
	 */
	public List<Image> selectedImagelist;
	public List<Image> albumchirldlist;
	public List<Image> releaseImages;
	private SQLHelper sqlHelper;
	public TopicPostBean topicPostBean;
	/**环信SDK帮助*/
	public YLRHXSDKHelper hxSDKHelper = new YLRHXSDKHelper();

	public final String PREF_USERNAME = "username";
	/**当前用户nickname*/
	public String currentUserNick = "";
	public boolean isIMAlive = true;//标示是否与服务器正常连接
	public NotificationManager mNotificationManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 通知管理
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The image loader is configured before any screen can ask it for images.
		initImageLoader(this);
		selectedImagelist = new ArrayList<Image>();
		albumchirldlist=new ArrayList<Image>();
		releaseImages=new ArrayList<Image>();
		try {
			// This is the first statement in the try, so the instance is stored even if the crash
			// handler setup throws.
			this.mInstance = this;
			/**init custom crash**/
			CustomCrash mCustomCrash = CustomCrash.getInstance();
			mCustomCrash.setCustomCrashInfo(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//set debug为false
		EMLog.debugMode = false;
		
		//init easemobIM
		hxSDKHelper.onInit(this);
		//umeng为false
		UpdateConfig.setDebug(false);
	}
	
	/**
	 * 消除指定的通知
	 */
	public void clearNotify(int notifyId) {
		// Needs onCreate to have run first. Before that, mNotificationManager is null.
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 消除所有的通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}
	
	/**
	 * 默认提示
	 */
	public PendingIntent getDefalutIntent(int flags) {

		// The PendingIntent uses request code 1 and an Intent with no target. The flags decide how
		// it matches or updates an existing PendingIntent with the same request code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}
	
	public int getCurr_index() {
		return curr_index;
	}

	public void setCurr_index(int curr_index) {
		this.curr_index = curr_index;
	}
	
	public String getPayfrom() {
		return payfrom;
	}

	public void setPayfrom(String payfrom) {
		this.payfrom = payfrom;
	}
	
	public String getPayinfoId() {
		return payinfoId;
	}

	public void setPayinfoId(String payinfoId) {
		this.payinfoId = payinfoId;
	}

	public String getCurrentUserNick() {
		return currentUserNick;
	}

	public void setCurrentUserNick(String currentUserNick) {
		this.currentUserNick = currentUserNick;
	}
	
	
	public void setSelectMd(String selectStr) {
		this.selectMd = selectStr;
	}

	public String getSelectMd() {
		return selectMd;
	}

	public static App getInstance() {
		return mInstance;
	}

	public TopicPostBean getTopicPostBean() {
		return topicPostBean;
	}

	public void setTopicPostBean(TopicPostBean topicPostBean) {
		this.topicPostBean = topicPostBean;
	}
	
	public SQLHelper getSQLHelper() {
		// Created on the first call, and later calls reuse the same helper.
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(this);
		}
		return sqlHelper;
	}

	
	@Override
	public void onTerminate() {
		// The helper is closed only if getSQLHelper ever created it.
		if (sqlHelper != null) {
			sqlHelper.close();
		}
		super.onTerminate();
	}
	
	/**
	 * 初始化ImageLoader
	 * 
	 * @param context
	 */
	private void initImageLoader(Context context) {
		// Decoded images are capped at 480x800 when caching, with one size kept per image. Loading
		// uses 3 threads at NORM_PRIORITY - 2, which is 3. The memory cache is set to 16 MB (1024
		// * 1024 * 16 = 16,777,216 bytes) and the disk cache to 64 MB. LIFO means the images
		// requested most recently load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(
						ImageLoaderUtils.getDisplayImageOptions("picture"))
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(1024 * 1024 * 16)
				.diskCache(createDiskCache(new File(Constant.LOVES_CACHE_PIC)))
				.diskCacheSize(1024 * 1024 * 64)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private DiskCache createDiskCache(File dir) {
		try {
			// The LRU disk cache names files by hash code and holds at most 64 MB. Its constructor
			// can throw IOException. In that case the same directory is used as a disk cache with
			// no size limit.
			return new LruDiskCache(dir, new HashCodeFileNameGenerator(), 1024 * 1024 * 64);
		} catch (IOException e) {
			e.printStackTrace();
			return new UnlimitedDiskCache(dir);
		}
	}

	
	public void setIsIMAlive(boolean flag){
		isIMAlive = flag;
	}
	
	
	
	
	public List<Image> getSelectedImageList() {
		return selectedImagelist;
	}
	
	public List<Image> getAlbumchirldlist() {
		return albumchirldlist;
	}

	
	public void setAlbumchirldlist(List<Image> albumchirldlist) {
		this.albumchirldlist = albumchirldlist;
	}

	public List<Image> getReleaseImages() {
		return releaseImages;
	}	
	
	/**
	 * 获取内存中好友user list
	 */
	public Map<String, User> getContactList() {
		// The contact map lives in hxSDKHelper, and this call forwards to it.
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 *
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);;
	}

	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 *
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 *
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		// Logout goes through hxSDKHelper, which reports the result to emCallBack.
		hxSDKHelper.logout(emCallBack);
	}
}
