/*
 * Lists the devices connected to the current router in a pull-to-refresh list. The first load
 * starts in onActivityCreated, and later loads start on each pull or refreshData call; all of them
 * go through getNetworkInfo, which asks LYBConfig.lybapi for "devices". handlerRouterDevice
 * rebuilds mRouterData with the accepted devices only, hands it to the adapter and relabels the
 * first tab of the host RouterManageActivity. The same handler also receives its own delayed
 * message, which hides the refresh bar 600 ms after each completion.
 */
package com.smart.gome.activity.lybgome.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.smart.gome.R;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.youku.bean.RouterDevice;
import com.smart.gome.youku.view.BaseYuFragment;
import com.smart.gome.youku.view.PullRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterMangerFragment extends BaseYuFragment {
    /**
     * A what value the handler sends to itself, distinct from the 200 reply code so the switch can
     * tell them apart.
     */
    private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
    private ArrayList<RouterDevice> mRouterData = new ArrayList<RouterDevice>();
    private PullRefreshView mRouterLists;
    private RouterListAdapter adapter;
    /**
     * Set in onAttach; the handler uses it to relabel tab 0.
     */
    private RouterManageActivity activity;
    OnItemSelectedListener mCallback;

    public interface OnItemSelectedListener {
        public void onArticleSelected(RouterDevice router);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be both a RouterManageActivity and an OnItemSelectedListener; if either
        // cast fails, attachment ends with ClassCastException.
        this.activity = (RouterManageActivity) activity;
        System.out.println("white-----------------onAttach");
        try {
            mCallback = (OnItemSelectedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDevSelectedListener");
        }
    }

    /**
     * Shows the spinner first so that a refresh started from code looks like a pull; the list
     * changes only when the reply arrives.
     */
    public void refreshData() {
        mRouterLists.showRefreshingState();
        getNetworkInfo();
    }

    public void getNetworkInfo() {
        LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice, handlerRouterDevice, "devices");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("white-----------------onActivityCreated");
        getNetworkInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("white-----------------onCreateView");
        View view = inflater.inflate(R.layout.router_manger_fragment, null, false);

        mRouterLists = (PullRefreshView) view.findViewById(R.id.dev_list);
        // The adapter starts with the empty mRouterData; the handler later replaces the field and
        // the adapter's list together.
        adapter = new RouterListAdapter(getActivity(), mRouterData, mRouterLists);
        mRouterLists.setAdapter(adapter);
        // The spinner shows at once because onActivityCreated starts the first load.
        mRouterLists.showRefreshingState();
        mRouterLists.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getNetworkInfo();
            }
        });

        mRouterLists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        mRouterLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("position------------" + position);
                // position is offset by one for the pull-to-refresh header
                RouterDevice router = mRouterData.get(position - 1);
                Intent intent = new Intent();
                // RouterInfoActivity receives the marker "manger" under from_to and the device
                // under manger_device.
                intent.putExtra("from_to", "manger");
                intent.putExtra("manger_device", router);
                intent.setClass(getActivity(), RouterInfoActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private Handler handlerRouterDevice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    try {
                        // A missing required field in any device, such as mac or ip, throws
                        // JSONException and fails the whole refresh, while isbinded falls back to
                        // "none".
                        JSONObject jsonBody = new JSONObject((String) msg.obj);
                        int result = jsonBody.getInt("result");
                        if (result == 0) {
                            JSONObject object = jsonBody.getJSONObject("data");
                            JSONArray deviceList = object.getJSONArray("devices");

                            // An empty array keeps the previous list and tab label, and the
                            // refresh ends as unsuccessful.
                            if (deviceList.length() > 0) {
                                // A new list rather than one cleared in place, so the adapter
                                // keeps the old one until refreshList hands it this one; after
                                // that, item clicks reading mRouterData match what the adapter
                                // shows.
                                mRouterData = new ArrayList<RouterDevice>();
                                for (int i = 0; i < deviceList.length(); i++) {
                                    RouterDevice device = new RouterDevice();
                                    JSONObject jo = deviceList.getJSONObject(i);
                                    String mac = jo.getString("mac");
                                    String contype = jo.getString("contype");
                                    String name = jo.getString("name");
                                    String accept = jo.getString("accept");
                                    String down_rate = jo.getString("down_rate");
                                    String up_rate = jo.getString("up_rate");
                                    String ip = jo.getString("ip");

                                    device.setIsbinded(jo.optString("isbinded", "none"));
                                    device.setName(name);
                                    device.setDeviceType(jo.getString("devicetype"));
                                    // Devices whose devicetype is "none" show their MAC as the
                                    // name.
                                    if (jo.getString("devicetype").equals("none")) {
                                        device.setName(mac);
                                    }

                                    device.setMac(mac);
                                    device.setAccept(accept);
                                    device.setConType(contype);
                                    device.setDownSpeed(down_rate);
                                    device.setHost(ip);
                                    device.setUpSpeed(up_rate);
                                    // Only devices with accept "yes" are listed and counted, e.g.
                                    // three devices with one "no" give the label "已连接（2）".
                                    if (device.getAccept().equals("yes")) {
                                        mRouterData.add(device);
                                    }

                                }
                                mRouterLists.refreshComplete(true);
                                // Hides the bar 600 ms later through the
                                // MSG_WHAT_FOR_HIDE_REFRESH_BAR case below.
                                handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                                adapter.refreshList(mRouterData);

                                activity.refreshTabView(0, "已连接（" + mRouterData.size() + "）");

                            } else {
                                mRouterLists.refreshComplete(false);
                                handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                            }

                        } else {
                            mRouterLists.refreshComplete(false);
                            handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRouterLists.refreshComplete(false);
                        handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                    }
                    break;
                case MSG_WHAT_FOR_HIDE_REFRESH_BAR:
                    mRouterLists.hideRefreshingState();
                    break;
                // Any other what, such as a failed request code, ends the refresh as unsuccessful.
                default:
                    mRouterLists.refreshComplete(false);
                    handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
            }
        }
    };

}
