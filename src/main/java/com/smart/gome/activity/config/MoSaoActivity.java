/*
 * Screen that hands one text back to its caller, taken from the camera scanner or from the input
 * field. The scanner runs between onResume and onPause, decoded text is moved to the UI thread,
 * and returnResult sets RESULT_OK with the text under "result" and finishes; the back arrow
 * finishes without calling setResult.
 */
package com.smart.gome.activity.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.stub.QrCameraScanner;

/**
 * 扫描二维码，扫到的文字（或手动输入的文字）以 "result" 返回给调用方
 */
public class MoSaoActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_result;
	private Button btn_ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mo_sao);

		initView();
	}

	private void initView() {
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.mo_sao_title);
		topBar.setLineVisibility(View.VISIBLE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		edit_result = (EditText) findViewById(R.id.edit_result);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting in onResume and stopping in onPause keeps the scanner off whenever the screen
		// is not in front.
		QrCameraScanner.start(decodedListener);
	}

	@Override
	protected void onPause() {
		QrCameraScanner.stop();
		super.onPause();
	}

	private final QrCameraScanner.OnDecodedListener decodedListener = new QrCameraScanner.OnDecodedListener() {
		@Override
		public void onDecoded(final String text) {
			// runOnUiThread posts to the UI thread, or runs at once when already on it, so
			// setResult and finishing happen there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					returnResult(text);
				}
			});
		}
	};

	/**
	 * An empty text is not returned.
	 */
	private void returnResult(String text) {
		// isFinishing stops a second decode, or a tap after a decode, from setting the result
		// again once the activity is finishing.
		if (TextUtils.isEmpty(text) || isFinishing()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		doFinish();
	}

	@Override
	protected void initMessageHandler() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Trimmed first, so input of only spaces becomes empty and is ignored.
			returnResult(edit_result.getText().toString().trim());
			break;
		}
	}

	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {
		@Override
		public void onRightTextClicked() {
		}

		@Override
		public void onRightImgClicked() {
		}

		@Override
		public void onLeftImgClicked() {
			// This path calls no setResult, unlike returnResult.
			doFinish();
		}
	};
}
