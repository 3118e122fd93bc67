/*
 * Shows a full-screen, focusable popup holding a progress bar, a percentage label and a message,
 * inflated from dialog_progress. The constructor builds and styles the window once, and callers
 * then push updates through setData, where each call overwrites all three views.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.gome.R;

public class ProgressLoadingPopup extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;
	private TextView txt_progress, txt_content;
	private ProgressBar progress;

	public ProgressLoadingPopup(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		final View mContentView = inflater.inflate(R.layout.dialog_progress,
				null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 宽度
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度
		setFocusable(true); // 设置窗口可获取焦点
		setAnimationStyle(R.style.PopupAnimation); // 设置窗口进入与退出的动画

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		txt_progress = (TextView) mContentView.findViewById(R.id.txt_progress);
		txt_content = (TextView) mContentView.findViewById(R.id.txt_content);
		progress = (ProgressBar) mContentView.findViewById(R.id.progress);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();
		// Touches outside the window do not dismiss it, so it stays up until code dismisses it.
		setOutsideTouchable(false);

	}

	/**
	 * Writes the same value to the bar and to the label, so 45 gives a bar at 45 and the text
	 * "45%"; the value is not clamped here.
	 */
	public void setData(int curProgress, String msg) {
		progress.setProgress(curProgress);
		txt_content.setText(msg);
		txt_progress.setText(curProgress + "%");

	}

}
