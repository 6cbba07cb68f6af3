/*
 * Shows the page passed in the launching Intent. An "url" extra that starts with "http" is loaded
 * in a WebView with JavaScript and zoom on; any other value is shown as plain text instead. When
 * the "hasMore" extra is true, onCreate builds a bottom "more" dialog and a share dialog, and
 * onClick routes their buttons to an external browser or to the share helpers in Utils, using
 * urlStr and the page title from the WebChromeClient. The back button and back key step through
 * WebView history first; on leaving, MainActivity is started when "mfrom" is 1.
 */
package com.zenrerel.taoren;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerel.utils.DisplayUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;

/**
 *@Description 该界面主要完成网页的显示，链接不是http开头时直接显示链接文本
 */
public class WebViewAct extends BaseActivity {
	private Intent intent;
	private WebView webView;
	private TextView moreTV, no_url;
	private TextView title_text_tv;
	/**进度条**/
	private ProgressBar topbar_process;
	private Button backBtn;
	/**
	 * Stays "" when there is no "url" extra, so the browser and share branches of onClick then
	 * show a toast instead of acting.
	 */
	private String urlStr = "";
	/**
	 * Set by onReceivedTitle and used as the share title; it stays "" if the page never reports a
	 * title.
	 */
	protected String webTitle = "";
	/**标示是否有更多按钮**/
	private boolean hasMore;
	private Dialog dialog,sdialog;
	private Button shareBtn,browerBtn,cancleBtn;
	/**分享到QQ ，新浪，微信，朋友圈**/
	private LinearLayout shareToQQLL,shareToSina,shareToWechat,shareToFriendCircleLL;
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
		// Pairs with the QueenActivity.addActivity call made at the start of onCreate.
		QueenActivity.finishSingleActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QueenActivity.addActivity(this);
		setContentView(R.layout.web_view);
		// Guards a null Intent; a missing extra also gives false.
		hasMore = getIntent()!=null?getIntent().getBooleanExtra("hasMore", false):false;
		topbar_process = (ProgressBar) findViewById(R.id.topbar_process);
		topbar_process.setVisibility(View.VISIBLE);
		title_text_tv = (TextView) findViewById(R.id.top_title_tv);
		backBtn = (Button) findViewById(R.id.backBtn);
		moreTV = (TextView) findViewById(R.id.s_iv);
		if(hasMore){
			moreTV.setText("更多");
			moreTV.setOnClickListener(this);
			moreTV.setEnabled(false);//页面初始化，禁用更多按钮，页面加载完成后启用
			
			// These are the only places dialog and sdialog are created.
			initBtDialog();
			initShareDialog();
		}
		
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web);
		no_url = (TextView) findViewById(R.id.no_url);
		intent = getIntent();
		if(intent.hasExtra("title")){
			title_text_tv.setText(intent.getStringExtra("title"));
		}
		if(intent.hasExtra("url")){
			urlStr = intent.getStringExtra("url");
			// The prefix test also accepts "https". For example, a value like "see counter" fails
			// it and is shown in no_url as text.
			if(urlStr.startsWith("http")){
				webView.setVisibility(View.VISIBLE);
				no_url.setVisibility(View.GONE);
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webView.requestFocus();
				webView.loadUrl(urlStr);
			}else{
				// With no page to load, the more button is hidden so its dialog cannot be opened.
				moreTV.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				no_url.setVisibility(View.VISIBLE);
				no_url.setText(urlStr);
				topbar_process.setVisibility(View.GONE);
			}
		}
		
		// A title reported by the page replaces the text set from the "title" extra.
		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Utils.Log("ANDROID_LAB TITLE="+title);
				webTitle = title;
				title_text_tv.setText(title);
			}
		};
		webView.setWebChromeClient(wvcc);
		
		// apk链接交给系统处理，其余链接在当前WebView内打开
		WebViewClient client = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For example, a link ending in ".apk" goes to the system through ACTION_VIEW, and
				// every other link is reloaded in this WebView. Returning true in both cases stops
				// the WebView's own default handling.
				if(!TextUtils.isEmpty(url)
						&& url.endsWith("apk")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				}else{
					view.loadUrl(url); 
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar and enables "more" only once a load completes, so the
				// more dialog opens only after a page has finished.
				topbar_process.setVisibility(View.GONE);
				moreTV.setEnabled(true);
				// Runs a script that passes the body's innerHTML, wrapped in head tags, to
				// window.Methods.getHTML in the page.
				view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");
				super.onPageFinished(view, url);
			}
		};
		
		webView.setWebViewClient(client);
	}
	/**
	 *@Description   初始化分享面板 
	 */
	private void initShareDialog() {
		// Each of the four share rows sends its click to this activity's onClick, which dismisses
		// sdialog before sharing.
		sdialog = new Dialog(this, R.style.Dialog);
		sdialog.setContentView(R.layout.share_dialog);
		shareToQQLL = (LinearLayout) sdialog.findViewById(R.id.share_to_qq_ll);
		shareToSina = (LinearLayout) sdialog.findViewById(R.id.share_to_sina_ll);
		shareToWechat = (LinearLayout) sdialog.findViewById(R.id.share_to_wechat_ll);
		shareToFriendCircleLL = (LinearLayout) sdialog.findViewById(R.id.share_to_friend_circle_ll);
		shareToQQLL.setOnClickListener(this);
		shareToSina.setOnClickListener(this);
		shareToWechat.setOnClickListener(this);
		shareToFriendCircleLL.setOnClickListener(this);
	}
	
	/**
	 *@Description   初始化 更多操作面板
	 */
	private void initBtDialog() {
		// Builds a full-width dialog anchored to the bottom with a slide animation; tapping
		// outside it closes it.
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// Converts 6dp to pixels for the left and right padding, so the full-width dialog keeps a
		// small side margin.
		window.getDecorView().setPadding(DisplayUtil.dip2px(this, 6), 0, DisplayUtil.dip2px(this, 6), 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
		window.setWindowAnimations(R.style.bottomDialogWindowAnim); // 添加动画
		window.setGravity(Gravity.BOTTOM);
		
		dialog.setContentView(R.layout.web_more_operation);
		shareBtn = (Button) dialog.findViewById(R.id.share_btn);
		browerBtn = (Button) dialog.findViewById(R.id.brower_btn);
		cancleBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		shareBtn.setOnClickListener(this);
		browerBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == backBtn){
			// With "mfrom" equal to 1, MainActivity is started before finishing. If the extra is
			// absent or has any other value, the activity only finishes.
			if(intent!=null&&intent.hasExtra("mfrom")&&intent.getIntExtra("mfrom", 0)==1){
				startActivity(new Intent(this,MainActivity.class));
			}
			finish();
		}else if(v == moreTV){
			dialog.show();
		}else if(v == cancleBtn){
			dialog.dismiss();
		}else if(v == shareBtn){
			dialog.dismiss();
			sdialog.show();
		}else if(v == browerBtn){
			dialog.dismiss();
			
			// Only links starting with "http" are handed to an external viewer; an empty or
			// non-http urlStr gives a toast.
			if(urlStr!=null&&!"".equals(urlStr)&&urlStr.startsWith("http")){
				Intent intent= new Intent();        
			        intent.setAction("android.intent.action.VIEW");    
			        Uri content_url = Uri.parse(urlStr);   
			        intent.setData(content_url);  
			        startActivity(intent);
			}else
				ToastUtil.showToast(this, "链接为空，无法打开");
		}else if(v == shareToQQLL){
			sdialog.dismiss();
			// Each share branch checks for a non-empty urlStr; webTitle may still be "" if no
			// title arrived.
			if(urlStr!=null&&!"".equals(urlStr))
				Utils.shareToQQFriends(this,this, webTitle, "", urlStr, "");
			else
				ToastUtil.showToast(this, "分享链接为空");
		}else if(v == shareToSina){
			sdialog.dismiss();
			if(urlStr!=null&&!"".equals(urlStr))
			Utils.shareToSinaWeiBo(this, webTitle+" "+urlStr, "");
			else
			ToastUtil.showToast(this, "分享链接为空");
		}else if(v == shareToWechat){
			sdialog.dismiss();
			if(urlStr!=null&&!"".equals(urlStr))
			Utils.shareToWeChatFriend(this,this, webTitle, "",urlStr, webTitle);
			else
			ToastUtil.showToast(this, "分享链接为空");
		}else if(v == shareToFriendCircleLL){
			sdialog.dismiss();
			if(urlStr!=null&&!"".equals(urlStr))
			Utils.shareToWechatFriendCircle(this,this, webTitle, "",urlStr, webTitle);
			else
			ToastUtil.showToast(this, "分享链接为空");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, the back key moves back one page and the activity stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 返回键优先在网页内后退
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(intent!=null&&intent.hasExtra("mfrom")&&intent.getIntExtra("mfrom", 0)==1){
				startActivity(new Intent(this,MainActivity.class));
			}
			finish();
			// Reached when there is no page history left; it applies the same "mfrom" rule as the
			// back button.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
