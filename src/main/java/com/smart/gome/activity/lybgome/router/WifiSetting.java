/*
 * Loads the Wi-Fi settings of the router in LYBConfig.sCurrentDevice and lets the user edit the
 * 2.4G and 5G bands, guest mode and the signal mode, then writes the changes back. onCreate builds
 * the views and sends a "network" request. The reply arrives on handlerNetworkInfo, which copies
 * the data into the m* fields and calls refreshView to set the views and switch tags. Clicks then
 * change the tags and fields, and a channel choice returns through channelHandler. Saving runs
 * comitToLYB, which validates input and fills joValue and joValue5g, then shows a dialog whose
 * setListener sends both objects; the reply goes to handler.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.bean.RouterNetworkInfo;
import com.smart.gome.youku.model.YoukuRouter;
import com.smart.gome.youku.view.ChannelListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the 2.4G and 5G Wi-Fi settings of LYBConfig.sCurrentDevice. On-screen switch state lives
 * in each ImageView's tag as the string "true" or "false". comitToLYB() and isVisibleRssid() read
 * these tags, not the m* fields, so the tags decide what is saved.
 */
public class WifiSetting extends WindowActivity implements View.OnClickListener {

    /**
     * Sent with the SignalActivity launch. onActivityResult only reads extras when this code comes
     * back with result code 500.
     */
    private static final int REQUEST_CODE  = 200;
    // 24g
    private ImageView        switchWifi;
    /**
     * Holds the 2.4G name, password, channel and hide fields and is shown only while the 2.4G
     * switch is on. onClick also compares its id against a grandparent view to tell which band a
     * shared control belongs to.
     */
    private LinearLayout     layoutToSwitchOn;
    private ImageView        switchHide;
    private TextView         WifiChanel;
    private TextView         WifiRssi;
    private Button           saveBtn;
    private EditText         WifiName;
    private EditText         WifiPwd;
    /**
     * Its tag follows the same "true"/"false" rule. It can only be tapped while 2.4G is on.
     */
    private ImageView        switchGuest;
    private TextView         WifiGuest;

    /**
     * These hold the values as loaded from the router. Saving reads the fields and tags instead.
     */
    private String           mWifiStatus         = "";
    /**
     * Also used as the base of the guest network label, so that label shows the name from the
     * router, not an edited one.
     */
    private String           mWifiName           = "";
    private String           mWifiPwd            = "";
    private String           mWifiHidden         = "";
    private String           mWifiGuestStatus    = "";
    // 5g
    private LinearLayout     layoutToSwitchOn5G;
    private ImageView        switchWifi_5g;
    private ImageView        switchHide_5g;
    private TextView         describle_5g;
    private TextView         WifiChanel_5g;
    private EditText         WifiName_5g;
    private EditText         WifiPwd_5g;
    /**
     * Created in initView and filled by jsonInit in handlerNetworkInfo. The save reply only writes
     * the hidden flag back into it.
     */
    private RouterNetworkInfo mNetworkInfo;
    // 空中信号开关
    private RelativeLayout   intoRssi;
    // 空中信号开关判断
    private LinearLayout                _24gOr5gSwitchOpen;
    private TextView                    _24gOr5gSwitchClose;

    /**
     * A signal mode held as a numeric string. initRSSI parses it and labels 0, 1 and 2. comitToLYB
     * sends it as txpfullmode when timing is on and as wifi_txpwr otherwise.
     */
    private String WifiRssiValue;
    // 时间点
    private String txptimingenable = "false";
    /**
     * Set from the router reply or from SignalActivity. Like txptime, it is sent only when
     * txptimingenable is "true".
     */
    private String txptimemode;
    private String txptime;
    // 获取信道结束值
    private int channelValuse         ;
    /**
     * The 5G counterpart of channelValuse, set the same way and sent in joValue5g.
     */
    private int                      channelValuse5G;
    /**
     * Index 0 ("自动") pairs with channel value 0. The other entries are the selectable channel
     * numbers.
     */
    String[]                 channels            = {"自动", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
    String[]                 channels5g          = {"自动", "36", "40", "44", "48", "52", "56", "60", "64", "149", "153", "157", "161", "165"};
    /**
     * Starts as "0", so the 5G controls stay disabled until a reply says otherwise.
     */
    private String                   isSupport5g         = "0";
    /**
     * One shake animation built in initView and shared by every field that fails validation.
     */
    private Animation        animation;

    private String           mWifiStatus5g       = "";
    private String           mWifiName5g         = "";
    private String           mWifiPwd5g          = "";
    private String           mWifiHidden5g       = "";
    // 获取保存后输入的信息
    private JSONObject joValue;
    /**
     * comitToLYB writes these and setListener reads them when the user confirms. A later save
     * attempt replaces both, even if it stops at validation.
     */
    private JSONObject joValue5g;
    // 确认对话框的提示内容
    private String toastStr="确定修改WiFi设置吗？修改后，将会重启WiFi，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi。";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting);
        initView();
        // Runs after initView() because the response handler writes into the views created there.
        getNetworkInfo();
    }

    /**
     * Looks up the shared views, registers this activity as the click listener, and then builds
     * each band's views.
     */
    void initView() {
        // Created before the request so handlerNetworkInfo has an object to fill.
        mNetworkInfo = new RouterNetworkInfo();
        TextView centerLabel = (TextView) findViewById(R.id.title_label);
        centerLabel.setText("Wi-Fi设置");
        // 初始化2.4G 或者  5 G 数值开或者关 tag
        _24gOr5gSwitchOpen=(LinearLayout) findViewById(R.id._24or5gopen);
        _24gOr5gSwitchClose=(TextView) findViewById(R.id._24or5gclose);

        switchGuest = (ImageView) findViewById(R.id.guest_switch_btn);
        switchGuest.setOnClickListener(this);
        WifiRssi = (TextView) findViewById(R.id.wifi_rssi);
        WifiGuest = (TextView) findViewById(R.id.guest_text);
        intoRssi = (RelativeLayout) findViewById(R.id.torssid);
        intoRssi.setOnClickListener(this);
        animation = shakeAnimation(3);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        initView24G();
        initView5G();
    }

    void initView24G() {
        layoutToSwitchOn = (LinearLayout) findViewById(R.id.switch_on_layout_24g);
        switchWifi = (ImageView) findViewById(R.id.wifi_switch_btn);
        switchWifi.setOnClickListener(this);
        // The 2.4G fields are looked up inside layoutToSwitchOn because the 5G layout reuses the
        // same ids. findViewById on the activity would return whichever match comes first.
        WifiName = (EditText) layoutToSwitchOn.findViewById(R.id.wifi_name);
        WifiPwd = (EditText) layoutToSwitchOn.findViewById(R.id.wifi_pwd);
        WifiChanel = (TextView) layoutToSwitchOn.findViewById(R.id.wifi_chanell);
        WifiChanel.setOnClickListener(this);
        switchHide = (ImageView) layoutToSwitchOn.findViewById(R.id.hide_switch_btn);
        switchHide.setOnClickListener(this);
    }

    void initView5G() {
        layoutToSwitchOn5G = (LinearLayout) findViewById(R.id.switch_on_layout_5g);
        switchWifi_5g = (ImageView) findViewById(R.id.wifi_switch_btn_5g);
        switchWifi_5g.setOnClickListener(this);
        describle_5g = (TextView) findViewById(R.id.describle_5g);
        // Scoped to layoutToSwitchOn5G for the same reason, so each band gets its own EditText
        // objects.
        WifiName_5g = (EditText) layoutToSwitchOn5G.findViewById(R.id.wifi_name);
        WifiPwd_5g = (EditText) layoutToSwitchOn5G.findViewById(R.id.wifi_pwd);
        WifiChanel_5g = (TextView) layoutToSwitchOn5G.findViewById(R.id.wifi_chanell);
        WifiChanel_5g.setOnClickListener(this);
        switchHide_5g = (ImageView) layoutToSwitchOn5G.findViewById(R.id.hide_switch_btn);
        switchHide_5g.setOnClickListener(this);
    }

    /**
     * Runs once, after a successful load. It turns the loaded m* values into images, tags and
     * texts.
     */
    void refreshView() {
        refreshViewFor24g();
        refreshViewFor5g();
        // 根据 2.4G / 5G 的开关状态决定是否显示空中信号设置
        if (mWifiStatus.equals("true") || mWifiStatus5g == null || mWifiStatus5g.equals("true")) {
        	 _24gOr5gSwitchOpen.setVisibility(View.VISIBLE);
             _24gOr5gSwitchClose.setVisibility(View.GONE);
             intoRssi.setClickable(true);
        }else{
        	 _24gOr5gSwitchOpen.setVisibility(View.GONE);
             _24gOr5gSwitchClose.setVisibility(View.VISIBLE);
             intoRssi.setClickable(false);
        }

        // 空中信号
        initRSSI(Integer.parseInt(WifiRssiValue));
        // The guest tag set here is what comitToLYB later sends as wifi_guest.
        if (mWifiGuestStatus.equals("true")) {
            switchGuest.setImageResource(R.drawable.pic_switchon);
            switchGuest.setTag("true");
            // "$" in the resource is replaced by the loaded 2.4G name plus "_Guest", for example
            // "Home" becomes "Home_Guest". The name comes from the loaded value, not from the
            // edited field.
            WifiGuest.setText(getResources().getString(R.string.wifisetting_wifi_guest_mode_de_open).replace("$", mWifiName + "_Guest"));
        } else {
            switchGuest.setImageResource(R.drawable.pic_switchoff);
            switchGuest.setTag("false");
            WifiGuest.setText(getResources().getString(R.string.wifisetting_wifi_guest_mode_de));
        }
        // The guest switch stays untappable while 2.4G is off.
        if (!mWifiStatus.equals("true")) {
            switchGuest.setClickable(false);
        }
        // 初始化判断
        isVisibleRssid();
    }

    /**
     * Any value other than "true", null included, counts as off. When off, the fields stay empty
     * because initViewFor24g is skipped.
     */
    void refreshViewFor24g() {
        if (!"true".equals(mWifiStatus)) {
            layoutToSwitchOn.setVisibility(View.GONE);
            switchWifi.setImageResource(R.drawable.pic_switchoff);
            switchWifi.setTag("false");
        } else {
            layoutToSwitchOn.setVisibility(View.VISIBLE);
            switchWifi.setImageResource(R.drawable.pic_switchon);
            switchWifi.setTag("true");
            initViewFor24g();
        }
    }

    /**
     * Copies the loaded 2.4G values into the fields. onClick also calls it when 2.4G is switched
     * on after being loaded as off, so the fields show the router's values.
     */
    void initViewFor24g() {
        WifiName.setText(mWifiName);
        WifiPwd.setText(mWifiPwd);
        // Channel 0 means automatic and shows as "自动", matching index 0 of the channel arrays.
        if(channelValuse==0){
            WifiChanel.setText("自动");
        }else{
            WifiChanel.setText(""+channelValuse);
        }
        
        if (mWifiHidden.equals("true")) {
            switchHide.setImageResource(R.drawable.pic_switchon);
            switchHide.setTag("true");
        } else {
            switchHide.setImageResource(R.drawable.pic_switchoff);
            switchHide.setTag("false");
        }

    }

    /**
     * With 5G unsupported, the layout is left in its inflated state and the switch tag is never
     * set, so later tag reads on this switch return null.
     */
    void refreshViewFor5g() {
        // A value of "0" means no 5G radio. The 5G switch is disabled and its tag is never set.
        if (isSupport5g.equals("0")) {
            switchWifi_5g.setEnabled(false);
            describle_5g.setText(getResources().getString(R.string.wifisetting_nosupport5g));
        } else if (!"true".equals(mWifiStatus5g)) {
            layoutToSwitchOn5G.setVisibility(View.GONE);
            switchWifi_5g.setImageResource(R.drawable.pic_switchoff);
            switchWifi_5g.setTag("false");
        } else {
            layoutToSwitchOn5G.setVisibility(View.VISIBLE);
            switchWifi_5g.setImageResource(R.drawable.pic_switchon);
            switchWifi_5g.setTag("true");
            initViewFor5g();
        }
    }

    /**
     * Mirrors initViewFor24g with the 5G values. onClick calls it when 5G is switched on after
     * being loaded as off.
     */
    void initViewFor5g() {
        WifiName_5g.setText(mWifiName5g);
        WifiPwd_5g.setText(mWifiPwd5g);
        if(channelValuse5G==0){
            WifiChanel_5g.setText("自动");
        }else{
            WifiChanel_5g.setText(""+channelValuse5G);
        }
        if (mWifiHidden5g.equals("true")) {
            switchHide_5g.setImageResource(R.drawable.pic_switchon);
            switchHide_5g.setTag("true");
        } else {
            switchHide_5g.setImageResource(R.drawable.pic_switchoff);
            switchHide_5g.setTag("false");
        }

    }

    /**
     * Receives the reply to getLuYouBao. what 200 carries the JSON text in obj. Any other what is
     * ignored, so the page keeps its starting values.
     */
    private Handler handlerNetworkInfo = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // The progress indicator started in getNetworkInfo() is hidden for every message,
            // whatever its outcome.
            Alert.hideProcess();

            int result;
            int whatType = msg.what;

            try {
                switch (whatType) {
                case 200:
                    // A reply that cannot be parsed, or that lacks result or data, throws
                    // JSONException. It is caught below and only logged.
                    JSONObject json = new JSONObject((String) msg.obj);
                    result = json.getInt("result");
                    // Any result other than 0 leaves the page with its initial values and no
                    // message.
                    if (result == 0) {
                        // jsonInit must run before the getters, and refreshView comes last because
                        // it reads every field assigned here.
                        mNetworkInfo.jsonInit(json.getJSONObject("data"));
                        mWifiStatus = mNetworkInfo.getEnable();
                        mWifiName = mNetworkInfo.getWifiName();
                        mWifiPwd = mNetworkInfo.getWifiPwd();
                        mWifiHidden = mNetworkInfo.getWifiHidden();
                        channelValuse = mNetworkInfo.getChannal();
                        mWifiGuestStatus = mNetworkInfo.getGuestMode();
                        // The full-day mode is preferred when the router sends one. Otherwise the
                        // strength mode is used.
                        WifiRssiValue = mNetworkInfo.getTxpfullmode() == null ? mNetworkInfo.getStrengthMode() : mNetworkInfo.getTxpfullmode();
                        // 空中信号值的处理
                        txptimingenable = mNetworkInfo.getTxptimingenable();
                        txptimemode = mNetworkInfo.getTxptimemode();
                        txptime = mNetworkInfo.getTxptime();
                        // 空中信号处理结束
                        isSupport5g = mNetworkInfo.getHave5G();
                        mWifiStatus5g = mNetworkInfo.getEnable5g();
                        mWifiName5g = mNetworkInfo.getWifiName5g();
                        mWifiPwd5g = mNetworkInfo.getWifiPwd5g();
                        mWifiHidden5g = mNetworkInfo.getWifiHidden5g();
                        channelValuse5G = mNetworkInfo.getChannal5g();
                        refreshView();
                    }
                    break;

                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    // 获取信道
    private Handler channelHandler = new Handler() {

        // Each choice made in a channel picker arrives here and only updates the field and the
        // label. Nothing reaches the router until a save.
        public void handleMessage(android.os.Message msg) {

            // arg1 selects the band: 5 for 5G and 24 for 2.4G, the same numbers the pickers are
            // built with in onClick. msg.what carries the chosen channel, where 0 means automatic.
            int type = msg.arg1;

            switch (type) {

            // 5G channel
            case 5:
                // For example, picking "149" in the 5G list stores 149 and shows "149". Picking
                // "自动" stores 0 and shows "自动".
                channelValuse5G = msg.what;
                if(channelValuse5G ==0){
                    WifiChanel_5g.setText("自动");
                }else{
                    WifiChanel_5g.setText(""+channelValuse5G);
                }
                break;
                // 2.4G channel
            case 24:
                channelValuse = msg.what;
                if(channelValuse ==0){
                    WifiChanel.setText("自动");
                }else{
                    WifiChanel.setText(""+channelValuse);
                }
                break;

            default:
                break;
            }

        }
    };

    /**
     * Maps 0, 1 and 2 to the three signal mode labels. Any other number leaves the label as it
     * was.
     */
    private void initRSSI(int mode) {
        switch (mode) {
        case 0:
            WifiRssi.setText("绿色模式");
            break;
        case 1:
            WifiRssi.setText("标准模式");
            break;
        case 2:
            WifiRssi.setText("穿墙模式");
            break;

        default:
            break;
        }
    }

    /**
     * Sends the request and shows the progress indicator that handlerNetworkInfo hides. The reply
     * is handled asynchronously, so the views keep their empty state until it arrives.
     */
    private void getNetworkInfo() {
        LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice, handlerNetworkInfo, "network");
        Alert.sendTask(this);
    }

    /**
     * 点击回退键
     */
    @Override
    public void backBtnClickHandle(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
        case R.id.wifi_chanell:
            // 判断时2.4G 还是5G的列表
            View ll = (View) v.getParent().getParent();
            // A grandparent matching neither band layout does nothing.
            if (ll.getId() == R.id.switch_on_layout_24g) {
                // The picker gets the full channel list, the current value and channelHandler. The
                // number passed to the constructor comes back as arg1 so channelHandler knows the
                // band.
                ChannelListView channel = new ChannelListView(24);
                channel.showBottomView(v, channels, channelValuse, channelHandler, null, null);
            } else if (ll.getId() == R.id.switch_on_layout_5g) {// 这种情况为5G
                ChannelListView channel5g = new ChannelListView(5);
                channel5g.showBottomView(v, channels5g, channelValuse5G, channelHandler, null, null);
            }

            break;
        case R.id.hide_switch_btn:
            // 判断是5G 还是 2.4g
            View hide_swith_parent_view = (View) v.getParent().getParent();
            if (hide_swith_parent_view.getId() == R.id.switch_on_layout_24g) {
                // 2.4 G
                mWifiHidden = (String) switchHide.getTag();
                if ("true".equals(mWifiHidden)) {
                    switchHide.setTag("false");
                    switchHide.setImageResource(R.drawable.pic_switchoff);
                } else {
                    switchHide.setTag("true");
                    switchHide.setImageResource(R.drawable.pic_switchon);
                }
            } else if (hide_swith_parent_view.getId() == R.id.switch_on_layout_5g) {
                // 5g
                mWifiHidden5g = (String) switchHide_5g.getTag();
                if ("true".equals(mWifiHidden5g)) {
                    switchHide_5g.setTag("false");
                    switchHide_5g.setImageResource(R.drawable.pic_switchoff);
                } else {
                    switchHide_5g.setTag("true");
                    switchHide_5g.setImageResource(R.drawable.pic_switchon);
                }
            }
            break;
        case R.id.save_btn:
            comitToLYB();
            break;
        case R.id.wifi_switch_btn:
            // The tag is the state. The flip is applied to the tag, the image and the detail
            // layout together.
            String wifiStatus = (String) switchWifi.getTag();
            if ("true".equals(wifiStatus)) {
                switchWifi.setTag("false");
                switchWifi.setImageResource(R.drawable.pic_switchoff);
                layoutToSwitchOn.setVisibility(View.GONE);
                // Guest mode cannot stay on without 2.4G. Clearing the guest tag here means the
                // save sends wifi_guest "0".
                switchGuest.setImageResource(R.drawable.pic_switchoff);
                WifiGuest.setText(getResources().getString(R.string.wifisetting_wifi_guest_mode_de));
                switchGuest.setTag("false");
                switchGuest.setClickable(false);
                super.showToast("关闭2.4G网络将会自动关闭WIFI访客模式");

            } else {
                switchWifi.setTag("true");
                switchWifi.setImageResource(R.drawable.pic_switchon);
                layoutToSwitchOn.setVisibility(View.VISIBLE);
                switchGuest.setClickable(true);
                // 第一次初始化此页面
                if (!"true".equals(mWifiStatus)) {
                    // Because the condition tests the loaded status, each time 2.4G is turned back
                    // on the fields are refilled with the loaded values and earlier edits are
                    // lost. When 2.4G was loaded as on, the edits stay.
                    initViewFor24g();
                }
            }
            // After each 2.4G toggle, the signal row is shown or hidden again based on the current
            // tags of both bands.
            isVisibleRssid();
            break;

        // 5G Wi-Fi switch
        case R.id.wifi_switch_btn_5g:
            String wifiStatus5g = (String) switchWifi_5g.getTag();
            // A null tag, which occurs when 5G is unsupported, is not "true", so a tap would turn
            // the switch on.
            if ("true".equals(wifiStatus5g)) {
                switchWifi_5g.setTag("false");
                switchWifi_5g.setImageResource(R.drawable.pic_switchoff);
                layoutToSwitchOn5G.setVisibility(View.GONE);
            } else {
                switchWifi_5g.setTag("true");
                switchWifi_5g.setImageResource(R.drawable.pic_switchon);
                layoutToSwitchOn5G.setVisibility(View.VISIBLE);
                if (!"true".equals(mWifiStatus5g)) {
                    initViewFor5g();
                }
            }
            isVisibleRssid(); 
            break;
            // 空中信号开关
        case R.id.torssid:
            // Null values become "false" or "" so SignalActivity always receives all four extras.
            intent = new Intent(this, SignalActivity.class);  
            intent.putExtra("txptimingenable", txptimingenable==null?"false":txptimingenable);
            intent.putExtra("txpfullmode", WifiRssiValue==null?"":WifiRssiValue);
            intent.putExtra("txptimemode", txptimemode==null?"":txptimemode);
            intent.putExtra("txptime", txptime==null?"":txptime);
            // The chosen values come back in onActivityResult under REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE);
            break;

        // 访客模式
        case R.id.guest_switch_btn:
            // Only the tag, image and text change here. The guest setting reaches the router only
            // through the wifi_guest key on save.
            String guestStatus = (String) switchGuest.getTag();
            if ("true".equals(guestStatus)) {
                switchGuest.setTag("false");
                switchGuest.setImageResource(R.drawable.pic_switchoff);
                WifiGuest.setText(getResources().getString(R.string.wifisetting_wifi_guest_mode_de));
            } else {
                switchGuest.setTag("true");
                switchGuest.setImageResource(R.drawable.pic_switchon);
                WifiGuest.setText(getResources().getString(R.string.wifisetting_wifi_guest_mode_de_open).replace("$", mWifiName + "_Guest"));
            }
            break;
        }
    }

    // 设置信息
    private void comitToLYB() {
             // Both objects are rebuilt on each save attempt. An early return below skips the
             // dialog, so nothing is sent until both bands pass validation.
             joValue = new JSONObject();
             // These are fields rather than locals because setListener reads them later, after the
             // dialog is confirmed.
             joValue5g = new JSONObject();
        try {
            // 5G
            String dual_wifi = (String) switchWifi_5g.getTag();
            // 5G is checked before 2.4G, so a bad 5G entry is reported first. The && stops at the
            // name, so an empty name is reported and shaken without checking the password.
            if ("true".equals(dual_wifi)) {
                if (this.wifiNameisLegal(WifiName_5g, "name") && this.wifiNameisLegal(WifiPwd_5g, "pwd")) {
                    // Values are sent as typed, without trimming, once they pass the length
                    // checks.
                    joValue5g.put("wifi_ssid", WifiName_5g.getText().toString());
                    joValue5g.put("wifi_pwd", WifiPwd_5g.getText().toString());
                    // The channel is sent as a string, "0" for automatic.
                    joValue5g.put("wifi_channal", "" + channelValuse5G);
                    joValue5g.put("wifi_enable", "1");

                    String dual_hide = (String) switchHide_5g.getTag();
                    // Switch tags map to "1" or "0" in the request.
                    joValue5g.put("wifi_hidden", dual_hide.equals("true") ? "1" : "0");
                } else {
                    return;
                }
            } else {
                // With 5G off or its tag unset, only wifi_enable "0" is sent, and the 5G name,
                // password and channel are left out.
                joValue5g.put("wifi_enable", "0");
            }
            // 2.4G
            String wifi = (String) switchWifi.getTag();
            // When both checks pass, the 2.4G object gets the same keys as the 5G one.
            if (wifi.equals("true")) {
                if (this.wifiNameisLegal(WifiName, "name") && this.wifiNameisLegal(WifiPwd, "pwd")) {
                    joValue.put("wifi_ssid", WifiName.getText().toString());
                    joValue.put("wifi_pwd", WifiPwd.getText().toString());
                    joValue.put("wifi_channal", "" + channelValuse);
                    joValue.put("wifi_enable", "1");

                    String hide = (String) switchHide.getTag();
                    // The hide tag becomes "1" for "true" and "0" for anything else.
                    joValue.put("wifi_hidden", hide.equals("true") ? "1" : "0");
                } else {
                    return;
                }
            } else {
                joValue.put("wifi_enable", "0");
            }
            // 访客模式
            String guest = (String) switchGuest.getTag();
           
            // Guest mode and the signal settings travel only in the 2.4G object.
            joValue.put("wifi_guest", guest.equals("true") ? "1" : "0");
            // 空中信号
            if(txptimingenable.equals("true")){
                // With timing on, all four signal values go out under their own keys, including
                // the full-day mode as txpfullmode.
                joValue.put("txptimingenable", txptimingenable);
                joValue.put("txpfullmode", WifiRssiValue);
                joValue.put("txptimemode", txptimemode);
                joValue.put("txptime", txptime);
            }else{
                // With timing off, only the single mode is sent, under a different key.
                joValue.put("wifi_txpwr", WifiRssiValue);
            }
        } catch (JSONException e) {
            // A JSONException is only logged. Execution then falls through to the dialog with
            // whatever keys were already added.
            e.printStackTrace();
        }

        // If either band stays on, the dialog warns about the restart. If both are off, it warns
        // that wireless devices lose internet access.
        if("true".equals(switchWifi_5g.getTag())||((String) switchWifi.getTag()).equals("true")){
            toastStr="修改后，将会重启WiFi，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi。";
        }else {
            toastStr="关闭后，您的手机及其他无线设备将无法通过路由宝上网。";
        }

        // Cancel has no listener. Only the confirm button triggers setListener, which sends the
        // request.
        Alert.show(this, "确定修改WiFi设置吗？", toastStr, "取消", null, "确定", setListener);
    }

    /**
     * Wraps the two objects prepared by comitToLYB under their band keys and sends them to the
     * router. The reply arrives on handler.
     */
    private DialogInterface.OnClickListener setListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                JSONObject json = new JSONObject();
                // The request body is {"wifi": {...}, "wifi_5G": {...}}, built from the objects as
                // they were when comitToLYB() ran.
                json.put("wifi", joValue);
                json.put("wifi_5G", joValue5g);
                // Serialised here, so the router receives the objects as they are at the moment of
                // confirmation.
                LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice, handler, json.toString());
                Alert.sendTask(WifiSetting.this, "正在设置...");
            } catch (JSONException e) {
                e.printStackTrace();
            }
                        
        }
    };

    /**
     * Receives the reply to setLuYouBao. Success needs both what 200 and result 0. Every other
     * outcome shows the same failure toast and keeps the page open so the user can retry.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Alert.hideProcess();
            if (msg.what == 200) {
                // The starting value 1 makes an unparsable reply count as a failure.
                int statusCode = 1;
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    statusCode = json.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusCode == 0) {

                    if (LYBConfig.sCurrentDevice instanceof YoukuRouter) {
                        YoukuRouter router = (YoukuRouter) LYBConfig.sCurrentDevice;
                        // The cached router's SSID is taken from the 2.4G name field, whether or
                        // not 2.4G was switched on.
                        router.setSsid(WifiName.getText().toString());
                    }

                    Toast.makeText(WifiSetting.this, "设置成功", Toast.LENGTH_SHORT).show();
                    // mWifiHidden holds the loaded value or, after a tap on the 2.4G hide switch,
                    // the tag as it was before that tap.
                    mNetworkInfo.setWifiHidden(mWifiHidden);
                    // After a successful save, the page hands over to the router list and closes.
                    Intent intent = new Intent(WifiSetting.this, MyRouterListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WifiSetting.this, "设置失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(WifiSetting.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Applies the signal settings chosen in SignalActivity. They stay local until the next save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 500 from SignalActivity applies new values. Any other result keeps the
        // current ones.
        if (requestCode == REQUEST_CODE && resultCode == 500) {
            txptimingenable = data.getStringExtra("txptimingenable");
            WifiRssiValue = data.getStringExtra("txpfullmode");
            // The label is refreshed right away with the returned mode.
            initRSSI(Integer.parseInt(WifiRssiValue));
            if(txptimingenable.equals("true")){
                txptimemode = data.getStringExtra("txptimemode");
                // An empty or missing time falls back to "18:00-00:00". With timing off,
                // txptimemode and txptime keep their old values, but those values are not sent.
                txptime = data.getStringExtra("txptime")==null||"".equals(data.getStringExtra("txptime"))?"18:00-00:00":data.getStringExtra("txptime");
            }
            // Logs the four values to standard output.
            System.out.println("开关："+txptimingenable+" 全天模式："+WifiRssiValue+" 时间段模式："+txptimemode+" 时间："+txptime);
        } 

    }

    // 输入合法性检查--目前只检查wifi名和密码
    private boolean wifiNameisLegal(EditText edittext, String type) {
        // Names must be non-empty and at most 30 characters. Passwords must be 8 to 32 characters.
        // Any other type passes. For example, "abc" as a password fails because 3 < 8, and an
        // empty password fails too. Each failure toasts, shakes and focuses the field, then
        // returns false.
        String wifiString = edittext.getText().toString();
        if (type.equals("name")) {
            if (TextUtils.isEmpty(wifiString)) {
                Toast.makeText(WifiSetting.this, "WiFi名字不能为空!", Toast.LENGTH_SHORT).show();
                edittext.startAnimation(animation);
                edittext.requestFocus();
                return false;
            } else if (wifiString.length() > 30) {
                Toast.makeText(WifiSetting.this, "WiFi名字最多只能为30位!", Toast.LENGTH_SHORT).show();
                edittext.startAnimation(animation);
                edittext.requestFocus();
                return false;
            }

        } else if (type.equals("pwd")) {
            // This one range check covers both an empty password and one that is too long, and
            // both get the same message.
            if (wifiString.length() < 8 || wifiString.length() > 32) {
                Toast.makeText(WifiSetting.this, getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
                edittext.startAnimation(animation);
                edittext.requestFocus();
                return false;
            }
        }

        // Returning true lets comitToLYB go on to copy the field's text into the request object.
        return true;

    }

    /**
     * 晃动动画，用于输入校验错误提示
     * 
     * @param counts
     *            晃动次数
     * @return 晃动动画
     */
    public Animation shakeAnimation(int counts) {
        // The field moves 0 to 10 px horizontally over 500 ms. CycleInterpolator(counts) swings it
        // back and forth counts times, three times for the instance built in initView. All fields
        // share that one instance.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    // 空中信号判断是否出现
    void isVisibleRssid() {
        // 先获取当前值
        String dual_wifi_1 = (String) switchWifi_5g.getTag();
        // A null tag, as on the 5G switch when 5G is unsupported, counts as off because
        // "true".equals(null) is false.
        String wifi_0 = (String) switchWifi.getTag();
        // 判断
        if ("true".equals(dual_wifi_1) || "true".equals(wifi_0)) {
            // Either band on makes the signal row tappable. With both off, it shows the closed
            // text and ignores taps.
            _24gOr5gSwitchOpen.setVisibility(View.VISIBLE);
            _24gOr5gSwitchClose.setVisibility(View.GONE);
            intoRssi.setClickable(true);
        } else {
            _24gOr5gSwitchOpen.setVisibility(View.GONE);
            _24gOr5gSwitchClose.setVisibility(View.VISIBLE);
            intoRssi.setClickable(false);
        }
    }

}
