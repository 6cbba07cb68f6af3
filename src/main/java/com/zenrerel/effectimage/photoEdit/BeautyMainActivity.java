/*
 * Lets the user pick, among the images queued in App's release list, one image to edit, and pass
 * the result on for publishing. initPicList builds one thumbnail per selected entry, and
 * handleImage loads the chosen image into the main view. Each editor screen is started with
 * REQ_CODE_FOR_BEAUTY, and its result comes back through CacheManager into onImageLoaded, which
 * replaces mOriginalBitmap. Before the selection moves or the screen is left, saveImage writes
 * mOriginalBitmap to a PNG and points the matching release entries at it. The release list, the
 * selected list and the selected md string live in the App singleton and are shared with the
 * gallery and release screens.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrerel.effectimage.gallery.GallerySelectActivity;
import com.zenrerel.effectimage.gallery.Image;
import com.zenrerel.effectimage.libs.tools.BitmapOperate;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.tools.ImageFile;
import com.zenrerel.effectimage.libs.tools.MyData;
import com.zenrerel.effectimage.libs.widgets.TouchImageView;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.taoren.App;
import com.zenrerel.taoren.BaseActivity;
import com.zenrerel.taoren.CacheActivity;
import com.zenrerel.taoren.PicWithWord;
import com.zenrerel.taoren.R;
import com.zenrerel.taoren.ReleaseActivity;
import com.zenrerel.utils.Constant;
import com.zenrerel.utils.FileUtil;
import com.zenrerel.utils.Utils;
import com.zenrerel.widget.LovesDialog;
import com.zenrerel.widget.LovesImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CacheManager.OnImageLoadedListener so that loadImageAsyncComp in onActivityResult can
 * hand the edited bitmap back to this activity.
 */
public class BeautyMainActivity extends BaseActivity implements
        CacheManager.OnImageLoadedListener {

    private ImageView addPic;
    /**
     * Thumbnails in release-list order, counting only entries marked selected; picList inserts
     * each one at child 0, so the on-screen order is the reverse of this list.
     */
    public List<LovesImageView> livs;
    private LinearLayout picList;
    private LovesImageView liv;
    private WaitProgressDialog waitProgressDialog;
    /**
     * Always displays mOriginalBitmap, the copy that saveImage writes out.
     */
    private TouchImageView ImageViewMain;
    private View btn_menu_effect, btn_menu_declare, btn_menu_crop,
            btn_menu_frame, btn_menu_word, btn_menu_pww;
    private View btn_ok, btn_back;
    /**
     * The latest image-load task; onDestroy cancels it, so its onPostExecute does not run after
     * teardown.
     */
    private AsyncTask loadTask;
    /**
     * Holds the last thumbnail decoded in initPicList; it is only kept so that onDestroy can
     * release it.
     */
    private Bitmap bitmap;
    private ImageLoader imageLoader;
    /**
     * Both default to empty strings when the intent lacks the extra; loveid is forwarded to
     * ReleaseActivity and GallerySelectActivity.
     */
    private String loveid = "", actid = "";
    private Uri muri;
    /**
     * GlobalBitmap is the decoded image handed to cacheManager.initBitmap; mOriginalBitmap is a
     * mutable copy of it, or the edited result from onImageLoaded.
     */
    private Bitmap mOriginalBitmap, GlobalBitmap;
    /**
     * Set by the background load and returned as the task result, so after a successful load it is
     * the same object as GlobalBitmap.
     */
    protected Bitmap bmp;
    private Dialog litedialog;
    private CacheManager cacheManager;
    protected Bitmap obt;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_main);
        CacheActivity.addActivity(this);
        imageLoader = ImageLoader.getInstance();
        // initview must run first, because initPicList uses litedialog, addPic, picList and
        // waitProgressDialog, and handleImage uses waitProgressDialog.
        initview();
        // 待发布列表为空时，用已选图片填充
        if (App.getInstance().getReleaseImages().size() == 0) {
            for (int i = 0; i < App.getInstance().getSelectedImageList().size(); i++) {
                App.getInstance().getReleaseImages()
                        .add((Image) App.getInstance().getSelectedImageList().get(i));
            }
        }
        Utils.Log(App.getInstance().getReleaseImages().size() + " ------ "
                + App.getInstance().getSelectedImageList().size());
        initPicList();
        // Each extra is read only when present, so a missing extra leaves the empty-string
        // default.
        if (getIntent().hasExtra("loveid")) {
            loveid = getIntent().getStringExtra("loveid");
        }
        if (getIntent().hasExtra("actid")) {
            actid = getIntent().getStringExtra("actid");
        }

        MyData.getDensity(this);
        // cacheManager is assigned after initPicList has started a load, but that load's
        // onPostExecute runs on this main thread only after onCreate returns, so initBitmap never
        // sees a null field.
        cacheManager = CacheManager.getInstance();

        // Runs before the pending onPostExecute can call initBitmap, so the release happens ahead
        // of the new image's initialisation.
        cacheManager.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.getInstance().fromRelase) {
            boolean flag = false;
            // Example: release entries A, B, C with selected md "B" highlight B and load its uri;
            // with md "X", nothing matches and the last entry, C, is used. The loop does not
            // break, so each matching entry triggers a load.
            for (int j = 0; j < App.getInstance().getReleaseImages().size(); j++) {
                if (((Image) App.getInstance().getReleaseImages().get(j)).getMdStr()
                        .equals(App.getInstance().getSelectMd())) {
                    chooseByMd(App.getInstance().getSelectMd());
                    handleImage(((Image) App.getInstance().getReleaseImages().get(j))
                            .getUri());
                    flag = true;
                }
            }
            if (!flag) {
                chooseByMd(((Image) App.getInstance().getReleaseImages()
                        .get(App.getInstance().getReleaseImages().size() - 1)).getMdStr());
                handleImage(((Image) App
                        .getInstance()
                        .getReleaseImages()
                        .get(App.getInstance().getReleaseImages().size() - 1))
                        .getUri());
            }

        }
        App.getInstance().fromRelase = false;
    }

    /**
     * Marks only the thumbnail with this MdStr as chosen. After doSave has pruned the release
     * list, livs still holds the deleted thumbnails, so the two are matched by MdStr, not index.
     */
    private void chooseByMd(String md) {
        for (int i = 0; i < livs.size(); i++) {
            livs.get(i).setChooseVisiable(md.equals(livs.get(i).getMdStr()));
        }
    }

    /**
     * Index into livs computed by the delete handler as the deleted entry's release index plus
     * one.
     */
    private int currSelect = 0;

    /**
     * Decodes every thumbnail synchronously with loadImageSync on the calling thread; the
     * non-cancelable litedialog is shown for the duration.
     */
    private void initPicList() {
        litedialog.show();
        addPic.setVisibility(View.VISIBLE);
        livs = new ArrayList<LovesImageView>();
        for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
            if (((Image) App.getInstance().getReleaseImages().get(i)).isSelected()) {
                liv = new LovesImageView(this);
                liv.setUri(((Image) App.getInstance().getReleaseImages().get(i)).getUri());
                liv.setMdStr(((Image) App.getInstance().getReleaseImages().get(i))
                        .getMdStr());
                // Release-list index captured for the listeners; the delete handler uses the same
                // index in both the selected list and the release list.
                final int curri = i;
                liv.setDelVisiable(false);
                liv.setChooseVisiable(false);
                liv.setMimeType(((Image) App.getInstance().getReleaseImages().get(i))
                        .getMimeType());
                bitmap = imageLoader.loadImageSync("file:///"
                        + ((Image) App.getInstance().getReleaseImages().get(i)).getPath());
                liv.setImageResource(bitmap);
                liv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LovesImageView iv = (LovesImageView) v;
                        // A tap while the delete button shows only hides it again; otherwise the
                        // tapped thumbnail becomes the chosen one and its md is stored as App's
                        // selected md.
                        if (iv.getDelBtn().getVisibility() == View.VISIBLE) {
                            iv.setDelVisiable(false);
                        } else {
                            initSelectPic(iv);
                            App.getInstance().setSelectMd(
                                    ((Image) App.getInstance().getReleaseImages()
                                            .get(curri)).getMdStr());
                        }
                    }
                });
                liv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final LovesImageView iv = (LovesImageView) v;
                        // Delete is offered only while picList has more than two child views;
                        // otherwise the long press is still consumed (returns true) and does
                        // nothing.
                        if (picList.getChildCount() > 2) {
                            iv.setDelVisiable(true);
                            iv.getDelBtn().setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((Image) App.getInstance()
                                                    .getSelectedImageList()
                                                    .get(curri)).setSelected(
                                                            false);
                                            ((Image) App.getInstance()
                                                    .getReleaseImages()
                                                    .get(curri)).setSelected(
                                                            false);
                                            Utils.Log("--------------:" + curri
                                                    + " " + currSelect);
                                            // Deleting frees a slot, so the add button is shown
                                            // again even if the nine-image limit had hidden it.
                                            addPic.setVisibility(View.VISIBLE);
                                            // When the deleted thumbnail was the chosen one, the
                                            // choice moves. Example: livs A, B, C shown as C, B,
                                            // A. Deleting chosen B (curri 1) finds child 0 is C,
                                            // so livs index 2 (C) is chosen; deleting chosen C
                                            // (curri 2) matches child 0, so child 1 (B) is chosen.
                                            if (iv.getChooseBtn()
                                                    .getVisibility() == View.VISIBLE
                                                    && picList.getChildCount() > 2) {
                                                currSelect = curri + 1;
                                                LovesImageView lovesview = (LovesImageView) picList
                                                        .getChildAt(0);
                                                if (lovesview.getMdStr().equals(
                                                        iv.getMdStr())) {
                                                    LovesImageView lovesview2 = (LovesImageView) picList
                                                            .getChildAt(1);
                                                    lovesview2
                                                            .setChooseVisiable(true);
                                                    handleImage(lovesview2
                                                            .getUri());
                                                } else {
                                                    livs.get(currSelect)
                                                            .setChooseVisiable(
                                                                    true);
                                                    App.getInstance()
                                                            .setSelectMd(
                                                                    ((Image) App.getInstance()
                                                                            .getReleaseImages()
                                                                            .get(curri))
                                                                            .getMdStr());
                                                    handleImage(livs.get(
                                                            currSelect).getUri());
                                                }
                                            }
                                            picList.removeView(iv);
                                        }
                                    });
                        }
                        return true;
                    }
                });
                livs.add(liv);
                picList.addView(liv, 0);
                // Tested against the release index i, not the number of thumbnails, so the add
                // button is hidden and the loop stops only when entry 8 itself is selected.
                if (i == 8) {
                    addPic.setVisibility(View.GONE);
                    break;
                }
            }
        }
        // A stored md is matched against release indices, and the same index j is used into livs;
        // with no stored md, the last thumbnail added is chosen, which is the leftmost one on
        // screen.
        if (!"".equals(App.getInstance().getSelectMd())) {
            boolean flag = false;
            for (int j = 0; j < App.getInstance().getReleaseImages().size(); j++) {
                if (((Image) App.getInstance().getReleaseImages().get(j)).getMdStr()
                        .equals(App.getInstance().getSelectMd())) {
                    livs.get(j).setChooseVisiable(true);
                    handleImage(((Image) App.getInstance().getReleaseImages().get(j))
                            .getUri());
                    flag = true;
                }
            }
            if (!flag) {
                livs.get(App.getInstance().getReleaseImages().size() - 1)
                        .setChooseVisiable(true);
                handleImage(((Image) App
                        .getInstance()
                        .getReleaseImages()
                        .get(App.getInstance().getReleaseImages().size() - 1))
                        .getUri());
            }
        } else {
            livs.get(livs.size() - 1).setChooseVisiable(true);
            handleImage(livs.get(livs.size() - 1).getUri());
        }
        litedialog.dismiss();
    }

    /**
     * All thumbnails are disabled first, so no second switch can start while the save thread runs;
     * MSG_ENABLE_IMG enables them again. The previously chosen thumbnail is saved before every
     * choice mark is cleared.
     */
    private void initSelectPic(final LovesImageView iv) {
        for (int i = 0; i < livs.size(); i++) {
            livs.get(i).setEnabled(false);
        }
        for (int i = 0; i < livs.size(); i++) {
            if (livs.get(i).getChooseBtn().getVisibility() == View.VISIBLE) {
                // save option 原来的效果图片
                saveOrignal(livs.get(i));
            }
            livs.get(i).setChooseVisiable(false);
        }
        iv.setChooseVisiable(true);
        handleImage(iv.getUri());
    }

    /**
     * Writes the image on a worker thread, then posts MSG_ENABLE_IMG to the main thread;
     * removeMessages leaves at most one such message pending.
     */
    private void saveOrignal(final LovesImageView lovesImageView) {
        waitProgressDialog.setMsg(getString(R.string.save_saving));
        waitProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(lovesImageView);
                Message msg = new Message();
                msg.what = MSG_ENABLE_IMG;
                mainHandler.removeMessages(MSG_ENABLE_IMG);
                mainHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * GIF entries are skipped. Every other type gets a new PNG in releaseTemp named md,
     * underscore, and current millis; for md "abc" at time 12345 that is "abc_12345.png". The
     * thumbnail and every release entry with that md are then pointed at the new file.
     */
    private void saveImage(LovesImageView lovesImageView) {
        if (!"image/gif".equals(lovesImageView.getMimeType())) {
            File file = Utils.saveBitmap(Constant.LOVES_CACHE_ROOT
                    + "releaseTemp/", lovesImageView.getMdStr() + "_"
                    + String.valueOf(System.currentTimeMillis()) + ".png",
                    mOriginalBitmap);
            String path = file.getAbsolutePath();
            // The thumbnail's uri is updated too, so selecting it again later loads the saved edit
            // instead of the original.
            lovesImageView.setUri(Uri.parse("file:///" + path));
            Utils.Log("PIcture Path >>" + path);
            for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
                if (lovesImageView.getMdStr().equals(
                        ((Image) App.getInstance().getReleaseImages().get(i)).getMdStr())) {
                    ((Image) App.getInstance().getReleaseImages().get(i)).setPath(path);
                    ((Image) App.getInstance()
                            .getReleaseImages()
                            .get(i))
                            .setUri(Uri.parse("file:///" + path));
                }
            }
        }
    }

    /**
     * Binds the six editor buttons, back, ok and add to the one clickListener, and creates both
     * progress dialogs.
     */
    public void initview() {
        waitProgressDialog = new WaitProgressDialog(this,
                R.string.progress_dialog_title);
        ImageViewMain = (TouchImageView) findViewById(R.id.ImageViewMain);
        btn_menu_effect = findViewById(R.id.btn_menu_effect);
        btn_menu_declare = findViewById(R.id.btn_menu_declare);
        btn_menu_word = findViewById(R.id.btn_menu_word);
        btn_menu_frame = findViewById(R.id.btn_menu_frame);
        btn_menu_crop = findViewById(R.id.btn_menu_crop);
        btn_menu_pww = findViewById(R.id.btn_menu_pww);

        btn_menu_effect.setOnClickListener(clickListener);
        btn_menu_declare.setOnClickListener(clickListener);
        btn_menu_word.setOnClickListener(clickListener);
        btn_menu_frame.setOnClickListener(clickListener);
        btn_menu_crop.setOnClickListener(clickListener);
        btn_menu_pww.setOnClickListener(clickListener);

        btn_back = findViewById(R.id.btn_back);
        btn_ok = findViewById(R.id.btn_ok);
        btn_back.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);

        picList = (LinearLayout) findViewById(R.id.beauty_pic_list);
        addPic = (ImageView) findViewById(R.id.beauty_add_pic);
        addPic.setOnClickListener(clickListener);

        litedialog = new Dialog(this, R.style.Dialog);
        // Non-cancelable so the user cannot dismiss it while initPicList decodes thumbnails on the
        // main thread.
        litedialog.setCancelable(false);
        litedialog.setContentView(R.layout.progress_dialog_lite);
    }

    /**
     * Shared by every editor screen; onActivityResult checks only this code, so all editors return
     * through the same path.
     */
    public final int REQ_CODE_FOR_BEAUTY = 1;

    /**
     * Reads the image's dimensions into CacheManager.orgw and orgh before decoding, then loads it
     * with bounds 720 and 1024 off the main thread.
     */
    private void handleImage(final Uri selectedImage) {
        Utils.Log("selectedImage uri : " + selectedImage);
        waitProgressDialog.show();
        initOriginalWH(selectedImage);
        loadTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                bmp = ImageFile.loadImage(BeautyMainActivity.this,
                        selectedImage, 720, 1024);
                return bmp;
            };

            @Override
            protected void onPostExecute(Object result) {
                waitProgressDialog.dismiss();
                // A null result only dismisses the dialog and leaves the current image on screen.
                if (result != null) {
                    GlobalBitmap = (Bitmap) result;
                    Utils.Log("GlobalBitmap:" + GlobalBitmap);
                    // Bitmap.getConfig can return null, and copy needs a config, so ARGB_8888 is
                    // used in that case; the copy is mutable.
                    Bitmap.Config config = GlobalBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888
                            : GlobalBitmap.getConfig();
                    mOriginalBitmap = GlobalBitmap.copy(config, true);
                    // initBitmap runs on its own thread, and any exception there is only printed,
                    // so a failure leaves the displayed image in place.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.Log("GlobalBitmapW:"
                                        + GlobalBitmap.getWidth()
                                        + " ,GlobalBitmapH:"
                                        + GlobalBitmap.getHeight());
                                cacheManager.initBitmap(GlobalBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    ImageViewMain.setImageBitmap(mOriginalBitmap);
                }
            };
        };
        loadTask.execute();
    }

    public final int MSG_SAVE_IMG = 100;
    public final int MSG_ENABLE_IMG = 101;
    /**
     * Created during construction on the main thread, so both messages are handled on the UI
     * thread where views may be touched.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent by doSave after the save and pruning finish; it opens ReleaseActivity with
            // loveid and gallerySelect "ok" without finishing this activity.
            case MSG_SAVE_IMG:
                waitProgressDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(BeautyMainActivity.this, ReleaseActivity.class);
                intent.putExtra("loveid", loveid);
                intent.putExtra("gallerySelect", "ok");
                startActivity(intent);
                break;
            case MSG_ENABLE_IMG:
                waitProgressDialog.dismiss();
                for (int i = 0; i < livs.size(); i++) {
                    livs.get(i).setEnabled(true);
                }
                break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each editor is started with muri as data and REQ_CODE_FOR_BEAUTY, so every result
            // flows into onActivityResult.
            if (id == R.id.btn_menu_effect) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        ImageFilterActivity.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_menu_declare) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        DeclarationActivity.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_menu_word) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        WordEditActivity.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_menu_frame) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        FrameActivity.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_menu_crop) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        CropActivity.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_menu_pww) {
                Intent intent = new Intent(BeautyMainActivity.this,
                        PicWithWord.class);
                intent.setData(muri);
                startActivityForResult(intent, REQ_CODE_FOR_BEAUTY);

            } else if (id == R.id.btn_back) {
                btnBack();
            } else if (id == R.id.btn_ok) {
                doSave();
            } else if (v == addPic) {
                // The add-picture branch prunes unselected images from App's selected list, saves
                // the chosen thumbnail, then closes this screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < App.getInstance()
                                .getSelectedImageList().size(); i++) {
                            if (!((Image) App.getInstance().getSelectedImageList().get(i))
                                    .isSelected()) {
                                App.getInstance().getSelectedImageList()
                                        .remove(i);
                                // Stepping back after a removal keeps the shifted element from
                                // being skipped. Example: [x, y, z] with x and y unselected: x is
                                // removed at i 0, i becomes -1 and then 0 again, so y is checked
                                // and removed too.
                                i--;
                            }
                        }
                        for (int i = 0; i < livs.size(); i++) {
                            if (livs.get(i).getChooseBtn().getVisibility() == View.VISIBLE) {
                                saveImage(livs.get(i));
                            }
                        }
                        // Finishes only after the save, since onDestroy recycles mOriginalBitmap.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BeautyMainActivity.this.finish();
                            }
                        });
                    }
                }).start();
            }
        }
    };

    /**
     * Asks for confirmation; cancel only closes the dialog. Confirming discards the whole group
     * and restarts the gallery picker.
     */
    private void btnBack() {
        LovesDialog.Builder buidler = new LovesDialog.Builder(this);
        buidler.setMessage("你确定要放弃选择的这组图片吗?");
        buidler.setTitle("提示");
        buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Each image is deselected before the lists are cleared, so Image objects held
                // elsewhere no longer read as selected.
                for (int i = 0; i < App.getInstance().getSelectedImageList()
                        .size(); i++) {
                    ((Image) App.getInstance().getSelectedImageList().get(i))
                            .setSelected(false);
                }
                App.getInstance().getSelectedImageList().clear();
                App.getInstance().getReleaseImages().clear();
                App.getInstance().setSelectMd("");
                // Deletes every PNG that saveImage wrote; a failure is only printed, and the reset
                // continues.
                try {
                    FileUtil.deleteDir(Constant.LOVES_CACHE_ROOT
                            + "releaseTemp/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any GallerySelectActivity still open is finished before a new one is started
                // with gtype "tpost" and loveid.
                for (int i = 0; i < CacheActivity.activityList.size(); i++) {
                    if (CacheActivity.activityList.get(i).getClass()
                            .equals(GallerySelectActivity.class)) {
                        CacheActivity.finishSingleActivity(CacheActivity.activityList
                                .get(i));
                    }
                }
                Intent intent = new Intent();
                intent.setClass(BeautyMainActivity.this,
                        GallerySelectActivity.class);
                intent.putExtra("gtype", "tpost");
                intent.putExtra("loveid", loveid);
                startActivity(intent);
                BeautyMainActivity.this.finish();
            }
        });
        buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        buidler.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            btnBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null)
            loadTask.cancel(true);
        if (cacheManager != null)
            cacheManager.release();
        // Any exception while releasing the bitmaps is swallowed, so the CacheActivity removal
        // below still runs.
        try {
            BitmapOperate.SafeRelease(GlobalBitmap);
            BitmapOperate.SafeRelease(mOriginalBitmap);
            BitmapOperate.SafeRelease(obt);
            BitmapOperate.SafeRelease(bmp);
            BitmapOperate.SafeRelease(bitmap);
        } catch (Exception e) {

        }
        CacheActivity.finishSingleActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for REQ_CODE_FOR_BEAUTY starts the asynchronous load; this activity is
        // both the context and the listener, and onImageLoaded dismisses the dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_FOR_BEAUTY) {
                waitProgressDialog.show();
                CacheManager.getInstance().loadImageAsyncComp(this, this);
            }
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixel memory is allocated here.
     */
    public void initOriginalWH(final Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            // A height-by-width product of zero or less finishes the activity; otherwise the
            // dimensions are stored in CacheManager's static orgw and orgh. An exception, for
            // example an unopenable uri, is ignored and leaves both unchanged.
            if (opts.outHeight * opts.outWidth <= 0) {
                finish();
            } else {
                int w = opts.outWidth;
                int h = opts.outHeight;
                CacheManager.orgw = w;
                CacheManager.orgh = h;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onImageLoaded(final int status, final Bitmap bitmap) {
        waitProgressDialog.dismiss();
        if (status == 0) {
            mOriginalBitmap = bitmap;
            ImageViewMain.setImageBitmap(mOriginalBitmap);
            // 图片重新加载 选中项的图片也要重新加载；
            for (int i = 0; i < livs.size(); i++) {
                if (livs.get(i).getChooseBtn().getVisibility() == View.VISIBLE) {
                    livs.get(i).setImageResource(mOriginalBitmap);
                }
            }
            return;
        }
    }

    /**
     * Deletes the cache directory and releases cacheManager on the main thread first. The worker
     * thread then saves the chosen image and prunes unselected entries from both lists, stepping
     * back after each removal. MSG_SAVE_IMG hands control to the release screen.
     */
    private void doSave() {
        waitProgressDialog.setMsg(getString(R.string.save_saving));
        waitProgressDialog.show();
        cacheManager.deleteCacheDir();
        cacheManager.release();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < livs.size(); i++) {
                    if (livs.get(i).getChooseBtn().getVisibility() == View.VISIBLE) {
                        saveImage(livs.get(i));
                    }
                }
                for (int i = 0; i < App.getInstance().getReleaseImages().size(); i++) {
                    if (!((Image) App.getInstance().getReleaseImages().get(i))
                            .isSelected()) {
                        App.getInstance().getReleaseImages().remove(i);
                        i--;
                    }
                }
                for (int i = 0; i < App.getInstance().getSelectedImageList()
                        .size(); i++) {
                    if (!((Image) App.getInstance().getSelectedImageList().get(i))
                            .isSelected()) {
                        App.getInstance().getSelectedImageList().remove(i);
                        i--;
                    }
                }
                Message msg = new Message();
                msg.what = MSG_SAVE_IMG;
                mainHandler.removeMessages(MSG_SAVE_IMG);
                mainHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void finish() {
        super.finish();
    }

}
