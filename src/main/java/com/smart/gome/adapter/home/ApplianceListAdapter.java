/*
 * Backs a swipeable list of the user's appliances, where each row shows a tinted circle, a display
 * name with an optional place, and a status line built from the online state and the most recent
 * timed task. getView derives all of this from one BaseInfoVO per position, using
 * loadBackgroundByColor for the tint and Glide for the picture drawn over it. The caller's list is
 * kept by reference, so update reorders that same list in place.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.library.util.ImageLoadUtil;
import com.cyroza.library.swipemenulistview.BaseSwipListAdapter;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.enums.EAOnlineType;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.ImageLoad;
import com.smart.gome.util.AppUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class ApplianceListAdapter extends BaseSwipListAdapter {

	private Context mContext;
	private RequestManager glideMng;
	private LayoutInflater inflater;
	private List<BaseInfoVO> applianceList;
	private ImageLoad mImageLoad;

	/**
	 * Shared pattern that getDate uses both to parse the task time and to print it back, so the
	 * shown time has minute precision.
	 */
	public  final static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String deviceImgDir;
	private int count = 0;

	public ApplianceListAdapter(Context context, List<BaseInfoVO> appliances, BaseActivity.MessageHandler m_handler, String deviceImgDir) {
		mContext = context;
		glideMng = Glide.with(mContext);
		inflater = LayoutInflater.from(context);
		applianceList = appliances;
		mImageLoad = new ImageLoad(context, m_handler);
		this.deviceImgDir = deviceImgDir;
	}

	/**
	 * The item is removed at start first, so down indexes the shortened list: with A,B,C,D,
	 * update(0, 2) gives B,C,A,D.
	 */
	public void update(int start, int down) {
		BaseInfoVO title = applianceList.get(start);
		applianceList.remove(start);
		applianceList.add(down, title);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return applianceList.size();
	}

	@Override
	public Object getItem(int position) {
		return applianceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever update reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_list_item, parent, false);
			holder.linear_item = (RelativeLayout) convertView.findViewById(R.id.linear_item);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BaseInfoVO appliance = applianceList.get(position);
		// Rows are recycled, so visibility and selected state are reset before this item's state
		// is applied.
		holder.txt_time.setVisibility(View.VISIBLE);
		holder.txt_name.setSelected(false);
		holder.txt_time.setSelected(false);
		boolean isOnline = appliance.isOnline();
		DeviceTypeInfoVO type = appliance.getTypeInfo();
		int bindType =  -1;
		if (type != null)
			bindType = Integer.valueOf(type.getBindType());
		// These device and bind types are always treated as online
		if (type != null && (type.getType() == 4 || bindType == 3 || bindType == 4)) isOnline = true;

		// Offline rows get the text_color_d tint and selected text; online rows use the brand
		// color only when switched on with a known type, else text_color_c.
		if (!isOnline) {
			loadBackgroundByColor(holder.img_item, mContext.getResources().getColor(R.color.text_color_d));
			holder.txt_name.setSelected(true);
			holder.txt_time.setSelected(true);
		}
		else {
			boolean isTurnOn = appliance.isTurnOn();
			if (isTurnOn && type != null) {
				loadBackgroundByColor(holder.img_item, DeviceImageUtil.getNameColor(type.getBrand()));
			}
			else
				loadBackgroundByColor(holder.img_item, mContext.getResources().getColor(R.color.text_color_c));
		}

		// An empty title or the literal text null falls back to brand, second type and name
		// joined; over 15 characters keeps the first 15 plus an ellipsis, so 20 become 18, and the
		// place is added after that cut.
		String name = appliance.getDeviceTitle();
		if (type != null && (TextUtils.isEmpty(name) || name.equals("null")))
			name = type.getBrand() + type.getSecondType() + type.getName();
		if (name == null) name = "";
		
		if (name.length() > 15)
			name = name.substring(0, 15) + "...";

		String place = appliance.getPlace();
		if (!TextUtils.isEmpty(place)) {
			// The place All counts as no place, so nothing is appended.
			if (place.equals("All")) place = "";
			if (!TextUtils.isEmpty(place)) name += "-" + place ;
		}
		holder.txt_name.setText(name);

		String time = "";
		// The command is parsed to an int and looked up in timerTask; only a non-empty label
		// yields a prefix, followed by the reformatted task time.
		if (appliance.getRecentlyTask() != null && !TextUtils.isEmpty(appliance.getRecentlyTask().getCmd())) {
			String code = EAOnlineType.timerTask.get(AppUtil.parseInt(appliance.getRecentlyTask().getCmd()));
			if (!TextUtils.isEmpty(code))
				time = code + getDate(appliance.getRecentlyTask().getTime());
		}

		String lineStr;
		if (isOnline) {
			lineStr = mContext.getResources().getString(R.string.device_list_online_txt);
		} else {
			lineStr = mContext.getResources().getString(R.string.device_list_unline_txt);
		}

		// The types forced online above show no online or offline word.
		if (type != null && (type.getType() == 4 || bindType == 3 || bindType == 4))
			lineStr = "";

		// Extra text is added only for this one second-type label; on the forced-online types it
		// leaves a leading space.
		if (type != null && type.getSecondType() != null && type.getSecondType().equals("电视机") && !TextUtils.isEmpty(appliance.getExtra()))
			lineStr += " " + appliance.getExtra();

		String timeTxt = lineStr;
		if (!TextUtils.isEmpty(time)) {
			timeTxt = time + " " + lineStr;
		}

		holder.txt_time.setText(timeTxt);

		if (appliance.getTypeInfo() != null) {
			// Without a URL the second-type image is used; the circle-cropped picture becomes the
			// image, above the tinted background.
			String imageUrl = appliance.getTypeInfo().getImageURL();
			if (TextUtils.isEmpty(imageUrl)) imageUrl = appliance.getTypeInfo().getSecondImg();
			glideMng.load(imageUrl)
					.bitmapTransform(new CropCircleTransformation(mContext))
					.placeholder(DeviceImageUtil.getSecondTypeImage(appliance.getTypeInfo().getSecondType()))
					.into(holder.img_item);
		}

		return convertView;
	}

	/**
	 * Text that cannot be parsed is replaced by the current time instead of being shown raw.
	 */
	private String getDate(String dateStr) {
		Date ret = null;
		try {
			ret = format.parse(dateStr);
		} catch (ParseException e) {
			ret = new Date();
		}
		return format.format(ret);
	}

	/**
	 * Renders the circle drawable in the given color and sets it as the view background, leaving
	 * the image slot for Glide.
	 */
	public void loadBackgroundByColor(ImageView img_item, int color) {
		Drawable img = mContext.getResources().getDrawable(R.drawable.device_list_circle_bg);
		Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
		img_item.setBackground(new BitmapDrawable(retImg));
	}

	public void setData(List<BaseInfoVO> appliances) {
		this.applianceList = appliances;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		RelativeLayout linear_item;
		ImageView img_item;
		TextView txt_name;
		TextView txt_time;
		TextView txt_record;
	}
}
