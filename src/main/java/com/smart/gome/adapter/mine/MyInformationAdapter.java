/*
 * List adapter for stored push messages. Each row parses the message's JSON to show its text
 * through PushMsgHelper and its time. A ViewHolder caches the two text views of each recycled row.
 */
package com.smart.gome.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.cyroza.vo.json.push.PushInfoVO;
import com.smart.gome.R;
import com.smart.gome.activity.push.PushMsgHelper;

import java.util.List;

/**
 * 我的消息列表：每行显示推送消息内容和时间
 */
public class MyInformationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PushInfoVO> items;
	private Context mContext;

	public MyInformationAdapter(Context context, List<PushInfoVO> infoList) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(this.mContext);
		// Kept by reference and must not be null, because getCount calls size() on it.
		this.items = infoList;
	}

	public void setData(List<PushInfoVO> infoList) {
		this.items = infoList;
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.my_information_item, parent, false);
			holder.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stored JSON is parsed on every getView call, and nothing parsed is cached between
		// rows.
		String json = items.get(position).getPushinfo();
		JsonPushRetInfo retInfo = JsonUtil.readObjectFromJson(json, JsonPushRetInfo.class);
		holder.txt_msg.setText(PushMsgHelper.getMsg(mContext, json));
		// When retInfo is null, the time is set to null, which clears any time left on a recycled
		// row.
		holder.txt_time.setText(retInfo != null ? retInfo.getTime() : null);
		return convertView;
	}

	/**
	 * Attached as the tag of each inflated row, so findViewById runs only when a row is created.
	 */
	private class ViewHolder {
		public TextView txt_msg;// 消息内容
		public TextView txt_time;// 时间
	}
}
