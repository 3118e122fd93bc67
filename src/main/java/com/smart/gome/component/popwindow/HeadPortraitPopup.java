/*
 * Shows a full-width menu with three entries: take a photo, pick from the phone album, or cancel.
 * The photo and album entries only forward to the listener given at construction and leave the
 * popup open, so the listener decides when to dismiss it. Cancel dismisses without notifying
 * anyone, and touches outside the menu dismiss it too.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class HeadPortraitPopup extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private OnHeadPortraitListener mListener;
	private LayoutInflater inflater;
	private TextView mphotograph;
	private TextView mphone_album;
	private TextView mtxt_cancle;

	public HeadPortraitPopup(Context context, OnHeadPortraitListener listener) {

		super(context);
		this.context = context;
		this.mListener = listener;
		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_head_portrait,
				null);

		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);

		mphotograph = (TextView) mContentView.findViewById(R.id.txt_photograph);
		mphotograph.setOnClickListener(this);

		mphone_album = (TextView) mContentView
				.findViewById(R.id.txt_phone_album);
		mphone_album.setOnClickListener(this);
		mtxt_cancle = (TextView) mContentView.findViewById(R.id.txt_cancle);
		mtxt_cancle.setOnClickListener(this);
		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		// Outside touches close the menu the same way cancel does, without a callback.
		setOutsideTouchable(true);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.txt_photograph:
			// A null listener is accepted; both picture entries then do nothing when tapped.
			if (mListener != null) {
				mListener.onPhotograph();
			}
			break;
		case R.id.txt_phone_album:
			if (mListener != null) {
				mListener.onPhoneAlbum();
			}
			break;
		case R.id.txt_cancle:
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Callbacks for the two picture sources. Neither carries data, so the receiver learns only
	 * which entry was tapped.
	 */
	public interface OnHeadPortraitListener {
		public void onPhotograph();

		public void onPhoneAlbum();
	}
}
