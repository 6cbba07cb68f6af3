package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*"uid": "5", //用户id
"face": "...", //购买者头像
"nickname": "...", //代购者昵称
"order_sn": "2014072913210193424248", //订单号
"state": "0",//状态码 0默认
"state_name": "\u5f85\u63a5\u5355", //状态
"title": "...",//商品名称
"nums": "1", //数量
"amount": "40.00", //金钱(元)
"dateline": "2014-07-29 13:21:01",
"is_pay": "1", //是否支付 0未支付 1已支付
"iseval": "","*/
public class OrderListBean extends NormalBean implements Serializable{
	public OrderListData data;
	
	public static class OrderListData implements Serializable{
		public ArrayList<Order> list;
	}
	
	public static class Order implements Serializable{	
		public String uid;
		public String face;
		public String nickname;
		/**
		 * Keep this a String: the sample 2014072913210193424248 has 22 digits, more than a long
		 * can hold.
		 */
		public String order_sn;
		public String state;
		public String state_name;
		public String title;
		public String nums;
		public String amount;
		public String dateline;
		public String iseval;
		/**
		 * is_pay is the text "0" or "1". iseval can arrive empty, as the sample shows.
		 */
		public String is_pay;
	}
}
