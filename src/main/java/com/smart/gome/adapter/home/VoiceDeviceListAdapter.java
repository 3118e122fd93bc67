/*
 * Lists devices for voice control by title and highlights those found in a separate selected list,
 * reporting taps as the tapped info object. Names missing a title are built from the device type
 * looked up through EAApplication by gid. The selected list stays null until setData is called,
 * and until then no row is highlighted.
 */
package com.smart.gome.adapter.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.webapi.VoiceControl;

import java.util.ArrayList;

public class VoiceDeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private OnVoiceDeviceListListener mListener;
	private LayoutInflater inflater;
	private ArrayList<VoiceControl.Request.VoiceDeviceListInfo> mList;
	/**
	 * Rows whose info is contained in this list are shown selected; matching uses the info's
	 * equals.
	 */
	private ArrayList<VoiceControl.Request.VoiceDeviceListInfo> mSelectedList;
	private EAApplication eaApp;

	public VoiceDeviceListAdapter(Context context, ArrayList<VoiceControl.Request.VoiceDeviceListInfo> list, EAApplication eaap) {
		mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
		this.eaApp = eaap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.voice_device_list_item, parent, false);
			holder.txt_item = (TextView) convertView.findViewById(R.id.txt_item);
			holder.linear_item = (LinearLayout) convertView.findViewById(R.id.linear_item);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VoiceControl.Request.VoiceDeviceListInfo info = mList.get(position);

		String name = info.title;
		DeviceTypeInfoVO type = eaApp.getDeviceTypeInfo(info.gid);
		// An empty title or the literal text null is replaced by brand, second type and type name
		// joined.
		if (TextUtils.isEmpty(name) || name.equals("null"))
			name = type.getBrand() + type.getSecondType() + type.getName();

		holder.txt_item.setText(name);


		// Reset before the check because the row may be recycled from a selected one.
		holder.txt_item.setSelected(false);
		if (mSelectedList != null && mSelectedList.contains(info)) {
			holder.txt_item.setSelected(true);
		}

		// A new listener per bind keeps the captured info in step with the recycled row.
		holder.linear_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mListener != null) mListener.onItemClick(info);
			}
		});

		return convertView;
	}

	public void setOnVoiceDeviceListListener(OnVoiceDeviceListListener listener) {
		this.mListener = listener;
	}

	/**
	 * Both lists are kept by reference; passing null as selectedList clears all highlighting.
	 */
	public void setData(ArrayList<VoiceControl.Request.VoiceDeviceListInfo> list, ArrayList<VoiceControl.Request.VoiceDeviceListInfo> selectedList) {
		this.mList = list;
		this.mSelectedList = selectedList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView txt_item;
		LinearLayout linear_item;
	}

	public static interface OnVoiceDeviceListListener {
		public void onItemClick(VoiceControl.Request.VoiceDeviceListInfo info);
	}
}
