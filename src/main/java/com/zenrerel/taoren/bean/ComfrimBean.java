/*
 * Holds a list of ComfrimData theme entries under the shared reply header, following the JSON
 * sample above the class.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*
"list": [
    {
        "themeid": "8",
        "title": "博客测试",
        "picture": "...",
        "hits": "1", //热度
        "topics": "0", //帖子数
        "joins": "0", //参与人数
        "content": "..."
    }
]
*/
public class ComfrimBean extends NormalBean implements Serializable {
	public ComfrimListData data;

	public static class ComfrimListData implements Serializable {
		public ArrayList<ComfrimData> list;
	}

	public static class ComfrimData implements Serializable {
		public String themeid;
		public String title;
		public String picture;
		/**
		 * hits, topics and joins are count strings, so sorting them as text puts "10" before "9"
		 * unless they are parsed first.
		 */
		public String hits;
		public String topics;
		public String joins;
		public String content;
	}
}
