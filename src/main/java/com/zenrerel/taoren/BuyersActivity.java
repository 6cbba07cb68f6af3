/*
 * Lists the users who joined the order whose id comes in the intent, loaded page by page from the
 * api_info_buy/list endpoint. getOrderUsers either starts over at page 1 with a new buyerList or
 * asks for the next page and appends to it; initBuyerUIData then either installs a new adapter or
 * notifies the existing one. Scrolling to the footer asks for the next page, guarded by
 * isRefreshing so the scroll listener starts no second request while one is pending, and onLoaded
 * switches the overlay between hidden and the tap-to-retry view.
 */
package com.zenrerel.taoren;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerel.adapter.BuyerListAdapter;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.bean.BuyListBean;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.QueenActivity;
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

/**
 * 约单参与用户列表
 * 类: BuyersActivity <br>
 * 包： com.zenrerel.taoren <br>
 *
 */
public class BuyersActivity extends BaseActivity {

    private LinearLayout loadfailView;
    private Button backBtn;
    private TextView titleTv;
    private PullToRefreshListView lv;

    private View loadingMoreView;
    private Button bt_load;

    /**
     * Counter sent as parameter p: reset to 1 on a fresh load and incremented before each
     * load-more. A failed load-more, or one with a nonzero ret, decrements it again, so the next
     * scroll asks for the same page; for example, after pages 1 and 2 it is 2, the next request
     * sends 3, and a failure sets it back to 2.
     */
    private int p = 1;
    /**
     * Read only by onLoaded to choose between hiding the overlay and showing the retry view.
     */
    public boolean isLoadSuccess = true;
    /**
     * Set by the scroll listener before a load-more and cleared in both request callbacks.
     */
    private boolean isRefreshing = false;
    /**
     * Collects every page loaded since the last fresh load; the adapter is given this list object,
     * and later pages are appended to it before notifyDataSetChanged.
     */
    private ArrayList<BuyListBean.Buyer> buyerList = null;
    /**
     * Holds only the most recent page; its size decides whether another page may be requested and
     * what the footer says.
     */
    ArrayList<BuyListBean.Buyer> listArr = null;

    private BuyerListAdapter buyAdapter;
    private RelativeLayout defaultBg;
    /**
     * Stays empty when the extra is missing and is sent as is.
     */
    private String id = "";
    private ProgressBar pb_loading;
    private View loadingView;
    private ProgressBar topbar_process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout);
        QueenActivity.addActivity(this);
        if (getIntent()!=null&&getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
        }
        initView();
        getOrderUsers(false);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.top_title_tv);
        topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_view);
        loadfailView = (LinearLayout) findViewById(R.id.ll_load_fail);
        loadfailView.setOnClickListener(this);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        titleTv.setText("约单记录列表");
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        defaultBg = (RelativeLayout) findViewById(R.id.default_null_tips);

        lv.setOnScrollListener(new MyOnScrollListener());
        // Inflated once here but added as the list footer only after the first successful
        // response.
        loadingMoreView = getLayoutInflater().inflate(R.layout.get_more, null);
        bt_load = (Button) loadingMoreView.findViewById(R.id.bt_load);

    }

    private void getOrderUsers(final boolean loadMore) {
        // A fresh load replaces buyerList, so a retry or reload never duplicates rows already
        // shown.
        if (!loadMore){
            p = 1;
            buyerList = new ArrayList<BuyListBean.Buyer>();
        }else {
            p++;
        }
        HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
        paraMap.put("id", id);
        paraMap.put("p", "" + p);
        // Page size 25 must match the size check on the response, which treats a shorter page as
        // the last one.
        paraMap.put("ps", "25");
        RequestParams params = RequestParamsUtils.getGetParamas(paraMap);


        HttpUtils httpUtils = HttpHelper.getInstance();
        httpUtils.configCookieStore(Utils.getCookie(this));
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.app.example/api_info_buy/list", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The top progress bar is shown for every request and hidden in the
                        // callbacks.
                        topbar_process.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(HttpException exception, String error) {
                        topbar_process.setVisibility(View.GONE);
                        showShortToast(R.string.request_faild);
                        isRefreshing = false;
                        if (loadMore) {
                            // Undoes the increment made before this load-more.
                            p--;
                        }
                        isLoadSuccess = false;
                        // Runs for first loads and load-more alike, showing the retry view in both
                        // cases.
                        onLoaded();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String result = response.result;
                        isRefreshing = false;
                        Utils.Log("API_INFO_BUY_LIST:" + result);
                        BuyListBean buyListBean = GsonTools.changeGsonToBean(result, BuyListBean.class);
                        if (null == buyListBean) {
                            isLoadSuccess = false;
                            onLoaded();
                        } else {
                            if (buyListBean.ret.equals("0")) {
                                listArr = buyListBean.data.list;
                                // A page with fewer than 25 rows marks the end and changes the
                                // footer text.
                                if (listArr != null && listArr.size() < 25) {
                                    bt_load.setText("没有更多记录勒~");
                                }
                                // A null list adds nothing, but initBuyerUIData still runs and
                                // updates the views.
                                if (listArr != null) {
                                    for (BuyListBean.Buyer buyer : listArr) {
                                        buyerList.add(buyer);
                                    }
                                }
                                initBuyerUIData(loadMore);
                            } else {
                                // On a nonzero ret the message is shown and the list is not
                                // rebuilt; a first load shows the retry view.
                                showShortToast(buyListBean.msg);
                                if (!loadMore) {
                                    isLoadSuccess = false;
                                    onLoaded();
                                } else {
                                    p--;
                                }
                            }
                            topbar_process.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initBuyerUIData(boolean isLoadMoring) {
        defaultBg.setVisibility(View.GONE);
        // The footer count check keeps loadingMoreView from being added twice over repeated loads.
        if (lv.getFooterViewsCount() < 1) {
            lv.addFooterView(loadingMoreView);
        }
        if (isLoadMoring) {
            // An empty page needs no notify, since buyerList did not change.
            if (listArr == null || listArr.size() == 0) {
            } else {
                buyAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty first page shows the default tips and drops the footer; an adapter over the
            // empty list is still set below.
            if (buyerList == null || buyerList.size() == 0) {
                defaultBg.setVisibility(View.VISIBLE);
                if (lv.getFooterViewsCount() > 0) {
                    lv.removeFooterView(loadingMoreView);
                }
            }
            // A new adapter is made on every fresh load, including a retry from the failure view.
            buyAdapter = new BuyerListAdapter(BuyersActivity.this, buyerList);
            lv.setAdapter(buyAdapter);
        }
        // Any response that reaches here counts as loaded and hides the overlay.
        isLoadSuccess = true;
        onLoaded();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v==backBtn){
            finish();
        }else if (v==loadfailView){
            initLoading();
            getOrderUsers(false);
        }
    }


    @Override
    protected void onDestroy() {

        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 判断页面数据是否加载成功，否则显示加载失败
     */
    private void onLoaded() {
        // Skipped entirely when the layout has no loading_view.
        if (loadingView!=null){
            if (isLoadSuccess) {
                // pb_loading is reset to visible while the whole overlay hides, ready for the next
                // initLoading.
                pb_loading.setVisibility(View.VISIBLE);
                loadfailView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }else {
                // The overlay stays visible with the spinner hidden and the retry view shown.
                pb_loading.setVisibility(View.GONE);
                loadfailView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);


            }
        }
    }


    /**
     *      预加载页面
     */
    private void initLoading() {
        //显示加载样式
        if (loadingView!=null){
            // Shows the overlay with the spinner and hides the retry view until the request ends.
            pb_loading.setVisibility(View.VISIBLE);
            loadfailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    /***
     * 滚动监听
     */
    class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // view.getCount() includes the footer, so this fires when the footer row is visible
            // and the previous page was non-empty. send returns before the response arrives, so
            // isRefreshing is cleared in the request callbacks.
            if (buyerList != null && view.getLastVisiblePosition() == view.getCount() - 1
                    && listArr != null && listArr.size() != 0 && !isRefreshing) {
                isRefreshing = true;
                getOrderUsers(true);
            }
            // Runs on every scroll state change: a non-empty last page sets the loading message,
            // an empty or missing one sets the no-more message.
            if (listArr != null && listArr.size() != 0)
                bt_load.setText("正在加载更多记录...");
            else
                bt_load.setText("没有更多记录了");
        }
    }


}
