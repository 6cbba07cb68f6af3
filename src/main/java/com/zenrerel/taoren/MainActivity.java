/*
 * Hosts four tab fragments under a bottom bar and shows one at a time. selectTab hides every other
 * existing fragment and either shows the chosen one or creates it with newTabFragment under the
 * tag "tab" plus its index. onCreate looks those tags up first, so fragments restored by the
 * system are reused rather than added twice. The selected index is kept in App, so a recreated
 * activity opens on the last tab. Activity results are forwarded to every existing fragment.
 */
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
	/** 正在显示的标签，还没有时为 -1 */
	private int current = -1;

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
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		// current is still -1 here, so this first call always goes through, even for index 0.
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
		// 已显示的标签再点不动：标签页各只有一个视图，切走时隐藏，回来时再显示
		if (index == current) {
			return;
		}
		App.getInstance().setCurr_index(index);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			// Only the chosen tab is marked selected and coloured red; the others get the middle
			// text colour.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.text_color_mid));
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(index);
			ft.add(R.id.main_content_fl, fragments[index], "tab" + index);
		} else {
			ft.show(fragments[index]);
		}
		current = index;
		// Allowing state loss means a switch made after state was saved does not throw, but it may
		// be lost on restore.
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
			// Index 3, and any value outside 0 to 2, gives the profile fragment.
			return new UserInfoFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				// 行里的"编辑"（InfosAdapter）以 8 开在本 Activity 上；广场把改过的信息记为 9
				int code = fragment instanceof SquareFragment && requestCode == 8 ? 9 : requestCode;
				fragment.onActivityResult(code, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static fields stop holding this activity's views.
		bottomLL = null;
		badge = null;
		super.onDestroy();
	}
}
