/*
 * Lists the sub-devices reported for a gateway, showing each as bound or offering a bind button.
 * For each item getView looks up the device type by gid through EAApplication: a known type gives
 * a name and a Glide-loaded circular picture, while an unknown one falls back to the device id and
 * a fixed gateway image. The bind state picks the tint drawn by loadBackgroundByColor, and the
 * bind button forwards the position and item to OnGatewayBindListListener.
 */
package com.smart.gome.adapter.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.library.util.ImageLoadUtil;
import com.cyroza.vo.asyncJson.device.JsonGatewaySublistInfo;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;

import java.util.List;

public class WuLinkSuListAdapter extends BaseAdapter {

	private Context mContext;
	private OnGatewayBindListListener mListener;
	private LayoutInflater inflater;
	private List<JsonGatewaySublistInfo> sublist;
	private EAApplication eaap;
	private RequestManager glideMng;

	public WuLinkSuListAdapter(Context context, List<JsonGatewaySublistInfo> sublist, EAApplication eaap) {
		mContext = context;
		glideMng = Glide.with(mContext);
		inflater = LayoutInflater.from(context);
		this.sublist = sublist;
		this.eaap = eaap;
	}

	@Override
	public int getCount() {
		return sublist.size();
	}

	@Override
	public Object getItem(int position) {
		return sublist.get(position);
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
			convertView = inflater.inflate(R.layout.wulink_sublist_item, parent, false);
			holder.linear_item = (RelativeLayout) convertView.findViewById(R.id.linear_item);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_bind = (TextView) convertView.findViewById(R.id.txt_bind);

			holder.btn_bind = (Button) convertView.findViewById(R.id.btn_bind);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both bind views start hidden on every bind since rows are recycled; only unbound items
		// show the button again.
		holder.txt_bind.setVisibility(View.GONE);
		holder.btn_bind.setVisibility(View.GONE);

		final JsonGatewaySublistInfo device = sublist.get(position);
		DeviceTypeInfoVO type = eaap.getDeviceTypeInfo(device.getGid());
		// Only the string 1 counts as bound: bound items take the brand color, passing a null
		// brand when the type is unknown, and unbound ones the text_color_c tint with selected
		// name text.
		if (device.getIsbind().equals("1")) {
			loadBackgroundByColor(holder.img_item, DeviceImageUtil.getNameColor(type == null ? null : type.getBrand()));
			holder.txt_name.setSelected(false);
		}
		else {
			holder.btn_bind.setVisibility(View.VISIBLE);
			loadBackgroundByColor(holder.img_item, mContext.getResources().getColor(R.color.text_color_c));
			holder.txt_name.setSelected(true);
		}

		if (type != null) {
			String name = type.getBrand() + type.getSecondType() + type.getName();

			holder.txt_name.setText(name);
			// The local second-type image is set first so something shows before Glide delivers
			// the remote picture.
			holder.img_item.setImageResource(DeviceImageUtil.getSecondTypeImage(type.getSecondType()));
			String imageUrl = type.getImageURL();
			// An empty image URL falls back to the second-type image.
			if (TextUtils.isEmpty(imageUrl)) imageUrl = type.getSecondImg();
			glideMng.load(imageUrl)
					.bitmapTransform(new CropCircleTransformation(mContext))
					.placeholder(DeviceImageUtil.getSecondTypeImage(type.getSecondType()))
					.into(holder.img_item);
		} else {
			holder.txt_name.setText(device.getDid());
			// Clearing cancels any load started earlier for this recycled view, so a late result
			// cannot replace the fixed gateway image.
			Glide.clear(holder.img_item);
			holder.img_item.setImageResource(R.drawable.experience_wulink_gateway_img);
		}

		// Reassigned per bind so the click reports this row's position and device.
		holder.btn_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mListener != null) mListener.onBindClick(position, device);
			}
		});

		return convertView;
	}

	@SuppressLint("NewApi")
	public void loadBackgroundByColor(ImageView img_item, int color) {
		Drawable img = mContext.getResources().getDrawable(R.drawable.device_list_circle_bg);
		Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
		img_item.setBackground(new BitmapDrawable(retImg));
	}

	/**
	 * Replaces the list reference and redraws; item ids remain positions in the new list.
	 */
	public void setData(List<JsonGatewaySublistInfo> sublist) {
		this.sublist = sublist;
		notifyDataSetChanged();
	}

	public void setOnGatewayBindListListener(OnGatewayBindListListener listener) {
		this.mListener = listener;
	}

	private class ViewHolder {
		RelativeLayout linear_item;
		ImageView img_item;
		TextView txt_name;
		TextView txt_bind;
		Button btn_bind;
	}

	public static interface OnGatewayBindListListener {
		public void onBindClick(int position, JsonGatewaySublistInfo device);
	}
}
