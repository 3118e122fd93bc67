package com.smart.gome.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.smart.gome.R;
import com.smart.gome.activity.push.PushMsgHelper;
import com.smart.gome.base.BaseH5Activity;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 * 设备控制页(H5)。
 * extras：param_title 标题，param_url H5根目录下的页面地址，color 标题栏颜色；
 * 由推送打开时只有 PUSH_MESSAGE，按其中的 gid/did 找到设备后打开该设备的控制页。
 */
public class DeviceOperateActivity extends BaseH5Activity {

    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_COLOR = "color";
    /** H5页面跳转(gotoPage)打开下一级页面时的请求码 */
    public static final int REQUEST_OPERATE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_operate);
        initView();
    }

    private void initView() {
        topBar = new TopBarViewHolder(this);
        topBar.setRightImgVisibility(View.GONE);
        topBar.setRightTxtVisibility(View.GONE);
        topBar.setOnTopButtonClickedListener(topBarListener);

        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        String paramUrl = intent.getStringExtra(PARAM_URL);
        boolean hasColor = intent.hasExtra(PARAM_COLOR);
        int color = intent.getIntExtra(PARAM_COLOR, 0);

        if (TextUtils.isEmpty(paramUrl)) {
            // 推送消息：打开消息所指设备的控制页
            JsonPushRetInfo retInfo = PushMsgHelper.getPushMsg(intent);
            BaseInfoVO device = retInfo == null ? null : findDevice(retInfo.getGid(), retInfo.getDid());
            if (device == null || device.getTypeInfo() == null || !eaApp.isLoginState()) {
                finish();
                return;
            }
            eaApp.setCurDevice(device);
            title = device.getTypeInfo().getSecondType();
            hasColor = true;
            color = DeviceImageUtil.getNameColor(device.getTypeInfo().getBrand());
            String online = device.isOnline() || device.getTypeInfo().getType() == 4 ? "1" : "0";
            paramUrl = "real_controller.html?env=prod#android/" + eaApp.getCurUser().getSessionId()
                    + "/" + device.getTypeInfo().getProductId() + "/" + device.getGid() + "/" + device.getDid() + "/" + online;
        }

        topBar.setTitleContent(title);
        if (hasColor) {
            topBar.changeTopbarBackground(color);
        }

        webView = (WebView) findViewById(R.id.webView);
        url = H5UpdateManager.getInstance().getH5UrlRootPath(eaApp) + paramUrl;
        loadWebView();
    }

    private BaseInfoVO findDevice(String gid, String did) {
        for (BaseInfoVO info : eaApp.getDeviceList()) {
            if (TextUtils.equals(info.getGid(), gid) && TextUtils.equals(info.getDid(), did)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 下一级页面通过 deviceState 返回 param_url 时，本页加载该地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPERATE && resultCode == Activity.RESULT_OK && data != null) {
            String paramUrl = data.getStringExtra(PARAM_URL);
            if (!TextUtils.isEmpty(paramUrl)) {
                webView.loadUrl(H5UpdateManager.getInstance().getH5UrlRootPath(eaApp) + paramUrl);
            }
        }
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onRightTextClicked() {
        }
    };

    @Override
    protected void initMessageHandler() {

    }
}
