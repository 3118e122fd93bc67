package com.smart.gome.adapter.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.smart.gome.R;

import java.util.ArrayList;

/**
 * Wi-Fi networks seen by the appliance, one SSID per row.
 */
public class ConfigWifiAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<uSDKDeviceConfigInfoAP> wifiList;

	public ConfigWifiAdapter(Context context, ArrayList<uSDKDeviceConfigInfoAP> wifiList) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.wifiList = wifiList;
	}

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

		holder.txt_wifi_name.setText(wifiList.get(position).getSsid());

		return convertView;
	}

	/**
	 * The adapter keeps the given list itself, not a copy.
	 */
	public void setData(ArrayList<uSDKDeviceConfigInfoAP> wifiList) {
		this.wifiList = wifiList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView txt_wifi_name;
	}
}
