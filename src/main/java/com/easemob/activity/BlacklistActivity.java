/*
 * Shows the chat account's blocked usernames as a sorted list and lets the user unblock one from a
 * long-press context menu. onCreate reads the block list from EMContactManager, sorts it and wraps
 * it in BlacklistAdapater. Each row's getView calls getChatUserNFInfo for a nickname and avatar;
 * it parses a profile JSON cached in preferences under "/api_chat_main/getuser" plus the username,
 * or else fetches it over HTTP and caches a successful reply. Unblocking runs the SDK call on a
 * worker thread and then applies the adapter removal or a failure toast on the UI thread.
 */
package com.easemob.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatui.utils.UserUtils;
import com.easemob.exceptions.EaseMobException;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.HxUserNF;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 黑名单列表页面
 *
 */
public class BlacklistActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private BlacklistAdapater adapter;
	private View backBtn;
	private TextView titleTV;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the QueenActivity.addActivity call in onCreate.
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		QueenActivity.addActivity(this);
		listView = (ListView) findViewById(R.id.list);
		// The view is cast to Button but kept as a View, since only its click listener is used.
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlacklistActivity.this.finish();
			}
		});
		titleTV = (TextView)this.findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.black_item);
		List<String> blacklist = EMContactManager.getInstance().getBlackListUsernames();
		// When the SDK returns null, no adapter is created and the ListView stays empty.
		if(blacklist!=null){
			// The list is sorted in place, and the adapter then wraps this same list, so rows show
			// alphabetically: for example, ["zoe","amy"] displays amy first.
			Collections.sort(blacklist);
			Utils.Log("blacklist.size()>>"+blacklist.size());
			// The resource id 1 is never used for rows, because getView inflates row_contact
			// itself.
			adapter = new BlacklistAdapater(this, 1, blacklist);
			listView.setAdapter(adapter);
		}
		// Registering the list lets a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.remove_from_blacklist, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		if(item.getItemId() == R.id.remove){
			// The context-menu position indexes the adapter, so this is the username of the row
			// that was long-pressed.
			String tobeRemoveUser = adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
			removeOutBlacklist(tobeRemoveUser);
		}else{
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	/**
	 * The progress dialog cannot be closed by touching outside it. Both the success path and the
	 * failure path dismiss it on the UI thread.
	 */
	void removeOutBlacklist(final String tobeRemoveUser){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// This is a blocking SDK request, which is why it runs on its own thread and
					// not on the UI thread.
					EMContactManager.getInstance().deleteUserFromBlackList(tobeRemoveUser);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// This runs only after the SDK call returned without an exception.
							// ArrayAdapter.remove also deletes the name from the backing list and
							// refreshes the ListView, so it must run on the UI thread.
							adapter.remove(tobeRemoveUser);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}
	/**
	 * adapter
	 */
	private class BlacklistAdapater extends ArrayAdapter<String>{

		public BlacklistAdapater(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a reused row can still show a previous user's name and avatar
			// until getChatUserNFInfo overwrites them.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.row_contact, null);
			}
			TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
			ImageView avatar = ((ImageView) convertView.findViewById(R.id.avatar));
			
			/**他人信息*/
			getChatUserNFInfo(getItem(position), nameTextview, avatar);
			return convertView;
		}
		
	}
	/**
	 * 获取用户昵称和头像
	 */
	private void getChatUserNFInfo(final String toChatUsername,final TextView namev,final ImageView facev){
		// The name view is tagged with the username it should now show. The async callback checks
		// this tag, so a recycled row that has moved to another user is not overwritten by a late
		// reply.
		namev.setTag(R.id.name, toChatUsername);
		String ret = PreferenceUtil.getInstance(getApplicationContext()).getString("/api_chat_main/getuser"+toChatUsername, "");
		// A non-blank cached JSON is used without any request. If it parses but ret is not "0",
		// the row is left unchanged and no network fetch happens.
		if(ret!=null&&!"".equals(ret.trim())){
			HxUserNF nf = GsonTools.changeGsonToBean(ret, HxUserNF.class);
			if(nf!=null&&"0".equals(nf.ret)){
				namev.setText(nf.data.user.nickname);
				/** 设置头像 */
				UserUtils.setUserAvatar(BlacklistActivity.this, toChatUsername, facev,nf.data.user.nickname,nf.data.user.face);
			}
		}else{
			/**
			 * 从缓存中没有取到，取网络数据
			 */
			HttpUtils httpUtils = HttpHelper.getInstance();
			// Session cookies are set on the shared HttpUtils before every send, so the profile
			// request is authenticated.
			httpUtils.configCookieStore(Utils.getCookie(this));
			HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
			// The profile endpoint takes the chat username as its uid parameter, on top of the
			// base parameters.
			paraMap.put("uid", toChatUsername);
			RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.sample.example/api_chat_main/getuser",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							HxUserNF hxUserNF = GsonTools.changeGsonToBean(
									responseInfo.result, HxUserNF.class);
							if(hxUserNF!=null){
								// Only ret "0" counts as a valid profile. Such a reply is cached
								// even when the row has moved on, so the next getView for this
								// user takes the cache path.
								if("0".equals(hxUserNF.ret)){
									if(toChatUsername.equals(namev.getTag(R.id.name))){
										namev.setText(hxUserNF.data.user.nickname);
										/** 设置头像 */
										UserUtils.setUserAvatar(BlacklistActivity.this, toChatUsername, facev,hxUserNF.data.user.nickname,hxUserNF.data.user.face);
									}
									/**保存缓存*/
									PreferenceUtil.getInstance(getApplicationContext()).saveString("/api_chat_main/getuser"+toChatUsername, responseInfo.result);
								}
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
						}
					});
		}
	}
	@Override
	protected void onResume() {
		// Both lifecycle overrides only delegate to the superclass.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
