/*
 * Shows two tabs: a like list hosted in a frame, and chat conversations read from the chat SDK.
 * refreshConversations runs on every onResume and on switching to the chat tab. It refills the
 * shared list, sorts it newest first and notifies the adapter. Each row gets the peer's nickname
 * and avatar from a preference cache, or fetches them over HTTP and caches them on success.
 */
package com.zenrerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.utils.UserUtils;
import com.zenrerel.net.RequestParamsUtils;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.bean.HxUserNF;
import com.zenrerel.utils.GsonTools;
import com.zenrerel.utils.HttpHelper;
import com.zenrerel.utils.PreferenceUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.BadgeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 消息：赞（NewsLikeFragment）和私信（环信会话列表）两个标签
 */
public class NewsFragment extends BaseFragment {

	/** 标题栏上的加载进度；视图不在时为 null */
	public static ProgressBar topbar_process;
	/** "赞"标签上的小红点；视图不在时为 null */
	public static BadgeView likebadge;

	/**
	 * Kept from onAttach as the context for inflating rows, reading preferences and handling HTTP
	 * callbacks.
	 */
	private Activity activity;
	private TextView likeTab, chatTab;
	private View likeFl;
	private ListView chatLv;
	private TextView chatEmptyTv;
	private ConversationAdapter adapter;
	/**
	 * Filled only by refreshConversations. The adapter and the row click both index it by
	 * position, so it must not change without notifyDataSetChanged.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * An instance field, so the chosen tab survives the view being rebuilt; onCreateView applies
	 * it again.
	 */
	private boolean showChat = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment, container, false);
		topbar_process = (ProgressBar) view.findViewById(R.id.topbar_process);
		likebadge = new BadgeView(activity);
		((LinearLayout) view.findViewById(R.id.news_like_ll)).addView(likebadge);
		likeTab = (TextView) view.findViewById(R.id.news_tab_like);
		chatTab = (TextView) view.findViewById(R.id.news_tab_chat);
		likeTab.setOnClickListener(this);
		chatTab.setOnClickListener(this);
		likeFl = view.findViewById(R.id.news_like_fl);
		chatEmptyTv = (TextView) view.findViewById(R.id.news_chat_empty_tv);
		chatLv = (ListView) view.findViewById(R.id.news_chat_lv);
		adapter = new ConversationAdapter();
		chatLv.setAdapter(adapter);
		chatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ChatActivity.class);
				// The row position maps straight into conversations, and the chat screen receives
				// the peer's user name as userId.
				intent.putExtra("userId", conversations.get(position).getUserName());
				startActivity(intent);
			}
		});

		// 赞页加在 Activity 的 FragmentManager 里（support-v4 r7 没有子 FragmentManager）
		getFragmentManager().beginTransaction().replace(R.id.news_like_fl, new NewsLikeFragment()).commitAllowingStateLoss();
		selectTab(showChat);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天页回来时未读数和最后一条消息都可能变了
		refreshConversations();
	}

	@Override
	public void onClick(View v) {
		if (v == likeTab) {
			selectTab(false);
		} else if (v == chatTab) {
			selectTab(true);
		}
	}

	/**
	 * The chat tab hides the like frame and leaves the list and empty text to
	 * refreshConversations; the like tab hides both chat views.
	 */
	private void selectTab(boolean chat) {
		showChat = chat;
		likeTab.setTextColor(getResources().getColor(chat ? R.color.text_color_mid : R.color.color_red));
		chatTab.setTextColor(getResources().getColor(chat ? R.color.color_red : R.color.text_color_mid));
		likeFl.setVisibility(chat ? View.GONE : View.VISIBLE);
		if (chat) {
			refreshConversations();
		} else {
			chatLv.setVisibility(View.GONE);
			chatEmptyTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 有消息的会话，最近的在前
	 */
	private void refreshConversations() {
		// adapter is null before onCreateView and after onDestroyView, so a call made then touches
		// no views.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are dropped, which keeps lastMessage from reading
			// index -1.
			if (conversation.getAllMessages().size() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lastMessage(lhs).getMsgTime();
				long r = lastMessage(rhs).getMsgTime();
				// Sorts newest first using comparisons rather than subtraction, so long times
				// never overflow an int. For example, times 200 and 100 give -1, which puts 200
				// ahead.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
		// Visibility is set only while the chat tab shows, so a refresh from onResume on the like
		// tab keeps both chat views hidden.
		if (showChat) {
			chatLv.setVisibility(conversations.size() > 0 ? View.VISIBLE : View.GONE);
			chatEmptyTv.setVisibility(conversations.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	private static EMMessage lastMessage(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		// Returns the last message in the list. It throws on an empty list, so callers pass only
		// conversations that passed the filter above.
		return messages.get(messages.size() - 1);
	}

	@Override
	public void onDestroyView() {
		// The statics are cleared so outside code sees null instead of a detached view. Nulling
		// adapter turns later refreshes into no-ops.
		topbar_process = null;
		likebadge = null;
		adapter = null;
		super.onDestroyView();
	}

	private class ConversationAdapter extends BaseAdapter {

		/**
		 * No year is shown; for example, 14:07 on March 5 prints "03-05 14:07" in the default time
		 * zone.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = conversations.get(position);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView messageTv = (TextView) convertView.findViewById(R.id.message);
			TextView timeTv = (TextView) convertView.findViewById(R.id.time);
			TextView unreadTv = (TextView) convertView.findViewById(R.id.unread_msg_number);

			EMMessage last = lastMessage(conversation);
			messageTv.setText(last.getBody().getMessage());
			timeTv.setText(format.format(new Date(last.getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			// The count is shown only when positive; zero hides it, so a recycled row keeps no
			// stale number.
			if (unread > 0) {
				unreadTv.setText(String.valueOf(unread));
				unreadTv.setVisibility(View.VISIBLE);
			} else {
				unreadTv.setVisibility(View.GONE);
			}
			nameTv.setText(conversation.getUserName());
			getChatUserNFInfo(conversation.getUserName(), nameTv, avatar);
			return convertView;
		}
	}

	/**
	 * 对方的昵称和头像：先取缓存，没有再请求
	 */
	private void getChatUserNFInfo(final String toChatUsername, final TextView namev, final ImageView facev) {
		// The tag records which user this row currently shows. A recycled row gets a new tag, so a
		// late response for the old user is not drawn.
		namev.setTag(toChatUsername);
		String ret = PreferenceUtil.getInstance(activity).getString("/api_chat_main/getuser" + toChatUsername, "");
		// A non-blank cache entry is used without any network call. If it does not yield ret "0",
		// the row keeps the raw user name and no request is made.
		if (ret != null && !"".equals(ret.trim())) {
			HxUserNF nf = GsonTools.changeGsonToBean(ret, HxUserNF.class);
			if (nf != null && "0".equals(nf.ret)) {
				namev.setText(nf.data.user.nickname);
				UserUtils.setUserAvatar(activity, toChatUsername, facev, nf.data.user.nickname, nf.data.user.face);
			}
		} else {
			HttpUtils httpUtils = HttpHelper.getInstance();
			httpUtils.configCookieStore(Utils.getCookie(activity));
			HashMap<String, String> paraMap = RequestParamsUtils.getBaseMapParams();
			paraMap.put("uid", toChatUsername);
			RequestParams params = RequestParamsUtils.getGetParamas(paraMap);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample.example/api_chat_main/getuser", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							HxUserNF hxUserNF = GsonTools.changeGsonToBean(responseInfo.result, HxUserNF.class);
							// Only a parsed reply with ret "0" is shown and cached, and it is
							// cached even if the row now shows someone else. Any other reply
							// caches nothing, so the next bind requests again.
							if (hxUserNF != null && "0".equals(hxUserNF.ret)) {
								if (toChatUsername.equals(namev.getTag())) {
									namev.setText(hxUserNF.data.user.nickname);
									UserUtils.setUserAvatar(activity, toChatUsername, facev, hxUserNF.data.user.nickname,
											hxUserNF.data.user.face);
								}
								PreferenceUtil.getInstance(activity).saveString("/api_chat_main/getuser" + toChatUsername,
										responseInfo.result);
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
						}
					});
		}
	}
}
