/*
 * Lists devices in a selection dialog, each row showing a name, a circle-cropped type image loaded
 * with Glide, and a marker for whether the device is in the selected list. setData supplies the
 * selected list and the single-choice flag that getView reads, so it must be called before any row
 * is bound. A row click only reports its position to OnSelectedAppListener; the adapter itself
 * never changes the selection.
 */
package com.smart.gome.adapter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.library.util.ImageLoadUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;

import java.util.List;

public class ModelApplianceAdapter extends BaseAdapter {
	private Context mContext;
	private List<BaseInfoVO> applianceList;
	private LayoutInflater inflater;
	private OnSelectedAppListener mListener;
	/**
	 * Membership here decides each row's marker. contains relies on BaseInfoVO's equals.
	 */
	private List<BaseInfoVO> selectedDeviceList;
	private RequestManager glideMng;
	/**
	 * In single-choice mode an unselected row shows no marker at all; otherwise it shows the
	 * checkbox drawable with the unchecked color.
	 */
	private boolean isSingle;
	public ModelApplianceAdapter(Context context, List<BaseInfoVO> applianceList) {
		this.mContext = context;
		this.applianceList = applianceList;
		this.inflater = LayoutInflater.from(mContext);
		this.glideMng = Glide.with(context);
	}

	@Override
	public int getCount() {
		return this.applianceList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.dialog_model_selected_device_item, parent, false);
			holder.linear_model_device = (RelativeLayout) convertView.findViewById(R.id.linear_model_device);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.img_selected = (ImageView) convertView.findViewById(R.id.img_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseInfoVO appliance = applianceList.get(position);
		DeviceTypeInfoVO type = appliance.getTypeInfo();
		String name = appliance.getDeviceTitle();
		// Falls back to joining brand, secondType and name with no separators when the title is
		// empty or the literal "null" and type info exists. For example, "A", "B" and "C" give
		// "ABC".
		if((TextUtils.isEmpty(name) || name.equals("null")) && type != null){
			name = type.getBrand()+type.getSecondType()+type.getName();
		}
		holder.txt_name.setText(name);
		//设置圆形背景
		Drawable img = mContext.getResources().getDrawable(R.drawable.device_list_circle_bg);
		// Every row gets the checkbox-free red circle background behind its device image.
		loadBackgroundByColor(holder.img_item, mContext.getResources().getColor(R.color.red),img);
		//设置被选中 图片信息
		Drawable selectedImg = mContext.getResources().getDrawable(R.drawable.common_checkbox_img);
		if(selectedDeviceList.contains(appliance)){
			loadBackgroundByColor(holder.img_selected, mContext.getResources().getColor(R.color.checkbox_check),selectedImg);
		}else {
			if(isSingle){
				holder.img_selected.setBackground(null);
			}else {
				loadBackgroundByColor(holder.img_selected, mContext.getResources().getColor(R.color.checkbox_uncheck),selectedImg);
			}
		}
		// Glide crops the type image into a circle and shows the secondType's default image while
		// loading; it runs only for devices with type info.
		if(appliance.getTypeInfo() != null){
			glideMng.load(appliance.getTypeInfo().getImageURL())
			.bitmapTransform(new CropCircleTransformation(mContext))
			.placeholder(DeviceImageUtil.getSecondTypeImage(appliance.getTypeInfo().getSecondType()))
			.into(holder.img_item);
		}
		// The listener is set again on each bind so a recycled row reports its current position.
		holder.linear_model_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		public RelativeLayout linear_model_device;
		public ImageView img_item;
		public TextView txt_name;
		public ImageView img_selected;
	}
	
	/**
	 * Passes the color and drawable to ImageLoadUtil.toDrawablescale and sets the returned bitmap
	 * as the view's background.
	 */
	public void loadBackgroundByColor(ImageView img_item,int color ,Drawable img){
		Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
		BitmapDrawable bd = new BitmapDrawable(retImg);
		img_item.setBackground(bd);
	}
	
	/**
	 * Replaces the list and selected-list references and the mode flag, then notifyDataSetChanged
	 * makes the ListView rebind its rows.
	 */
	public void setData(List<BaseInfoVO> list,List<BaseInfoVO> selectedDeviceList, boolean isSingle) {
		this.isSingle=isSingle;
		this.applianceList = list;
		this.selectedDeviceList = selectedDeviceList;
		notifyDataSetChanged();
	}
	
	public static interface OnSelectedAppListener {
        void onItemClick(int position);
    }

    public void setOnSelectedAppListener(OnSelectedAppListener listener) {
    	this.mListener = listener;
    }
}
