/*
 * Shown after an uncaught exception, holding a crash log path, and ends the whole application when
 * the user presses its button or the back key. The path arrives in the "msg" extra. sendToServer
 * reads the first lines of that file and then calls doFinish. doFinish closes the tracked
 * activities, stops H5 updates and scene requests, clears state and ends the process.
 */
package com.smart.gome.activity.init;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.scene.SceneHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <br>功能简述:未捕获异常的处理Activity
 */
public class ErrorMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value sendToServer opens as a file path.
     */
    public static final String MSG = "msg";
    private static final String TAG = "ErrorMainActivity";

    private String mMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_main);

        mMsg = getIntent().getStringExtra(MSG);

        Button btn = (Button) findViewById(R.id.error_btn);
        btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        sendToServer();

    }

    /**
     * 读取异常日志的前几行，然后退出应用
     */
    private void sendToServer() {
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            // Any open or read failure is printed, and the method still goes on to doFinish.
            reader = new InputStreamReader(new FileInputStream(mMsg));
            br = new BufferedReader(reader);
            String strbuff = br.readLine();
            sb.append(strbuff);
            // Reads the first line plus at most nine more, ten in all. When readLine returns null,
            // StringBuffer appends the text "null" and the loop stops.
            int i = 0;
            while (strbuff != null && i <= 8) {
                strbuff = br.readLine();
                sb.append(strbuff);
                i++;
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Each reader is closed in its own try, so a failed close does not skip the other.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        sb.toString().replace("\"", "'").replace("null", "")
                .replace("\\tat", "");

        doFinish();
    }

    // 退出，结束应用
    @Override
    public void doFinish() {
        // Any exception in the shutdown steps is printed and swallowed, so the button and the back
        // key never throw from here.
        try {
            // Activities held in the container are closed before this one finishes.
            eaApp.getActivityContainer().exit();
            finish();
            H5UpdateManager.getInstance().stopUpdate();
            //清除SceneHelperListener
            SceneHelper.getInstance().clearSceneHelperListener();
            SceneHelper.getInstance().cancelRequest();

            clear();

            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            if (isAppRunning(eaApp)) {
                ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the package of the top task's top activity contains this app's package name;
     * a null context gives false. getRunningTasks(1) asks for at most one task.
     */
    public static boolean isAppRunning(Context context) {
        boolean islive = false;
        if (context != null) {
            String myPkgName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo rti = tasksInfo.get(0);
            ComponentName cn = rti.topActivity;
            String topPkgName = cn.getPackageName();
            if (topPkgName.contains(myPkgName)) {
                islive = true;
            }
        }
        return islive;
    }

    // 捕获后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by shutting down and returns false; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void initMessageHandler() {

    }
}
