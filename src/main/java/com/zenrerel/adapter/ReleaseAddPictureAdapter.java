/*
 * Fills the release page's grid of square cells in one of two modes set at construction by
 * isvideo. With "0", cells mirror the image list held by App, plus a trailing add cell while fewer
 * than nine images are chosen. Tapping an image opens PictureViewerActivity, its delete icon
 * removes it from both of App's lists, and the add cell returns to GallerySelectActivity.
 * Otherwise a single cell shows a thumbnail of the static ReleaseActivity.videoPath; deleting it
 * clears that path and turns the cell into a button that opens FFmpegRecorderActivity. Every
 * picker or recorder launch also finishes the release page.
 */
package com.zenrerel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.photoEdit.BeautyMainActivity;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.recorder.FFmpegRecorderActivity;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.taoren.PictureViewerActivity;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.ReleaseActivity;
import com.zenrerel.utils.ImageLoaderUtils;
import com.zenrerel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * ReleaseActivity中的图片拼接
 */
public class ReleaseAddPictureAdapter extends BaseAdapter {

	/**
	 * 发布页面上下文对象
	 */
	private ReleaseActivity mContext;
	
	/**
	 * 列表项容器
	 */
	private LayoutInflater mInflater;
	/**
	 * 列表项点击图片跳转大图浏览页面传递过去的List参数集合
	 */
	private ArrayList<String> imgList;
	
	/**
	 * 是否选择的是视频<br>
	 * 0:表示不是，1：表示是
	 */
	private String isvideo;
	
	/**
	 * 视频录制时间格式化
	 */
	private String videoTime;
	
	/**
	 * 场景id
	 */
	private String loveid;
	
	/**
	 * 活动id
	 */
	private String actid;
	
	/**
	 * 列表项宽度
	 */
	private int width;
	
	
	/**
	 * 构造方法<br>
	 * @param context  调用者的上下文句柄
	 * @param mScreenWidth  屏幕宽度
	 * @param isvideo       是否是video
	 * @param actidTag      活动id
	 * @param loveIdTag     场景id
	 */
	public ReleaseAddPictureAdapter(ReleaseActivity context,int mScreenWidth,String isvideo,String loveIdTag,String actidTag,String videoTime) {
		super();
		mContext = context;
		this.isvideo = isvideo;
		this.videoTime = videoTime;
		this.loveid = loveIdTag;
		this.actid = actidTag;
		// Three square cells per row share the screen width left after a 48-dip allowance: if
		// Utils.dipToPx returns 144 for 48 dip on a 1080-pixel screen, each cell is (1080 - 144) /
		// 3 = 312 pixels.
		width = (mScreenWidth - Utils.dipToPx(context, 48.0F))/3;
		mInflater = LayoutInflater.from(mContext);
		imgList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// Video mode always has exactly one cell. Image mode appends an add cell while under nine
		// images, so 4 images give 5 cells and 9 images give 9 cells with no add cell.
		return "1".equals(isvideo) ? 1 : (App.getInstance().getReleaseImages().size() < 9 ? (App.getInstance().getReleaseImages().size()+1) : App.getInstance().getReleaseImages().size()) ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole shared image list rather than the entry at position, or null in video
		// mode.
		return "1".equals(isvideo) ? null : App.getInstance().getReleaseImages();
	}

	@Override
	public long getItemId(int position) {
		return "1".equals(isvideo) ? 0 : position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.release_add_picture_gridview_item, null);
			holder.imageIV = (ImageView)convertView.findViewById(R.id.image_iv);
			holder.deleteIV = (ImageView)convertView.findViewById(R.id.delete_iv);
			holder.recordIV = (ImageView)convertView.findViewById(R.id.record_iv);
			holder.recordTV = (TextView)convertView.findViewById(R.id.record_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, recycled or not, so each cell stays width by width.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
		convertView.setLayoutParams(params);
		
		// Only "0" selects image mode here; any other value takes the video branch.
		if ("0".equals(isvideo)) {
			if(position < App.getInstance().getReleaseImages().size()) {
				String picPath = App.getInstance().getReleaseImages().get(position).getPath();
				//显示已选图片
				ImageLoader imageLoader = ImageLoader.getInstance();
				Utils.Log("picPath:"+picPath+" picUri:"+App.getInstance().getReleaseImages().get(position).getUri());
				imageLoader.displayImage("file:///"+picPath, holder.imageIV, ImageLoaderUtils.getDisplayImageOptions("release"));
				
				//查看图片大图
				holder.imageIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// imgList is shared by all cells, so each tap clears it and rebuilds it
						// from the current release list; position tells the viewer which entry to
						// show first.
						imgList.clear();
						for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
							imgList.add("file:///"+App.getInstance().getReleaseImages().get(i).getPath());
						}
						PictureParams pictureParams=new PictureParams();
						pictureParams.setImageUrlList(imgList);
						pictureParams.setType("spuare");
						pictureParams.setPosition(position);
						Intent intent = new Intent();						  
						intent.putExtra("PictureParams",pictureParams);
						intent.setClass(mContext, PictureViewerActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
				});
				//删除单张大图
				holder.deleteIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Both lists are changed at the same index, which relies on them holding
						// the same image at each position. The flags are cleared before the
						// removals because afterwards the index points at the next image.
						// notifyDataSetChanged then shrinks getCount, bringing back the add cell
						// when nine images drop to eight.
						App.getInstance().getReleaseImages().get(position).setSelected(false);
						App.getInstance().getSelectedImageList().get(position).setSelected(false);
						App.getInstance().getReleaseImages().remove(position);
						App.getInstance().getSelectedImageList().remove(position);
						notifyDataSetChanged();
					}
				});
				holder.deleteIV.setVisibility(View.VISIBLE);
			} else {
				
				// The add button; getCount allows at most one position past the last image.
				holder.imageIV.setImageResource(R.drawable.release_add_pic_btn);
				holder.deleteIV.setVisibility(View.GONE);
				
				if(position == App.getInstance().getReleaseImages().size()) {
					//去拍摄或相册选择图片
					holder.imageIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If a GallerySelectActivity is still in CacheActivity.activityList,
							// the beauty editor and this page are finished so the user falls back
							// to it; the return avoids opening a second gallery.
							for(int i=0;i<CacheActivity.activityList.size();i++){
								Activity activity = CacheActivity.activityList.get(i);
								Class<? extends Activity> activityClazz = activity.getClass();
								Class<GallerySelectActivity> targetActiityClazz = GallerySelectActivity.class;
								if(activityClazz.equals(targetActiityClazz)){
									//相册页已打开：关闭美化页和当前页，回到相册页
									CacheActivity.finishSingleActivityByClass(BeautyMainActivity.class);;
									mContext.finish();
									return;
								}
							}
							//从相册获取显示
							Intent intent = new Intent();
							// Otherwise a new gallery opens with gtype "tpost" and both ids, and
							// the release page is finished.
							intent.setClass(mContext, GallerySelectActivity.class);
							intent.putExtra("gtype", "tpost");
							intent.putExtra("actid", actid);
							intent.putExtra("loveid", loveid);
							mContext.startActivity(intent);
							mContext.finish();
						}
					});
				}
			}
		} else {
			
			holder.recordIV.setVisibility(View.VISIBLE);
			holder.recordTV.setVisibility(View.VISIBLE);
			holder.recordTV.setText(videoTime);
			
			// The anonymous listener needs a final reference to this cell's holder.
			final ViewHolder holder1 = holder;
			
			// Resets the cell to the add button, empties the shared ReleaseActivity.videoPath and
			// rewires the image to start FFmpegRecorderActivity with the ids under the keys
			// "actId" and "loveId".
			View.OnClickListener deleteListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					holder1.imageIV.setImageResource(R.drawable.release_add_pic_btn);
					holder1.deleteIV.setVisibility(View.GONE);
					holder1.recordIV.setVisibility(View.GONE);
					holder1.recordTV.setVisibility(View.GONE);
					
					ReleaseActivity.videoPath = "";
					
					holder1.imageIV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, FFmpegRecorderActivity.class);
							intent.putExtra("actId", actid);
							intent.putExtra("loveId", loveid);
							mContext.startActivity(intent);
							mContext.finish();
						}
					});
				}
			};
			holder.deleteIV.setOnClickListener(deleteListener);
			
			// Once the video is deleted, every later bind shows the add cell instead.
			if ("".equals(ReleaseActivity.videoPath)) {
				// Reuses the delete listener to draw the empty state; the early return skips the
				// thumbnail, which needs a path.
				deleteListener.onClick(holder.deleteIV);
				return convertView;
			}
			
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(ReleaseActivity.videoPath, 1);  
			// When no thumbnail can be made the empty_photo placeholder is shown.
			if(bitmap != null){
				holder.imageIV.setImageBitmap(bitmap);
			} else {
				holder.imageIV.setImageResource(R.drawable.empty_photo);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches a cell's views in its tag so recycled cells skip findViewById; recordIV and recordTV
	 * are only made visible in video mode.
	 */
	class ViewHolder{
		ImageView imageIV;
		ImageView deleteIV;
		
		ImageView recordIV;
		TextView recordTV;
	}
}
