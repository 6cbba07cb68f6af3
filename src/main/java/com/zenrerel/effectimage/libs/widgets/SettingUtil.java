/*
 * Persists app preferences in Android SharedPreferences through static getter and setter pairs,
 * most of which open the preference file, read one key with a fixed fallback or write one key and
 * commit. All state lives in two private preference files: most values go to the "setting" file,
 * while the update error code, error time and update dialog text share a separate "settingupdate"
 * file that clearUpdateErrorCode wipes as a whole. init must run first, because every accessor
 * goes through the static application context it stores. A few methods combine values: the
 * material "new" flags depend on the first-entry flag, the check-in and message checks compare
 * stored timestamps with the clock, and the auto beauty parameters round-trip an int array through
 * a "|"-joined string.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Date;

public class SettingUtil {
    /**
     * Key for the default-camera flag; getDefaultCamera reads it with fallback true, matching the
     * isFront argument of setDefaultCamera.
     */
    private static final String CAMERA_FRONT = "camera_front";
    private static final String FIRST_LOGIN_DATE = "FIRST_LOGIN_DATE";
    /**
     * Name of the main preference file; every accessor except the update-error group opens this
     * one.
     */
    private static final String SETTING = "setting";
    /**
     * Separate preference file for the update error code, error time and update dialog text;
     * clearUpdateErrorCode clears the whole file, so everything stored here is erased together.
     */
    private static final String SETTING_UPDATE = "settingupdate";
    private static final String SETTING_LOG = "settinglog";
    private static final String SIZEKEY = "size_ind";
    private static final String CAMERA_TYPE_SETTING = "CAMERA_TYPE";
    private static final String CAMERA_SOUND_SETTING = "CAMERA_SOUND";
    private static final String SAVE_TYPE_SETTING = "SAVE_TYPE";
    private static final String FEEDBACK_SETTING = "FEEDBACK_SETTING";
    private static final String LOG_SAVED = "LOG_SAVED";
    private static final String LOG_CHANNEL = "LOG_CHANNEL";

    /**
     * Values for the SAVE_TYPE key; getSaveType falls back to SAVE_TYPE_PNG when nothing was
     * saved, and setSaveType stores its argument without checking it against these.
     */
    public static final int SAVE_TYPE_PNG = 1;
    public static final int SAVE_TYPE_JPG = 2;

    /**
     * Values for the feedback setting; getFeedBack returns SAVE_UNKONWN until setFeedBack has
     * stored something.
     */
    public static final int SAVE_OK = 1;
    public static final int SAVE_CANCEL = 2;
    public static final int SAVE_UNKONWN = 3;

    /**
     * Values for the camera sound key; getCameraSound returns CAMERA_SOUND when nothing is stored.
     */
    public static final int CAMERA_SOUND = 1;
    public static final int CAMERA_MUTE = 0;

    public static final int CAMERA_TYPE_UNKNOWN = 0;
    public static final int CAMERA_TYPE_SYS = 1;
    public static final int CAMERA_TYPE_PW = 2;

    public static final String SKINSMOOTH = "skinsmooth";
    public static final String SKINWHITE = "skinwhite";// 美肤

    public static final String REDEYEREMOVE = "redeyeremove";

    public static final String THIN = "thin";
    public static final String EYEENLARGE = "eyeenlarge";

    // 拼图宇宙相关
    public static final String MOTU_JIGSAW = "motu_jigsaw";
    // 附件宇宙相关
    public static final String MOTU_EXTERNAL = "motu_external307";

    // 挑图宇宙相关
    public static final String MOTU_PICK = "motu_pick309";

    // 推荐主题相关--加载主题列表
    private static final String MATERIAL_JSON = "_material_json";
    private static final String FACE_GUIDE = "face_guide";
    private static final String FACE_GUIDE_N_TIME_USE = "face_guide_n_use";
    private static final String FACE_COUPLE_GUIDE = "face_couple_guide";
    private static final String FACE_COUPLE_GUIDE_N_TIME_USE = "face_couple_guide_n_use";
    private static final String GET_SYSTEM_MSG = "last_get_system_msg_time";
    private static final String CHECKIN_TIME = "last_checkin_time";
    private static final String WELCOME_GUIDE = "welcome_guide309";
    private static final String KEY_DOWNLOAD_PARTNER_APP = "download_partner_app";
    private static final String KEY_PARTNER_APP_URL = "partner_app_url";
    private static final String APP_UPDATE_ETAG = "crystal_apk_etag";
    private static final String MATERIAL_THEME_GUIDE = "material_theme_guide";
    private static final String SAVEORIGNALKEY = "save_orignal";
    private static final String UPDATE_ERROR_CODE = "update_error_code";
    private static final String UPDATE_ERROR_TIME = "update_error_time";
    private static final String UPDATE_APPDETAIL = "update_appdetail";

    /**
     * Application context captured by init; every accessor dereferences it, so calling any of them
     * before init throws a NullPointerException.
     */
    private static Context mAppContext;

    public static final String IS_AUTO_BEAUTY_NEW_SHOWED = "is_auto_beauty_new_showed";// 智能美颜NEW显示
    public static final String IS_AUTO_BEAUTY_NEW_TIP_SHOWED = "is_auto_beauty_new_tip_showed";// 智能美颜NEW小图标显示
    public static final String IS_MAKEUP_NEW_SHOWED = "is_makeup_new_showed";// 自动美妆NEW显示
    public static final String IS_TEXT_BUBBLE_NEW_SHOWED = "is_text_bubble_new_showed";// 气泡文字NEW小图标显示
    public static final String IS_EFFECT_NEW_SHOWED = "is_effect_new_pink_showed";// 特效NEW小图标显示
    private static final String JIGSAW_POSTER_NEW = "is_poster_show_new";
    // 推荐主题相关
    public static final String MATERIAL_FRAME_H = "material_frame_h";// 横边框推荐
    public static final String MATERIAL_FRAME_V = "material_frame_v";// 竖边框推荐
    public static final String MATERIAL_TIME = "material_time";
    public static final String MATERIAL_THEME_TIME = "material_theme_time";
    /**
     * Flag read by getMaterialEntered with fallback false; until it is stored as true,
     * setMaterailNew and getMaterailNew ignore stored values and apply fixed first-run rules.
     */
    public static final String MATERIAL_FIRST_ENTER = "material_first_enter";

    public static final String MATERIAL_COLLAGE_FREE_BG = "material_collage_free_bg";//拼接自由拼接背景
    public static final String MATERIAL_COLLAGE_FRAME = "material_collage_frame";//拼接相框

    /**
     * Compared case-insensitively by the material "new" methods; before first entry it is the one
     * key treated as new.
     */
    public static final String MATERIAL_THEME = "material_theme";// 推荐主题

    public static final String MATERIAL_ACCE = "material_acce";
    public static final String MATERIAL_WORD = "material_word";
    public static final String MATERIAL_DYNAMIC_FRAME = "material_dynamic_frame";
    public static final String MATERIAL_JOKE = "material_joke";

    public static final String AUTO_BEAUTY_LEVEL = "autobeautylevel_306";// 智能美颜等级
    public static final String AUTO_BEAUTY_NEW = "autobeautynew";// new

    public static final String SHARE_SHARED = "share";
    public static final String SHARE_PREF = "share_pref";
    public static final String SHARE_TOPIC = "share_topic";

    /**
     * One day in milliseconds: 3600 * 24 * 1000 = 86,400,000, well inside int range, compared with
     * elapsed time in getIsNeed2Checkin.
     */
    private static final int CHECKIN_INTERVAL = 3600 * 24 * 1000; // 签到时间间隔
    /**
     * Six hours in milliseconds: 3600 * 6 * 1000 = 21,600,000, compared with elapsed time in
     * getIsNeed2PushMsg.
     */
    private static final int SYSTEM_MSG_INTERVAL = 3600 * 6 * 1000; // 推送时间间隔

    /**
     * Must be called before any other method; keeping the application context rather than the
     * caller's context stops this static field from holding on to an Activity.
     */
    public static void init(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static boolean getSaveOrignalImgeSetting() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Returns true when nothing is stored, so the save-original option starts enabled.
        boolean save = mSharedPreferences.getBoolean(SAVEORIGNALKEY, true);
        return save;
    }

    public static void setSaveOrignalImgeSetting(boolean save) {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(SAVEORIGNALKEY, save);
        // commit writes synchronously on the calling thread; its boolean result is discarded here
        // and in every other setter in this class.
        mEditor.commit();
    }

    /**
     * store feed back type
     */
    public static void setFeedBack(int index) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(FEEDBACK_SETTING, index).commit();
    }

    /**
     * load feed back type
     */
    public static int getFeedBack() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(FEEDBACK_SETTING, SAVE_UNKONWN);
    }

    // 保存图片格式
    public static int getSaveType() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Falls back to SAVE_TYPE_PNG (1) when no format has been chosen.
        return mSharedPreferences.getInt(SAVE_TYPE_SETTING, SettingUtil.SAVE_TYPE_PNG);
    }

    public static void setSaveType(int index) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(SAVE_TYPE_SETTING, index).commit();
    }

    public static void setCameraType(int index) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(CAMERA_TYPE_SETTING, index).commit();
    }

    public static int getCameraSound() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        int type = mSharedPreferences.getInt(CAMERA_SOUND_SETTING, CAMERA_SOUND);
        return type;
    }

    public static void setCameraSound(int index) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(CAMERA_SOUND_SETTING, index).commit();
    }

    /**
     * store log saved key
     */
    public static void setLogSaved(boolean logSaved) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(LOG_SAVED, logSaved).commit();
    }

    /**
     * load log saved key
     */
    public static boolean getLogSaved() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // False until setLogSaved(true) has been called.
        return mSharedPreferences.getBoolean(LOG_SAVED, false);
    }

    public static void setLogChannel(String Channel) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(LOG_CHANNEL, Channel).commit();
    }

    public static String getLogChannel() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no channel was stored.
        return mSharedPreferences.getString(LOG_CHANNEL, "");
    }

    public static void setFirstLoginDate(Date date) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Stores the date as epoch milliseconds via getTime; a null date throws before anything is
        // written.
        settings.edit().putLong(FIRST_LOGIN_DATE, date.getTime()).commit();
    }

    public static Long getFirstLoginDate() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // -1 signals that setFirstLoginDate has never run; the primitive long is boxed into the
        // Long return type.
        return settings.getLong(FIRST_LOGIN_DATE, -1L);

    }

    public static void setMaterailTime(long time) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putLong(MATERIAL_TIME, time).commit();

    }

    public static Long getMaterailTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // -1 when no material time was stored.
        return settings.getLong(MATERIAL_TIME, -1L);

    }

    public static void setMaterailThemeTime(long time) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putLong(MATERIAL_THEME_TIME, time).commit();
    }

    public static Long getMaterailThemeTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // -1 when no theme time was stored.
        return settings.getLong(MATERIAL_THEME_TIME, -1L);
    }

    // 其他推荐主题是否已进入过
    public static void setMaterailNew(String key, boolean value) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);

        // Before the material section has been entered, value is ignored: MATERIAL_THEME is forced
        // to true and any other key to false, e.g. setMaterailNew("material_word", true) stores
        // false.
        if (!getMaterialEntered()) {
            if (key.equalsIgnoreCase(MATERIAL_THEME)) {
                settings.edit().putBoolean(key, true).commit();
            } else {
                settings.edit().putBoolean(key, false).commit();
            }
        } else {
            // After first entry the caller's value is stored as given.
            settings.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * Decides whether a material key counts as new, reading the same flags setMaterailNew writes;
     * keys never stored count as new.
     */
    public static boolean getMaterailNew(String key, boolean isDownMore) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        boolean result;
        // First-run rule: with isDownMore or the MATERIAL_THEME key the answer is true, and every
        // other key is false regardless of stored values.
        if (!getMaterialEntered()) {
            if (isDownMore || key.equalsIgnoreCase(MATERIAL_THEME)) {
                return true;
            }
            return false;
        } else {
            if (isDownMore) {
                // With isDownMore the result is false only when both this key and MATERIAL_THEME
                // are stored as false; e.g. key stored false and theme never stored (default true)
                // gives true.
                result = !settings.getBoolean(key, true) && !settings.getBoolean(MATERIAL_THEME, true) ? false : true;
                return result;
            } else {
                // A single key defaults to true when never stored.
                return settings.getBoolean(key, true);
            }
        }
    }

    public static void setTopic(String topic) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(SHARE_TOPIC, topic).commit();
    }

    public static String getTopic() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Empty string when no topic was stored.
        return settings.getString(SHARE_TOPIC, "");
    }

    public static void setEffetNewShowed(boolean isShowed) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(IS_EFFECT_NEW_SHOWED, isShowed).commit();
    }

    public static Boolean getEffetNewShowed() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // These three "showed" flags default to false, while the new flags for the MOTU keys below
        // default to true.
        return settings.getBoolean(IS_EFFECT_NEW_SHOWED, false);
    }

    public static void setPosterNewShowed(boolean isShowed) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(JIGSAW_POSTER_NEW, isShowed).commit();
    }

    public static Boolean getPosterNewShowed() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(JIGSAW_POSTER_NEW, false);
    }

    public static void setTextBubbleNewShowed(boolean isShowed) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(IS_TEXT_BUBBLE_NEW_SHOWED, isShowed).commit();
    }

    public static Boolean getTextBubbleNewShowed() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_TEXT_BUBBLE_NEW_SHOWED, false);
    }

    // 附件宇宙是否new
    public static Boolean getExternalNew() {

        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // True until setExternalNew(false) has been stored.
        return settings.getBoolean(MOTU_EXTERNAL, true);
    }

    public static void setExternalNew(boolean isNew) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(MOTU_EXTERNAL, isNew).commit();
    }

    // 拼图宇宙是否new
    public static Boolean getJigsawNew() {

        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(MOTU_JIGSAW, true);
    }

    public static void setJigsawNew(boolean isNew) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(MOTU_JIGSAW, isNew).commit();
    }

    public static Boolean getPickNew() {

        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(MOTU_PICK, true);
    }

    public static void setPickNew(boolean isNew) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(MOTU_PICK, isNew).commit();
    }

    // 美眼状态
    public static int getEyelargeState() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // The eye, thin, red-eye and smoothing strengths all default to 25; stored values are
        // returned as written, with no range check.
        return settings.getInt(EYEENLARGE, 25);
    }

    public static void setEyelargeState(int state) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(EYEENLARGE, state).commit();
    }

    // 瘦身状态
    public static int getThinState() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getInt(THIN, 25);
    }

    public static void setThinState(int state) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(THIN, state).commit();
    }

    // 红眼纠正 状态
    public static int getRedeyeremoveState() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getInt(REDEYEREMOVE, 25);
    }

    public static void setRedeyeremoveState(int state) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(REDEYEREMOVE, state).commit();
    }

    // 美白 状态
    public static int getWhiteState() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Whitening alone defaults to 75.
        return settings.getInt(SKINWHITE, 75);
    }

    public static void setWhiteState(int state) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(SKINWHITE, state).commit();
    }

    // 磨皮 状态
    public static int getSmoothState() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getInt(SKINSMOOTH, 25);
    }

    public static void setSmoothState(int state) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(SKINSMOOTH, state).commit();
    }

    // 是否显示脸庞引导
    public static Boolean getIsShowFaceGuide() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Each face guide flag defaults to true, so a guide keeps showing until its setter stores
        // false.
        return settings.getBoolean(FACE_GUIDE, true);
    }

    public static void setIsShowFaceGuide(boolean isShow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FACE_GUIDE, isShow).commit();
    }

    // 是否显示脸庞引导
    public static Boolean getIsShowFaceGuideAfterUse() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(FACE_GUIDE_N_TIME_USE, true);
    }

    public static void setIsShowFaceGuideAfterUse(boolean isShow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FACE_GUIDE_N_TIME_USE, isShow).commit();
    }

    // 是否显示多人脸庞引导
    public static Boolean getIsShowFaceCoupleGuide() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(FACE_COUPLE_GUIDE, true);
    }

    public static void setIsShowFaceCoupleGuide(boolean isshow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FACE_COUPLE_GUIDE, isshow).commit();
    }

    // 是否显示多人脸庞引导
    public static Boolean getIsShowFaceCoupleGuideAfterUse() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, true);
    }

    public static void setIsShowFaceCoupleGuideAfterUse(boolean isshow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, isshow).commit();
    }

    /**
     * Gate for the material "new" logic; false until setMaterialEntered(true) is committed. It
     * returns a boxed Boolean, which the ! in the material methods unboxes.
     */
    public static Boolean getMaterialEntered() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(MATERIAL_FIRST_ENTER, false);
    }

    public static void setMaterialEntered(boolean isEntered) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(MATERIAL_FIRST_ENTER, isEntered).commit();
    }

    /**
     * 设置最后的签到时间
     */
    public static void setLastCheckinTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);

        // Stores System.currentTimeMillis() at the moment of the call, so getIsNeed2Checkin
        // measures from here.
        settings.edit().putLong(CHECKIN_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * 获取最后的签到时间
     */
    private static long getLastCheckinTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // 0 when never checked in, which makes getIsNeed2Checkin true on first run because the
        // full epoch offset far exceeds one day.
        return settings.getLong(CHECKIN_TIME, 0);
    }

    /**
     * 是否需要checkin
     */
    public static boolean getIsNeed2Checkin() {
        // Strictly greater than one day: after a check-in at 10:00 this stays false through 10:00
        // the next day and turns true just after. The device clock drives it, so moving the clock
        // back gives a negative difference and keeps it false.
        return (System.currentTimeMillis() - getLastCheckinTime()) > CHECKIN_INTERVAL;
    }

    /**
     * 最后一次读取系统消息时间
     */
    public static void setLastPushTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Stamps the current time that getIsNeed2PushMsg measures its six-hour window from.
        settings.edit().putLong(GET_SYSTEM_MSG, System.currentTimeMillis()).commit();
    }

    /**
     * 最后一次读取系统消息时间
     */
    private static long getLastPushTime() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // 0 when never stamped, so the first getIsNeed2PushMsg call returns true.
        return settings.getLong(GET_SYSTEM_MSG, 0);
    }

    /**
     * 是否需要读取系统消息
     */
    public static boolean getIsNeed2PushMsg() {
        // True once more than 21,600,000 ms have passed since setLastPushTime; e.g. stamped at
        // 12:00, it stays false through exactly 18:00 and turns true after.
        return (System.currentTimeMillis() - getLastPushTime()) > SYSTEM_MSG_INTERVAL;
    }

    // 智能美颜等级设置
    public static void setAutoBeautyLevel(int level) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(AUTO_BEAUTY_LEVEL, level).commit();
    }

    public static int getAutoBeautyLevel() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Level 2 when no level was stored.
        return settings.getInt(AUTO_BEAUTY_LEVEL, 2);
    }

    // 参数以"|"分隔保存
    public static void setAutoBeautyNew(int[] param) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);

        // Joins the values with "|", e.g. {3, 5, 7} builds "3|5|7|" and the substring then drops
        // the trailing bar to give "3|5|7".
        String tempStr = "";
        for (int t : param) {
            tempStr += (t + "|");

        }
        // param must hold at least one value: for an empty array tempStr stays empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException, and a null array throws in the
        // loop.
        tempStr = tempStr.substring(0, tempStr.length() - 1);
        settings.edit().putString(AUTO_BEAUTY_NEW, tempStr).commit();
    }

    public static int[] getAutoBeautyNew() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // The bar is escaped because split takes a regular expression; an unset key reads as ""
        // and splits into a single empty element.
        String[] paramStrs = settings.getString(AUTO_BEAUTY_NEW, "").split("\\|");
        try {
            // Only two or more elements are parsed, so an unset key or a single stored value
            // returns null rather than a one-element array.
            if (paramStrs != null && paramStrs.length > 1) {
                int[] params = new int[paramStrs.length];
                for (int i = 0; i < paramStrs.length; i++) {
                    // A non-numeric element throws NumberFormatException, which the catch logs
                    // before the method falls through to return null; e.g. "3|x" yields null.
                    params[i] = Integer.parseInt(paramStrs[i]);
                }
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置自动下载时是否正在运行
     */
    public static void setDownloadPartnerAppOnRunning(boolean install) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(KEY_DOWNLOAD_PARTNER_APP, install).commit();
    }

    /**
     * 返回自动下载时是否正在运行
     */
    public static boolean getDownloadPartnerAppOnRunning() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // False unless a download has been marked as running.
        return settings.getBoolean(KEY_DOWNLOAD_PARTNER_APP, false);
    }

    /**
     * 自动下载时正在运行的apk文件url
     */
    public static void setDownloadPartnerAppUrl(String url) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(KEY_PARTNER_APP_URL, url).commit();
    }

    /**
     * 返回自动下载时正在运行的apk文件url
     */
    public static String getDownloadPartnerAppUrl() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // null, not an empty string, when no URL was stored.
        return settings.getString(KEY_PARTNER_APP_URL, null);
    }

    // 是否显示推荐主题引导
    public static Boolean getIsShowMaterialThemeGuide() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Defaults to true, so the theme guide shows until it is turned off.
        return settings.getBoolean(MATERIAL_THEME_GUIDE, true);
    }

    public static void setIsShowMaterialThemeGuide(boolean isshow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(MATERIAL_THEME_GUIDE, isshow).commit();
    }

    // 引导页是否显示
    public static Boolean getIsShowWelcomeGuide() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Unlike the other guide flags, this one defaults to false.
        return settings.getBoolean(WELCOME_GUIDE, false);
    }

    public static void setIsShowWelcomeGuide(boolean isshow) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(WELCOME_GUIDE, isshow).commit();
    }

    /**
     * 前后摄像头
     */
    public static Boolean getDefaultCamera() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // True when unset, so a fresh install reports the front camera as the default.
        return settings.getBoolean(CAMERA_FRONT, true);
    }

    public static void setDefaultCamera(boolean isFront) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(CAMERA_FRONT, isFront).commit();
    }

    public static void setPhotoWonderApkEtag(String etag) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(APP_UPDATE_ETAG, etag).commit();
    }

    public static String getPhotoWonderApkEtag() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // null when no etag was stored.
        return settings.getString(APP_UPDATE_ETAG, null);
    }

    // 更新APP错误码
    public static void setUpdateErrorCode(int errorCode) {
        // Mode 0 is Context.MODE_PRIVATE; this value lives in the separate settingupdate file.
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt(UPDATE_ERROR_CODE, errorCode);
        mEditor.commit();
    }

    public static int getUpdateErrorCode() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        // -2 when no error code is stored, including after clearUpdateErrorCode.
        return mSharedPreferences.getInt(UPDATE_ERROR_CODE, -2);
    }

    public static void clearUpdateErrorCode() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        Editor editor = mSharedPreferences.edit();
        // clear removes every key in settingupdate, so the error time and update dialog text are
        // erased along with the code.
        editor.clear();
        editor.commit();
    }

    public static void setUpdateErrorTime(long errorCode) {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong(UPDATE_ERROR_TIME, errorCode);
        mEditor.commit();
    }

    public static long getUpdateErrorTime() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        // 0 when never stored or after clearUpdateErrorCode.
        return mSharedPreferences.getLong(UPDATE_ERROR_TIME, 0L);
    }

    //最后一次更新弹出更新提示对话框内容
    public static void setUpdateAppDetail(String errorCode) {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        // Stored in settingupdate, so clearUpdateErrorCode also erases it.
        mSharedPreferences.edit().putString(UPDATE_APPDETAIL, errorCode).commit();
    }

    public static String getUpdateAppDetail() {
        SharedPreferences mSharedPreferences = mAppContext.getSharedPreferences(SETTING_UPDATE, 0);
        // null when never stored or after clearUpdateErrorCode.
        return mSharedPreferences.getString(UPDATE_APPDETAIL, null);
    }
}
