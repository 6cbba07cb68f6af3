/*
 * Builds the single row of a user's profile list, choosing its content from the type set by
 * setType: type 1 hosts a pinned-header expandable list of topic pictures grouped by groupData and
 * stretched to its full content height, and type 4 hosts a grid of collected topics whose cells
 * open TopicDetailActivity. The type and the data setters must be called before the list binds,
 * because getCount and getView read them directly and rebuild the nested list or grid from them on
 * each getView call. GroupClickListener keeps at most one group of the nested list open, tracking
 * it in expandFlag.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.zenrerel.entity.SquareItem;
import com.zenrerel.entity.TopicPicture;
import com.zenrerel.entity.UserDetailCollectTopic;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.NoScrollGridView;
import com.zenrerel.widget.PinnedHeaderExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 类描述：用户主页面ListView适配器
 */ 
public class UserDetailAdapter extends BaseAdapter{
	
	/** 父类Activity*/
	private Activity mActivity;
	private Context mContext;
	
	/** 通过此布局文件转化View*/
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	/** 专题图片适配器*/
	private PinnedHeaderExpandableAdapter topicPicAdapter;
	
	private ArrayList<SquareItem> squareList; 

	private List<Map.Entry<String, ArrayList<TopicPicture>>> groupData;
	/** 所要显示的数据*/
	private ArrayList<Object> dataList;
	
	/** 用户收藏的专题数据*/
	private ArrayList<UserDetailCollectTopic> collecttopicList;
	
	/** 显示专题图片的ExpandableListView*/
	private PinnedHeaderExpandableListView explistview;
	
	/** ListView要显示的类型 1：专题图片 2：趣图  3.广场  4.我的收藏*/
	private int type;
	
	/**
	 * Position of the one expanded group in explistview, or -1 when every group is collapsed.
	 */
	private int expandFlag = -1;
	
	/**
	 * Read on every getCount and getView call, so a new value only shows once the hosting list
	 * asks for its rows again.
	 */
	public void setType(int type){
		this.type = type;
	}
	
	public UserDetailAdapter(Context context,Activity activity,ImageLoader imageLoader) {
		this.mContext = context;
		this.mActivity = activity;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setDataList(ArrayList<Object> dataList) {
		this.dataList = dataList;
	}
	
	public void setSquareList(ArrayList<SquareItem> squareList) {
		this.squareList = squareList;
	}

	public void setTopicPicDataList(List<Map.Entry<String, ArrayList<TopicPicture>>> groupData) {
		this.groupData = groupData;
	}

	@Override
	public int getCount() {
		// one row for the types that getView builds; 2 and 3 have none yet
		if(type == 1 || type == 4 ){
			return 1;
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(type == 1 ){
			// A fresh view is inflated on every call and convertView is not reused, so the nested
			// adapter is rebuilt from groupData each time this row binds.
			convertView = mInflater.inflate(R.layout.user_info_topic_pic, null);
			explistview = (PinnedHeaderExpandableListView) convertView.findViewById(R.id.explistview);
			explistview.setDivider(null);
			topicPicAdapter = new PinnedHeaderExpandableAdapter(groupData, mContext, explistview);
			explistview.setAdapter(topicPicAdapter);
			// getAdapter returns the flat adapter the expandable list draws from, so the loop
			// below measures each of its rows.
			ListAdapter listAdapter = explistview.getAdapter();
			
			if (listAdapter == null) {
			     return convertView;
			}
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) 
			{
			     View listItem = listAdapter.getView(i, null, explistview);
			     Utils.Log("ListItem:"+listItem);
			     listItem.measure(0, 0); // 计算子项宽高
			     totalHeight += listItem.getMeasuredHeight(); // 统计所有子项高度
			}
			ViewGroup.LayoutParams paramsV = explistview.getLayoutParams();
			// setDivider(null) leaves a divider height of 0, so rows measuring 120, 80 and 80
			// pixels give a height of 280 and every row fits in the list's height.
			paramsV.height = totalHeight + (explistview.getDividerHeight() * (listAdapter.getCount() - 1));
			explistview.setLayoutParams(paramsV);
		}else if(type == 2){
			
		}else if(type == 4){
			convertView = mInflater.inflate(R.layout.userdetail_collect_list_item, null);
			NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			// collecttopicList comes from setCollectDataList and must be set before a type 4 row
			// binds; the click handler below indexes the same list by grid position.
			UserDetailCollectGridViewAdapter gridViewAdapter = new UserDetailCollectGridViewAdapter(collecttopicList, mContext);
			gridView.setAdapter(gridViewAdapter);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(mContext, TopicDetailActivity.class);
					intent.putExtra("tid", collecttopicList.get(position).getId());
					mContext.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}

	
	public void setCollectDataList(
			ArrayList<UserDetailCollectTopic> collecttopicList) {
		this.collecttopicList = collecttopicList;
		
	}
	
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {
            // Accordion behaviour: with group 2 open, a click on 5 collapses 2, expands and
            // selects 5 and stores 5; a second click on 5 collapses it and resets the flag to -1.
            // explistview must already have been assigned by a type 1 getView.
            if (expandFlag == -1) {
            	explistview.expandGroup(groupPosition);
            	explistview.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;
            } else if (expandFlag == groupPosition) {
            	explistview.collapseGroup(expandFlag);
                expandFlag = -1;
            } else {
            	explistview.collapseGroup(expandFlag);
            	explistview.expandGroup(groupPosition);
            	explistview.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;
            }
            // Returning true consumes the click, so the list's own expand toggle does not run on
            // top of this one.
            return true;
        }

    }
	
	
}
