/*
 * A full-screen list of device places read from the device_place_array resource. The row at
 * selectedIndex is highlighted, and tapping a row stores its index and dismisses the popup.
 * Callers then read the choice through getSelectedPlace and isOther.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class ChooseDevicePlacePopup extends PopupWindow implements OnItemClickListener {
	private LayoutInflater inflater;
	private String[] places;
	/**
	 * Defaults to the first entry, so a popup dismissed without a tap still reports places[0].
	 * This requires the array to be non-empty.
	 */
	private int selectedIndex = 0;
	
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return places.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Text and selected state are set on every call because a recycled convertView still
		// carries the previous row's values.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.device_place_item, null);
			}
			TextView textview = (TextView) convertView.findViewById(R.id.textview);
			textview.setText(places[position]);
			textview.setSelected(position == selectedIndex);
			return convertView;
		}
	};

	public ChooseDevicePlacePopup(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);

		View mContentView = inflater.inflate(R.layout.choose_device_place_popup,
				null);
		places = context.getResources().getStringArray(R.array.device_place_array);
		
		ListView listview = (ListView)mContentView.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		setContentView(mContentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		int color = context.getResources().getColor(R.color.transparent);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();
		setOutsideTouchable(false);
	}

	public String getSelectedPlace() {
		return places[selectedIndex];
	}
	
	/**
	 * True only when the last array entry is chosen.
	 */
	public boolean isOther() {
		return selectedIndex == (places.length - 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		dismiss();
	}
}
