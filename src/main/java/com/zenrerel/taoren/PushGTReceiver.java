/*
 * Receives push SDK broadcasts and turns pass-through messages into notifications or order-refresh
 * broadcasts. For a payload message, onReceive sends a feedback receipt through PushManager, turns
 * the bytes into text and hands it to parsePushData. parsePushData cuts msg, type, id and title
 * out of the &-separated text and URL-decodes them. Types 1 to 6 post a notification through
 * showIntentActivityNotify that opens the matching screen. Type 7 shows a toast, hides
 * OrderListActivity's QR panel and sends two REFRESH_ORDER_STAT broadcasts. The client-id action
 * is only logged, and other actions are ignored.
 */
package com.zenrerel.taoren;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.zenrerel.utils.MathUtil;
import com.zenrerel.utils.ToastUtil;
import com.zenrerel.utils.Utils;
import com.igexin.sdk.PushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 获取透传数据
 */
public class PushGTReceiver extends BroadcastReceiver {

	/**
	 * Rebuilt on each showIntentActivityNotify call rather than reused.
	 */
	NotificationCompat.Builder mBuilder;//定义通知栏展现的内容信息

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("PushGTReceiver", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:

			byte[] payload=bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 发送消息回执
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			Utils.Log("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				Log.d("PushGTReceiver", "receiver payload : " + data);
				try {
					// parsePushData indexes split results and calls substring directly. A payload
					// missing a marker, or too short, throws a subclass of
					// IndexOutOfBoundsException, which is caught and logged here so the receiver
					// does not fail.
					parsePushData(data);
				} catch (IndexOutOfBoundsException e) {
					Log.w("PushGTReceiver", "malformed payload : " + data, e);
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Utils.Log("cid" + cid);
			break;

		default:
			break;
		}
	}

	//解析推送数据
	private void parsePushData(String data) {
		if(data!=null&&!"".equals(data)){
			//用"&type="来分割
			String msg=data.split("&type=")[0].substring(4);
			String type=data.split("&type=")[1].split("&")[0];
			String id=data.split("&id=")[1].split("&")[0];
			String title=data.split("&title=",-1)[1];
			if(id!=null&&!"".equals(id)){
				try {
					// Each part is decoded only when non-empty. UTF-8 is a charset every Java
					// platform must support, so this catch does not fire for it.
					id=URLDecoder.decode(id,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(msg!=null&&!"".equals(msg)){
				try {
					msg=URLDecoder.decode(msg,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(title!=null&&!"".equals(title)){
				try {
					title=URLDecoder.decode(title,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Utils.Log("msg:"+msg);
			Utils.Log("type:"+type);
			Utils.Log("id:"+id);
			Utils.Log("title:"+title);
			// A type that fails MathUtil.isNumeric is ignored, as is any number without a case
			// below.
			if(type!=null&&!"".equals(type)&&MathUtil.isNumeric(type)){
			switch (Integer.valueOf(type)) {
			case 1:
				showIntentActivityNotify(1,title,msg,id,HDDetailActivity.class);
				break;
			case 2:
				//2 为话题详情
				showIntentActivityNotify(2,title,msg,id,TopicDetailActivity.class);
				break;
			case 3:
				showIntentActivityNotify(3,title,msg,id,NewLoveDetail.class);
				break;
			case 4:
				//4 为H5页面
				showIntentActivityNotify(4,title,msg,id,WebViewAct.class);
				break;
			case 5:
				// Types 5 and 6 open the same screen but keep separate notification ids.
				showIntentActivityNotify(5,title,msg,id,OrderDetailActivity.class);
				break;
			case 6:
				showIntentActivityNotify(6,title,msg,id,OrderDetailActivity.class);
				break;
			case 7:
				//扫码成功
				ToastUtil.showToast(App.getInstance().getApplicationContext(), "扫码确认完成");
				// qrcodeRL is a static view of OrderListActivity. It is null-checked and hidden
				// only if it is currently visible.
				if(OrderListActivity.qrcodeRL!=null){
					if(OrderListActivity.qrcodeRL.getVisibility()==View.VISIBLE){
						OrderListActivity.qrcodeRL.setVisibility(View.GONE);
					}
				}
				// Both broadcasts carry the same order id under the same action, differing only in
				// their stype and mfrom extras. Both are sent on every type 7 push.
				Intent mIntentRefreshOD10=new Intent("REFRESH_ORDER_STAT");
				mIntentRefreshOD10.putExtra("stype", "pushgt");
				mIntentRefreshOD10.putExtra("mfrom", "odlistWX");
				mIntentRefreshOD10.putExtra("order_sn", id);
				App.getInstance().getApplicationContext().sendBroadcast(mIntentRefreshOD10);
				
				Intent mIntentRefreshODDT=new Intent("REFRESH_ORDER_STAT");
				mIntentRefreshODDT.putExtra("stype", "payed");
				mIntentRefreshODDT.putExtra("mfrom", "oddtWX");
				mIntentRefreshODDT.putExtra("order_sn", id);
				App.getInstance().getApplicationContext().sendBroadcast(mIntentRefreshODDT);
				break;
			}
			}
		}
	}



	/**
	 * 推送消息带跳转
	 * 
	 * @param type
	 *            推送类型，也作为通知ID
	 * @param c
	 *            点击通知后打开的页面
	 */
	public <T> void showIntentActivityNotify(int type,String title,String msg,String id,Class<T> c) {
		// An empty title falls back to fixed default text for both the content title and the
		// ticker.
		mBuilder = new NotificationCompat.Builder(App.getInstance().getApplicationContext());
		mBuilder.setAutoCancel(true)
		.setContentTitle("".equals(title)?"一路人":title)
		.setContentText(msg)
		.setDefaults(NotificationCompat.DEFAULT_VIBRATE)//有通知时振动提醒
		.setWhen(System.currentTimeMillis()).setOngoing(false)
		.setSmallIcon(R.drawable.icon)
		.setTicker("".equals(title)?"一路人系统消息":title);

		// 点击的意图ACTION是跳转到Intent
		Intent resultIntent = new Intent(App.getInstance().getApplicationContext(), c);
		//根据类型带上不同的参数
		if (type==1||type==3) {
			resultIntent.putExtra("title", title);
			resultIntent.putExtra("id", id);
		} else if(type==2){
			resultIntent.putExtra("tid", id);
			// mfrom=1 is added for types 2 and 4 only while MainActivity.bottomLL is null.
			if(MainActivity.bottomLL==null){
				resultIntent.putExtra("mfrom", 1);
			}
		}else if(type==4){
			//4为H5页面
			resultIntent.putExtra("title", title);
			resultIntent.putExtra("url", id);
			resultIntent.putExtra("hasMore", true);
			if(MainActivity.bottomLL==null){
				resultIntent.putExtra("mfrom", 1);
			}
		}else if(type==6||type==5){
			resultIntent.putExtra("order_sn", id);
		}
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// type is both the request code and the notification id. A new push of the same type
		// therefore replaces the earlier notification, FLAG_UPDATE_CURRENT swaps in the new
		// extras, and different types stay separate.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getInstance().getApplicationContext(), type, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		//添加通知点击意图
		mBuilder.setContentIntent(resultPendingIntent);
		//发出通知
		App.getInstance().mNotificationManager.notify(type, mBuilder.build());
	}

}
