/*
 * Shows a lucky-draw web page in the H5 base activity, with the page title taken from the
 * launching intent. The page URL carries the current session id. The back icon finishes the
 * activity and the right-hand text opens WXEntryActivity. The content layout is made visible in
 * refreshComplete.
 */
package com.smart.gome.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseH5Activity;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.wxapi.WXEntryActivity;

public class LuckyDrawActivity extends BaseH5Activity implements View.OnClickListener {

    /**
     * Intent extra key whose string value becomes the top-bar title.
     */
    public static String PARAM_TITLE = "param_title";

    private RelativeLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw);
        initView();
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.content_view);
        ImageView back = (ImageView) findViewById(R.id.img_common_top_leftImg);
        back.setOnClickListener(this);
        TextView share = (TextView) findViewById(R.id.txt_common_top_rightTv);
        share.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.txt_common_top_titleTv);
        title.setText(getIntent().getStringExtra(PARAM_TITLE));

        // webView and url are inherited fields, both assigned here before super.loadWebView() runs
        // on the next lines.
        webView = (WebView) findViewById(R.id.webView);
        // The session id follows the "#android/" part, so it travels in the URL fragment after the
        // "env=prod" query.
        url = H5UpdateManager.getInstance().getH5UrlRootPath(eaApp) + "luck_draw.html?env=prod#android/" + eaApp.getCurUser().getSessionId();
        super.loadWebView();
    }

    @Override
    protected void initMessageHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_top_leftImg:
                finish();
                break;

            case R.id.txt_common_top_rightTv:
                doStartActivity(this, WXEntryActivity.class);
                break;
        }
    }

    @Override
    public void setParamBlueteeth(String string) {

    }

    @Override
    protected void refreshComplete() {
        // layout is assigned in initView, which onCreate calls, so it is set before this callback
        // can use it.
        layout.setVisibility(View.VISIBLE);
    }

}
