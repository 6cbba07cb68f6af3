/*
 * Abstract page holder that builds its content view in the constructor by handing subclass
 * initView a LayoutInflater obtained from the given context; subclasses supply click handling and
 * data loading.
 */
package com.zenrerel.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BasePage implements View.OnClickListener {

	/** 上下文 **/
	protected Context ct;
	/** 内容视图 **/
	protected View contentView;
	public boolean isLoadSuccess = false; // 加载是否完成

	/**
	 * initView runs inside this constructor, before any subclass field initializers, so subclass
	 * fields are still unset when it runs.
	 */
	public BasePage(Context ct) {
		this.ct = ct;
		LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = initView(inflater);
	}

	/**
	 * 功能简介:处理点击事件
	 */
	protected abstract void processClick(View v);

	/**
	 * 功能简介:返回具体View(由子类实现)
	 */
	protected abstract View initView(LayoutInflater inflater);

	/**
	 * 功能简介:初始化数据(由子类实现)
	 */
	public abstract void initData();

	public View getContentView() {
		return contentView;
	}

	public void onResume() {

	}

}
