/*
 * Lets the user pick one of four speech options, each identified by the tag on its TextView, and
 * confirm the choice. At most one option is highlighted at a time, and selectedValue holds the
 * chosen tag. OK reports that tag through OnChoiceSpeechListener and dismisses; Cancel dismisses
 * without a callback.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class ChoiceSpeechPopup extends PopupWindow implements OnClickListener {

	private Context context;

	private LayoutInflater inflater;

	private TextView btn_ok; // 确定

	private TextView btn_cancel; // 取消

	private TextView txt_mandarin; // 普通话

	private TextView txt_cantonese; // 粤语

	private TextView txt_lmz;

	private TextView txt_henanese; // 河南话

	/**
	 * Starts empty, so OK is ignored until an option is clicked or setSpeechValue supplies a
	 * non-empty value.
	 */
	private String selectedValue = "";

	public ChoiceSpeechPopup(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_choice_speech, null);
		setContentView(mContentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		txt_mandarin = (TextView) mContentView.findViewById(R.id.txt_mandarin);
		txt_cantonese = (TextView) mContentView.findViewById(R.id.txt_cantonese);
		txt_lmz = (TextView) mContentView.findViewById(R.id.txt_lmz);
		txt_henanese = (TextView) mContentView.findViewById(R.id.txt_henanese);

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		txt_mandarin.setOnClickListener(this);
		txt_cantonese.setOnClickListener(this);
		txt_lmz.setOnClickListener(this);
		txt_henanese.setOnClickListener(this);

		update();
		setOutsideTouchable(true);
	}

	/**
	 * Clears all four highlights so the next selection leaves exactly one option marked.
	 */
	private void initSpeechState() {
		txt_mandarin.setSelected(false);
		txt_cantonese.setSelected(false);
		txt_henanese.setSelected(false);
		txt_lmz.setSelected(false);
	}

	/**
	 * Preselects the option whose tag equals value. If no tag matches, nothing is highlighted, but
	 * selectedValue still takes the value, so OK would report it.
	 */
	public void setSpeechValue(String value) {
		selectedValue = value;
		initSpeechState();

		if (value.equals(txt_mandarin.getTag().toString()))
			txt_mandarin.setSelected(true);
		else if (value.equals(txt_cantonese.getTag().toString()))
			txt_cantonese.setSelected(true);
		else if (value.equals(txt_lmz.getTag().toString()))
			txt_lmz.setSelected(true);
		else if (value.equals(txt_henanese.getTag().toString()))
			txt_henanese.setSelected(true);
	}

	/**
	 * Index 0 to 3 maps to mandarin, cantonese, lmz and henanese in that order; any other index
	 * clears every highlight but still stores value.
	 */
	private void setSpeechState(int index, String value) {
		initSpeechState();
		selectedValue = value;
		switch (index) {
		case 0:
			txt_mandarin.setSelected(true);
			break;
		case 1:
			txt_cantonese.setSelected(true);
			break;
		case 2:
			txt_lmz.setSelected(true);
			break;
		case 3:
			txt_henanese.setSelected(true);
			break;
		default:
			break;
		}

	}

	private OnChoiceSpeechListener mListener;

	/**
	 * 监听语音选择
	 * 
	 * @param listener
	 */
	public void setOnChoiceSpeechListener(OnChoiceSpeechListener listener) {
		mListener = listener;
	}

	public interface OnChoiceSpeechListener {
		public void onChoiceSpeech(String value);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// When nothing has been chosen, OK neither calls the listener nor dismisses the popup.
		case R.id.btn_ok:
			// 确定按钮
			if (!TextUtils.isEmpty(selectedValue)) {
				if (mListener != null) {
					mListener.onChoiceSpeech(selectedValue);
				}
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.txt_mandarin:
			setSpeechState(0, txt_mandarin.getTag().toString());
			break;
		case R.id.txt_cantonese:
			setSpeechState(1, txt_cantonese.getTag().toString());
			break;
		case R.id.txt_lmz:
			setSpeechState(2, txt_lmz.getTag().toString());
			break;
		case R.id.txt_henanese:
			setSpeechState(3, txt_henanese.getTag().toString());
			break;
		default:
			break;
		}

	}

}
