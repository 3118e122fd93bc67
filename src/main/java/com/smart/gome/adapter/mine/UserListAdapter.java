/*
 * Shows the users of a list, labelling each by mobile number or, when that is empty, by email, and
 * marking administrators and the current user. getView compares each row's contact value with the
 * current user's matching contact (mineMobile or mineEmail) and checks role code "01". Together
 * these pick the label suffix, the text color and the background tint, and a photo load through
 * ImageLoad starts when the user has one. Tapping the transfer icon or long-pressing a row passes
 * that user's contact value to the onUserListListener, if one is set. setData swaps in a new list
 * and admin flag and then refreshes the rows.
 */
package com.smart.gome.adapter.mine;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.ImageLoadUtil;
import com.cyroza.vo.asyncJson.device.JsonUserListRetUsersInfo;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ImageLoad;

import java.util.List;

@SuppressLint("NewApi")
public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int count = 0;
	private List<JsonUserListRetUsersInfo> mretInfo;
	private Context context;
	private String mineMobile;// 自己信息
	private String mineEmail;
	/**
	 * When true, the transfer icon is shown on every row except the one matching the current
	 * user's own contact.
	 */
	private Boolean isAdministrator;// 是不是管理员
	/**
	 * Built with the handler passed to the constructor; getView uses it to load user photos into
	 * img_btn_bg.
	 */
	private ImageLoad mImageLoad;
	private String ImgDir;
	private String url;

	public UserListAdapter(Context context,
			List<JsonUserListRetUsersInfo> jsonUserListRetUsersInfos,
			Boolean isAdministrator, String mineMobile, BaseActivity.MessageHandler m_handler, String url, String ImgDir, String mineEmail) {
		this.context = context;
		this.mineMobile = mineMobile;
		this.mineEmail = mineEmail;
		this.mretInfo = jsonUserListRetUsersInfos;
		this.isAdministrator = isAdministrator;
		this.inflater = LayoutInflater.from(this.context);
		this.url = url;
		this.ImgDir = ImgDir;
		this.mImageLoad = new ImageLoad(context, m_handler);
	}

	@Override
	public int getCount() {
		return this.mretInfo.size();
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
					R.layout.user_list_item_layout, parent, false);
			holder.txt_user_name = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			holder.img_user_icon = (ImageView) convertView
					.findViewById(R.id.img_user_icon);
			holder.img_btn_bg = (ImageView) convertView
					.findViewById(R.id.img_btn_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the listeners created below act on this bind's user; each bind
		// replaces both listeners, so a recycled row never keeps an earlier user's.
		final JsonUserListRetUsersInfo user = this.mretInfo.get(position);
		holder.txt_user_name.setTextColor(
				this.context.getResources().getColor(R.color.text_color_b));
		// Resets everything a recycled row may carry over: the icon image and visibility, the
		// photo and the tag. The tag becomes this row's position as a string, the same key later
		// passed to loadImage.
		holder.img_user_icon.setImageResource(R.drawable.zhuanyi_no);
		holder.img_user_icon.setVisibility(View.GONE);
		holder.img_btn_bg.setImageBitmap(null);
		holder.img_btn_bg.setTag(position+"");
		boolean isMobile = true;
		String mobile = user.getMobile();
		//没有手机号时改用邮箱
		if(TextUtils.isEmpty(mobile))
		{
			isMobile=false;
			mobile= user.getEmail();
		}
		String compareMobile="";
		if(isMobile){
			compareMobile=mineMobile;
		}else
		{
			compareMobile=mineEmail;
		}
		// A missing own contact becomes "" so the equals calls below cannot throw.
		if (TextUtils.isEmpty(compareMobile)) {
			compareMobile = "";
		}
		// Four cases: a user who is neither the current user nor "01" gets a plain label on grey;
		// "01" and the current user gets the administrator suffix in red on red; "01" but someone
		// else gets the administrator suffix on grey; the current user without "01" gets the self
		// suffix in red on red.
		if (!compareMobile.equals(mobile)
				&& !mretInfo.get(position).getRoleCode().equals("01")) {
			holder.txt_user_name.setText(context.getResources().getString(
					R.string.mine_user)
					+ mobile);
			loadBackgroundByColor(holder.img_btn_bg, false);
		} else if (mretInfo.get(position).getRoleCode().equals("01")
				&& compareMobile.equals(mobile)) {

			holder.txt_user_name.setText(context.getResources().getString(
					R.string.mine_user)
					+ mobile
					+ context.getResources().getString(
							R.string.mine_administrator));
			holder.txt_user_name.setTextColor(this.context.getResources()
					.getColor(R.color.text_color_red));
			loadBackgroundByColor(holder.img_btn_bg, true);
		} else if (mretInfo.get(position).getRoleCode().equals("01")) {
			holder.txt_user_name.setText(context.getResources().getString(
					R.string.mine_user)
					+ mobile
					+ context.getResources().getString(
							R.string.mine_administrator));
			loadBackgroundByColor(holder.img_btn_bg, false);
		} else {
			holder.txt_user_name.setText(context.getResources().getString(
					R.string.mine_user)
					+ mobile
					+ context.getResources().getString(
							R.string.mine_user_self));
			holder.txt_user_name.setTextColor(this.context.getResources()
					.getColor(R.color.text_color_red));
			loadBackgroundByColor(holder.img_btn_bg, true);
		}

		// Only users with a photo start a load; others keep the photo cleared earlier in this
		// bind.
		if (!TextUtils.isEmpty(mretInfo.get(position).getUserPhoto())) {
			this.mImageLoad.loadImage(mretInfo.get(position).getUserPhoto(),
					holder.img_btn_bg, this.url, "" + position, this.ImgDir,
					true);
		}

		// Only an administrator sees the transfer icon, and never on the row that matches their
		// own contact.
		if (isAdministrator && !compareMobile.equals(mobile)) {
			holder.img_user_icon.setVisibility(View.VISIBLE);
		}
		// Without a listener a tap does nothing; with one, it switches the icon to the zhuanyi
		// image and hands onRoleTo the same mobile-or-email value shown in the label.
		holder.img_user_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (UserListAdapter.this.mUserListListener != null) {
					((ImageView) v).setImageResource(R.drawable.zhuanyi);
					
					String mobile = user.getMobile();
					if (TextUtils.isEmpty(mobile))
						mobile = user.getEmail();
					UserListAdapter.this.mUserListListener.onRoleTo(mobile);
				}
			}
		});

		// 实现item上的长按事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (UserListAdapter.this.mUserListListener != null) {
					String mobile = user.getMobile();
					if (TextUtils.isEmpty(mobile))
					mobile = user.getEmail();
					UserListAdapter.this.mUserListListener
							.onDelete(mobile);
				}
					
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list reference and admin flag, then notifyDataSetChanged makes the ListView
	 * rebind its visible rows with the new values.
	 */
	public void setData(
			List<JsonUserListRetUsersInfo> jsonUserListRetUsersInfos,
			Boolean isAdministrator) {
		this.mretInfo = jsonUserListRetUsersInfos;
		this.isAdministrator = isAdministrator;
		notifyDataSetChanged();
	}

	/**
	 * Callbacks for the transfer-icon tap and the row long press; both receive the user's mobile,
	 * or email when mobile is empty.
	 */
	public static abstract interface onUserListListener {
		public abstract void onRoleTo(String mobile);

		public abstract void onDelete(String mobile);
	}

	private onUserListListener mUserListListener;

	public void setonUserListListener(onUserListListener listener) {
		this.mUserListListener = listener;
	}

	private class ViewHolder {
		ImageView img_btn_bg;// 图片
		ImageView img_user_icon;// 用户图标
		TextView txt_user_name;// 用户名称
	}

	/**
	 * Both branches pass the login_header_bg drawable to ImageLoadUtil.toDrawablescale; isDyeing
	 * only chooses the color, backgroung_red when true and bg_color_grey when false.
	 */
	public void loadBackgroundByColor(ImageView img_item, Boolean isDyeing) {
		if (isDyeing) {
			Drawable img = this.context.getResources().getDrawable(
					R.drawable.login_header_bg);
			int color = this.context.getResources().getColor(
					R.color.backgroung_red);
			Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
			BitmapDrawable bd = new BitmapDrawable(retImg);
			img_item.setBackground(bd);
		} else {
			Drawable img = this.context.getResources().getDrawable(
					R.drawable.login_header_bg);
			int color = this.context.getResources().getColor(R.color.bg_color_grey);
			Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
			BitmapDrawable bd = new BitmapDrawable(retImg);
			img_item.setBackground(bd);
		}
		
	}
}
