package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrerel.fragment.FoundMainFragment;
import com.zenrerel.fragment.NewsFragment;
import com.zenrerel.fragment.SquareFragment;
import com.zenrerel.fragment.UserInfoFragment;
import com.zenrerel.widget.BadgeView;

/**
 * 主界面：底部四个标签（发现、广场、消息、我）
 */
public class MainActivity extends BaseActivity {

	/** 底部标签栏，MainActivity 不在时为 null */
	public static View bottomLL;
	/** 消息标签上的小红点 */
	public static BadgeView badge;
	/** 环信：账号在别处登录 / 账号被移除 */
	public static boolean isConflict = false;
	public static boolean isCurrentAccountRemoved = false;

	private TextView[] tabs;
	private Fragment[] fragments = new Fragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		bottomLL = findViewById(R.id.main_bottom_ll);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_found), (TextView) findViewById(R.id.main_tab_square),
				(TextView) findViewById(R.id.main_tab_news), (TextView) findViewById(R.id.main_tab_me) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		badge = new BadgeView(this);
		((LinearLayout) findViewById(R.id.main_news_ll)).addView(badge);
		selectTab(App.getInstance().getCurr_index());
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		App.getInstance().setCurr_index(index);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.text_color_mid));
		}
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(index);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_content_fl, fragments[index]);
		ft.commitAllowingStateLoss();
	}

	/** 标签页：发现、广场、消息、我 */
	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new FoundMainFragment();
		case 1:
			return new SquareFragment();
		case 2:
			return new NewsFragment();
		default:
			return new UserInfoFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		bottomLL = null;
		badge = null;
		super.onDestroy();
	}
}
