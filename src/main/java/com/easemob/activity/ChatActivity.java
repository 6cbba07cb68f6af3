/*
 * One-to-one text chat with the user whose uid arrives as the "userId" extra. onCreate binds the
 * views, opens that user's conversation, marks it read, then fills the list from it.
 * refreshMessages rereads the conversation, and MessageAdapter draws each message as a received or
 * a sent row. Sending and blacklisting run the chat SDK call on a new thread and come back to the
 * UI thread for the result. The title starts as the uid; it becomes the nickname once
 * getChatUserNFInfo finds it in the preference cache or gets it from the server, and showNickname
 * then lets received rows show the avatar.
 */
package com.easemob.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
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
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 单聊页面：extra "userId" 是对方的 uid。发文字消息；右上角可把对方拉黑（BlacklistActivity 里移出）。
 */
public class ChatActivity extends BaseActivity {

	private View backBtn;
	private TextView titleTV;
	private ListView listView;
	private EditText contentEt;
	private View sendBtn;
	private View blacklistBtn;

	/**
	 * Uid of the other user. It is the conversation key, the message recipient and the blacklist
	 * entry. It is also the sender value that marks a row as received, and part of the nickname
	 * cache key.
	 */
	private String toChatUsername;
	/**
	 * Null until showNickname accepts a response; while it is null, received rows get no avatar.
	 */
	private String toChatNickname;
	private String toChatFace;
	private EMConversation conversation;
	/**
	 * Replaced, not refilled, by refreshMessages; the adapter reads this field on every call, so
	 * it always sees the latest list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		QueenActivity.addActivity(this);
		toChatUsername = getIntent().getStringExtra("userId");

		backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(toChatUsername);
		listView = (ListView) findViewById(R.id.chat_lv);
		contentEt = (EditText) findViewById(R.id.chat_content_et);
		sendBtn = findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);
		blacklistBtn = findViewById(R.id.btn_blacklist);
		blacklistBtn.setOnClickListener(this);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 进入会话即已读
		conversation.resetUnreadMsgCount();
		// The adapter must exist before refreshMessages and getChatUserNFInfo run, because both
		// end in adapter.notifyDataSetChanged.
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refreshMessages();
		getChatUserNFInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QueenActivity.finishSingleActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == sendBtn) {
			sendText(contentEt.getText().toString());
		} else if (v == blacklistBtn) {
			moveToBlacklist();
		}
	}

	/** 把对方加入黑名单 */
	private void moveToBlacklist() {
		// The dialog ignores outside touches and is dismissed on the UI thread whether the SDK
		// call succeeds or throws.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.Is_moved_into_blacklist));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Blocking SDK call, which is why it runs on its own thread rather than the UI
					// thread.
					EMContactManager.getInstance().addUserToBlackList(toChatUsername);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToast(ChatActivity.this, R.string.Move_into_blacklist_success);
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToast(ChatActivity.this, R.string.Move_into_blacklist_failure);
						}
					});
				}
			}
		}).start();
	}

	private void sendText(String content) {
		// Whitespace-only input is ignored, but non-blank input is sent untrimmed: "  hi " goes
		// out as "  hi ".
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		final EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().sendMessage(message);
					runOnUiThread(new Runnable() {
						public void run() {
							// The input is cleared only after a successful send; on failure the
							// text stays in the box and only a toast appears.
							contentEt.setText("");
							refreshMessages();
						}
					});
				} catch (EaseMobException e) {
					Utils.Log("send message failed: " + e.getMessage());
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showToast(ChatActivity.this, R.string.send_fail);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Rereads every message of the conversation, including one just sent, and scrolls to the last
	 * one; an empty conversation leaves the scroll position alone.
	 */
	private void refreshMessages() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			listView.setSelection(messages.size() - 1);
		}
	}

	/** 对方发来的在左（带头像），自己发的在右 */
	private class MessageAdapter extends BaseAdapter {

		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts; declaring both lets the list hand a recycled received row only to
			// another received row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 (received, left) when the sender is the other user, and type 1 (sent)
			// otherwise, including when the sender is null.
			return toChatUsername.equals(messages.get(position).getFrom()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean received = getItemViewType(position) == 0;
			if (convertView == null) {
				// A recycled convertView already has the matching layout, because recycling
				// follows getItemViewType.
				convertView = getLayoutInflater().inflate(received ? R.layout.row_received_message : R.layout.row_sent_message,
						parent, false);
			}
			EMMessage message = messages.get(position);
			TextView contentTv = (TextView) convertView.findViewById(R.id.message);
			TextView timeTv = (TextView) convertView.findViewById(R.id.time);
			contentTv.setText(message.getBody().getMessage());
			timeTv.setText(format.format(new Date(message.getMsgTime())));
			// The avatar is set only once the nickname and face are known; the
			// notifyDataSetChanged in showNickname then rebinds the visible rows.
			if (received && toChatNickname != null) {
				UserUtils.setUserAvatar(ChatActivity.this, toChatUsername, (ImageView) convertView.findViewById(R.id.avatar),
						toChatNickname, toChatFace);
			}
			return convertView;
		}
	}

	/**
	 * 对方的昵称作标题：先取缓存，没有再请求
	 */
	private void getChatUserNFInfo() {
		// The response is cached per uid, under the API path followed by the uid; once a cached
		// value exists, the server is not asked again.
		String ret = PreferenceUtil.getInstance(getApplicationContext()).getString("/api_chat_main/getuser" + toChatUsername, "");
		if (ret != null && !"".equals(ret.trim())) {
			showNickname(GsonTools.changeGsonToBean(ret, HxUserNF.class));
		} else {
			HttpUtils httpUtils = HttpHelper.getInstance();
			httpUtils.configCookieStore(Utils.getCookie(this));
			HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
			paraMap.put("uid", toChatUsername);
			RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
			// GET request carrying the base parameters plus the uid, sent with the stored cookies.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample.example/api_chat_main/getuser", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							HxUserNF hxUserNF = GsonTools.changeGsonToBean(responseInfo.result, HxUserNF.class);
							// Only a response that showNickname accepts (ret "0") is cached, so an
							// error reply leads to a new request next time.
							if (showNickname(hxUserNF)) {
								PreferenceUtil.getInstance(getApplicationContext()).saveString(
										"/api_chat_main/getuser" + toChatUsername, responseInfo.result);
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
						}
					});
		}
	}

	private boolean showNickname(HxUserNF nf) {
		// Rejects a missing parse result or any ret other than "0"; the caller uses the return
		// value to decide whether to cache the response.
		if (nf == null || !"0".equals(nf.ret)) {
			return false;
		}
		toChatNickname = nf.data.user.nickname;
		toChatFace = nf.data.user.face;
		titleTV.setText(toChatNickname);
		adapter.notifyDataSetChanged();
		return true;
	}
}
