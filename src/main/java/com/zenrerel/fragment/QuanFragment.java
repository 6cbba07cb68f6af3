/*
 * Builds a screen made of a list header and a list. The header holds a rolling ad pager with dots,
 * a block of recommended theme rows and some shortcut buttons. The list below shows random themes.
 * Three GET requests (ads, recommended, random) fill these parts independently. For each one, the
 * last good response is stored in PreferenceUtil under a fixed key and parsed again on failure.
 * The ad and random callbacks end with onLoaded, which switches the loading or failure overlay and
 * completes any pull-to-refresh. Scrolling the list slides the MainActivity bottom bar out of view
 * or back in.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.FoundThemeAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.ActDetailActivity;
import com.zenrerel.taoren.ApplyTheme;
import com.zenrerel.taoren.HDDetailActivity;
import com.zenrerel.taoren.MainActivity;
import com.zenrerel.taoren.MyLovesListActivity;
import com.zenrerel.taoren.NewFoundActivity;
import com.zenrerel.taoren.NewLoveDetail;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.TopicDetailActivity;
import com.zenrerel.taoren.UserDetailActivity;
import com.zenrerel.taoren.WebViewAct;
import com.zenrerel.taoren.bean.ComfrimBean;
import com.zenrerel.taoren.bean.FoundThemeBean;
import com.zenrerel.taoren.bean.QuanAdBean;
import com.zenrerel.taoren.bean.RandQuanBean;
import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.RollViewPager;
import com.zenrerel.widget.pullrefreshview.PullToRefreshBase;
import com.zenrerel.widget.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanFragment extends BaseFragment{

	/**
	 * Set in onAttach, which the framework calls before onCreate, so onCreate and every request
	 * callback can use it as the Context.
	 */
	Activity activity;
	private RelativeLayout cf_null_rl;
	private ImageView ic_random;
	private PullToRefreshListView ptrLv;
	private View loadingView;
	protected ProgressBar pb_loading;
	/**
	 * Shared result flag read by onLoaded; each callback path sets it just before calling
	 * onLoaded, so the request that finishes last decides which overlay state is shown.
	 */
	public boolean isLoadSuccess = true;
	private View headview;
	private ImageLoader imageLoader;
	private LinearLayout loadfailView;
	private LinearLayout dotLl;
	/**
	 * Rebuilt by initDot on every ad load and handed to the new RollViewPager together with the
	 * dot_select and dot_normal drawables.
	 */
	private ArrayList<View> dotList;
	private LinearLayout mViewPagerLay;
	private RollViewPager mViewPager;
	private TextView topAdTitle;
	private PreferenceUtil pUtil;
	/**
	 * imgurls and titles stay parallel by index: parseAdData clears both and refills them from the
	 * same ad list before they go to the pager.
	 */
	private ArrayList<String> imgurls;
	private ArrayList<String> titles;
	private LayoutInflater mInflater;
	/**
	 * Read once in onCreate with an empty default when no login uid is stored; only used when
	 * opening MyLovesListActivity.
	 */
	private String uid;
	private QuanAdBean quanAdBean;
	private RandQuanBean foundThemeBean;
	private FoundThemeAdapter themeAdapter;
	/**
	 * The same list instance is passed to FoundThemeAdapter, and parseThemeData clears and refills
	 * it in place, so notifyDataSetChanged shows new data without building a new adapter.
	 */
	private ArrayList<FoundThemeBean.ThemeData> themeDatas;
	private TranslateAnimation translateAnimation;
	/**
	 * First visible list position from the last scroll event that moved it; onScroll compares
	 * against it to tell scroll direction.
	 */
	private int lastvisibleItem = 0;
	/**
	 * Each flag is set by its parse method. When a request fails, the cached response is parsed
	 * only while the flag is still false, so stale cache never overwrites data already on screen.
	 */
	boolean isaddLoaded = false;
	boolean iscomfLoaded = false;
	boolean israndLoaded = false;
	private LinearLayout comfirm_ll;
	private ComfrimBean comfrimBean;
	private TextView all_tv;
	private TextView my_tv;
	private TextView creat_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(activity);
		imgurls = new ArrayList<String>();
		titles = new ArrayList<String>();
		pUtil = PreferenceUtil.getInstance(activity);
		// Empty string when no uid has been saved.
		uid=pUtil.getString("SP_LOGIN_USERINFO_FOR_UID", "");
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		View view;
		view = LayoutInflater.from(activity).inflate(
				R.layout.quan_fragement, null);
		loadingView = view.findViewById(R.id.loading_view);
		loadfailView = (LinearLayout) view.findViewById(R.id.ll_load_fail);
		loadfailView.setOnClickListener(this);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.lv_item_loves);
		// Pull-up and scroll-to-load are both off, so in practice only pull-down reaches the
		// refresh listener.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(false);
		Utils.Log("----------xx-------------");
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads all three sections. The ad and random-theme callbacks finish
				// the refresh through onLoaded; the recommended request does not.
				getAdDataList();
				initThemeList();
				getinitComfirm();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initThemeList();
			}
		});
		// Reset so that initList attaches a fresh adapter to the ListView of this newly created
		// view instead of only notifying an adapter bound to an earlier one.
		themeAdapter = null;
		// initHeaderUI needs mInflater and ptrLv, which are set above. It must run before the
		// requests, because the parse methods write into header views (comfirm_ll, cf_null_rl,
		// dotLl, topAdTitle).
		initHeaderUI();
		initLoading();
		getAdDataList();
		getinitComfirm();
		initThemeList();
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 如果滚动到的那一条的Item是大于最后可见的条目，说明Listview往上去滚动  
				if(firstVisibleItem > lastvisibleItem){ 
					if(MainActivity.bottomLL==null)
					return;
					// Example: firstVisibleItem goes from 2 to 3, so the bar slides 62dp down over
					// 500 ms and is marked GONE. Scrolling back to 2 takes the branch below and
					// slides it up again.
					if(MainActivity.bottomLL.getVisibility()==View.VISIBLE){
						translateAnimation = new TranslateAnimation(0, 0, 0, Utils.dipToPx(activity, 62)); 
						translateAnimation.setDuration(500);
						translateAnimation.setFillAfter(true);
			    	    MainActivity.bottomLL.startAnimation(translateAnimation);
			    	    // Visibility is set at once, while the animation plays, so the GONE check
			    	    // in the opposite branch already sees the new state on the next scroll
			    	    // event.
			    	    MainActivity.bottomLL.setVisibility(View.GONE);
			    	    clearAnim(translateAnimation, 	MainActivity.bottomLL);
					}
				      // lastvisibleItem only changes when the first visible position changes;
				      // scrolling within one item triggers neither branch.
				      lastvisibleItem = firstVisibleItem;
				   }  
				    // 如果滚动到的那一条的Item是小于最后可见的条目，说明Listview往下去滚动  
				   if(lastvisibleItem > firstVisibleItem){
					   if(MainActivity.bottomLL!=null&&MainActivity.bottomLL.getVisibility()==View.GONE){
						   translateAnimation = new TranslateAnimation(0, 0, Utils.dipToPx(activity, 62), 0); 
						   translateAnimation.setDuration(500);
						   translateAnimation.setFillAfter(true);
				    	   MainActivity.bottomLL.startAnimation(translateAnimation);
				           MainActivity.bottomLL.setVisibility(View.VISIBLE);
				           clearAnim(translateAnimation, 	MainActivity.bottomLL);
					   }
				      lastvisibleItem = firstVisibleItem;
				   }
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 随机专题数据接口
	 */
	private void initThemeList() {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		// Sends only the base parameters plus the stored cookies; the random endpoint returns a
		// new set each time, which is also why ic_random just calls this again.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/rand", params,new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress indicator belongs to FoundMainFragment as a static field;
						// the null check covers the time before that fragment has created it.
						if(FoundMainFragment.topbar_proc!=null){
							FoundMainFragment.topbar_proc.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						if(FoundMainFragment.topbar_proc!=null){
							FoundMainFragment.topbar_proc.setVisibility(View.GONE);
						}
						if (pUtil == null) {
							isLoadSuccess = false;
							onLoaded();
						} else {
							// The cache key is the request URL itself. With cache and nothing
							// parsed yet, the cache is shown. If data is already on screen, it is
							// kept and success is reported. With no cache, the failure overlay is
							// shown.
							String randCache = pUtil.getString("http://api.app.example/api_find_theme/rand", "");
							if (randCache != null && !randCache.equals("")) {
								if (!israndLoaded) {
									parseThemeData(randCache);
								} else {
									isLoadSuccess = true;
									onLoaded();
								}
							} else {
								isLoadSuccess = false;
								onLoaded();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if(FoundMainFragment.topbar_proc!=null){
							FoundMainFragment.topbar_proc.setVisibility(View.GONE);
						}
						Utils.Log("API_RAND_THEME data :" + result);
						// The response is parsed first. It is cached only when ret is "0" and the
						// theme array has at least one entry, so error or empty responses never
						// replace a stored good one.
						parseThemeData(result);
						if (pUtil != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String ret = jsonObject.optString("ret");
								if ("0".equalsIgnoreCase(ret)) {
									JSONObject jsonData=jsonObject.optJSONObject("data");
									JSONArray listArr = jsonData.optJSONArray("theme");
									if (listArr.length() > 0) {
										pUtil.saveString("http://api.app.example/api_find_theme/rand",
												result);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	/*解析随机专题数据*/
	private void parseThemeData(String result) {
		// Set before parsing, so even an unparsable response counts as loaded for the
		// cache-fallback check.
		israndLoaded=true;
		foundThemeBean = GsonTools.changeGsonToBean(result, RandQuanBean.class);
		// If the bean comes back null, nothing further happens here and the overlay keeps its
		// current state.
		if (foundThemeBean != null) {
			if ("0".equals(foundThemeBean.ret)) {
				if (themeDatas == null) {
					themeDatas = new ArrayList<FoundThemeBean.ThemeData>();
				} else {
					themeDatas.clear();
				}
				for (int i = 0; i < foundThemeBean.data.theme.size(); i++) {
					themeDatas.add(foundThemeBean.data.theme.get(i));
				}
				initList(foundThemeBean);
			} else {
				ToastUtil.showToast(activity, foundThemeBean.msg);
				isLoadSuccess = false;
				onLoaded();
			}
		}
	}

	private void initList(final RandQuanBean foundThemeBean) {
		// ptrLv is only null before onCreateView has run; the overlay is still updated so the load
		// counts as finished.
		if (ptrLv == null) {
			onLoaded();
		} else {
			if (themeAdapter == null) {
				themeAdapter = new FoundThemeAdapter(activity, imageLoader, themeDatas);
				((ListView) ptrLv.getRefreshableView())	.setAdapter(themeAdapter);
			} else if (themeAdapter != null) {
				themeAdapter.notifyDataSetChanged();
			}
			((ListView) ptrLv.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header view added in initHeaderUI, so list position 1 maps
					// to themeDatas index 0; header taps are ignored.
					if (position - 1 >= 0) {
						Intent intent = new Intent();
						intent.setClass(activity, NewLoveDetail.class);
						intent.putExtra("title",
								themeDatas.get(position-1).title);
						intent.putExtra("id",
								themeDatas.get(position-1).id);
						activity.startActivity(intent);
					}
				}
			});
			// Only reached after the adapter is set or notified, so success is reported together
			// with the new rows and a fresh update time.
			isLoadSuccess = true;
			onLoaded();
			setLastUpdateTime();
		}
	}
	
	/**
	 * 首页推荐专题接口
	 */
	private void getinitComfirm() {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		paraMap.put("p", "1");//页码 
		paraMap.put("ps", "25");//一页数量 
		paraMap.put("typeid", "1");
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_theme/rec",params,new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException exception,
									String arg1) {
								// Unlike the other two requests, this one shows a toast on every
								// failure and never calls onLoaded, so it does not affect the
								// overlay or refresh completion. Its cache key ends in rec1 rather
								// than being the plain URL.
								ToastUtil.showToast(activity,
										R.string.request_faild);
								if (pUtil != null) {
									String comfirmCache = pUtil.getString(
											"http://api.app.example/api_find_theme/rec1", "");
									if (comfirmCache != null
											&& !comfirmCache.equals("")
											&& !iscomfLoaded) {
										parseCofirmData(comfirmCache);
									}
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								Utils.Log("首页推荐:" + result);
								parseCofirmData(result);
								if (pUtil != null) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String ret = jsonObject.optString("ret");
										if ("0".equalsIgnoreCase(ret)) {
											JSONObject jsonData=jsonObject.optJSONObject("data");
											JSONArray listArr = jsonData.optJSONArray("list");
											if (listArr.length() > 0) {
												pUtil.saveString(
														"http://api.app.example/api_find_theme/rec1", result);
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
		
	}
	
	private void parseCofirmData(String result) {
		// As with the other parse methods, the flag is set before parsing so the cache is not
		// reparsed after a failed refresh.
		iscomfLoaded=true;
		comfrimBean = (ComfrimBean) GsonTools.changeGsonToBean(result,
				ComfrimBean.class);
		if (comfrimBean != null) {
			if ("0".equals(comfrimBean.ret)&&comfrimBean.data.list!=null) {
				// Old rows are removed and the empty placeholder hidden only when the new list has
				// entries; an empty list leaves the previous rows and placeholder state untouched.
				if (comfrimBean.data.list.size()>0) {
					cf_null_rl.setVisibility(View.GONE);
					comfirm_ll.removeAllViews();
				}
				for (int i = 0; i < comfrimBean.data.list.size(); i++) {
					addComfimQuan(i);
				}
			}else {
				ToastUtil.showToast(activity, comfrimBean.msg);
			}
		}
	}

	private void addComfimQuan(int i) {
		final String title = comfrimBean.data.list.get(i).title;
		final String themeid = comfrimBean.data.list.get(i).themeid;
		RelativeLayout rLayout=new RelativeLayout(activity);
		// Each row is 110dp tall and holds a 90dp square picture, centred vertically with an 8dp
		// left margin, and two text lines to its right.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 110));
		rLayout.setLayoutParams(params);
		
		ImageView iView=new ImageView(activity);
		// The ids 100, 101 and 102 only need to be distinct inside this row's RelativeLayout,
		// where the RIGHT_OF and BELOW rules refer to them.
		iView.setId(100);//不设置ID，无法挤占位置
		RelativeLayout.LayoutParams iParams =new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 90),DisplayUtil.dip2px(activity, 90));
		iParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iParams.setMargins(DisplayUtil.dip2px(activity, 8), 0,0, 0);
		imageLoader.displayImage(comfrimBean.data.list.get(i).picture, iView);
		iView.setLayoutParams(iParams);
		
		TextView textView1 =new TextView(activity);
		textView1.setId(101);
		RelativeLayout.LayoutParams tParams1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tParams1.setMargins(DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 8), 0);
		tParams1.addRule(RelativeLayout.RIGHT_OF, 100);
		textView1.setTextSize(14);
		textView1.setText(title);
		textView1.setTextColor(activity.getResources().getColor(R.color.lightblack));
		textView1.setSingleLine(true);
		textView1.setEllipsize(TextUtils.TruncateAt.END);
		textView1.setMaxEms(30);
		textView1.setLayoutParams(tParams1);
		
		TextView textView2=new TextView(activity);
		textView2.setId(102);
		RelativeLayout.LayoutParams tParams2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tParams2.setMargins(DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 8), 0);
		tParams2.addRule(RelativeLayout.RIGHT_OF, 100);
		// The content text sits right of the picture and under the title, and is capped at three
		// lines.
		tParams2.addRule(RelativeLayout.BELOW, 101);
		textView2.setTextSize(13);
		textView2.setText(comfrimBean.data.list.get(i).content);
		textView2.setMaxLines(3);
		textView2.setMaxEms(40);
		textView2.setTextColor(activity.getResources().getColor(R.color.light_gray));
		textView2.setLayoutParams(tParams2);
		
		rLayout.addView(iView);
		rLayout.addView(textView1);
		rLayout.addView(textView2);
		// title and themeid are captured per row, so each row opens NewLoveDetail for its own
		// theme.
		rLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, NewLoveDetail.class);
				intent.putExtra("title", title);
				intent.putExtra("id", themeid);
				activity.startActivity(intent);
			}
		});
		comfirm_ll.addView(rLayout);
		// Dividers go between rows only. Example: with 3 items, dividers follow rows 0 and 1 but
		// not row 2.
		if (i!=comfrimBean.data.list.size()-1) {
			View view = new View(activity);
			LinearLayout.LayoutParams vpParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 0.5f));
			vpParams.setMargins(DisplayUtil.dip2px(activity, 12),0,DisplayUtil.dip2px(activity, 12), 0);
			view.setBackgroundColor(activity.getResources().getColor(R.color.slip_color));
			view.setLayoutParams(vpParams);
			comfirm_ll.addView(view);
		}
	}
	
	private void initHeaderUI() {
		// Also adds the header to the list. This runs before initList sets any adapter, which
		// older ListView versions require for addHeaderView.
		headview = mInflater.inflate(R.layout.quan_theme_header, null);
		topAdTitle =(TextView) headview.findViewById(R.id.top_news_title);
		topAdTitle.setShadowLayer(4, 3, 3, Color.GRAY);
		mViewPagerLay = (LinearLayout) headview.findViewById(R.id.top_news_viewpager);
		dotLl = (LinearLayout) headview.findViewById(R.id.dots_ll);
		all_tv = (TextView) headview.findViewById(R.id.all_tv);
		all_tv.setOnClickListener(this);
		my_tv=(TextView) headview.findViewById(R.id.my_tv);
		my_tv.setOnClickListener(this);
		creat_tv=(TextView) headview.findViewById(R.id.creat_tv);
		creat_tv.setOnClickListener(this);
		comfirm_ll = (LinearLayout) headview.findViewById(R.id.comfirm_ll);
		cf_null_rl = (RelativeLayout) headview.findViewById(R.id.cf_null_rl);
		ic_random=(ImageView) headview.findViewById(R.id.ic_random);
		ic_random.setOnClickListener(this);
		// Returning true consumes the long press, so the click listener that reloads themes does
		// not also fire.
		ic_random.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				ToastUtil.showToast(activity, "随机换一批");
				return true;
			}
		});
		((ListView) ptrLv.getRefreshableView()).addHeaderView(headview);
	}

	/*发现数据接口*/
	private void getAdDataList() {
		HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
		RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
		HttpUtils httpUtils = HttpHelper.getInstance();
		httpUtils.configCookieStore(Utils.getCookie(activity));
		// Same pattern as the random request: the URL is the cache key, and only responses with
		// ret "0" and a non-empty ad array are stored.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api_find_main", params,new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String arg1) {
								if (pUtil == null) {
									isLoadSuccess = false;
									onLoaded();
								} else {
									String adCache = pUtil.getString("http://api.app.example/api_find_main", "");
									if (adCache != null && !adCache.equals("")) {
										// Cache is parsed only while no ad data has been shown
										// yet; otherwise the current pager stays and success is
										// reported.
										if (!isaddLoaded) {
											parseAdData(adCache);
										} else {
											isLoadSuccess = true;
											onLoaded();
										}
									} else {
										isLoadSuccess = false;
										onLoaded();
									}
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								Utils.Log("FOUND_MAIN ad data :" + result);
								parseAdData(result);
								if (pUtil != null) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										String ret = jsonObject.optString("ret");
										if ("0".equalsIgnoreCase(ret)) {
											JSONObject jsonData=jsonObject.optJSONObject("data");
											JSONArray listArr = jsonData.optJSONArray("ad");
											if (listArr.length() > 0) {
												pUtil.saveString("http://api.app.example/api_find_main",
														result);
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});

	}

	@Override
	public void onClick(View v) {
		// The failure row doubles as the retry button: it shows the loading state again and
		// reissues all three requests.
		if (v== loadfailView) {
			initLoading();
			getAdDataList();
			initThemeList();
			getinitComfirm();
		}else if (v==creat_tv) {
			Intent intent=new Intent(activity,ApplyTheme.class);
			intent.putExtra("lvid", 1);
			startActivity(intent);
		}else if (v== all_tv) {
			Intent intent=new Intent();
			intent.setClass(activity, NewFoundActivity.class);
			startActivity(intent);
		}else if (v==my_tv) {
			Intent intent=new Intent();
			intent.setClass(activity, MyLovesListActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("isSelf", true);
			startActivity(intent);
		}else if (v==ic_random) {
			// Reloads only the random themes; the header sections keep their data.
			initThemeList();
		}
	}

	private void initLoading() {
		// loadingView is null before onCreateView, so the overlay is left alone in that case.
		if (loadingView != null) {
			pb_loading.setVisibility(View.VISIBLE);
			loadfailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	/*解析广告数据*/
	private void parseAdData(String result) {
		isaddLoaded=true;
		quanAdBean = (QuanAdBean) GsonTools.changeGsonToBean(result,
				QuanAdBean.class);
		// Continues when the bean exists and either ret is an error (so its msg can be shown) or
		// the ad list has entries. A ret of "0" with a missing or empty ad list falls through with
		// no UI change and no onLoaded call.
		if (quanAdBean != null&&(!"0".equals(quanAdBean.ret)||quanAdBean.data!=null&&quanAdBean.data.ad!=null&&quanAdBean.data.ad.size()!=0)) {
			if ("0".equals(quanAdBean.ret)) {
				imgurls.clear();
				titles.clear();
				for (int i = 0; i < quanAdBean.data.ad.size(); i++) {
					imgurls.add(quanAdBean.data.ad.get(i).picture);
					titles.add(quanAdBean.data.ad.get(i).ad_name);
				}
				initAdData(quanAdBean);
			} else {
				ToastUtil.showToast(activity, quanAdBean.msg);
			}
			// Both branches report success, so a server error message also hides the loading
			// overlay.
			isLoadSuccess = true;
			onLoaded();
		}
	}

	private void initAdData(final QuanAdBean quanAdBean) {
		// Dots must exist before the pager is built, because the pager receives dotList.
		initDot(quanAdBean.data.ad.size());
		// A new pager is built on every load and replaces the old one in mViewPagerLay through the
		// removeAllViews call below.
		mViewPager = new RollViewPager(activity, dotList,
				R.drawable.dot_select, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {//处理顶部广告轮播的点击
					@Override
					public void onPagerClick(int position) {
						// ad_type picks the target screen from "1" to "6", with ad_value as the
						// id, tid, url or uid. Example: type "4" opens WebViewAct with ad_value as
						// the url. Any other type does nothing.
						if ("1".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, HDDetailActivity.class);
							intent.putExtra("title",
									quanAdBean.data.ad.get(position).ad_name);
							intent.putExtra("id",
									quanAdBean.data.ad.get(position).ad_value);
							activity.startActivity(intent);
						} else if ("2".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, TopicDetailActivity.class);
							intent.putExtra("tid",
									quanAdBean.data.ad.get(position).ad_value);
							activity.startActivity(intent);
						} else if ("3".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, NewLoveDetail.class);
							intent.putExtra("title",
									quanAdBean.data.ad.get(position).ad_name);
							intent.putExtra("id",
									quanAdBean.data.ad.get(position).ad_value);
							activity.startActivity(intent);
						} else if ("4".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, WebViewAct.class);
							intent.putExtra("hasMore", true);
							intent.putExtra("title",
									quanAdBean.data.ad.get(position).ad_name);
							intent.putExtra("url",
									quanAdBean.data.ad.get(position).ad_value);
							startActivity(intent);
						} else if ("5".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, ActDetailActivity.class);
							intent.putExtra("id",
									quanAdBean.data.ad.get(position).ad_value);
							startActivity(intent);
						}  else if ("6".equals(quanAdBean.data.ad.get(position).ad_type)) {
							Intent intent = new Intent();
							intent.setClass(activity, UserDetailActivity.class);
							intent.putExtra("uid",quanAdBean.data.ad.get(position).ad_value);
							startActivity(intent);
						}
					}
				});
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewPager.setUriList(imgurls);
		mViewPager.setTitle(topAdTitle, titles);
		mViewPager.startRoll();
		mViewPagerLay.removeAllViews();
		mViewPagerLay.addView(mViewPager);
		try {
			// initHeaderUI has already added the header, so this only adds it when the list
			// reports no header at all; the try block keeps a header failure from breaking the ad
			// load.
			if (ptrLv!=null&&((ListView) ptrLv.getRefreshableView()).getHeaderViewsCount() < 1) {
				((ListView) ptrLv.getRefreshableView()).addHeaderView(headview);//顶部翻页轮播具体实现
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDot(int size) {
		dotList = new ArrayList<View>();
		dotLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(activity, 6),
					DisplayUtil.dip2px(activity, 6));
			// The dot size is converted from dp, but these 5-pixel side margins are raw pixels.
			params.setMargins(5, 0, 5, 0);
			View dot = new View(activity);
			// The first dot starts selected; the rest use the normal drawable.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_select);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dot.setLayoutParams(params);
			dotLl.addView(dot);
			dotList.add(dot);
		}
	}

	/**
	 * 数据加载完成后更新界面
	 */
	private void onLoaded() {
		if (loadingView != null) {
			// On success the whole loading view is hidden, even though the spinner inside it is
			// left visible. On failure the spinner hides and the retry row appears inside the
			// still-visible loading view.
			if (isLoadSuccess) {
				pb_loading.setVisibility(View.VISIBLE);
				loadfailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			} else {
				pb_loading.setVisibility(View.GONE);
				loadfailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if (ptrLv != null) {
			// Both completion calls are made whichever refresh direction started the load, so any
			// active refresh header or footer is reset.
			ptrLv.onPullDownRefreshComplete();
			ptrLv.onPullUpRefreshComplete();
		}
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		// The label text comes from Utils.getStringDate; it is set at view creation and after each
		// successful theme load.
		String text = Utils.getStringDate();
		if (ptrLv != null) {
			ptrLv.setLastUpdatedLabel(text);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops the parsed responses when the fragment is destroyed; the lists and views are not
		// cleared here.
		quanAdBean = null;
		foundThemeBean = null;
		super.onDestroy();
	}
}
