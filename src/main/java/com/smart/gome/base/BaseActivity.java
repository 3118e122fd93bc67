/*
 * Base for the app's activities. On creation it compares the recorded process id with the running
 * process and restarts at WelcomeActivity if they differ; otherwise it registers the activity with
 * ActivityContainer, applies the language preference and calls the subclass's initMessageHandler.
 * Subclasses then use its helpers for navigation with transition animations, a shared toast, a
 * weakly held loading dialog and popups that dim the window until dismissed. errorHandle turns
 * REST failures into an error number and tip text, then shows them as a toast, an alert or a
 * logout popup. logout clears the session so that refreshLoginState can update the screen. Popups
 * anchor on mContentView, so the layout must be set through setContentView(int).
 */
package com.smart.gome.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.library.util.ActivityContainer;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.smart.gome.R;
import com.smart.gome.activity.init.WelcomeActivity;
import com.smart.gome.common.JpushUtil;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.component.popwindow.H5Popup;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.mqtt.MqttHelper;
import com.smart.gome.sina.AccessTokenKeeper;
import com.smart.gome.webapi.BaseRestApi;
import com.smart.gome.webapi.IRestApiListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * FragmentActivity父类
 */
public abstract class BaseActivity extends FragmentActivity implements IRestApiListener.DefaultErrorHandling {
    /**
     * Dialog id passed to removeDialog by the dismiss helpers that take no id.
     */
    public static final int MY_INT = 0;
    public static final int progress_dialog = 1;
    public static final String INTENT_REQUEST = "REQUEST";
    public static final String STRING_REQUEST = "PARAM";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    /**
     * Set by the first exit() call, and this class never clears it itself, so a second exit()
     * while it stays true shuts the app down.
     */
    protected boolean isExit;
    /**
     * Static, so one Toast built on the application context is shared by all activities, and a new
     * message replaces the old text instead of queuing another toast.
     */
    public static Toast toast = null;
    public EAApplication eaApp;
    /**
     * Must be assigned by the subclass in initMessageHandler, because exit() posts to it without a
     * null check.
     */
    protected MessageHandler m_handler;
    /**
     * Screen size in pixels and 80dp converted to pixels; these are static, so every activity's
     * initActivity rewrites the shared values.
     */
    private static float width;
    private static float height;
    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_EDIT = 2;
    public static final int RESULT_CANCEL = 3;
    private static float space;
    /**
     * One builder per activity, reused by showLogout and exitDialog; shownDialog holds the last
     * dialog built so that neither method stacks a second one while it is showing.
     */
    private AlertDialog.Builder dialog = null;
    private AlertDialog shownDialog = null;
    /**
     * Weak, so the loading dialog can be collected; every use goes through get(), which may return
     * null.
     */
    public WeakReference<ProgressDialog> wkPd;
    public TopBarViewHolder topBar;
    public PreferenceUtil util;
    /**
     * Subclasses that must open even in a fresh process set this to true before onCreate runs,
     * such as in a field initializer.
     */
    protected boolean ignorePidCheck = false;
    public View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进程号与记录不一致（进程被系统回收后重建）时，回到欢迎页重新启动
        if (AppDBHelper.getInstance().getConfigIntegerValue("APP_PID", -1) != android.os.Process.myPid() && !ignorePidCheck) {
            Intent i = new Intent(this, WelcomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            // 重启以后需要将之前的Activity退出掉
            System.exit(0);
        } else {
            initActivity(savedInstanceState);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here, rather than passing the id on, keeps the root view in mContentView for
        // popups to anchor on; layouts set with setContentView(View) leave it null.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(mContentView);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    };

    @Override
    protected void onPause() {
        super.onPause();
    };

    @Override
    protected void onResume() {
        super.onResume();
    };

    @Override
    public void onBackPressed() {
        // Routes Back through doFinish so that leaving a screen plays the same slide as an
        // explicit close.
        doFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Runs the subclass cleanup hook first, then detaches all views from the decor view,
            // then removes this activity from ActivityContainer. Any exception is printed and
            // swallowed so that destruction still completes.
            recyle();
            ViewGroup vp = (ViewGroup) getWindow().getDecorView();
            vp.removeAllViews();
            System.gc();
            ActivityContainer.getInstance().remove(this);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Empty hook for subclasses to release their own resources from onDestroy.
     */
    protected void recyle() {
    }

    private void initActivity(Bundle savedInstanceState) {
        // The cast holds only if the application class is EAApplication; otherwise a
        // ClassCastException ends onCreate.
        eaApp = (EAApplication) this.getApplication();
        ActivityContainer.getInstance().addActivity(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // 80 density-independent pixels in pixels; for example, at density 2.0 space is 160.
        space = 80 * dm.density;
        // Called before util and dialog are created, so a handler set up here cannot use them yet.
        initMessageHandler();
        util = new PreferenceUtil(this);
        // A stored language value of 0 selects simplified Chinese, and any other value selects
        // English.
        if (util.getIntegerValue("language") == 0) {
            setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else {
            setLanguage(Locale.ENGLISH);
        }
        dialog = new AlertDialog.Builder(this);
    }

    public void setLanguage(Locale languageId) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Changes the locale on the Resources configuration in place, so strings loaded afterwards
        // through getString use the new language.
        config.locale = languageId;
        resources.updateConfiguration(config, dm);
    }

    /**
     * 添加Handler类
     */
    public static abstract class MessageHandler extends Handler {
        @Override
        public abstract void handleMessage(Message msg);
    }

    public void exit() {
        // Two-press exit. The first call only shows the tip and posts message 36 to m_handler
        // after 2000 ms. A later call while isExit is true disconnects MQTT, stops H5 updates,
        // drops scene listeners and requests, closes the activities through clear() and kills the
        // process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
            m_handler.sendEmptyMessageDelayed(36, 2000);
        } else {
            MqttHelper.getInstance().disconnect();
            H5UpdateManager.getInstance().stopUpdate();
            SceneHelper.getInstance().clearSceneHelperListener();
            SceneHelper.getInstance().cancelRequest();
            this.clear();
            System.exit(0);
        }
    }

    /**
     * 初始化
     */
    protected abstract void initMessageHandler();

    public void showLogout(String info) {
        // Skips when a dialog from the shared builder is already visible, so repeated notices show
        // only one. The dialog is not cancelable, so only its button, which calls logout, closes
        // it.
        if (shownDialog == null || !shownDialog.isShowing()) {
            try {
                dialog.setCancelable(false);
                dialog.setMessage(info).setTitle(getString(R.string.logout_title));
                dialog.setPositiveButton(getString(R.string.logout_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        logout();
                    }
                });
                shownDialog = dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void exitDialog(String info) {
        // Same as showLogout, but with a cancel button that only closes the dialog.
        if (shownDialog == null || !shownDialog.isShowing()) {
            try {
                dialog.setCancelable(false);
                dialog.setMessage(info).setTitle(getString(R.string.logout_title));
                dialog.setPositiveButton(getString(R.string.logout_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        logout();
                    }
                });
                dialog.setNegativeButton(getString(R.string.logout_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                shownDialog = dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logout() {
        // Keeps the stored login info but blanks its session id, zeroes the stored count, clears
        // application state and authorization, and reloads scene data. It calls refreshLoginState
        // last.
        PreferenceUtil util = new PreferenceUtil(this);
        UserLoginPreferencesInfo loginInfo = util.getLoginInfo();
        if (null != loginInfo) {
            loginInfo.setSessionId("");
            util.save(loginInfo);
        }
        util.saveMyInfoNum(0);
        eaApp.clear();
        // 清除授权信息
        AccessTokenKeeper.clear(this);
        SceneHelper.getInstance().loadUserSceneData();
        refreshLoginState();
    }

    /**
     * Empty hook that logout calls last; override it to update the screen after the session is
     * cleared.
     */
    protected void refreshLoginState() {
    }

    /**
     * 退出全部
     */
    public void clear() {
        ActivityContainer.getInstance().exit();
    }

    /**
     * Unlike clear(), this also clears application state after passing clazz to
     * ActivityContainer.exit.
     */
    public void clear(Class clazz) {
        ActivityContainer.getInstance().exit(clazz);
        eaApp.clear();
    }

    /**
     * 显示Toast
     */
    public void showToastMessage(String msg, int type) {
        try {
            // The first call creates the shared toast with the given duration, and later calls
            // only change its text, so the first caller's duration is kept.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), msg, type);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast
     */
    public void showToastMessage(int msg, int type) {
        // Resource-id variant of the same shared-toast logic.
        try {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), msg, type);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面跳转动画
     *
     * @param anim 动画类型
     */
    public void setAnim(int anim) {
        // 8193 slides the new screen in from the left, 8194 from the right, 8210 from the top and
        // 8209 from the bottom; any other value turns the animation off. It must be called right
        // after startActivity or finish to apply to that transition.
        if (anim == 8193) {
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (anim == 8194) {
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (anim == 8210) {
            this.overridePendingTransition(R.anim.in_from_top, R.anim.out_to_down);
        } else if (anim == 8209) {
            this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
        } else {
            this.overridePendingTransition(0, 0);
        }
    }

    /**
     * 直接动画跳转
     *
     * @param context
     * @param clazz
     * @param i
     */
    public void doStartActivity(Context context, Class<?> clazz, Intent i) {
        // setClass replaces any component already on i while keeping its extras and flags.
        i.setClass(context, clazz);
        startActivity(i);
        setAnim(8194);
    }

    /**
     * 直接动画跳转
     *
     * @param context
     * @param clazz
     */
    public void doStartActivity(Context context, Class<?> clazz) {
        // Defaults to 8194, the slide in from the right; doFinish uses 8193 so that closing plays
        // the opposite direction.
        doStartActivity(context, clazz, 8194);
    }

    /**
     * @param context
     * @param clazz
     * @param type    动画类型，见setAnim
     */
    public void doStartActivity(Context context, Class<?> clazz, int type) {
        Intent intent0 = new Intent(context, clazz);
        startActivity(intent0);
        setAnim(type);
    }

    /**
     * @param context
     * @param clazz
     * @param type    动画类型，见setAnim
     * @param withflag
     */
    public void doStartActivity(Context context, Class<?> clazz, int type, boolean withflag) {
        Intent intent0 = new Intent(context, clazz);
        // With withflag, CLEAR_TOP brings an existing instance of clazz in the task back to the
        // top by finishing the activities above it.
        if (withflag){
            intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent0);
        setAnim(type);
    }

    /**
     * 页面跳转
     *
     * @param clazz 目标页面的类
     */
    public void doStartActivity(Context context, Class<?> clazz, String key, Serializable serializeValue) {
        doStartActivity(context, clazz, key, serializeValue, 8194);
    }

    /**
     * 页面跳转
     *
     * @param clazz 目标页面的类
     */
    public void doStartActivity(Context context, Class<?> clazz, String key, Serializable serializeValue, int type) {
        Intent intent0 = new Intent(context, clazz);
        Bundle bundle = new Bundle();
        // Wrapping the single value in a Bundle lets the target read it through
        // getExtras().getSerializable(key).
        bundle.putSerializable(key, serializeValue);
        intent0.putExtras(bundle);
        startActivity(intent0);
        setAnim(type);
    }

    public void doStartActivityForResult(Context context, Class<?> clazz, int request) {
        doStartActivityForResult(context, clazz, request, 8194);
    }

    public void doStartActivityForResult(Context context, Class<?> clazz, int request, int type) {
        Intent intent0 = new Intent(context, clazz);
        // The request code is also put in the INTENT_REQUEST extra so that the started activity
        // can read which request opened it.
        intent0.putExtra(INTENT_REQUEST, request);
        startActivityForResult(intent0, request);
        setAnim(type);
    }

    public void doStartActivityForResultString(Context context, Class<?> clazz, int request, String paramRequest) {
        doStartActivityForResultString(context, clazz, request, paramRequest, 8194);
    }

    public void doStartActivityForResultString(Context context, Class<?> clazz, int request, String paramRequest,
                                               int type) {
        Intent intent0 = new Intent(context, clazz);
        intent0.putExtra(INTENT_REQUEST, request);
        // STRING_REQUEST carries the string parameter alongside the request code.
        intent0.putExtra(STRING_REQUEST, paramRequest);
        startActivityForResult(intent0, request);
        setAnim(type);
    }

    /**
     * 页面回调跳转
     *
     * @param clazz 目标页面的类
     */
    public void doStartActivityForResult(Context context, Class<?> clazz, int request, String key,
                                         Serializable serializeValue) {
        doStartActivityForResult(context, clazz, request, key, serializeValue, 8194);
    }

    /**
     * 页面回调跳转
     *
     * @param clazz 目标页面的类
     */
    public void doStartActivityForResult(Context context, Class<?> clazz, int request, String key,
                                         Serializable serializeValue, int type) {
        Intent intent0 = new Intent(context, clazz);
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, serializeValue);
        intent0.putExtras(bundle);
        startActivityForResult(intent0, request);
        setAnim(type);
    }

    public void doStartActivityForResult(Context context, Class<?> clazz, int request, String paramRequest) {
        doStartActivityForResult(context, clazz, request, paramRequest, 8194);
    }

    /**
     * 页面回调跳转
     *
     * @param clazz 目标页面的类
     */
    protected void doStartActivityForResult(Context context, Class<?> clazz, int request, String paramRequest,
                                            int type) {
        Intent intent0 = new Intent(context, clazz);
        // This variant stores the string itself under INTENT_REQUEST, not under STRING_REQUEST as
        // doStartActivityForResultString does, so the target reads that extra as a string.
        intent0.putExtra(INTENT_REQUEST, paramRequest);
        startActivityForResult(intent0, request);
        setAnim(type);
    }

    public H5Popup showLogoutDialog(String info) {
        // Stops push delivery first, then runs logout at once. Dismissing the popup restores the
        // window alpha and runs logout a second time.
        JpushUtil.jpushStop(this);

        H5Popup logoutPopup = new H5Popup(this);
        logoutPopup.setValue(getString(R.string.tip_six), null, getString(R.string.logout_title));
        logoutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissListener.onDismiss();
                logout();
            }
        });
        logout();
        setWindowAlpha(0.5f);
        // Needs mContentView from setContentView(int); the window stays at half alpha until the
        // dismiss listener sets it back to 1.
        logoutPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        return logoutPopup;
    }

    public void dismissProgressDialog(int resId) {
        // The dismiss attempt swallows every exception, including the NullPointerException when no
        // loading dialog was ever shown or it has been collected.
        removeDialog(MY_INT);
        try {
            wkPd.get().dismiss();
        } catch (Exception e) {
        }
        // resId of 0 means dismiss without a toast.
        if (resId != 0) {
            showToastMessage(resId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 隐藏
     */
    public void dismissProgressDialog(String info) {
        removeDialog(MY_INT);
        try {
            wkPd.get().dismiss();
        } catch (Exception e) {
        }
        if (info != null && !info.equals("")) {
            // Text equal to tip_six opens the logout popup instead of a toast, while null or empty
            // text shows nothing.
            if (info.equals(getString(R.string.tip_six))) {
                showLogoutDialog(info);
            } else {
                showToastMessage(info, Toast.LENGTH_SHORT);
            }
        }
    }

    protected void dismissProgressDialog(String info, int type) {
        // Removes the dialog with the given id instead of MY_INT, and always shows info as a
        // toast.
        removeDialog(type);
        try {
            wkPd.get().dismiss();
        } catch (Exception e) {
        }
        showToastMessage(info, Toast.LENGTH_SHORT);
    }

    /**
     * 隐藏
     */
    public void disProgressDialogWithoutToast() {
        try {
            wkPd.get().dismiss();
        } catch (Exception e) {
        }
        removeDialog(MY_INT);
    }

    public void showProgressDialog(Bundle bd) {
        this.showProgressDialog(bd.getString("msg"));
    }

    /**
     * 显示
     */
    public ProgressDialog showProgressDialog(String msg) {
        // Builds a new dialog only when none is showing, so nested calls reuse the visible one
        // with its original content.
        if (null == wkPd || null == wkPd.get() || !wkPd.get().isShowing()) {
            ProgressDialog pd = createLoadingDialog(this, msg);
            wkPd = new WeakReference<ProgressDialog>(pd);
        }
        return wkPd.get();
    }

    /**
     * 显示dialog的方法
     *
     * @param context 上下文
     * @param msg     要加载的信息
     * @return Dialog
     */
    public static ProgressDialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        // The dialog shows only the dialog_view part of loading_dialog, with its image spinning
        // via load_animation.
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局

        ImageView img_loading = (ImageView) v.findViewById(R.id.img);

        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        img_loading.startAnimation(loadingAnimation);

        ProgressDialog loadingDialog = new ProgressDialog(context, R.style.loading_dialog);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window alpha 0.8 leaves the dialog slightly see-through.
        lp.alpha = 0.8f;
        window.setAttributes(lp);

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // If show() throws, the error is printed and the dialog is still returned with its
            // content set, but not showing.
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }

    public EAApplication getEaApp() {
        return eaApp;
    }

    public void setEaApp(EAApplication eaApp) {
        this.eaApp = eaApp;
    }

    public void showAlert(String message, String cancelTitle, String title) {
        final H5Popup h5Popup = new H5Popup(this);
        // onDismissListener puts the window alpha back to 1 after the dimming to 0.5 below.
        h5Popup.setOnDismissListener(onDismissListener);
        h5Popup.setValue(message, cancelTitle, title);
        setWindowAlpha(0.5f);
        h5Popup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shared by showAlert and showLogoutDialog to undo their dimming.
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    };

    public void doFinish() {
        // finish comes first and setAnim(8193) second, so the closing screen slides out to the
        // right.
        finish();
        setAnim(8193);
    }

    @Override
    public boolean errorHandle(int status, Throwable throwable, BaseRestApi.Response resultObject) {
        // The method returns true for any non-zero errorNo, and errorNo stays 0 only on a 200
        // response whose msg is zero or not a number.
        int errorNo = 0;
        String tips = null;
        /**
         * 服务器返回码处理
         */
        if (null != throwable) {
            // Network exceptions map to codes: an unknown host or refused connection gives 1001, a
            // timeout gives 1002 and anything else gives 9999.
            errorNo = 1001;
            throwable.printStackTrace();
            if (throwable instanceof UnknownHostException || throwable instanceof HttpHostConnectException) {
                errorNo = 1001;
            } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {
                errorNo = 1002;
            } else {
                errorNo = 9999;
            }
        } else if (200 != status) {
            errorNo = 9999;
        } else {
            if (null == resultObject) { // 服务器数据解析异常
                errorNo = 9999;
            } else {
                try {
                    // On a 200 with a body, msg is read as the code. For example, msg "9977" gives
                    // 9977, while msg "ok" leaves 0, so the dialog closes with no text and false
                    // is returned.
                    errorNo = Integer.parseInt(resultObject.msg);
                } catch (Exception e) {
                    // 错误信息内容不为数字，不处理
                }
            }
        }

        if (0 != errorNo && TextUtils.isEmpty(tips)) {
            // Codes are zero-padded to four digits for the tip lookup; for example, 12 becomes
            // "0012" and 1002 stays "1002".
            tips = JsonOutMsg.getCompleteTipInfo(String.format("%04d", errorNo));
        }

        // A server errorMsg takes precedence over the tip: the loading dialog closes silently and
        // the message is shown in an alert.
        if (null != resultObject && !TextUtils.isEmpty(resultObject.errorMsg)) {
            dismissProgressDialog("");
            showAlert(resultObject.errorMsg, "确定", "提示");
        } else {
            // For 9977 the toast is suppressed because the logout popup below takes over; a null
            // tip also closes the dialog without text.
            this.dismissProgressDialog(null == tips || errorNo == 9977 ? "" : tips);
        }
        if (errorNo == 9977) {
            showLogoutDialog(tips);
        }

        return 0 != errorNo;
    }

    /**
     * Dims or restores the whole activity window: 0.5 while a popup is shown, 1 after it is
     * dismissed.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
