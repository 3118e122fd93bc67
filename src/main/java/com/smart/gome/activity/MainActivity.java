/*
 * Main screen with four tabs, each a fragment created on first use and never removed, switched by
 * one FragmentTransaction per change. Tab taps, fragment requests through onChanged and login
 * results all end in showTab, which refreshes the shown fragment except on its first call. After a
 * login every created fragment is refreshed and the recommend check runs again; the recommend
 * tasks are handed m_handler, which initMessageHandler sets to MainMessageHandler.
 */
package com.smart.gome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;

import com.smart.gome.R;
import com.smart.gome.activity.config.AddDeviceActivity;
import com.smart.gome.activity.home.HomeFragment;
import com.smart.gome.activity.home.VoiceControlActivity;
import com.smart.gome.activity.life.LifeFragment2;
import com.smart.gome.activity.mine.MineFragment;
import com.smart.gome.activity.model.ModelFragment;
import com.smart.gome.activity.push.PushMsgHelper;
import com.smart.gome.asynctask.user.GetRecommendTask;
import com.smart.gome.asynctask.user.RecommendTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.BaseFragment;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.component.popwindow.RecommendPopup;
import com.smart.gome.view.TopIndicator;

import java.lang.ref.WeakReference;

/**
 * 主界面：设备、生活、情景、我的四个页签
 */
public class MainActivity extends BaseActivity implements BaseFragment.CallBacks, TopIndicator.OnTopIndicatorListener {

    /** Tab indexes, in the order of the TopIndicator labels. */
    public static final int TAB_HOME = 0;
    public static final int TAB_LIFE = 1;
    public static final int TAB_MODEL = 2;
    public static final int TAB_MINE = 3;

    /**
     * Indexed by the TAB_ constants; a slot stays null until that tab is first shown or found by
     * tag.
     */
    private final BaseFragment[] fragments = new BaseFragment[4];
    private TopIndicator topIndicator;
    /**
     * -1 means no tab shown yet; showTab uses it to skip the refresh on its first call.
     */
    private int curTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        topIndicator = (TopIndicator) findViewById(R.id.top_indicator);
        topIndicator.setOnTopIndicatorListener(this);
        showTab(TAB_HOME);
        checkRecommend();
        H5UpdateManager.getInstance().autoUpdate(this);

        // A push message passed in the start intent is opened over the main screen at once, after
        // the home tab is set up.
        String pushMessage = getIntent().getStringExtra(PUSH_MESSAGE);
        if (!TextUtils.isEmpty(pushMessage)) {
            startActivity(PushMsgHelper.getMsgIntent(this, pushMessage));
        }
    }

    @Override
    public void onIndicatorSelected(int index) {
        showTab(index);
    }

    /** Shows one tab's fragment (created on first use) and tells it to refresh. */
    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                // Fragments the FragmentManager restores after the activity is recreated are found
                // by their "tab"+i tag, so a tab is not added twice.
                fragments[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        // index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
        if (fragments[index] == null) {
            fragments[index] = index == TAB_HOME ? new HomeFragment() : index == TAB_LIFE ? new LifeFragment2()
                    : index == TAB_MODEL ? new ModelFragment() : new MineFragment();
            ft.add(R.id.main_content, fragments[index], "tab" + index);
        }
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && i != index) {
                ft.hide(fragments[i]);
            }
        }
        ft.show(fragments[index]).commitNow();
        topIndicator.setTabsDisplay(this, index);
        // The call from onCreate finds curTab at -1, so only later switches refresh: onCreate
        // shows tab 0 without a refresh, then tapping tab 2 shows ModelFragment and calls
        // onStateChanged. Showing the same tab again refreshes it again.
        if (curTab != -1) {
            fragments[index].onStateChanged(new Message());
        }
        curTab = index;
    }

    /** A fragment asks for another tab: what is the tab index. */
    @Override
    public void onChanged(Message msg) {
        showTab(msg.what);
    }

    @Override
    protected void refreshLoginState() {
        // Only fragments already created are told; null slots are skipped.
        for (BaseFragment fragment : fragments) {
            if (fragment != null) {
                fragment.onStateChanged(new Message());
            }
        }
    }

    /** The login screens the tabs open come back here; the action that needed the login goes on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Four request codes count as login returns; 93, 98 and 99 then resume an action, while
        // 100 only refreshes and rechecks the recommender.
        boolean login = requestCode == 93 || requestCode == 98 || requestCode == 99 || requestCode == 100;
        // Nothing happens unless the login screen returned RESULT_OK and the app is now logged in.
        if (!login || resultCode != RESULT_OK || !eaApp.isLoginState()) {
            return;
        }
        refreshLoginState();
        checkRecommend();
        if (requestCode == 93) {
            doStartActivity(this, VoiceControlActivity.class);
        } else if (requestCode == 98) {
            showTab(TAB_MODEL);
        } else if (requestCode == 99) {
            doStartActivity(this, AddDeviceActivity.class);
        }
    }

    /** The "share" item of the home menu: enter who recommended the app. */
    public void showRecommendPopup() {
        RecommendPopup popup = new RecommendPopup(this, new RecommendPopup.OnRecommendClickListener() {
            @Override
            public void onRecommendSubmitClick(String code) {
                // The session id and the entered code go to RecommendTask, whose outcome arrives
                // later through m_handler.
                new RecommendTask(MainActivity.this, m_handler).execute(eaApp.getCurUser().getSessionId(), code);
            }
        });
        popup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
    }

    private void checkRecommend() {
        if (eaApp.isLoginState()) {
            // Runs only while logged in, because it reads the current user's session id.
            new GetRecommendTask(this, m_handler).execute(eaApp.getCurUser().getSessionId(), account());
        }
    }

    private String account() {
        String mobile = eaApp.getCurUser().getMobile();
        // Mobile number when set, else the email; the same value is used for the server check and
        // as the key of the stored recommend flag, so the two stay in step.
        return TextUtils.isEmpty(mobile) ? eaApp.getCurUser().getEmail() : mobile;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void initMessageHandler() {
        m_handler = new MainMessageHandler(this);
    }

    private static class MainMessageHandler extends BaseActivity.MessageHandler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; a
         * message for a gone activity is dropped.
         */
        private final WeakReference<MainActivity> mActivity;

        MainMessageHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // May be null when the message carries no "msg" text.
            String text = msg.getData().getString("msg");
            switch (msg.what) {
                case 36:
                    activity.isExit = false;
                    break;
                case 133:
                    activity.util.setRecommend(activity.account(), true);
                    activity.showToastMessage(R.string.recommend_success, 0);
                    break;
                case 34:
                case 134:
                    activity.showToastMessage(text, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
