/*
 * Lists type names as selectable rows, marking the row whose position equals selectedId and
 * passing taps to OnDeviceTypeListListener with the name and its position. setData replaces both
 * the list and the selected position and then redraws.
 */
package com.smart.gome.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;

import java.util.List;

public class DeviceTypeListAdapter extends BaseAdapter {

	private Context mContext;
	private OnDeviceTypeListListener mListener;
	private LayoutInflater inflater;
	private List<String> typeList;
	/**
	 * A position in typeList rather than an id; a value outside the list leaves every row
	 * unselected.
	 */
	private int selectedId = 0;

	public DeviceTypeListAdapter(Context context, List<String> typeList, int selectedId) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.typeList = typeList;
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.home_type_list_item, parent, false);
			holder.linear_type_item = (RelativeLayout) convertView.findViewById(R.id.linear_type_item);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cleared first because a recycled row may still show an earlier selection.
		holder.linear_type_item.setSelected(false);
		if (position == selectedId) {
			holder.linear_type_item.setSelected(true);
		}

		holder.txt_name.setText(typeList.get(position));
		// Replaced on each bind so that the listener captures this row's current position and
		// name.
		holder.linear_type_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mListener != null) mListener.onItemClick(typeList.get(position), position);
			}
		});

		return convertView;
	}

	/**
	 * Takes the list by reference, and the new selectedId must again be a position in that list.
	 */
	public void setData(List<String> typeList, int selectedId) {
		this.typeList = typeList;
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	public void setOnDeviceTypeListListener(OnDeviceTypeListListener listener) {
		this.mListener = listener;
	}

	private class ViewHolder {
		RelativeLayout linear_type_item;
		TextView txt_name;
	}

	public static interface OnDeviceTypeListListener {
		public void onItemClick(String id, int position);
	}
}
