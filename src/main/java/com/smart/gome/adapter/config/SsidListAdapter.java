/*
 * Base list adapter that shows one SSID per row from a generic list. Subclasses supply ssid(), and
 * getView reuses recycled rows, filling only the name text view.
 */
package com.smart.gome.adapter.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.gome.R;

import java.util.List;

/**
 * Wi-Fi networks, one SSID per row; subclasses say where an item keeps its SSID.
 */
public abstract class SsidListAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference and must not be null, because getCount calls size() on it.
	 */
	private List<T> wifiList;

	protected SsidListAdapter(Context context, List<T> wifiList) {
		inflater = LayoutInflater.from(context);
		this.wifiList = wifiList;
	}

	protected abstract String ssid(T item);

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only once and then reused. Its text is set on every call, so a
		// recycled row shows the SSID of its new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.config_wifi_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_wifi_name)).setText(ssid(wifiList.get(position)));
		return convertView;
	}

	/**
	 * The adapter keeps the given list itself, not a copy.
	 */
	public void setData(List<T> wifiList) {
		this.wifiList = wifiList;
		notifyDataSetChanged();
	}
}
