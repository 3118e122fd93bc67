/*
 * A full-screen upgrade prompt built from the dialog_delete layout, with a confirm/cancel row and
 * a separate single upgrade button. setData fills in the message, stores the version and file
 * size, and picks which button row is visible; button clicks are forwarded to
 * OnApkUpdatePopupListener. The popup never dismisses itself, so the listener has to close it.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;

public class ApkUpdatePopup extends PopupWindow implements OnClickListener {

	private View mContentView;

	private Context context;

	private LayoutInflater inflater;

	private TextView btn_ok; // 确定

	private TextView btn_cancel; // 取消

	private TextView btn_apk; // apk升级

	private TextView txt_content; // 提示内容

	private String version; // 版本

	private String fileSize; // 文件大小

	private RelativeLayout linear_btn;

	private RelativeLayout linear_apk;

	/**
	 * The OK button text is replaced with the upgrade string. A tinted background is set and
	 * outside touches are turned off, so only the buttons can act on the popup.
	 */
	public ApkUpdatePopup(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		mContentView = inflater.inflate(R.layout.dialog_delete, null);
		setContentView(mContentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		txt_content = (TextView) mContentView.findViewById(R.id.txt_content);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		linear_btn = (RelativeLayout) mContentView.findViewById(R.id.linear_btn);
		linear_apk = (RelativeLayout) mContentView.findViewById(R.id.linear_apk);
		btn_apk = (TextView) mContentView.findViewById(R.id.btn_apk);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_apk.setOnClickListener(this);
		btn_ok.setText(R.string.init_update);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		setOutsideTouchable(false);
		update();
	}

	/**
	 * 设置显示数据
	 * 
	 * @param flag 为true时只显示apk升级按钮
	 */
	public void setData(String version, String fileSize, String msg, boolean flag) {
		txt_content.setText(msg);
		this.version = version;
		this.fileSize = fileSize;
		if (flag) {
			linear_btn.setVisibility(View.GONE);
			linear_apk.setVisibility(View.VISIBLE);
		} else {
			linear_btn.setVisibility(View.VISIBLE);
			linear_apk.setVisibility(View.GONE);
		}
	}

	private OnApkUpdatePopupListener mListener;

	/**
	 * 监听升级按钮
	 * 
	 * @param listener
	 */
	public void setOnApkUpdatePopupListener(OnApkUpdatePopupListener listener) {
		mListener = listener;
	}

	public interface OnApkUpdatePopupListener {
		public void onUpdate(String version, String fileSize);

		public void onCancel();
	}

	/**
	 * btn_ok and btn_apk both send the same onUpdate callback; they differ only in which row
	 * setData shows. With no listener set, clicks do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok: // 确定执行升级包
			if (mListener != null) {
				mListener.onUpdate(version, fileSize);
			}
			break;
		case R.id.btn_cancel:
			// 取消升级
			if (mListener != null) {
				mListener.onCancel();
			}
			break;
		case R.id.btn_apk:
			if (mListener != null) {
				mListener.onUpdate(version, fileSize);
			}
			break;
		default:
			break;
		}

	}

}
