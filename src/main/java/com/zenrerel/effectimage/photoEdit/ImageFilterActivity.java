/*
 * Applies a chosen GPU image filter to the current picture and saves the result. The picture comes
 * from CacheManager and is shown in a GPUImageView with a plain GPUImageFilter. Tapping a list
 * item switches the filter, with item 0 returning to the plain one, and a SeekBar change tunes it
 * through a FilterAdjuster. OK renders the filtered bitmap on a background thread and stores it
 * through CacheManager.saveSubModules; a delayed message then sets RESULT_OK and closes the
 * screen. Back closes with RESULT_CANCELED.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;

import com.zenrerel.effectimage.libs.filters.GPUImage;
import com.zenrerel.effectimage.libs.filters.GPUImageFilter;
import com.zenrerel.effectimage.libs.filters.GPUImageView;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.tools.ImageFile;
import com.zenrerel.effectimage.libs.widgets.EffectStaticListViewAdapter;
import com.zenrerel.effectimage.libs.widgets.EffectStaticManager;
import com.zenrerel.effectimage.libs.widgets.EffectStaticObject;
import com.zenrerel.effectimage.libs.widgets.GPUImageStaticFilterTools;
import com.zenrerel.effectimage.libs.widgets.HorizontalListView;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

public class ImageFilterActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,GPUImage.OnPictureSavedListener,CacheManager.OnFileLoadedListener {

    /**
     * Request code for the system image picker started by getData.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private GPUImageFilter mFilter;

    private GPUImageView mGPUImageView;
    /**
     * Rebuilt for each filter that switchFilterTo applies; null until the first one.
     */
    private GPUImageStaticFilterTools.FilterAdjuster mFilterAdjuster;
    private AsyncTask loadTask;

    private Button btn_back, btn_ok;

    private WaitProgressDialog waitProgressDialog;

    private HorizontalListView effect_listview;

    private ArrayList<EffectStaticObject> effectlist = new ArrayList<EffectStaticObject>();

    private ViewGroup control_effect;

    private EffectStaticListViewAdapter effectlistadapter;

    private EffectStaticManager effectManager = new EffectStaticManager();

    /**
     * Size of the picture received from CacheManager, recorded in onFileLoaded.
     */
    private int oimageh;
    private int oimagew;

    /**
     * Highlighted list index; 0 matches the first item, which initviews highlights.
     */
    private int curr = 0;
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
        setContentView(R.layout.activity_filters);
        initviews();
        // initviews must run first, since this shows the dialog that initviews creates.
        initOrignalBitmap();
    }

    public void initOrignalBitmap() {
        waitProgressDialog.show();
        CacheManager.getInstance().loadImageAsync(this, this);
    }

    public void getData() {
        // An image URI in the launching intent is loaded directly; otherwise the system picker
        // opens and its answer arrives in onActivityResult.
        if (this.getIntent().getData() != null) {
            handleImage(this.getIntent().getData());
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
        }
    }
    
    public void initviews() {
        mGPUImageView = (GPUImageView)findViewById(R.id.gpuimage);
        waitProgressDialog = new WaitProgressDialog(this, R.string.progress_dialog_title);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        effect_listview = (HorizontalListView)findViewById(R.id.effect_listview);
        effectlist.clear();
        effectlist.addAll(effectManager.getNT_SCENCE());
        effectlist.get(0).setBgid(R.drawable.image_border);
        effectlistadapter = new EffectStaticListViewAdapter(this, effectlist);
        effect_listview.setAdapter(effectlistadapter);
        effect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // A newly chosen item takes the border and the previous one at curr loses it; a
                // repeated tap skips this but still reapplies the filter below.
                if (effectlist.get(pos).getBgid() != R.drawable.image_border) {
                    effectlist.get(pos).setBgid(R.drawable.image_border);
                    effectlist.get(curr).setBgid(R.drawable.image_border_normal);
                    effectlistadapter.notifyDataSetChanged();
                    curr = pos;
                }
                // Item 0 is the no-effect entry and always gets a fresh plain filter; other items
                // get a filter built from their filter type.
                if (pos == 0) {
                    changeToNormal();
                } else {
                    switchFilterTo(GPUImageStaticFilterTools.createFilterForType(ImageFilterActivity.this, effectlist
                            .get(pos).getFilterType()));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick closes the screen, since there is no picture to edit.
                    handleImage(data.getData());
                } else {
                	finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            save();
        } else if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        waitProgressDialog.dismiss();
        finish();
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // A null filter is taken only when none is set yet; otherwise it is ignored and the
        // current filter and adjuster stay. A new adjuster is built on each switch, so the SeekBar
        // always tunes the filter now shown.
        if (mFilter == null || filter != null) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageStaticFilterTools.FilterAdjuster(mFilter);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (mFilterAdjuster != null) {
            // With no adjuster, only a redraw is requested.
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    private void handleImage(Uri selectedImage) {
        waitProgressDialog.show();
        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // Decoded off the main thread with 600 and 800 passed as size bounds; a null
                // result leaves the view as it was.
                return ImageFile.loadImage(ImageFilterActivity.this, selectedImage, 600, 800);
            }

            @Override
            protected void onPostExecute(Object result) {
                waitProgressDialog.dismiss();
                if (result != null) {
                    Bitmap oo = (Bitmap)result;
                    mGPUImageView.setImage(oo);
                    changeToNormal();
                }
            }
        };
        loadTask.execute();
    }

    public void changeToNormal() {
        // A bare GPUImageFilter gives the unfiltered look, and switching to it also gives the
        // SeekBar a new adjuster.
        switchFilterTo(new GPUImageFilter());
    }

    @Override
    public void onFileLoaded(int what, Bitmap bitmap) {
        waitProgressDialog.dismiss();
        // Only a what of 0 carries a picture; other values just close the dialog.
        if (what == 0) {
            oimageh = bitmap.getHeight();
            oimagew = bitmap.getWidth();
            Utils.Log("oimageh:" + bitmap.getHeight() + " , oimagew:" + bitmap.getWidth());
            mGPUImageView.setImage(bitmap);
            changeToNormal();
        }
    }

    public void save() {
        waitProgressDialog.show();
        new AsyncTask<Void, Void, Void>() {
            private Bitmap resBitmap;

            @Override
            protected Void doInBackground(Void... params) {
                // Rendered and stored on the AsyncTask's background thread; the bitmap is kept in
                // a field so that onPostExecute can check it on the main thread.
                resBitmap = mGPUImageView.getBitmapWithFilterApplied();
                Utils.Log("dimageh:" + resBitmap.getHeight() + " ,dimagew:" + resBitmap.getWidth());
                if (resBitmap != null) {
                    CacheManager.getInstance().saveSubModules(resBitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (resBitmap != null) {
                    // On success the close is posted to mainHandler with a 100 ms delay.
                    mainHandler.sendEmptyMessageDelayed(1, 100);
                }
            }

        }.execute();
    }

    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles every message the same way, whatever its what value: it reports RESULT_OK,
            // dismisses the dialog and closes the screen.
            setResult(RESULT_OK);
            waitProgressDialog.dismiss();
            finish();
        }
    };
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
