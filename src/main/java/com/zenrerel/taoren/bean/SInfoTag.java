package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*"list": [
	                {
			"cname": "搜房网", //分类名
			"tag": [
		                        {
			                            "tagname": "北京", //标签名
			                            "id": "1", //标签Id
						                "titleas": "北京市"   //标签别称
						}
					            ],
					"cid": "1", //分类id
					        }
					            ]
					            }*/
public class SInfoTag extends NormalBean implements Serializable {
	public STagData data;

	public static class STagData implements Serializable {
		public ArrayList<STag> list;
	}

	public static class STag implements Serializable {
		public String cname;
		public String cid;
		/**
		 * Elements are InfoTag.Tag, which maps only tagname and id, so titleas from the payload is
		 * not kept.
		 */
		public ArrayList<InfoTag.Tag> tag;
	}

}
