package com.zenrerel.taoren.bean;

import java.util.ArrayList;

/**
 * A topic or comment waiting in LovesService's upload queue. The queue is saved as JSON
 * (GsonTools) and read back, so the fields stay plain.
 */
public class PostBean {
	public String isvideo;// 1视频 0图片
	public String content;
	public String themeid;// 圈子id
	public String lon;
	public String lat;
	public String location;
	public String isself;// 是否仅自己可见
	public boolean hasPic;
	public String videoPath;
	public String videoTime;// 视频时长(毫秒)
	public ArrayList<String> files;// 本地图片路径

	public boolean isComment;// 评论而不是话题
	public String ctid;// 评论的话题id
	public String cuid;// 被回复用户id
	public String lcid;// 评论序号
	public boolean isShare;// 发布后分享到微信
	public boolean isUploading;

	public PostBean(String isvideo, String content, String themeid, String lon,
			String lat, String location, String isself, boolean hasPic,
			String videoPath, String videoTime) {
		this.isvideo = isvideo;
		this.content = content;
		this.themeid = themeid;
		this.lon = lon;
		this.lat = lat;
		this.location = location;
		this.isself = isself;
		this.hasPic = hasPic;
		this.videoPath = videoPath;
		this.videoTime = videoTime;
	}

	public void setFiles(ArrayList<String> files) {
		this.files = files;
	}

	@Override
	public String toString() {
		return "PostBean [isvideo=" + isvideo + ", content=" + content
				+ ", themeid=" + themeid + ", lon=" + lon + ", lat=" + lat
				+ ", location=" + location + ", isself=" + isself
				+ ", hasPic=" + hasPic + ", videoPath=" + videoPath
				+ ", videoTime=" + videoTime + ", files=" + files
				+ ", isComment=" + isComment + ", ctid=" + ctid + ", cuid="
				+ cuid + ", lcid=" + lcid + ", isShare=" + isShare
				+ ", isUploading=" + isUploading + "]";
	}
}
