/*
 * Hosts three pages in a ViewPager with three text tabs above it. Tab i and page i share an index,
 * so a tab click moves the pager and a page change recolors the tabs. The static views are rebound
 * on each onCreateView so other fragments can reach them.
 */
package com.zenrerel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerel.taoren.R;

/**
 * 发现：圈子、关注、活动三页，顶部标签切换
 */
public class FoundMainFragment extends BaseFragment {

	/** 标题栏上的加载进度，页面请求时显示；视图不在时为 null */
	public static ProgressBar topbar_proc;
	/** 正在发布话题的提示条和待发数量（关注页每 100ms 刷新它们） */
	public static View posting_rl;
	public static TextView post_num_tv;

	private ViewPager viewPager;
	/**
	 * Indexed the same way as the pages, so reordering the tabs requires the same change in
	 * getItem.
	 */
	private TextView[] tabs;
	/** 三个页面 */
	private Fragment[] pages = new Fragment[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.found_main_fragment, container, false);
		topbar_proc = (ProgressBar) view.findViewById(R.id.topbar_process);
		posting_rl = view.findViewById(R.id.posting_rl);
		post_num_tv = (TextView) view.findViewById(R.id.post_num_tv);
		tabs = new TextView[] { (TextView) view.findViewById(R.id.found_tab_quan),
				(TextView) view.findViewById(R.id.found_tab_love), (TextView) view.findViewById(R.id.found_tab_activities) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		viewPager = (ViewPager) view.findViewById(R.id.found_vp);
		// 不恢复 ViewPager 的状态：恢复时它会在 FragmentManager 执行事务的当中再执行事务（r7 报错）
		viewPager.setSaveEnabled(false);
		// 页面加在 Activity 的 FragmentManager 里（support-v4 r7 没有子 FragmentManager）
		viewPager.setAdapter(new FoundPagerAdapter(getFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener is attached after the adapter and has not reported the first page, so
		// the tabs are colored once here.
		selectTab(viewPager.getCurrentItem());
		return view;
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity; a view that is not in tabs changes nothing.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected index gets red and the rest get the mid text color; an index outside
			// 0..2 leaves every tab unselected.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.text_color_mid));
		}
	}

	@Override
	public void onDestroyView() {
		// posting_rl/post_num_tv 保留：关注页的刷新线程不判空
		topbar_proc = null;
		super.onDestroyView();
	}

	private class FoundPagerAdapter extends FragmentPagerAdapter {

		public FoundPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Instances are kept in pages, so asking for a position again returns the same
			// fragment. FragmentPagerAdapter calls getItem only when no fragment for that position
			// is already in the FragmentManager.
			if (pages[position] == null) {
				if (position == 0) {
					pages[position] = new QuanFragment();
				} else if (position == 1) {
					pages[position] = new MyLoveItemFragment();
				} else {
					pages[position] = new FoundComfirmFragment();
				}
			}
			return pages[position];
		}

		@Override
		public int getCount() {
			// Three pages, which must equal the number of tabs.
			return pages.length;
		}
	}
}
