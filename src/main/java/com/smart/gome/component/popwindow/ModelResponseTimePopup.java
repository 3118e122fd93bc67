/*
 * Lets the user choose a start and an end hour, each from 24 whole-hour labels "00:00" to "23:00".
 * The wheels start at 08:00 and 18:00. setTimeData moves them to the positions of given labels,
 * and OK sends the labels at the current wheel positions to the listener before closing. The start
 * and end are passed on as picked, with no comparison between them.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.ui.view.wheel.ArrayWheelAdapter;
import com.smart.gome.common.ui.view.wheel.WheelView;

public class ModelResponseTimePopup extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private TextView btn_ok;
	private WheelView wheel_start;
	private WheelView wheel_end;

	/**
	 * Index equals the hour, so position 8 is "08:00". Both wheels share this array.
	 */
	private String[] times = new String[24];
	private OnModelResponseTimeListener mListener;

	public ModelResponseTimePopup(Context context) {
		super(context);
		this.context = context;

		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_response_time, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		wheel_start = (WheelView) mContentView.findViewById(R.id.wheel_start);
		wheel_end = (WheelView) mContentView.findViewById(R.id.wheel_end);

		for (int i = 0; i < times.length; i++) {
			String time = null;
			// 5 becomes "05:00" and 13 becomes "13:00".
			if (i < 10) {
				time = "0" + i + ":00";
			} else {
				time = i + ":00";
			}
			times[i] = time;
		}

		wheel_start.setVisibleItems(7);
		wheel_start.setCyclic(false);
		wheel_start.setAdapter(new ArrayWheelAdapter<String>(times));
		// The defaults 8 and 18 match the fallbacks used in setTimeData.
		wheel_start.setCurrentItem(8);
		wheel_start.setTextAlign(256);
		int itemSize = context.getResources().getDimensionPixelSize(
				R.dimen.text_thrityo_size);
		int valueSize = context.getResources().getDimensionPixelSize(
				R.dimen.text_thritysix_size);
		wheel_start.setTextSize(itemSize, valueSize);

		wheel_end.setVisibleItems(7);
		wheel_end.setCyclic(false);
		wheel_end.setAdapter(new ArrayWheelAdapter<String>(times));
		wheel_end.setCurrentItem(18);
		wheel_end.setTextAlign(256);
		wheel_end.setTextSize(itemSize, valueSize);

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		setOutsideTouchable(true);

	}

	/**
	 * Labels are matched by exact string against the 24 entries, so "8:00" without padding, or
	 * null, finds nothing and keeps the default 8 or 18. Each label appears once, so at most one
	 * index is found for each argument.
	 */
	public void setTimeData(String startTime, String endTime) {

		int startIndex = 8;
		int endIndex = 18;
		// Starting at -1 and incrementing first keeps i equal to the current element's index.
		int i =-1;
		for (String time:times){
			i++;
			if(time.equals(startTime)){
				startIndex = i;
			}
			if(time.equals(endTime)){
				endIndex = i;
			}
		}

		wheel_start.setCurrentItem(startIndex);
		wheel_end.setCurrentItem(endIndex);
	}

    public void setOnModelResponseTimeListener(OnModelResponseTimeListener listener){
    	this.mListener = listener;
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// With no listener set, OK only dismisses.
			if (mListener != null) {
				String startTime = times[wheel_start.getCurrentItem()];
				String endTime = times[wheel_end.getCurrentItem()];
				mListener.onSaveTime(startTime, endTime);
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnModelResponseTimeListener {
		public void onSaveTime(String startTime, String endTime);
	}

}
