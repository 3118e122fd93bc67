/*
 * Activity base that, on create, obtains the network service and system manager singletons for
 * subclasses, shows short toasts, and handles a back button: when it is the only activity left in
 * its task it first opens HomeActivity, then finishes.
 */
package com.smart.gome.common.youku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.youku.manager.SystemManager;
import com.smart.gome.youku.network.INetWorkService;
import com.smart.gome.youku.network.NetWorkService;

/**
 * 窗口Activity
 *
 */
public class WindowActivity extends BaseActivity {
    /**
     * 标题Text
     */
    protected TextView titleText;

    /**
     * 返回按钮
     */
    protected ImageButton backButton;

    protected INetWorkService netWorkService;

    protected SystemManager systemManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained after super.onCreate, so they are not yet set while the parent's onCreate runs.
        netWorkService = NetWorkService.getInstance();
        systemManager = SystemManager.getInstance();
    }

    @Override
    protected void initMessageHandler() {
    }

    /**
     * 显示吐司
     *
     * @param text 吐司内容
     */
    public void showToast(String text) {
        Toast
                .makeText(this, text, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 返回按钮点击事件处理器
     */
    public void backBtnClickHandle(View source) {
        // Finishing the root activity alone would end the task, so HomeActivity is started first
        // to keep the user inside the app.
        if (this.isTaskRoot()) {
            backToHome();
        }
        this.finish();
    }

    protected void backToHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        this.startActivity(intent);
    }
}
