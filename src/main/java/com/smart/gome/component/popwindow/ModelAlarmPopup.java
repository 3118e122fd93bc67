/*
 * Lets the user pick an alarm time and weekdays. Two wheels list the hours 00–23 and minutes
 * 00–59, and a week holder keeps the chosen days. setTimeData positions the wheels by index and
 * loads a week string. On OK, the labels at the wheels' current positions and the holder's
 * selected-week string go to the listener registered through setOnModelAlarmListener, then the
 * popup closes. Cancel and outside touches close it without a callback.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.ui.view.wheel.ArrayWheelAdapter;
import com.smart.gome.common.ui.view.wheel.WheelView;
import com.smart.gome.component.WeekInfoViewHolder;

public class ModelAlarmPopup extends PopupWindow implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private TextView btn_ok;
	private WheelView wheel_hour;
	private WheelView wheel_minute;
	private WeekInfoViewHolder weekViewHolder;
	
	/**
	 * Each array index equals its hour or minute value, so a wheel position maps straight back to
	 * its label in onClick.
	 */
	private String[] hours = new String[24];
	private String[] minutes = new String[60];
	private OnModelAlarmListener mListener;
	
	
	public ModelAlarmPopup(Context context) {
		super(context);
		this.context = context;
		
		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_alarm, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		wheel_hour = (WheelView) mContentView.findViewById(R.id.wheel_hour);
		wheel_minute = (WheelView) mContentView.findViewById(R.id.wheel_minute);
		
		// The week holder starts from the string "1,2,3,4,5,6,7". setTimeData can replace it later
		// through initViewState.
		weekViewHolder = new WeekInfoViewHolder(mContentView.findViewById(R.id.select_week),"1,2,3,4,5,6,7");
		
		for (int i = 0; i < hours.length; i++) {
			String time = null;
			// Pads to two digits: 7 becomes "07", while 15 stays "15". The minute loop below does
			// the same.
			if(i < 10){
				time = "0"+i ;
			}else{
				time =i+"";
			}
			hours[i] = time;
		}
		
		for (int i = 0; i < minutes.length; i++) {
			String time = null;
			if(i < 10){
				time = "0"+i ;
			}else{
				time =i+"";
			}
			minutes[i] = time;
		}
		
		wheel_hour.setVisibleItems(7);
		wheel_hour.setCyclic(false);
		wheel_hour.setAdapter(new ArrayWheelAdapter<String>(hours));
		wheel_hour.setTextAlign(16);
		
		// Both wheels get the same pair of pixel sizes, which setTextSize takes as separate item
		// and value sizes.
		int itemSize = context.getResources().getDimensionPixelSize(R.dimen.text_thrityo_size);
		int valueSize = context.getResources().getDimensionPixelSize(R.dimen.text_thritysix_size);
		wheel_hour.setTextSize(itemSize,valueSize);
		
		
		
		wheel_minute.setVisibleItems(7);
		wheel_minute.setCyclic(false);
		wheel_minute.setAdapter(new ArrayWheelAdapter<String>(minutes));
		wheel_minute.setTextAlign(1);
		wheel_minute.setTextSize(itemSize,valueSize);
		
		
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		update();
		setOutsideTouchable(true);
		
	}

	/**
	 * The indexes are wheel positions. Because both arrays start at zero, index 9 is hour "09" and
	 * index 30 is minute "30". The week string goes to the holder unchanged.
	 */
	public void setTimeData(int hourIndex, int minuteIndex, String week){
		
		wheel_hour.setCurrentItem(hourIndex);
		wheel_minute.setCurrentItem(minuteIndex);
		weekViewHolder.initViewState(week);
	}
	
    public void setOnModelAlarmListener(OnModelAlarmListener listener){
      	this.mListener = listener;
      }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// With no listener set, OK just dismisses and the chosen time is dropped.
			if (mListener != null) {
				String hour = hours[wheel_hour.getCurrentItem()];
				String minute = minutes[wheel_minute.getCurrentItem()];
				String week = weekViewHolder.getSelectedWeekInfo();
				mListener.onSaveTime(hour, minute,week);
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
	
	public interface OnModelAlarmListener{
		public void onSaveTime(String hour, String minute, String week);
	}
	
}
