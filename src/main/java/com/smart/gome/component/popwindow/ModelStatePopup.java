/*
 * Lets the user choose between two states, open (1) and closed (0), shown as a pair of selectable
 * texts. curState holds the choice: it starts at 1 with open selected, setState loads a value, and
 * tapping either text switches it. OK sends curState to the listener and closes the popup. Cancel
 * and outside touches close it without a callback.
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

public class ModelStatePopup extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private TextView txt_open;
	private TextView txt_close;
	private Button btn_ok;

	private OnModelStateListener mListener;

	/**
	 * Only the value 1 counts as open; setState shows every other value as closed.
	 */
	private int curState = 1;

	public ModelStatePopup(Context context) {

		super(context);
		this.context = context;

		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_selected_state, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		txt_open = (TextView) mContentView.findViewById(R.id.txt_open);
		txt_close = (TextView) mContentView.findViewById(R.id.txt_close);
		btn_ok = (Button) mContentView.findViewById(R.id.btn_ok);

		btn_cancel.setOnClickListener(this);
		txt_open.setOnClickListener(this);
		txt_close.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// Matches curState's starting value of 1, so the screen and the field agree before
		// setState is called.
		txt_open.setSelected(true);
		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		setOutsideTouchable(true);

	}

	/**
	 * Stores the raw value. For example, setState(2) marks close as selected, but curState stays
	 * 2, and OK reports 2 until one of the texts is tapped.
	 */
	public void setState(int stateValue) {
		curState = stateValue;
		if (curState == 1) {
			txt_close.setSelected(false);
			txt_open.setSelected(true);
		} else {
			txt_close.setSelected(true);
			txt_open.setSelected(false);
		}
	}

	public void setOnModelStateListener(OnModelStateListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				if (mListener != null) {
					// Reports whatever curState holds, which is 0 or 1 after any tap on the two
					// texts.
					mListener.onSaveState(curState);
				}
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.txt_open:
				// Tapping either text only changes the selection; nothing is reported until OK.
				curState = 1;
				txt_open.setSelected(true);
				txt_close.setSelected(false);
				break;
			case R.id.txt_close:
				curState = 0;
				txt_close.setSelected(true);
				txt_open.setSelected(false);
				break;

			default:
				break;
		}

	}

	public interface OnModelStateListener {
		public void onSaveState(int stateValue);
	}

}
