/*
 * Shows the devices the router reports with accept equal to "none" as the "禁止联网" tab inside
 * RouterManageActivity. It requests the router's "devices" list when the activity is created and
 * on each pull-to-refresh. The list view and its adapter are built in onCreateView, before that
 * first request runs. handlerBlackRouterDevice parses the reply, rebuilds the list and updates the
 * adapter and the tab title count. Any reply, good or bad, ends the refresh and posts a delayed
 * message that hides the refresh bar. Tapping a row opens RouterInfoActivity for that device,
 * marked as coming from "black".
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

public class BlackListFragment extends BaseYuFragment {

	private PullRefreshView mBlackLists;
	private ArrayList<RouterDevice> mRouterBlackData = new ArrayList<RouterDevice>();
	/**
	 * Internal message code, posted 600 ms after each reply; it is kept apart from the reply code
	 * 200.
	 */
	private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
	private RouterListAdapter adapter;
	private RouterManageActivity activity;

	public void getNetworkInfo() {
		LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice,
				handlerBlackRouterDevice, "devices");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("black-----------------onAttach");
		// The host must be a RouterManageActivity, or this cast throws; the reference is used
		// later to update the tab title.
		this.activity = (RouterManageActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("black-----------------onActivityCreated");
		// Runs after onCreateView, so mBlackLists and adapter already exist when the reply is
		// handled.
		getNetworkInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("black-----------------onCreateView");
		View view = inflater.inflate(R.layout.black_list_fragment, null, false);
		mBlackLists = (PullRefreshView) view.findViewById(R.id.black_dev_list);
		adapter = new RouterListAdapter(getActivity(), mRouterBlackData,
				mBlackLists);
		mBlackLists.setAdapter(adapter);
		mBlackLists.showRefreshingState();
		mBlackLists.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				getNetworkInfo();
			}
		});

		mBlackLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Subtracts one, so list position 1 maps to the first stored device; this assumes
				// one row comes before the data.
				RouterDevice routerDevice = mRouterBlackData.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("from_to", "black");
				intent.putExtra("manger_device", routerDevice);
				intent.setClass(getActivity(),
				        RouterInfoActivity.class);

				startActivity(intent);
			}
		});

		return view;
	}

	private Handler handlerBlackRouterDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_FOR_HIDE_REFRESH_BAR: {
				mBlackLists.hideRefreshingState();
				break;
			}
			case 200:
				try {
					// getString and getJSONObject throw on missing keys, so any missing key in any
					// device lands in the catch block and is shown as a failed refresh.
					JSONObject jsonBody = new JSONObject((String) msg.obj);
					if (jsonBody.getInt("result") == 0) {
						JSONObject object = jsonBody.getJSONObject("data");
						JSONArray list = object.getJSONArray("devices");
						System.out.println("list:" + list);
						// An empty device array clears the rows and sets the tab count to zero.
						if (list != null) {
							// A new list replaces the old one each time, and the click listener
							// reads the field, so taps always index the latest data.
							mRouterBlackData = new ArrayList<RouterDevice>();
							for (int i = 0; i < list.length(); i++) {
								RouterDevice routerDevice = new RouterDevice();
								JSONObject item = null;
								item = list.getJSONObject(i);
								String mac = item.getString("mac");
								String contype = item.getString("contype");
								String name = item.getString("name");
								String accept = item.getString("accept");
								String down_rate = item.getString("down_rate");
								String up_rate = item.getString("up_rate");
								String ip = item.getString("ip");
								routerDevice
								        .setIsbinded(item.optString("isbinded", "none"));
								routerDevice.setName(name);
								routerDevice.setDeviceType(item
								        .getString("devicetype"));
								// Devices whose type is "none" show their MAC in place of the name
								// set just above.
								if (item.getString("devicetype").equals("none")) {
									// name显示mac地址
									routerDevice.setName(mac);

								}

								if (accept.equals("none")) {
									// Adding before the remaining setters is fine: the list holds
									// this same object, so the later values still appear in the
									// row.
									mRouterBlackData.add(routerDevice);
								}

								routerDevice.setMac(mac);
								routerDevice.setAccept(accept);
								routerDevice.setConType(contype);
								routerDevice.setDownSpeed(down_rate);
								routerDevice.setHost(ip);
								routerDevice.setUpSpeed(up_rate);

							}
							System.out.println("Blacklist:"
							        + mRouterBlackData.size());
							mBlackLists.refreshComplete(true);
							handlerBlackRouterDevice.sendEmptyMessageDelayed(
							        MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
							
							adapter.refreshList(mRouterBlackData);
							// Tab index 1 gets the live count, e.g. three blocked devices give
							// "禁止联网（3）".
							activity.refreshTabView(1, "禁止联网（"+mRouterBlackData.size()+"）");

						}

					} else {
						mBlackLists.refreshComplete(false);
						handlerBlackRouterDevice.sendEmptyMessageDelayed(
						        MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBlackLists.refreshComplete(false);
					handlerBlackRouterDevice.sendEmptyMessageDelayed(
					        MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
				}
				break;
			default:
				// Any reply code other than 200 or 10 is shown as a failed refresh.
				mBlackLists.refreshComplete(false);
				handlerBlackRouterDevice.sendEmptyMessageDelayed(
				        MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
				break;
			}
		}
	};
}
