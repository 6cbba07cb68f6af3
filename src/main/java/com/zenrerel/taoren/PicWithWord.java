/*
 * Loads the current picture asynchronously from CacheManager behind a wait dialog and previews it,
 * mirroring the typed text as a caption. On OK with non-blank text and a loaded picture, save
 * composes the picture and caption into a new bitmap on a worker thread and hands it to
 * CacheManager. It then posts MSG_SAVE_OVER to mainHandler, which dismisses the dialog, sets
 * RESULT_OK and finishes. Blank text only shows a toast, and if the load failed, OK does nothing.
 */
package com.zenrerel.taoren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerel.effectimage.libs.tools.CacheManager;
import com.zenrerel.effectimage.libs.widgets.WaitProgressDialog;
import com.zenrerel.utils.ToastUtil;

/**
 * Picture with words: a caption typed under the picture becomes a white strip below it. OK stores
 * the picture with its strip through CacheManager (RESULT_OK); back leaves it unchanged
 * (RESULT_CANCELED).
 */
public class PicWithWord extends Activity implements View.OnClickListener, CacheManager.OnFileLoadedListener {

	private static final int MSG_SAVE_OVER = 1002;

	private ImageView pww_image;
	private TextView pww_caption;
	private EditText pww_input;
	private Bitmap mOriginalBitmap;
	private WaitProgressDialog waitProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_with_word);
		waitProgressDialog = new WaitProgressDialog(this, R.string.progress_dialog_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		pww_image = (ImageView) findViewById(R.id.pww_image);
		pww_caption = (TextView) findViewById(R.id.pww_caption);
		pww_input = (EditText) findViewById(R.id.pww_input);
		// The caption under the preview follows the typing.
		pww_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				pww_caption.setText(s.toString());
			}
		});
		waitProgressDialog.show();
		CacheManager.getInstance().loadImageAsync(this, this);
	}

	@Override
	public void onFileLoaded(int status, Bitmap bitmap) {
		waitProgressDialog.dismiss();
		// Any status other than 0 leaves mOriginalBitmap null, and the preview stays empty.
		if (status == 0) {
			mOriginalBitmap = bitmap;
			pww_image.setImageBitmap(mOriginalBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			String text = pww_input.getText().toString().trim();
			if (text.length() == 0) {
				ToastUtil.showToast(this, R.string.word_empty);
			} else if (mOriginalBitmap != null) {
				save(text);
			}
		} else if (id == R.id.btn_back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * The picture over a white strip holding the caption: dark text a eighteenth of the picture's
	 * width high, centred and wrapped, with a twentieth of the width as margin.
	 */
	private Bitmap drawPictureWithWord(Bitmap picture, String text) {
		// Example: a 720-pixel-wide picture gets a 36-pixel margin, 40-pixel text and 648 pixels
		// of line width, and the strip is the wrapped text height plus 72. Below 216 pixels wide,
		// the text size stays at 12.
		int w = picture.getWidth();
		float margin = w / 20f;
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff333333);
		paint.setTextSize(Math.max(12f, w / 18f));
		// At least 1 pixel, so StaticLayout never gets a zero or negative width on a tiny picture.
		int textWidth = Math.max(1, (int) (w - 2 * margin));
		StaticLayout layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f,
				false);
		int strip = (int) (layout.getHeight() + 2 * margin);
		// The new bitmap has the picture's width and its height plus the strip; the white fill is
		// the strip's background, and the picture is drawn over the top part.
		Bitmap out = Bitmap.createBitmap(w, picture.getHeight() + strip, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(picture, 0, 0, null);
		canvas.save();
		// save and restore undo the translation, so the text is laid out from the margin inside
		// the strip's top-left corner.
		canvas.translate(margin, picture.getHeight() + margin);
		layout.draw(canvas);
		canvas.restore();
		return out;
	}

	private void save(final String text) {
		waitProgressDialog.show();
		// The picture is captured in a final local for the worker thread.
		final Bitmap picture = mOriginalBitmap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CacheManager.getInstance().saveSubModules(drawPictureWithWord(picture, text));
				mainHandler.sendEmptyMessage(MSG_SAVE_OVER);
			}
		}).start();
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can dismiss the dialog and finish.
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
