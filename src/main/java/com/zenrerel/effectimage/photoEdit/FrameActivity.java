/*
 * Lets the user put a frame around the current picture. The picture is fetched through
 * CacheManager and shown scaled to fit the container. A frame bitmap of the same on-screen size is
 * then built on a worker thread from the selected frame's assets and laid over the picture in a
 * second ImageView. All results come back through mainHandler, which also serializes frame builds
 * with isRunning and isPending. OK composites picture and frame at frame resolution, hands the
 * result to CacheManager.saveSubModules and closes with RESULT_OK; back closes with
 * RESULT_CANCELED.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrerel.effectimage.libs.bean.FrameObject;
import com.zenrerel.effectimage.libs.tools.BitmapTool;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.tools.ImageFile;
import com.zenrerel.effectimage.libs.widgets.BitmapConstructor;
import com.zenrerel.effectimage.libs.widgets.CrystalRelativeLayout;
import com.zenrerel.effectimage.libs.widgets.OwnNinePatchImage;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.effectimage.photoEdit.adpters.FrameAdapter;
import com.zenrerel.taoren.R;

import java.util.ArrayList;

public class FrameActivity extends Activity implements View.OnClickListener, CacheManager.OnFileLoadedListener{
    /**
     * Asset folder handed to BitmapTool, together with the R.array.frame_normal list, to fill the
     * frame list shown to the user.
     */
    public static final String FRMAE_NORMAL_BASE_PATH = "images/frame_n_lq/";
    /**
     * Asset folder under which getFrameBitmap finds each frame's pieces, in a subfolder named by
     * the selected item's jigsaw path.
     */
    public static final String FRMAE_NORMAL_MERERIAL_PATH = "images/frame_n_hq/";
    public static int FRMAE_NORMAL_ARRAY_ID = R.array.frame_normal;
     private  com.zenrerel.effectimage.libs.widgets.HorizontalListView effect_listview;
    private FrameAdapter mAdapter;
    
    private Button btn_back, btn_ok;

    private CrystalRelativeLayout mImageContainer;

    private ImageView mImageView;
    private int containerWidth;
    private int containerHeight;
    /**
     * Maps the picture into the container: a uniform fit scale plus centring offsets, set in
     * MSG_UPDATE_IMAGE.
     */
    private Matrix mTransformMatrix;
    /**
     * Same fit-and-centre mapping for the frame bitmap inside frameImageView; save() inverts that
     * view's matrix to go back from screen to frame pixels.
     */
    private Matrix mTransformMatri2;
    private Bitmap mOriginalBitmap;
    /**
     * Fit scale of the picture; getFrameBitmap multiplies the picture size by it so the frame is
     * built at the picture's displayed size.
     */
    private double mscale = 1.0;

    private WaitProgressDialog waitProgressDialog;
    private AsyncTask loadTask;
    private ImageView frameImageView;

    /**
     * Written by the worker thread in getFrame and read on the main thread once MSG_GET_FRAME
     * arrives; null until the first build finishes.
     */
    private Bitmap frame;
    /**
     * Width from the selected FrameObject, multiplied by destiny before it is passed to
     * BitmapConstructor.
     */
    private int adjustwidth;
    private String path;

    private final int EDIT_TEXT = 2000;

    private final int MSG_UPDATE_IMAGE = 1000;

    private final int MSG_GET_FRAME = 1001;

    private final int MSG_SAVE_OVER = 1002;
    
    private int mFramepos = -1;
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
        setContentView(R.layout.activity_frame);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Ratio of the device density to 480 dpi; for example, 240 dpi gives 0.5, so a frame width
        // of 40 becomes 20 in getFrameBitmap.
        this.destiny = displayMetrics.densityDpi / 480.0f;
        initView();
        // Runs after initView, so the dialog exists and item 0 is already selected; its frame is
        // built once the picture arrives.
        initOrignalBitmap();
    }

    public void initOrignalBitmap() {
        waitProgressDialog.show();
        CacheManager.getInstance().loadImageAsync(this, this);
    }

    public void initView() {
        waitProgressDialog = new WaitProgressDialog(this, R.string.progress_dialog_title);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        mImageView = (ImageView)findViewById(R.id.image);
        mImageContainer = (CrystalRelativeLayout)findViewById(R.id.screenLayout);
    	effect_listview = (com.zenrerel.effectimage.libs.widgets.HorizontalListView)findViewById(R.id.effect_listview);
    	mAdapter = new FrameAdapter(this, mlist);
    	effect_listview.setAdapter(mAdapter);
        effect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Only a newly chosen item changes the highlight: it takes the border and the item
				// at curr loses it. A repeated tap skips this step but still rebuilds the frame
				// below.
				if(mlist.get(pos).getBgid() != R.drawable.image_border){
					mlist.get(pos).setBgid(R.drawable.image_border);
					mlist.get(curr).setBgid(R.drawable.image_border_normal);
					mAdapter.notifyDataSetChanged();
					curr = pos;
				}
				mFramepos = pos;
				adjustwidth = mlist.get(pos).getWidth();
				path = mlist.get(pos).getJigsawPath();
				getFrame();
			}
		});
		// Fills the list and preselects item 0, matching curr's starting value of 0.
		getNormalFrame();
    }

    private void handleImage(Uri selectedImage) {
        waitProgressDialog.show();
        loadTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                return ImageFile.loadImage(FrameActivity.this, selectedImage, 600, 800);
            }

            @Override
            protected void onPostExecute(Object result) {
                waitProgressDialog.dismiss();
                if (result != null) {
                    mOriginalBitmap = (Bitmap)result;
                    mainHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
                }
            }

        };

        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            saveSubImage();
        } else if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Composition and storing run off the main thread; MSG_SAVE_OVER then dismisses the dialog and
     * closes the screen with RESULT_OK.
     */
    public void saveSubImage() {
        waitProgressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                Bitmap b = save();
                CacheManager.getInstance().saveSubModules(b);
                mainHandler.sendEmptyMessage(MSG_SAVE_OVER);
            }
        }).start();

    }

    /**
     * 获取边框养料
     */
    public ArrayList<FrameObject> getFrameIcons() {
        int rids[] = {};
        String assetsPath = "frame/";
        String assertPics[] = {
                "frame_01.png", "frame_02.png", "frame_03.png", "frame_04.png", "frame_05.png", "frame_06.png",
                "frame_07.png"
        };
        ArrayList<FrameObject> flist = new ArrayList<FrameObject>();
        for (int i = 0; i < rids.length; i++) {
            FrameObject object = new FrameObject();
            object.setDrawableid(rids[i]);
            object.setResourceName(new StringBuilder(String.valueOf(assetsPath)).append(assertPics[i]).toString());
            flist.add(object);
        }
        return flist;
    }

    /**
     * Guard for frame builds: isRunning is true while a worker thread builds, and isPending
     * records that another tap arrived meanwhile. Both are read and written only on the main
     * thread.
     */
    private boolean isRunning = false;
    private boolean isPending = false;

    private ArrayList<FrameObject> mlist = new ArrayList<FrameObject>();
    /**
     * Density factor set in onCreate; 1.0 until then.
     */
    private float destiny = 1.0f;

    /**
     * Index of the highlighted list item; starts at 0 because getNormalFrame highlights the first
     * item.
     */
    private int curr = 0;
    /**
     * 更新frame
     */
    public void getFrame() {
        // Builds at most one frame at a time. With no picture loaded yet, the request is dropped
        // rather than queued; MSG_UPDATE_IMAGE calls this again once the picture is shown.
        if (isRunning) {
            // A tap during a build is built once the running build has been shown.
            isPending = true;
        } else if (mOriginalBitmap != null) {
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getFrameBitmap reads mOriginalBitmap, mscale, path and adjustwidth as they
                    // stand when the thread runs.
                    frame = getFrameBitmap();
                    mainHandler.sendEmptyMessage(MSG_GET_FRAME);
                }
            }).start();
        }
    }

    public Bitmap save() {
        // With no frame built yet this returns null, and saveSubImage passes that null on.
        if (frame != null) {
            // The output has the frame's pixel size, which equals the picture's displayed size,
            // for example 1080x1440 in the example under MSG_UPDATE_IMAGE.
            Bitmap b = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Matrix ma1 = new Matrix();
            // ma1 maps screen coordinates back to frame pixels. ma2 applies picture-to-screen
            // followed by ma1, so the picture lands in the output where it appears under the frame
            // on screen. In the example the frame matrix is a translate of (0,80), so ma2 reduces
            // to a scale of 1.8 with no offset.
            frameImageView.getImageMatrix().invert(ma1);
            Matrix ma2 = new Matrix();
            ma2.set(mImageView.getImageMatrix());
            ma2.postConcat(ma1);
            canvas.save();
            // The picture is drawn first so the frame, drawn unscaled at the origin, covers it.
            canvas.drawBitmap(mOriginalBitmap, ma2, new Paint());
            canvas.drawBitmap(frame, new Matrix(), new Paint());
            canvas.restore();
            return b;
        } else {
            return null;
        }
    }

  
    /**
     * Created with the activity on the main thread, so every message below is handled there and
     * may touch the views and the build flags.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_IMAGE: {
                    containerWidth = mImageContainer.getMyWidth();
                    containerHeight = mImageContainer.getMyHeight();
                    mImageView.setImageBitmap(mOriginalBitmap);
                    // The fit scale is the smaller ratio, so the whole picture shows, and the
                    // leftover space is split evenly. For example, with a 1080x1600 container and
                    // a 600x800 picture: sx is 1.8, sy is 2.0, scale is 1.8, tx is 0 and ty is
                    // (1600-1440)/2 = 80.
                    double sx = 1.0 * containerWidth / mOriginalBitmap.getWidth();
                    double sy = 1.0 * containerHeight / mOriginalBitmap.getHeight();
                    double scale = sx > sy ? sy : sx;

                    double tx = (containerWidth - mOriginalBitmap.getWidth() * scale) / 2.0f;
                    double ty = (containerHeight - mOriginalBitmap.getHeight() * scale) / 2.0f;
                    mTransformMatrix = new Matrix();
                    mTransformMatrix.postScale((float)scale, (float)scale);
                    mTransformMatrix.postTranslate((float)tx, (float)ty);
                    mscale = scale;
                    mImageView.setImageMatrix(mTransformMatrix);
                    mImageView.invalidate();
                    // Starts the first frame build now that mscale is known; any tap before this
                    // point was dropped by getFrame.
                    getFrame();
                }
                    break;
                case MSG_GET_FRAME:
                    // Cleared first so that the pending rebuild below is able to start.
                    isRunning = false;
                    if (frame != null && !frame.isRecycled()) {
                        containerWidth = mImageContainer.getMyWidth();
                        containerHeight = mImageContainer.getMyHeight();
                        // The frame view is created once and reused for every later frame.
                        if (frameImageView == null) {
                            frameImageView = new ImageView(FrameActivity.this);
                        }
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(containerWidth, containerHeight);
                        frameImageView.setLayoutParams(params);
                        frameImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        // Removing before adding keeps a single copy of the view and places it
                        // last, so it draws above the picture.
                        mImageContainer.removeView(frameImageView);
                        mImageContainer.addView(frameImageView);
                                
                        // The frame was built at the picture's displayed size. Continuing the
                        // example, a 1080x1440 frame gives sx 1 and sy about 1.11, so the scale is
                        // 1, tx is 0 and ty is 80, which lines the frame up with the picture.
                        double sx = 1.0 * containerWidth / frame.getWidth();
                        double sy = 1.0 * containerHeight / frame.getHeight();
                        double scale = sx > sy ? sy : sx;

                        double tx = (containerWidth - frame.getWidth() * scale) / 2.0f;
                        double ty = (containerHeight - frame.getHeight() * scale) / 2.0f;
                        mTransformMatri2 = new Matrix();
                        mTransformMatri2.postScale((float)scale, (float)scale);
                        mTransformMatri2.postTranslate((float)tx, (float)ty);
                        frameImageView.setImageBitmap(frame);
                        frameImageView.setImageMatrix(mTransformMatri2);
                        frameImageView.invalidate();
                    }
                    // A tap that came in during the build starts one more build using the latest
                    // path and width; several such taps collapse into that one build.
                    if (isPending) {
                        isPending = false;
                        getFrame();
                    }
                    break;

                // Sent by saveSubImage after saveSubModules returns.
                case MSG_SAVE_OVER: {
                    waitProgressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onFileLoaded(int what, Bitmap bitmap) {
        waitProgressDialog.dismiss();
        // Only a what of 0 carries a picture; any other value just closes the dialog and leaves
        // the screen empty.
        if (what == 0) {
            mOriginalBitmap = bitmap;
            mainHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
        }
    }
    
    public void getNormalFrame(){
    	mlist.clear();
    	BitmapTool.getImagesFromAsserts(this, FRMAE_NORMAL_ARRAY_ID, FRMAE_NORMAL_BASE_PATH, mlist);
    	// Expects BitmapTool to have added at least one item; the first item's path and width give
    	// the frame built once the picture loads.
    	path = mlist.get(0).getJigsawPath();
        adjustwidth = mlist.get(0).getWidth();
    	mlist.get(0).setBgid(R.drawable.image_border);
    	mAdapter.notifyDataSetChanged();
    }
    /**
     * 获取显示边框
     */
    public Bitmap getFrameBitmap() {
    	// For example, a 600x800 picture at scale 1.8, with adjustwidth 40 at 240 dpi, passes 20,
    	// 1080 and 1440 to BitmapConstructor.
    	OwnNinePatchImage image = new OwnNinePatchImage(this, FRMAE_NORMAL_MERERIAL_PATH + path + "/", true);
        return BitmapConstructor.constructBitmap(image, (int)(adjustwidth * destiny),
                (int)(mOriginalBitmap.getWidth() * mscale), (int)(mOriginalBitmap.getHeight() * mscale));
    }
}
