/*
 * Offers two actions on a device plus cancel. The first button, whose text setFirstButtonText can
 * change, calls onEnableDevice. The delete button calls onDeleteDevice. Neither action dismisses
 * the popup, so the listener has to close it. Only cancel does so here, and outside touches do
 * not.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class ModelSetDeviceStatePopup extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private Button btn_open;
	private TextView btn_delete;

	private OnModelSetDeviceStateListener mListener;

	private int curState = 0;

	public ModelSetDeviceStatePopup(Context context) {

		super(context);
		this.context = context;

		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_set_device_state, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		btn_open = (Button) mContentView.findViewById(R.id.btn_open);
		btn_delete = (TextView) mContentView.findViewById(R.id.btn_delete);

		btn_cancel.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		// Outside touches leave the popup open; it closes through cancel or a dismiss call made by
		// the listener.
		setOutsideTouchable(false);

	}

	/**
	 * Takes a string resource id, letting the caller relabel the first action.
	 */
	public void setFirstButtonText(int resid) {
		btn_open.setText(resid);
	}

	public void setOnModelSetDeviceStateListener(OnModelSetDeviceStateListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_open:
				// The popup stays open after this callback, and a null listener makes the button
				// do nothing.
				if (mListener != null) {
					mListener.onEnableDevice();
				}
				break;
			case R.id.btn_delete:
				if (mListener != null) {
					mListener.onDeleteDevice();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Neither callback carries data, so the receiver must already know which device the popup is
	 * about.
	 */
	public interface OnModelSetDeviceStateListener {
		void onEnableDevice();
		void onDeleteDevice();
	}

}
