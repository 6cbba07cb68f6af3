/*
 * Holds the unread counters like, comment and all under data, with its own ret, msg and time
 * instead of NormalBean.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

/*{
	"ret":"1",
	"msg":"success",
	"time":"1406032847360",
	"data":{
	    "noread":{
	        "like":"0",
	        "comment":"0",
	        "all":"0",
	    }
	}
}*/
public class NoReadBean implements Serializable {
	public String ret;
	public String msg;
	public String time;
	public NoReadData data;
	
	public static class NoReadData implements Serializable {
		public NoRead noread;
	}
	
	public static class NoRead implements Serializable{
		/**
		 * Each counter is a string, so a value such as "0" must be parsed before comparing it with
		 * zero.
		 */
		public String like;
		public String comment;
		public String all;
	}
}
