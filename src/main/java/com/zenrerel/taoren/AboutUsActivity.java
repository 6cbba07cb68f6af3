/*
 * An about screen that fills in an info text, a version label and a top bar, and reacts to clicks
 * on the back button and three rows. The update row runs update(). That method shows a spinner,
 * sets up the update agent, registers a result listener and then starts the check. The listener
 * hides the spinner and shows a dialog or a toast, depending on the status. The all_versions row
 * opens WebViewAct. The activity adds itself to QueenActivity in onCreate and removes itself in
 * onDestroy.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {

	private Button backBtn;
	private TextView titleTV;
	private TextView version,aboutUS;
	private ProgressBar wait_process,topbar_process;
	private RelativeLayout update_version,ry_current,ry_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		// initTop calls findViewById, so it must run after setContentView has inflated the layout.
		initTop();
		QueenActivity.addActivity(this);
		update_version = (RelativeLayout) findViewById(R.id.update_version);
		ry_current=(RelativeLayout)findViewById(R.id.current_version);
		ry_version=(RelativeLayout)findViewById(R.id.all_versions);
		wait_process = (ProgressBar) findViewById(R.id.wait_process);
		aboutUS=(TextView)findViewById(R.id.about_us_info);
		aboutUS.setText(Utils.ToDBC(getResources().getString(R.string.activity_setting_item_about_us_info)));
		version= (TextView) findViewById(R.id.about_us_version);
		version.setText("V 2.5.2");
		
		// The activity itself is the click listener. onClick tells the rows apart by view id.
		update_version.setOnClickListener(this);
		ry_current.setOnClickListener(this);
		ry_version.setOnClickListener(this);
	}

	private void initTop() {
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText("关于我们");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. The checks below are separate ifs, but the ids
		// differ, so at most one of them matches.
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		}

		if (v.getId() == R.id.update_version) {
			update();
		}
		if (v.getId() == R.id.current_version) {
			
		}
		if(v.getId()==R.id.all_versions){
			// WebViewAct reads the hasMore, title and url extras.
			Intent intent=new Intent();
			intent.setClass(this,WebViewAct.class);
			intent.putExtra("hasMore", false);
			intent.putExtra("title", "用户协议");
	        intent.putExtra("url", "http://api.app.example/info/user");
			startActivity(intent);
		}
	}

	private void update() {
		// The listener hides the spinner again for statuses 0 to 4. Any other status leaves it
		// showing.
		wait_process.setVisibility(View.VISIBLE);
		// The check is allowed on any network, not only wifi. Auto popup is off, so the listener
		// decides what to show and calls showUpdateDialog itself for status 0.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener is registered before update() starts the check, so the result reaches this
		// callback.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this,
							updateInfo);
					wait_process.setVisibility(View.GONE);
					break;
				case 1: // has no update
					Toast.makeText(AboutUsActivity.this, "当前已是最新版",
							Toast.LENGTH_SHORT).show();
					wait_process.setVisibility(View.GONE);
					break;
				case 2: // none wifi
					Toast.makeText(AboutUsActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					wait_process.setVisibility(View.GONE);
					break;
				case 3: // time out
					Toast.makeText(AboutUsActivity.this, "请求超时",
							Toast.LENGTH_SHORT).show();
					wait_process.setVisibility(View.GONE);
					break;
				case 4:
					wait_process.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});

		// Starts the check. The result arrives later in onUpdateReturned.
		UmengUpdateAgent.update(this);
	}

	public void ShowToast() {

		Toast.makeText(this, "show toast", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the QueenActivity registry before the base class tears it down.
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
}
