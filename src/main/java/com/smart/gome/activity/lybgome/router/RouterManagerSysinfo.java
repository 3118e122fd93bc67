/*
 * Shows a router's status screen. onCreate binds the labels and links the connected-devices row to
 * RouterManageActivity. It then shows a progress indicator and asks LYBConfig.lybapi for the
 * "network" data of LYBConfig.sCurrentDevice. The reply comes back as a Message to a Handler,
 * which passes it to initSys. initSys hides the indicator, parses the JSON body and fills a label
 * only when its key is present in "data", so absent keys leave the layout's default text.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerSysinfo extends WindowActivity {

    private TextView runningTimeTxt;
    private TextView sysVersionTxt;
    private TextView deviceCountTxt;
    private TextView routerMacTxt;
    private TextView routerIPTxt;
    private TextView WiFiTxt;
    private TextView wifiNameTxt;

    /**
     * Row holding the 5G labels; initSys shows it when have5G is 1 and hides it for any other
     * value.
     */
    private LinearLayout wifi5GLay;
    private TextView WiFi5GTxt;
    private TextView wifi5GNameTxt;
    private TextView wifiGuestTxt;
    private TextView routerGatewayTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.router_manager_sysinfo);

        backButton = (ImageButton)findViewById(R.id.title_left);
        titleText = (TextView)findViewById(R.id.title_label);

        deviceCountTxt = (TextView) findViewById(R.id.device_count_txt);
        runningTimeTxt = (TextView)findViewById(R.id.running_time_txt);
        sysVersionTxt = (TextView)findViewById(R.id.sys_version_txt);
        routerMacTxt = (TextView)findViewById(R.id.router_mac_txt);
        routerIPTxt = (TextView)findViewById(R.id.router_ip_txt);
        routerGatewayTxt = (TextView) findViewById(R.id.router_gateway_txt);
        WiFiTxt = (TextView) findViewById(R.id.wifi_txt);
        wifiNameTxt = (TextView) findViewById(R.id.wifi_name_txt);

        wifi5GLay = (LinearLayout) findViewById(R.id.sysinfo_wifi5g_lay);
        WiFi5GTxt = (TextView) findViewById(R.id.wifi5g_txt);
        wifi5GNameTxt = (TextView) findViewById(R.id.wifi5g_name_txt);
        wifiGuestTxt = (TextView) findViewById(R.id.wifi_guest_txt);

        RelativeLayout devConn = (RelativeLayout)findViewById(R.id.device_conn);
        devConn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enter the devices connect interface
                Intent intent =new Intent(RouterManagerSysinfo.this,RouterManageActivity.class);
                startActivity(intent);
            }

        });

        titleText.setText("系统状态");

        // Created in onCreate with no Looper argument, so it is bound to the main thread and
        // initSys can update views directly.
        Handler sysHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initSys(msg);
            }
        };

        // Shown before the request; initSys calls Alert.hideProcess first, whatever the reply
        // code.
        Alert.sendTask(this);

        LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice,sysHandler, "network");

    }

    /**
     * Only a what of 200 with a non-null body is parsed. Any other what leaves the screen
     * unchanged with no message. A body whose result is not 0, or that has no data, is ignored
     * without a toast.
     */
    private void initSys(Message msg) {
        Alert.hideProcess();
        if (msg.what == 200) {
            if(msg.obj != null) {
                try {
                    JSONObject jo = new JSONObject(msg.obj.toString());
                    if(jo.has("result") && jo.getInt("result") == 0 && jo.has("data")) {
                        jo= jo.getJSONObject("data");

                        if(jo.has("uptime")){
                            String timeValue = jo.getString("uptime");
                            if(timeValue != null){
                                // The uptime is read as comma-separated day, hour, minute and
                                // second counts, and each count equal to "0" is left out. Example:
                                // "1,0,5,30" gives "1天", skips the hours, adds "5分" and "30秒",
                                // making "1天5分30秒"; "0,0,0,0" leaves the label empty.
                                String[] times = timeValue.split(",");
                                timeValue = "";
                                if(times != null && times.length > 0){
                                    if(!"0".equals(times[0])){
                                        timeValue = times[0] + "天";
                                    }

                                    if(!"0".equals(times[1])){
                                        timeValue += times[1] + "时";
                                    }

                                    if(!"0".equals(times[2])){
                                        timeValue += times[2] + "分";
                                    }

                                    if(!"0".equals(times[3])){
                                        timeValue += times[3] + "秒";
                                    }
                                }

                            }
                            runningTimeTxt.setText(timeValue);
                        }
                        if(jo.has("curver")) {
                            sysVersionTxt.setText(jo.getString("curver"));
                        }
                        if(jo.has("MacAddr")) {
                            routerMacTxt.setText(jo.getString("MacAddr"));
                        }
                        if(jo.has("wanIP")) {
                            routerIPTxt.setText(jo.getString("wanIP"));
                        }
                        if(jo.has("lan")) {
                            // The gateway label takes lan.ipaddr. A lan object without ipaddr
                            // throws JSONException, which stops the remaining labels from being
                            // filled and shows the failure toast.
                            routerGatewayTxt.setText(jo.getJSONObject("lan").getString("ipaddr"));
                        }
                        if(jo.has("devicecount")) {
                            // The count gets a unit suffix, e.g. 3 becomes "3台".
                            deviceCountTxt.setText(jo.getInt("devicecount")+"台");
                        }
                        // When have5G is absent, the 5G row keeps whatever visibility the layout
                        // gives it.
                        if(jo.has("have5G")) {
                            int have5G = jo.getInt("have5G");

                            if(have5G == 1){
                                wifi5GLay.setVisibility(View.VISIBLE);
                                if(jo.has("wifi_5G")){
                                    JSONObject wifi5g =jo.getJSONObject("wifi_5G");
                                    if(wifi5g.has("status")) {
                                        // status is read as a boolean and shown as "开启" for true
                                        // and "关闭" for false; the same mapping is used for wifi
                                        // status and guestMode below.
                                        if(wifi5g.getBoolean("status")) {
                                            WiFi5GTxt.setText("开启");
                                        } else {
                                            WiFi5GTxt.setText("关闭");
                                        }
                                    }
                                    if(wifi5g.has("name")) {
                                        wifi5GNameTxt.setText(wifi5g.getString("name"));
                                    }
                                }
                            }else{
                                wifi5GLay.setVisibility(View.GONE);
                            }
                        }

                        if(jo.has("wifi")) {
                            JSONObject wifi = jo.getJSONObject("wifi");
                            if(wifi.has("status")) {
                                if(wifi.getBoolean("status")) {
                                    WiFiTxt.setText("开启");
                                } else {
                                    WiFiTxt.setText("关闭");
                                }
                            }
                            if(wifi.has("name")) {
                                wifiNameTxt.setText(wifi.getString("name"));
                            }
                            if(wifi.has("guestMode")) {
                                if(wifi.getBoolean("guestMode")) {
                                    wifiGuestTxt.setText("开启");
                                } else {
                                    wifiGuestTxt.setText("关闭");
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Reached on a malformed body or a key of the wrong type; labels already set
                    // before the failure keep their new text.
                    e.printStackTrace();
                    showToast("数据获取失败");
                }
            }else {
                showToast("数据获取失败");
            }
        }
    }

}
