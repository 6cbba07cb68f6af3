/*
 * Loads the shared picture through CacheManager and keeps each added text as a DeclarationControl,
 * both in the container and in mWords. getBitmapToContainer maps picture pixels to container
 * pixels: addWord uses it to size and centre a new label, and drawWords inverts it to paint every
 * label back at picture resolution. Saving composes the picture on the UI thread, stores it on a
 * worker thread and then finishes through mainHandler.
 */
package com.zenrerel.effectimage.photoEdit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrerel.effectimage.libs.declarations.DeclarationControl;
import com.zenrerel.effectimage.libs.declarations.MyPaint;
import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.taoren.R;
import com.zenrerel.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Writes words on the picture: each text typed and added becomes a label that can be moved,
 * resized, turned and deleted over the picture; OK draws the labels into the picture and stores
 * it through CacheManager (RESULT_OK), back leaves it unchanged (RESULT_CANCELED).
 */
public class WordEditActivity extends Activity implements View.OnClickListener,
		CacheManager.OnFileLoadedListener, DeclarationControl.OnControlListener {

	/**
	 * Posted by the save thread once storing has returned.
	 */
	private static final int MSG_SAVE_OVER = 1002;

	private ImageView mImageView;
	private RelativeLayout mImageContainer;
	private EditText word_input;
	private Bitmap mOriginalBitmap;
	/**
	 * drawWords paints labels in this list's order, so a label added later lies on top in the
	 * saved picture, whatever bringToFront did on screen.
	 */
	private ArrayList<DeclarationControl> mWords = new ArrayList<DeclarationControl>();
	private Bitmap mScaleBtn, mDelBtn;
	private WaitProgressDialog waitProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordedit);
		waitProgressDialog = new WaitProgressDialog(this, R.string.progress_dialog_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.word_add).setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.image);
		mImageContainer = (RelativeLayout) findViewById(R.id.screenLayout);
		word_input = (EditText) findViewById(R.id.word_input);
		mScaleBtn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_dialog_scale_normal);
		mDelBtn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_dialog_del_normal);
		waitProgressDialog.show();
		// Until status 0 arrives, mOriginalBitmap stays null, so addWord returns early and
		// drawWords yields null.
		CacheManager.getInstance().loadImageAsync(this, this);
	}

	@Override
	public void onFileLoaded(int status, Bitmap bitmap) {
		waitProgressDialog.dismiss();
		if (status == 0) {
			mOriginalBitmap = bitmap;
			mImageView.setImageBitmap(mOriginalBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.word_add) {
			// The text is trimmed, so input of only spaces counts as empty.
			addWord(word_input.getText().toString().trim());
		} else if (id == R.id.btn_ok) {
			saveSubImage();
		} else if (id == R.id.btn_back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Picture pixels to container pixels. */
	private Matrix getBitmapToContainer() {
		// A copy, so the translation below leaves the ImageView's own matrix untouched.
		Matrix m = new Matrix(mImageView.getImageMatrix());
		// Adding the view's offset and padding moves from view content to container coordinates:
		// with left 0, padding 10 and a 0.5 scale, picture x 200 becomes 100, then 110.
		m.postTranslate(mImageView.getLeft() + mImageView.getPaddingLeft(),
				mImageView.getTop() + mImageView.getPaddingTop());
		return m;
	}

	/**
	 * The text is drawn at picture resolution (a twelfth of the picture's width high), white with a
	 * dark outline, and placed in the middle of the picture.
	 */
	private void addWord(String text) {
		if (mOriginalBitmap == null) {
			return;
		}
		if (text.length() == 0) {
			ToastUtil.showToast(this, R.string.word_empty);
			return;
		}
		// Text height is a twelfth of the picture width, at least 12: a picture 1200 px wide gives
		// 100, and one 96 px wide gives 8, which is raised to 12.
		Bitmap label = drawText(text, Math.max(12f, mOriginalBitmap.getWidth() / 12f));
		RectF shown = new RectF(0, 0, label.getWidth(), label.getHeight());
		Matrix toContainer = getBitmapToContainer();
		toContainer.mapRect(shown);
		RectF picture = new RectF(0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
		toContainer.mapRect(picture);
		// The label is centred on the picture's on-screen centre, and its width is capped at the
		// picture's shown width, so a long text starts no wider than the picture.
		DeclarationControl control = new DeclarationControl(this, label, mScaleBtn, mDelBtn, picture.centerX(),
				picture.centerY(), Math.min(shown.width(), picture.width()), this);
		for (int i = 0; i < mWords.size(); i++) {
			mWords.get(i).setSelectedControl(false);
		}
		mWords.add(control);
		mImageContainer.addView(control, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		word_input.setText("");
	}

	private Bitmap drawText(String text, float textSize) {
		MyPaint paint = new MyPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		// The outline is a twelfth of the text size wide, with two outline widths of margin on
		// each side: size 100 and text 300 wide give stroke 8.33 and w = ceil(333.3) = 334.
		float stroke = textSize / 12f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = (int) Math.ceil(paint.measureText(text) + 4 * stroke);
		int h = (int) Math.ceil(fm.descent - fm.ascent + 4 * stroke);
		// createBitmap rejects a zero width or height, hence the floor of 1.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		float x = 2 * stroke;
		// ascent is negative, so the baseline sits one ascent below the top margin.
		float y = 2 * stroke - fm.ascent;
		// The dark outline is drawn first and the white fill on top: the fill covers the stroke's
		// inner half, leaving the outer edge visible around the letters.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xcc000000);
		canvas.drawText(text, x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);
		return bmp;
	}

	@Override
	public void onSelected(DeclarationControl control) {
		for (int i = 0; i < mWords.size(); i++) {
			mWords.get(i).setSelectedControl(mWords.get(i) == control);
		}
		control.bringToFront();
	}

	@Override
	public void onDelete(DeclarationControl control) {
		mWords.remove(control);
		mImageContainer.removeView(control);
	}

	/** The picture with every label drawn in at picture resolution; null without a picture. */
	private Bitmap drawWords() {
		if (mOriginalBitmap == null) {
			return null;
		}
		// A mutable copy, so a Canvas can draw on it while mOriginalBitmap stays as it was loaded.
		Bitmap out = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Matrix toBitmap = new Matrix();
		getBitmapToContainer().invert(toBitmap);
		Canvas canvas = new Canvas(out);
		MyPaint paint = new MyPaint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		for (int i = 0; i < mWords.size(); i++) {
			Matrix m = new Matrix(mWords.get(i).getStickerMatrix());
			// Each label's matrix, taken as sticker to container, is followed by container to
			// picture: a label scaled by 0.5 on a picture shown at 0.5 comes out at scale 1, the
			// size drawText made it.
			m.postConcat(toBitmap);
			canvas.drawBitmap(mWords.get(i).getSticker(), m, paint);
		}
		return out;
	}

	private void saveSubImage() {
		waitProgressDialog.show();
		// Composed here on the UI thread, since it reads view matrices; only storing runs on the
		// worker.
		final Bitmap result = drawWords();
		new Thread(new Runnable() {
			@Override
			public void run() {
				CacheManager.getInstance().saveSubModules(result);
				mainHandler.sendEmptyMessage(MSG_SAVE_OVER);
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can dismiss
	 * the dialog and finish.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SAVE_OVER) {
				waitProgressDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
