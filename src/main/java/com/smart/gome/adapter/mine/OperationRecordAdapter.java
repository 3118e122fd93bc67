/*
 * Binds a list of device log entries to ListView rows, one row per entry, showing the entry's did,
 * time and function text next to a circular background image. getView inflates the row layout only
 * when no recycled view is passed in, and caches the child views in a ViewHolder stored as the
 * view's tag so later binds skip the lookups. The constructor keeps a reference to the caller's
 * list, so getCount, getItem and getView all read that same list.
 */
package com.smart.gome.adapter.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.ImageLoadUtil;
import com.cyroza.vo.asyncJson.device.JsonDeviceLogArrayRetInfo;
import com.smart.gome.R;

import java.util.List;

@SuppressLint("NewApi")
public class OperationRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference rather than copied; every position passed to getItem or
	 * getView must be below its size.
	 */
	private List<JsonDeviceLogArrayRetInfo> items;
	private Context mContext;
	
	public OperationRecordAdapter(Context context,
			List<JsonDeviceLogArrayRetInfo> nameList) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(this.mContext);
		this.items = nameList;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		this.notifyDataSetChanged();
	}

	public void insert(String str, int position) {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so only a fresh row inflates
		// the layout and looks up its children.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.operation_record_item_layout, parent, false);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_record = (TextView) convertView.findViewById(R.id.txt_record);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is rebuilt on every bind, so recycled rows never keep an earlier row's
		// background.
		loadBackgroundByColor(holder.img_item);	
		holder.txt_name.setText(items.get(position).getDid());
		holder.txt_time.setText(items.get(position).getTime());
		holder.txt_record.setText(items.get(position).getFunction());
		return convertView;
	}
	
	/**
	 * Passes the circle_one color and the device_list_circle_bg drawable to
	 * ImageLoadUtil.toDrawablescale and sets the returned bitmap as the view's background; this
	 * runs once for each row bound.
	 */
	public void loadBackgroundByColor(ImageView img_item) {
		Drawable img = this.mContext.getResources().getDrawable(R.drawable.device_list_circle_bg);
		int color = this.mContext.getResources().getColor(R.color.circle_one);
		Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
		BitmapDrawable bd = new BitmapDrawable(retImg);
		img_item.setBackground(bd);
	}

	private class ViewHolder {
		
		public ImageView img_item;// 图标
		public TextView txt_name;// 名称
		public TextView txt_time;// 时间
		public TextView txt_record;// 记录
	}
}
