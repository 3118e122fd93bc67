/*
 * Static helpers for user prompts. The sendTask overloads show a LoadingDialogFragment on the
 * activity's fragment manager and keep it in one static field, so each call replaces the reference
 * and hideProcess only dismisses the most recent one. The show overloads inflate dialog_lay, fill
 * its title and message views, add one to three buttons and return the dialog already shown.
 */
package com.smart.gome.common.youku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.youku.view.LoadingDialogFragment;

/**
 * 提示信息
 */
public class Alert {
    /**
     * Label used for the single button of the three-argument show.
     */
    public static final String OK = "确定"; // 确定
    public static final String CANCEL = "取消"; // 取消

    private Alert() {
    }

    /**
     * Shared across all activities; holds the last dialog shown by sendTask and is not cleared by
     * hideProcess.
     */
    private static LoadingDialogFragment loadingDialog;
    private static ProgressDialog mProgressDialog;

    /**
     * 发送任务
     *
     * @param ac
     */
    public static void sendTask(Activity ac) {
        loadingDialog = new LoadingDialogFragment();
        // Uses the platform fragment manager, so this must run before the activity saves its
        // state; the tag is "loading" here and in the message overload.
        loadingDialog.show(ac.getFragmentManager(), "loading");
    }

    public static void sendTask(Activity ac, String msg) {
        loadingDialog = new LoadingDialogFragment(msg);
        loadingDialog.show(ac.getFragmentManager(), "loading");
    }

    public static void sendTask(Activity ac, String msg, String tag) {
        loadingDialog = new LoadingDialogFragment(msg);
        loadingDialog.show(ac.getFragmentManager(), tag);
    }

    /**
     * 隐藏等待提示
     */
    @SuppressLint("NewApi")
    public static void hideProcess() {
        // Plain dismiss is used only while the fragment is resumed and its dialog is showing; in
        // any other case, such as after the activity saved its state, dismissAllowingStateLoss
        // avoids the state-loss exception that dismiss would throw. If nothing was ever shown the
        // method does nothing.
        if (loadingDialog != null
                && loadingDialog.getDialog() != null
                && loadingDialog.getDialog().isShowing()
                && loadingDialog.isResumed()) {// dialog正在显示，且属于性属于该fragmentactivity
            loadingDialog.dismiss();
        } else if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    public static AlertDialog show(Context context, String title, String text) {
        View w = View.inflate(context, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) w.findViewById(R.id.title_msg);
        TextView message = (TextView) w.findViewById(R.id.dialog_msg);

        titleMsg.setText(title);
        message.setText(text);

        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setView(w);
        // A null listener means tapping OK only closes the dialog.
        dlg.setNeutralButton(OK, null);
        return dlg.show();
    }

    public static AlertDialog show(Context context, String title, String text, String flag,
                                   DialogInterface.OnClickListener onClickListener) {
        View w = View.inflate(context, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) w.findViewById(R.id.title_msg);
        TextView message = (TextView) w.findViewById(R.id.dialog_msg);

        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setView(w);
        // The flag string becomes the positive button's label and onClickListener its handler.
        dlg.setPositiveButton(flag, onClickListener);
        return dlg.show();
    }

    public static AlertDialog show(Context context, String title, String text, String flag,
                                   DialogInterface.OnClickListener onClickListener, DialogInterface.OnKeyListener keylistener) {
        View w = View.inflate(context, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) w.findViewById(R.id.title_msg);
        TextView message = (TextView) w.findViewById(R.id.dialog_msg);

        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setView(w);
        // The key listener lets callers react to keys, such as back, while the dialog is open.
        dlg.setPositiveButton(flag, onClickListener).setOnKeyListener(keylistener);
        return dlg.show();
    }


    public static AlertDialog show(Context context, String title, String text, String flag1,
                                   DialogInterface.OnClickListener onClickListener1, String flag2,
                                   DialogInterface.OnClickListener onClickListener2) {
        View w = View.inflate(context, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) w.findViewById(R.id.title_msg);
        TextView message = (TextView) w.findViewById(R.id.dialog_msg);

        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setView(w);
        // flag1 is the negative and flag2 the positive button, so their on-screen order follows
        // the platform's button layout, not the argument order.
        dlg.setNegativeButton(flag1, onClickListener1);
        dlg.setPositiveButton(flag2, onClickListener2);
        return dlg.show();
    }

    public static AlertDialog show(Context context, String title, String text, String flag1,
                                   DialogInterface.OnClickListener onClickListener1, String flag2,
                                   DialogInterface.OnClickListener onClickListener2, String flag3,
                                   DialogInterface.OnClickListener onClickListener3) {
        View w = View.inflate(context, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) w.findViewById(R.id.title_msg);
        TextView message = (TextView) w.findViewById(R.id.dialog_msg);

        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setView(w);
        // Buttons map as flag1 negative, flag2 neutral and flag3 positive.
        dlg.setNegativeButton(flag1, onClickListener1);
        dlg.setNeutralButton(flag2, onClickListener2);
        dlg.setPositiveButton(flag3, onClickListener3);
        return dlg.show();
    }

}
