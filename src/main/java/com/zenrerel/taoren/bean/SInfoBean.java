package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*
"ret": "1",
"msg": "success",
"time": "1407388239583",
        "data": {
	            "total": "1", //信息总数
	            "list": [
	                {
		                    "id": "1", //信息id
		                    "typeid": "1",//类型id
		                    "infos": "154", //信息数
		                    "tagname": "\u5728\u4e0b"//标签名
		                }
		            ]
		        }*/
public class SInfoBean extends NormalBean implements Serializable {

	public SInfoData data;

	/**
	 * total and infos are counts sent as strings such as "1" and "154"; parse them before
	 * arithmetic.
	 */
	public static class SInfoData implements Serializable {
		public String total;
		public ArrayList<SInfo> list;
	}

	public static class SInfo implements Serializable {
		public String id;
		public String typeid;
		public String infos;
		public String tagname;
	}

}
