/*
 * Fills a ListView with RouterDevice rows, each showing an icon, a name and a MAC. Row views are
 * reused through a holder stored in each view's tag. refreshList swaps in a new list, redraws the
 * rows and scrolls to the last one. PhoneMatchUtil picks the icon from the first eight characters
 * of the MAC together with the device name.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.youku.bean.RouterDevice;
import com.smart.gome.youku.util.PhoneMatchUtil;

import java.util.List;

public class RouterListAdapter extends BaseAdapter {
	private Context context;
	private List<RouterDevice> items;
	private LayoutInflater mInflater;
	private PhoneMatchUtil matchUtil;
	private ListView adapterList;

	public RouterListAdapter(Context c, List<RouterDevice> items,
			ListView adapterList) {// 构造函数
		this.context = c;
		this.matchUtil = new PhoneMatchUtil(context);
		this.adapterList = adapterList;
		// The field is always null inside the constructor, so the list passed in is always stored.
		if (this.items == null) {
			this.items = items;
		}
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public void refreshList(List<RouterDevice> items) {
        this.items = items;
        notifyDataSetChanged();
        adapterList.setSelection(items.size() - 1);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dev_manger_list_item, null);
			holder = new GridHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.item_name);
			holder.appInfo = (TextView) convertView.findViewById(R.id.item_info);
			holder.appImage = (ImageView) convertView.findViewById(R.id.dev_icon);
			holder.line = convertView.findViewById(R.id.line);
			
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		RouterDevice info = items.get(position);
		if (info != null) {
			int drawable = matchUtil.getDrawablel(matchUtil.GetPhone(info
					.getMac().substring(0, 8), info.getName()));
			holder.appImage.setImageResource(drawable);
			holder.appName.setText(info.getName());
			holder.appInfo.setText(info.getMac());
			
			// The divider shows under every row except the last. It is set in both cases because a
			// reused view may carry either state.
			if (position < items.size()-1) {
				holder.line.setVisibility(View.VISIBLE);
			}else {
				holder.line.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	private class GridHolder {
		TextView appName;
		TextView appInfo;
		ImageView appImage;
		View line;
	}
}
