/*
 * Common base for the app's screens: it applies the theme from SkinUtils before the window is
 * built, registers each instance with QueenActivity, and listens for a CLOSE_ACTIVITY broadcast
 * that finishes every live subclass together. On API 19 and above the status and navigation bars
 * are made translucent and styled through ScreenUtil. Subclasses inherit the click listener, so
 * they pass this to setOnClickListener and override onClick, and they share the toast, keyboard,
 * reload and storage-path helpers.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.SkinUtils;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;

import java.io.File;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Created in onCreate and unregistered in onDestroy; the two must stay paired for each
     * instance.
     */
    private CloseActivity mReceiver;
    /**
     * Only a starting value; onCreate replaces it with the theme SkinUtils returns.
     */
    private int themes = R.style.redTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themes = SkinUtils.getAppTheme(this);
        // setTheme has to come before super.onCreate and the subclass's setContentView so the
        // views inflate with this theme.
        setTheme(themes);
        super.onCreate(savedInstanceState);
        QueenActivity.addActivity(this);
        //注册广播，当关闭程序时要所有界面一起关闭掉
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("CLOSE_ACTIVITY");
        mReceiver = new CloseActivity();
        // Registered dynamically, so the receiver lives only from this instance's onCreate to its
        // onDestroy.
        registerReceiver(mReceiver, mFilter);


        // Level 19 is the first with the translucent status and navigation flags.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ScreenUtil.setStatusStyle(this);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Restarts the given activity with its own intent; overridePendingTransition(0, 0) around both
     * finish and start, plus FLAG_ACTIVITY_NO_ANIMATION, suppresses the transitions so the restart
     * appears in place.
     */
    public void reload(Activity activity) {
        Utils.Log("--------reload------");
        Intent intent = activity.getIntent();
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);

    }

    @Override
    public void onClick(View v) {

    }


    public void setTitleBar() {

    }

    /**
     * A null ResId throws while unboxing; that and any exception from ToastUtil are printed, not
     * rethrown.
     */
    public void showShortToast(Integer ResId) {
        try {
            ToastUtil.showToast(this, ResId.intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showShortToast(String msg) {
        try {
            ToastUtil.showToast(this, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideInputBoard() {
        View view = getCurrentFocus();
        // With no focused view there is no token and the keyboard call is skipped.
        IBinder mBinder = view == null ? null : view.getWindowToken();
        if (mBinder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public String getSDPath() {
        File sdDir = null;
        // Returns the external storage root only when the state is MEDIA_MOUNTED, otherwise an
        // empty string.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        return sdDir != null ? sdDir.toString() : "";
    }

    private class CloseActivity extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every instance registered for CLOSE_ACTIVITY finishes on this broadcast, so one send
            // closes all open screens.
            if (intent.getAction().equals("CLOSE_ACTIVITY")) {
                finish();
            }
        }
    }

}
