/*
 * Holds one OrderDetail under data: the adduser and me users, order fields, a state code string,
 * and evaluate and replay parts, each with its own ODBDetail block plus a codeimg string.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailBean extends NormalBean implements Serializable{
	public OrderData data;
	
	public static class OrderData implements Serializable{
		public OrderDetail order;
	}
	
	/*"state": "0",  //订单状态 0:待接单 1:拒绝接单，2:接单待发货，3:已发货待收货，4:确认收货，
5:货物遗失，6:已评价
	 "evaluate_info": { //评价
        "content": "我之前添加的评价",
        "typedata": [],
        "typeid": "0", //0无，1图片，3视频
    },
    "replay_info": { //回复(拒绝，进附近)
        "content": "",
        "typedata": [],
        "typeid": "0", //0无，1图片，3视频
    },
    "codeimg": "...",
    "remark": "我邮寄地址是test"*/

	public static class OrderDetail implements Serializable{
		public ForBuyBean.User adduser;
		public ForBuyBean.User me;
		public String order_sn;
		public String title;
		public String price;
		public String unit;
		public String nums;
		public String amount;
		public String dateline;
		public String remark;
		public String state;
		
		//评价
		public String evaluate;
		public ODBDetail evaluate_info;
		//回复，拒绝，进货
		public String replay;
		public ODBDetail replay_info;
		public String codeimg;
	}
	
	/**
	 * Used for both evaluate_info and replay_info; typeid tells how typedata is read, and typedata
	 * reuses TopicComment.TypeData, which carries picture fields and video fields side by side.
	 */
	public static class ODBDetail implements Serializable{
		public String content;
		public ArrayList<TopicComment.TypeData> typedata;
		public String typeid;
	}
}
