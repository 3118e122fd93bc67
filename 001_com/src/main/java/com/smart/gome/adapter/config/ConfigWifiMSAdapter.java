package com.smart.gome.adapter.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.gome.R;

import java.util.List;

/**
 * Wi-Fi networks from the phone's own scan, one SSID per row.
 */
public class ConfigWifiMSAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ScanResult> scanList;

	public ConfigWifiMSAdapter(Context context, List<ScanResult> scanList) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.scanList = scanList;
	}

	@Override
	public int getCount() {
		return scanList.size();
	}

	@Override
	public Object getItem(int position) {
		return scanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.config_wifi_list_item, parent, false);
			holder.txt_wifi_name = (TextView) convertView.findViewById(R.id.txt_wifi_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_wifi_name.setText(scanList.get(position).SSID);

		return convertView;
	}

	/**
	 * The adapter keeps the given list itself, not a copy.
	 */
	public void setData(List<ScanResult> scanList) {
		this.scanList = scanList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView txt_wifi_name;
	}
}
