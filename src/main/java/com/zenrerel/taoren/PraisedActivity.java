/*
 * Shows the likes a user has received as a paged, pull-to-refresh list. onCreate reads the uid and
 * loads page 1. getUserLikes sends a GET with page number p and page size 25, turns each list
 * entry into a NewsLike appended to newsLikeList, then calls initUIDate to bind or refresh the
 * adapter. The scroll listener requests the next page at the last row, with isRefreshing allowing
 * one request at a time and listArr, the last page received, stopping paging once a page is empty.
 * onLoaded and initLoading switch the loading and failure views, and tapping the failure view
 * reloads from page 1.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerel.adapter.NewsLikeAdapter;
import com.zenrerel.entity.NewsLike;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收到的赞列表页面
 */
public class PraisedActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater inflater;
	private RelativeLayout defaultBg;
	private TextView titleTv;
	private Button btn_back;
	private ProgressBar topbar_process;
	private View loadingView;
	private LinearLayout loadfailView;
	private ProgressBar pb_loading;
	private PullToRefreshListView lv;

	/**
	 * Holds the user whose likes are requested. It stays empty when the launching intent has no
	 * uid extra, and is then sent empty.
	 */
	private String uid="";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with QueenActivity.addActivity in onCreate, so the activity stack helper drops
		// this instance.
		QueenActivity.finishSingleActivity(this);

	}

	/**
	 * Set to false by a network failure or an unparsable body, and back to true by initUIDate.
	 * onLoaded reads it to choose between hiding the loading overlay and showing the retry view.
	 */
	public boolean isLoadSuccess = true;

	/**
	 * Does nothing until onCreate has found loadingView. On success the whole overlay is hidden.
	 * On failure it stays visible with the spinner hidden and the retry view shown.
	 */
	private void onLoaded(){
		if (loadingView != null) {
			if(isLoadSuccess){
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Puts the overlay back into its spinning state before a retry and hides any failure view that
	 * onLoaded showed.
	 */
	private void initLoading(){
		if(loadingView != null){
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		setContentView(R.layout.activity_layout);
		if(getIntent()!=null&&getIntent().hasExtra("uid"))
			uid=getIntent().getStringExtra("uid");

		//设置状态栏
		ScreenUtil.setStatusStyle(this);

		titleTv=(TextView) findViewById(R.id.top_title_tv);
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		titleTv.setText(getResources().getString(R.string.activity_title_fine));
		btn_back=(Button) findViewById(R.id.backBtn);

		loadingView=findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);

		lv =(PullToRefreshListView) findViewById(R.id.lv);

		defaultBg=(RelativeLayout)findViewById(R.id.default_null_tips);

		btn_back.setOnClickListener(this);
		lv.setOnScrollListener(new MyOnScrollListener());

		inflater = LayoutInflater.from(getApplicationContext());
		// Inflated once and reused. initUIDate attaches it after the first successful load and
		// removes it when the list is empty.
		loadingMoreView = inflater.inflate(R.layout.get_more, null);
		bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);
		getUserLikes(false,uid);

	}

	class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on each scroll-state change, not on each scroll step. A page is requested only
			// when the last row is visible, a list exists, the previous page was non-empty and no
			// request is running. isRefreshing is set before the call, so repeated state changes
			// send no duplicates.
			if(newsLikeList != null && view.getLastVisiblePosition() == view.getCount() - 1 && listArr!=null&&listArr.length() != 0&& !isRefreshing){
				isRefreshing = true;
				getUserLikes(true,uid);
			}
			// The footer text follows the last page: a non-empty page means more may come, and an
			// empty page ends paging.
			if(listArr!=null&&listArr.length() != 0){
				bt_load.setText("正在加载更多内容...");
			}else{
				bt_load.setText("没有更多内容了");
			}
		}
	}

	NewsLikeAdapter newsLikeAdapter;
	private boolean isRefreshing = false;
	private ArrayList<NewsLike> newsLikeList;
	/**
	 * 最近一次请求返回的点赞列表
	 */
	JSONArray listArr=null;
	private int p = 1;
	/**
	 * When isLoadMore is false, p is reset and newsLikeList is replaced, so the list starts over.
	 * When it is true, p advances and items are appended to the list the adapter already holds.
	 * Example: the first call sends p=1, and two load-more calls then send p=2 and p=3.
	 */
	private void getUserLikes(final boolean isLoadMore,String uid) {
		if(!isLoadMore){
			p = 1;
			newsLikeList = new ArrayList<NewsLike>();
		}else{
			p++;
		}

		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("uid", uid);				
		paraMap.put("p", p + "");
		paraMap.put("ps", "25");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		// Cookies from Utils.getCookie are set on the shared HttpUtils instance before each
		// request.
		httpUtils.configCookieStore(Utils.getCookie(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://api.app.example/api_msg_main/like",params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				topbar_process.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the retry view and clears isRefreshing, so a later
				// scroll can try again.
				isLoadSuccess = false;
				isRefreshing = false;
				onLoaded();
				topbar_process.setVisibility(View.GONE);
				Toast.makeText(PraisedActivity.this, R.string.request_faild, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Utils.Log(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.optString("ret");
					String msg = jsonObject.optString("msg");
					// Only ret "0" counts as success. Any other ret shows the server's msg and
					// leaves the list and the flags unchanged.
					if("0".equalsIgnoreCase(ret)){
						JSONObject dataObject = jsonObject.optJSONObject("data");
						listArr = dataObject.optJSONArray("list");
						// A page shorter than 25 is treated as the last one. Example: 30 likes
						// arrive as 25, then 5. After the second page the footer reads no more.
						// The 5-item listArr still lets one more scroll request page 3, which
						// comes back empty and ends paging.
						if(listArr != null&&listArr.length()<25){
							bt_load.setText("没有更多内容了");
						}
						for (int i = 0; listArr != null && i < listArr.length(); i++) {
							JSONObject likeObject = listArr.optJSONObject(i);
							String tid = likeObject.optString("tid");
							String picture = likeObject.optString("picture");
							String dateline = likeObject.optString("dateline");
							String nums = likeObject.optString("nums");
							JSONArray contentArray = likeObject.optJSONArray("content");
							ArrayList<HashMap<String,String>> content = new ArrayList<HashMap<String,String>>();
							for (int j = 0; contentArray != null && j < contentArray.length(); j++) {
								// This local uid is the liker's id from content. It hides the
								// page's uid field inside the loop.
								String uid = contentArray.optJSONObject(j).optString("uid");
								String face = contentArray.optJSONObject(j).optString("face");
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("uid", uid);
								map.put("face", face);
								content.add(map);
							}
							NewsLike newsLike = new NewsLike(tid,picture,dateline,nums,content);
							newsLikeList.add(newsLike);
						}

						initUIDate(isLoadMore);
					}else{
						Toast.makeText(PraisedActivity.this, msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body marks the load failed, so onLoaded below shows the retry
					// view.
					isLoadSuccess = false;
					Toast.makeText(PraisedActivity.this, R.string.request_faild, Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success and failure branches, so every finished request
				// releases the load-more guard and hides the top-bar spinner.
				isRefreshing = false;
				topbar_process.setVisibility(View.GONE);
				onLoaded();
			}
		});
	}
	private Button bt_load;
	private View loadingMoreView;
	/**
	 * Called only after ret "0". On load-more the adapter already wraps newsLikeList, so notifying
	 * it is enough, and nothing happens for an empty page. On a first load a new adapter is built
	 * over the fresh list. An empty result shows the tips view and drops the footer.
	 */
	private void initUIDate( final boolean isLoadMore) {
		defaultBg.setVisibility(View.GONE);
		// The footer count check keeps the same footer from being added again on later loads.
		if(lv.getFooterViewsCount()<1){
			lv.addFooterView(loadingMoreView);
		}
		if(isLoadMore){
			if(listArr == null||listArr.length() == 0){
			}else{
				newsLikeAdapter.notifyDataSetChanged();
			}
		}else{
			if(newsLikeList == null||newsLikeList.size() == 0){
				defaultBg.setVisibility(View.VISIBLE);
				if(lv.getFooterViewsCount()>0){
					lv.removeFooterView(loadingMoreView);
				}
			}
			newsLikeAdapter = new NewsLikeAdapter(PraisedActivity.this, newsLikeList);
			lv.setAdapter(newsLikeAdapter);
		}
		isLoadSuccess = true;
		onLoaded();
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}else if(v==loadfailView){
			// A retry restores the spinner and reloads from page 1, discarding any pages already
			// shown.
			initLoading();
			getUserLikes(false, uid);
		}
	}



}
