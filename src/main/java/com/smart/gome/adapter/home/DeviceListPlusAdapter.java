/*
 * Shows the device_list_plus string array as a menu, hiding its last entry depending on login and
 * a stored recommend flag, and reports each tap to OnPlusListener as the tapped position.
 */
package com.smart.gome.adapter.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.PreferenceUtil;

public class DeviceListPlusAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private OnPlusListener mListener;
	private LayoutInflater inflater;
	private String[] plusList;
	private PreferenceUtil util;

	public DeviceListPlusAdapter(Context context) {
		mContext = (BaseActivity) context;
		inflater = LayoutInflater.from(context);
		plusList = context.getResources().getStringArray(R.array.device_list_plus);

		util = new PreferenceUtil(mContext);
	}

	@Override
	public int getCount() {
		//获取登录用户信息
		int count;
		// Logged-in users are keyed by mobile, or by email when mobile is empty, and the last
		// entry is left out if isRecommend holds for that key; logged-out users never see it, so
		// an array of four gives three rows.
		if (mContext.getEaApp().isLoginState()) {
			String mobile = mContext.getEaApp().getCurUser().getMobile();
			if (TextUtils.isEmpty(mobile)) mobile = mContext.getEaApp().getCurUser().getEmail();
			count = util.isRecommend(mobile) ? plusList.length - 1 : plusList.length;
		} else {
			count = plusList.length - 1;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = inflater.inflate(R.layout.device_list_plus_item, parent, false);
			holder.txt_item = (TextView) convertView.findViewById(R.id.txt_item);

			convertView.setTag(holder);
			// Attached once per inflated view, the listener reads the position from the text
			// view's tag, which getView refreshes on every bind, so recycled rows report their
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.onItemClick((Integer) ((ViewHolder) arg0.getTag()).txt_item.getTag());
					}
				}
			});
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = plusList[position];

		holder.txt_item.setText(item);
		holder.txt_item.setTag(position);

		return convertView;
	}

	public void setOnPlusListener(OnPlusListener listener) {
		this.mListener = listener;
	}

	private class ViewHolder {
		TextView txt_item;
	}

	public static interface OnPlusListener {
		public void onItemClick(int id);
	}
}
