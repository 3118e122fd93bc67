/*
 * A list adapter that shows YoukuRouter entries in rows inflated from router_list_item_layout,
 * reusing recycled rows through a ViewHolder kept in the view tag. Data arrives through
 * setRouterList; until then the count is 0 and items are null. getView shows a custom name in
 * parentheses, taking it from CustomYoukuRouter or from the router's own custom fields depending
 * on its softid. In the my-router mode it also enables or disables the icon and sets the status
 * text from the router's state.
 */
package com.smart.gome.youku.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.youku.model.CustomYoukuRouter;
import com.smart.gome.youku.model.YoukuRouter;
import com.youku.lybmgr.api.Device;

import java.util.List;

public class RouterListCommonAdapter extends BaseAdapter {

    /**
     * Only ADAPTER_TYPE_FOR_MY_ROUTER_LIST changes the icon and status text in getView; any other
     * type leaves them as inflated or recycled.
     */
    public final static int ADAPTER_TYPE_FOR_MY_ROUTER_LIST = 1;
    public final static int ADAPTER_TYPE_FOR_NEW_ROUTER_LIST = 2;

    private Context mContext;

    private int mAdapterType;

    private List<YoukuRouter> mRouterList;

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView routerIcon;
        TextView routerName;
        TextView routerState;
        TextView routerSSID;
        //用来标记已经关联中的设备
        ImageView linkIcon;
        TextView customName;
    }

    public RouterListCommonAdapter(Context context, int adapterType) {
        mContext = context;
        mAdapterType = adapterType;
    }

    @Override
    public int getCount() {
        return mRouterList == null ? 0 : mRouterList.size();
    }

    @Override
    public Device getItem(int position) {
        // Returns a YoukuRouter typed as Device; positions outside the list throw from List.get.
        return mRouterList == null ? null : mRouterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent; the ListView attaches it after getView returns.
            convertView = View.inflate(mContext, R.layout.router_list_item_layout, null);

            holder = new ViewHolder();
            holder.routerIcon = (ImageView) convertView.findViewById(R.id.router_icon);
            holder.routerName = (TextView) convertView.findViewById(R.id.router_name);
            holder.routerState = (TextView) convertView.findViewById(R.id.router_state);
            holder.routerSSID = (TextView) convertView.findViewById(R.id.router_ssid);
            holder.linkIcon = (ImageView) convertView.findViewById(R.id.already_link_icon);
            holder.customName = (TextView) convertView.findViewById(R.id.custom_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is cast back to YoukuRouter to reach its custom-name fields.
        YoukuRouter router = (YoukuRouter) getItem(position);
        // Recycled rows keep their old visibility, so every branch below sets the custom name view
        // explicitly. A softid other than "000" uses CustomYoukuRouter and hides the name when it
        // is null or empty; otherwise a nonzero customType shows getCustomName.
        if (router != null) {

            /**
             * 过滤自定义名称为空的情况
             */
	        if (router.getSoftid() != null && !"000".equals(router.getSoftid())) {
		        CustomYoukuRouter customYoukuRouter = router.getCustomYoukuRouter();
		        if (customYoukuRouter != null && customYoukuRouter.getCustomName() != null && !"".equals(customYoukuRouter.getCustomName())) {
			        holder.customName.setVisibility(View.VISIBLE);
			        holder.customName.setText("（" + customYoukuRouter.getCustomName() + "）");
		        } else {
			        holder.customName.setVisibility(View.GONE);
		        }
	        } else {
		        if (router.getCustomType() != 0) {
			        holder.customName.setVisibility(View.VISIBLE);
			        holder.customName.setText("（" + router.getCustomName() + "）");
		        } else {
			        holder.customName.setVisibility(View.GONE);
		        }
	        }
            holder.routerName.setText(router.getName());

            /**
             * 设备在线则启用图标并显示在线文字；设备离线则禁用图标并显示离线文字
             */
            if (mAdapterType == ADAPTER_TYPE_FOR_MY_ROUTER_LIST) {

                // 状态2表示在线
                if (router.getState() == 2) {
                    // The link icon is hidden in both the online and offline cases.
                    holder.routerIcon.setEnabled(true);
                    holder.routerSSID.setText(mContext.getString(R.string.remot_online_text));
                    holder.linkIcon.setVisibility(View.GONE);
                } else {
                    holder.routerIcon.setEnabled(false);
                    holder.routerSSID.setText(mContext.getString(R.string.off_line_text));
                    holder.linkIcon.setVisibility(View.GONE);
                }

            }
        }

        return convertView;
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setRouterList(List<YoukuRouter> routerList) {
        mRouterList = routerList;
    }
}
