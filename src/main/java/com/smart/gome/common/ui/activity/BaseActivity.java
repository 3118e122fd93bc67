/*
 * Base for activities that share slide transitions and title-bar handling. Each subclass supplies
 * its title view through getTitleLayout; that view is hidden while a system action mode is active,
 * and its window token is used to close the soft keyboard when the activity pauses. Subclasses
 * call init to run initView then initEvent, and use the do* helpers so each start or finish is
 * followed by a matching overridePendingTransition.
 */
package com.smart.gome.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.smart.gome.common.ui.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isMainActivity()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause so the keyboard is dismissed whenever the activity leaves the
        // foreground.
        hideIMEWindow();
    }

    @Override
    protected void onDestroy() {
        if (!isMainActivity()) {
        }
        super.onDestroy();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Any exception from the subclass's getTitleLayout is ignored so the action mode still
        // starts normally.
        try {
            View titleLayout = getTitleLayout();
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        try {
            View titleLayout = getTitleLayout();
            if (titleLayout != null) {
                titleLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    protected void hideIMEWindow() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //强制隐藏键盘
            // The keyboard is hidden through the title view's window token, so if getTitleLayout
            // returns null nothing is hidden.
            if (imm != null && getTitleLayout() != null) {
                imm.hideSoftInputFromWindow(getTitleLayout().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    public abstract View getTitleLayout();

    /**
     * activity onCreate与findView相关联
     */
    public void init() {
        // initView runs first so the views exist before initEvent works with them.
        initView();
        initEvent();
    }

    protected boolean isMainActivity() {
        return false;
    }

    /**
     * 为子类提供初始化View
     */
    public abstract void initView();

    /**
     * 为子类提供初始化事件
     */
    public abstract void initEvent();

    /**
     * startActivity
     *
     * @param intent
     */
    public void doStartActivity(Intent intent) {
        startActivity(intent);
        // overridePendingTransition takes effect only right after startActivity; 8194 selects
        // in_from_right with out_to_left.
        setAnim(8194);
    }

    /**
     * 从当前Activity打开新Activity
     *
     * @param intent
     * @param requestCode
     */
    public void doStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        setAnim(8194);
    }

    /**
     * 从当前Activity退出
     */
    public void doFinish() {
        finish();
        // Called after finish so the transition applies to this exit; 8193 selects in_from_left
        // with out_to_right.
        setAnim(8193);
    }

    /**
     * @param type 切换动画类型：8193 左入右出，8194 右入左出，8210 上入下出，8209 下入上出，其他无动画
     */
    public void setAnim(int type) {
        if (type == 8193) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (type == 8194) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (type == 8210) {
            overridePendingTransition(R.anim.in_from_top, R.anim.out_to_down);
        } else if (type == 8209) {
            overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
        } else {
            // Any other value, for example 0, passes 0 for both animations, so the switch shows no
            // animation.
            overridePendingTransition(0, 0);
        }
    }


}
