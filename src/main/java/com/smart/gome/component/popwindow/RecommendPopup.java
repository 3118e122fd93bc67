/*
 * Collects a code the user types into a full-screen popup and hands it to the caller's
 * OnRecommendClickListener. Tapping the confirm button submits a non-empty entry and closes the
 * popup. Tapping outside the inner root view dismisses the popup without submitting.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;

public class RecommendPopup extends PopupWindow implements OnClickListener {

	private Context context;
	private View rootView;
	private EditText input;
	private OnRecommendClickListener listener;

	/**
	 * Receives the raw, untrimmed text of the input field, and is called only when that text is
	 * non-empty.
	 */
	public interface OnRecommendClickListener {
		public void onRecommendSubmitClick(String code);
	}

	public RecommendPopup(Context context, OnRecommendClickListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
		final View mContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_recommend, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 宽度
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度
		setFocusable(true); // 设置窗口可获取焦点
		setAnimationStyle(R.style.PopupAnimation); // 设置窗口进入与退出的动画

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		input = (EditText) mContentView.findViewById(R.id.input);
		rootView = mContentView.findViewById(R.id.root_view);
		TextView btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();
		setOutsideTouchable(true);

		// Consuming every touch on root_view keeps taps inside the dialog body from reaching the
		// dismissing listener set on the content view below.
		rootView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		// Touches that no child consumed land here and close the popup; returning false lets the
		// event carry on as usual.
		mContentView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String code = input.getText().toString();
			// An empty entry only shows a short toast and leaves the popup open for another try.
			if (TextUtils.isEmpty(code)) {
				Toast toast = new Toast(context);
				Toast.makeText(context, R.string.recommend_input_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				// The listener is called without a null check, so the constructor must be given a
				// non-null one.
				listener.onRecommendSubmitClick(input.getText().toString());
				RecommendPopup.this.dismiss();
			}
			break;

		default:
			break;
		}

	}

}
