/*
 * Shows the user's routers from DeviceListManager in a pull-to-refresh list, or a no-data mask
 * when the list is empty. refreshData copies the manager's list into the adapter and runs on start
 * and on each "router.login.finish" broadcast, which is registered in onCreate and unregistered in
 * onDestroy. A pull sends two requests: one stores a server host and port in systemManager, the
 * other fetches bound devices, parses them into YoukuRouter objects, passes them to the manager
 * and refreshes the view. Tapping an online router stores it in LYBConfig.sCurrentDevice and opens
 * the router screen if it has a token, or else the login screen.
 */
package com.smart.gome.activity.lybgome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.router.RouterActivity;
import com.smart.gome.activity.lybgome.router.RouterLoginActivity;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.manager.DeviceListManager;
import com.smart.gome.youku.model.YoukuRouter;
import com.smart.gome.youku.network.Parameter;
import com.smart.gome.youku.view.PullRefreshView;
import com.smart.gome.youku.view.RouterListCommonAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRouterListActivity extends WindowActivity
{
    
    private PullRefreshView mListView;
    
    private RouterListCommonAdapter mAdapter;
    
    private DeviceListManager deviceListManager = DeviceListManager.getInstance();
    
    /**
     * Count of refreshes in progress; closeRefreshView lowers it and finishes the refresh only
     * when it reaches zero or was already zero.
     */
    private int hasDataRefreshing = 0;
    
    private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
    
    /**
     * Hides the refresh bar 600 ms after refreshComplete, so the finished state stays on screen
     * for that time.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MSG_WHAT_FOR_HIDE_REFRESH_BAR:
                    mListView.hideRefreshingState();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    private View mNoDataMaskView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Done before the views are set up so that refreshData in onStart reads a prepared list.
        deviceListManager.initMyDevice(null);
        
        setContentView(R.layout.activity_my_router_list);
        
        titleText = ((TextView)findViewById(R.id.title_label));
        titleText.setText("我的路由宝");
        
        mNoDataMaskView = findViewById(R.id.no_data_mask_view);
        
        mListView = (PullRefreshView)findViewById(R.id.my_router_listview);
        mListView.setOnItemClickListener(myDeviceListItemClickListener);
        mListView.setOnRefreshListener(myDeviceListOnRefreshListener);
        mAdapter = new RouterListCommonAdapter(this, 1);
        mListView.setAdapter(mAdapter);
        // The list opens in its refreshing state; closeRefreshView ends it with a result.
        mListView.showRefreshingState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("router.login.finish");
        // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        this.registerReceiver(mBoradcastReceiver, filter);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        refreshData();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mBoradcastReceiver);
    }
    
    /**
     * Opens the URL configured under "yjb_buy_lyb_url" in any app that handles ACTION_VIEW.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.go_to_sell_router_btn:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(ConfigManager.getInstance().getString("yjb_buy_lyb_url", null));
                intent.setData(uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("router.login.finish"))
            {
                refreshData();
            }
        }
    };
    
    private void refreshData()
    {
        // The mask shows only when the manager's list is empty and no refresh is counted; while a
        // refresh runs, the list stays visible even if empty.
        if (deviceListManager.getMyDevicelist().size() == 0 && hasDataRefreshing <= 0)
        {
            mNoDataMaskView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else
        {
            mNoDataMaskView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.setRouterList(deviceListManager.getMyDevicelist());
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private void closeRefreshView(boolean isSucesse)
    {
        // Example: with a count of 2, the first reply lowers it to 1 and does nothing more; the
        // second lowers it to 0 and completes. With a count of 0 it completes at once.
        if (hasDataRefreshing > 0)
        {
            hasDataRefreshing--;
            if (hasDataRefreshing == 0)
            {
                mListView.refreshComplete(isSucesse);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
            }
        }
        else
        {
            mListView.refreshComplete(isSucesse);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
        }
        
    }
    
    @Override
    public void onBackPressed()
    {
        finish();
    }
    
    private PullRefreshView.OnRefreshListener myDeviceListOnRefreshListener = new PullRefreshView.OnRefreshListener()
    {
        // Only the bound-device reply calls closeRefreshView; the host reply leaves the counter
        // alone, so one increment per pull matches one decrement.
        public void onRefresh()
        {
            getyunhost();
            getRomoteDevices();
            
            hasDataRefreshing++;
            if (hasDataRefreshing == 0)
            {
                closeRefreshView(false);
            }
        }
    };
    
    @Override
    public void backBtnClickHandle(View source)
    {
        backToHome();
        finish();
    }
    
    private AdapterView.OnItemClickListener myDeviceListItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Positions are one higher than indexes in the manager's list, so position 1 maps to
            // index 0.
            YoukuRouter tempRouter = DeviceListManager.getInstance().getMyDevicelist().get(position - 1);
            // State 2 is what the device parser assigns when "online" is 1, so only online routers
            // open a screen.
            if (tempRouter.getState() == 2)
            {
                LYBConfig.sCurrentDevice = tempRouter;
                if (!TextUtils.isEmpty(tempRouter.getToken()))
                {
                    Intent intent = new Intent();
                    intent.setClass(MyRouterListActivity.this, RouterActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(MyRouterListActivity.this, RouterLoginActivity.class);
                    startActivity(intent);
                }
            }
            else
            {
                Toast.makeText(MyRouterListActivity.this, getString(R.string.router_offline_hint), Toast.LENGTH_SHORT).show();
                // Offline routers only show a toast.
                return ;
            }
        }
    };
    
    /**
     * @desc     获取地址
     */
    private void getyunhost()
    {
        // Sends the request tagged "1" with the pid and app version code; the reply is delivered
        // to portalHandler.
        netWorkService.send(ConfigManager.getInstance().getString("api_p_get_server_host", null), "1",portalHandler,
            new Parameter("pid", systemManager.peer), new Parameter("v", Integer.valueOf(systemManager.app_version_code)));
    }
    
    private Handler portalHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Only replies with what 0 are read; any other value is ignored and the stored host is
            // unchanged.
            if (msg.what == 0)
            {
                try
                {
                    if (msg.obj != null)
                    {
                        JSONObject jodata = new JSONObject(msg.obj.toString());
                        // Expected shape is {"code":200,"addr":{"ys":{"host":...,"port":...}}}; if
                        // any key is missing, the host and port keep their previous values.
                        if (jodata.has("code") && jodata.getInt("code") == 200)
                        {
                            if (jodata.has("addr"))
                            {
                                jodata = jodata.getJSONObject("addr");
                                if (jodata.has("ys"))
                                {
                                    JSONObject ys = jodata.getJSONObject("ys");
                                    
                                    systemManager.yunHost = ys.getString("host");
                                    systemManager.yunPort = ys.getString("port");
                                    DeviceListManager.getInstance().setMyDeviceYunHost();
                                }
                            }
                        }
                    }
                    
                    // The fallback covers a null reply or a missing key, but a reply that fails to
                    // parse as JSON jumps to the catch and skips it.
                    if (TextUtils.isEmpty(systemManager.yunHost))
                    {
                        systemManager.yunHost = "p.youku.com";
                        systemManager.yunPort = "80";
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    
    public void getRomoteDevices()
    {
        // The reply comes to romotedevicesHandler, where what 200 marks success.
        LYBConfig.lybapi.getBindDevice(LYBConfig.lybapi.getYoukuUserToken(), romotedevicesHandler);
    }
    
    private Handler romotedevicesHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The refresh is closed as successful only for a 200 reply.
            MyRouterListActivity.this.closeRefreshView(msg.what == 200);
            
            if (msg.what == 200)
            {
                try
                {
                    if (msg.obj != null)
                    {
                        // Expected shape is {"data":[{"pid","name","online", and optionally
                        // "dc","dc_desc","wifi_mac"}]}.
                        JSONObject jodata = new JSONObject(msg.obj.toString());
                        if (jodata.has("data"))
                        {
                            JSONArray jodevices = jodata.getJSONArray("data");
                            if (jodevices != null)
                            {
                                ArrayList<YoukuRouter> devices = new ArrayList<YoukuRouter>();
                                for (int i = 0; i < jodevices.length(); i++)
                                {
                                    JSONObject jod = jodevices.getJSONObject(i);
                                    // An "online" value of 1 maps to state 2, the state the item
                                    // click requires; any other value gives 0.
                                    int state = 0;
                                    // 是否在线，0 不在线，1在线
                                    if (jod.getInt("online") == 1)
                                    {
                                        state = 2;
                                    }
                                    // Each device stores systemManager.yunHost as it stands when
                                    // this reply is parsed.
                                    YoukuRouter device = new YoukuRouter(jod.getString("pid"), state, systemManager.yunHost);
                                    device.setName(jod.getString("name"));
                                    // A missing "dc" gives -1 and a missing "dc_desc" gives an
                                    // empty name.
                                    device.setCustomType(jod.has("dc") ? jod.getInt("dc") : -1);
                                    device.setCustomName(jod.has("dc_desc") ? jod.getString("dc_desc") : "");
                                    if (jod.has("wifi_mac"))
                                    {
                                        String mac = jod.getString("wifi_mac");
                                        if (!TextUtils.isEmpty(mac))
                                        {
                                            // Example: "AA-BB-CC-DD-EE-FF" becomes
                                            // "aa:bb:cc:dd:ee:ff"; an empty value is stored
                                            // unchanged.
                                            mac = mac.replaceAll("-", ":").toLowerCase();
                                        }
                                        
                                        device.setBssid(mac);
                                    }
                                    devices.add(device);
                                }
                                // Reached only if every entry parsed; one entry missing "pid",
                                // "name" or "online" throws and drops the whole batch, though the
                                // refresh was already closed above.
                                deviceListManager.addMyReomoteDevices(devices);
                                MyRouterListActivity.this.refreshData();
                            }
                        }
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    
}
