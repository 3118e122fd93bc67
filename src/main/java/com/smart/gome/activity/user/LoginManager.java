/*
 * Runs a login, either with a password or through a third-party account, and loads the device
 * categories it needs before reporting success. On a successful reply it builds a UserVO, makes it
 * the app's current user, saves it to preferences (and, for password login, also to the user
 * database), then asks for the server's device-category MD5. handleMsg compares that MD5 with the
 * saved one and either fetches the categories again or loads the level-4 device types from the
 * database; listener.onSuccess fires only once that list is non-empty. The fields userName,
 * gender, addr and md5 carry values from the login call to the later callbacks. getDeviceMd5 must
 * run after the current user is set, because it reads that user's session id.
 */
package com.smart.gome.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.common.library.util.RegularValidUtil;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.asynctask.config.GetDeviceCategoryTask;
import com.smart.gome.asynctask.config.GetDeviceMd5Task;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.BaseActivity.MessageHandler;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.JpushUtil;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.controller.device.DeviceTypeController;
import com.smart.gome.controller.user.UserController;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.LoginApi;
import com.smart.gome.webapi.LoginOtherApi;

import java.util.List;

/**
 * 登录辅助类
 */
public class LoginManager {
    /**
     * Both stay empty for a password login; startOtherLogin sets them, and saveLoginPreference
     * writes them for either kind of login.
     */
    private String gender = "";
    private String addr = "";
    /**
     * Holds the MD5 received with message 114 until message 103 arrives, so the saved MD5 changes
     * only after the category fetch reports back.
     */
    private String md5;
    /**
     * Set by both login methods; saveLoginPreference stores it in the email slot for a password
     * login, and otherLoginSuccess uses it as the username.
     */
    private String userName;
    protected LoginResultListener listener;
    protected BaseActivity activity;
    protected MessageHandler m_handler;

    public LoginManager(BaseActivity activity,LoginResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Every message goes to handleMsg, which is protected, so a subclass can change the
        // handling; the MD5 and category tasks are given this handler.
        m_handler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
    }

    public MessageHandler getM_handler() {
        return m_handler;
    }

    /**
     * The "msg" string is read for every message; it is the dialog text for 34 and the server MD5
     * for 114. Message codes not listed here are ignored.
     */
    protected void handleMsg(Message msg) {
        int what = msg.what;
        Bundle data = msg.getData();
        String info = data.getString("msg");
        switch (what) {
            case 1:
                activity.showProgressDialog(data);
                break;
            case 34:
                activity.dismissProgressDialog(info);
                listener.onFail();
                break;
            /**获取设备分类成功后,存储设备分类*/
            case 103: //保存md5信息
                // The pending MD5 is saved before the database load, so a later login that gets
                // the same MD5 skips the fetch.
                activity.util.saveMd5(md5);
                loadDeviceTypeFromDB();
                break;
            case 104:
                loadDeviceTypeFromDB();
                break;
            /***从服务器获取大小图标集合的MD5**/
            case 114:
                String oldMd5 = activity.util.getMd5();
                // For example, saved "a1" and received "a1" loads from the database; saved empty,
                // or saved "a1" and received "b2", stores "b2" in md5 and fetches the categories
                // again.
                if (TextUtils.isEmpty(oldMd5) || !oldMd5.equals(info)) {//md5不匹配，更新设备
                    md5 = info;
                    getDeviceType();
                } else {//md5 匹配,直接从数据库加载设备分类信息
                    loadDeviceTypeFromDB();

                }
                break;
            //md5 没有更新，从数据库加载设备分类
            case 115:
                loadDeviceTypeFromDB();
                break;
        }
    }

    /**
     * 正常登录
     * @param userName
     * @param pwd
     * @param sessionId
     */
    public void login(final String userName, final String pwd,String sessionId,boolean canCancel) {
        // 弹出对话框
        if(canCancel){
            activity.showProgressDialog("");
        }

        if (RegularValidUtil.isMobileNO(userName)) {
            this.userName = userName;
        } else {
            this.userName = userName;
        }
        // The value is read once and used both in the request and in jpushResume on success, so
        // both get the same value.
        final String ens = JpushUtil.getEns(activity);
        LoginApi loginApi = new LoginApi(activity,userName,pwd,ens,sessionId);
        loginApi.asyncRequest(new IRestApiListener<LoginApi.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable error, LoginApi.Response response) {
                listener.onFail();
            }
            @Override
            public void onSuccess(int statusCode, LoginApi.Response response) {
                JpushUtil.jpushResume(activity,ens);
                // loginSuccess has to run first, because getDeviceMd5 reads the session id from
                // the current user that it sets.
                loginSuccess(response);
                getDeviceMd5();
            }
        },activity);
    }

    /**
     * 第三方登录
     * @param otherLoginType
     * @param thirdId
     * @param nickName
     * @param gender
     * @param addr
     * @param unionId
     * @param canCancel
     */
    public void startOtherLogin(String otherLoginType, String thirdId, String nickName, String gender, String addr, String unionId, boolean canCancel) {
        // 弹出对话框
        if(canCancel){
            activity.showProgressDialog("");
        }

        // The request sends only the nickname; these fields keep nickName, gender and addr for
        // otherLoginSuccess and saveLoginPreference once the reply arrives.
        this.userName = nickName;
        this.gender = gender;
        this.addr = addr;
        final String ens = JpushUtil.getEns(activity);
        LoginOtherApi loginOtherApi = new LoginOtherApi(activity,otherLoginType,thirdId,nickName,ens,unionId);
        loginOtherApi.asyncRequest(new IRestApiListener<LoginOtherApi.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable error, LoginOtherApi.Response response) {
                listener.onFail();
            }
            @Override
            public void onSuccess(int statusCode, LoginOtherApi.Response response) {
                JpushUtil.jpushResume(activity,ens);
                otherLoginSuccess(response);
                getDeviceMd5();
            }
        },activity);
    }

    /**
     * Needs a current user with a session id. Runs on the shared AsyncTask thread pool, and the
     * task is given m_handler so it can report back to handleMsg.
     */
    public  void getDeviceMd5(){
        GetDeviceMd5Task task = new GetDeviceMd5Task(activity, m_handler);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.getEaApp().getCurUser().getSessionId());
    }

    /**
     * Called from handleMsg when the MD5 does not match, and from loadDeviceTypeFromDB when the
     * database has no level-4 types.
     */
    public void getDeviceType(){
        GetDeviceCategoryTask categoryTask = new GetDeviceCategoryTask(activity, m_handler);
        categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.getEaApp().getCurUser().getSessionId());
    }

    private void loginSuccess(LoginApi.Response retInfo) {
        // Copies the reply into a new UserVO marked as a password login and makes it the current
        // user before saving it to the database and preferences.
        UserVO curUser = new UserVO();
        curUser.setUserId(retInfo.userId);
        curUser.setApplianceExist(retInfo.applianceExist);
        curUser.setEmail(retInfo.email);
        curUser.setGender(retInfo.gender);
        curUser.setMobile(retInfo.mobile);
        curUser.setOtherLogin(false);
        curUser.setSessionId(retInfo.sessionId);
        curUser.setUsername(retInfo.username);
        curUser.setUserPhotoName(retInfo.userPhotoName);
        curUser.setUserPhotoUrl(retInfo.userPhotoUrl);
        curUser.setScn(retInfo.scn);
        curUser.setGomeUid(retInfo.gomeUid);
        activity.getEaApp().setCurUser(curUser);
        this.updateLocalUserInfo(curUser);
        this.saveLoginPreference(curUser);
        // 登录成功后加载场景信息
        SceneHelper.getInstance().asyncRequestSceneBaseData(
                EAApplication.getApplication(), null);
    }

    /**
     * 把用户登陆成功后返回的用户信息保存到本地
     * @param resultUserInfo
     */
    private void updateLocalUserInfo(UserVO resultUserInfo) {
        // Each string field that is null is turned into "" before the database write, while userId
        // is passed through unchanged. The photo URL, scn and gomeUid are not copied into this
        // record.
        UserVO userVO = new UserVO();
        String applianceExist = "";
        if (resultUserInfo.getApplianceExist() == null) {
            applianceExist = "";
        } else {
            applianceExist = resultUserInfo.getApplianceExist();
        }
        String email = "";
        if (resultUserInfo.getEmail() == null) {
            email = "";
        } else {
            email = resultUserInfo.getEmail();
        }
        String mobile = "";
        if (resultUserInfo.getMobile() == null) {
            mobile = "";
        } else {
            mobile = resultUserInfo.getMobile();
        }
        String username = "";
        if (resultUserInfo.getUsername() == null) {
            username = "";
        } else {
            username = resultUserInfo.getUsername();
        }
        String gender = "";
        if (resultUserInfo.getGender() == null) {
            gender = "";
        } else {
            gender = resultUserInfo.getGender();
        }
        String userPhotoName = "";
        if (resultUserInfo.getUserPhotoName() == null) {
            userPhotoName = "";
        } else {
            userPhotoName = resultUserInfo.getUserPhotoName();
        }

        String sessionId = "";
        if (resultUserInfo.getSessionId() == null) {
            sessionId = "";
        } else {
            sessionId = resultUserInfo.getSessionId();
        }

        userVO.setUserId(resultUserInfo.getUserId());
        userVO.setApplianceExist(applianceExist);
        userVO.setEmail(email);
        userVO.setGender(gender);
        userVO.setMobile(mobile);
        userVO.setOtherLogin(false);
        userVO.setSessionId(sessionId);
        userVO.setUsername(username);
        userVO.setUserPhotoName(userPhotoName);
        UserController controller = new UserController(activity);
        controller.insertOrUpdateUserInfo(userVO);

    }

    private void saveLoginPreference(UserVO loginedUser) {
        // Starts from the stored preferences and overwrites them. For a password login the email
        // slot gets the typed userName, and the mobile is kept only if RegularValidUtil accepts it
        // (for example "abc" is stored as ""). A third-party login clears both.
        UserLoginPreferencesInfo info = activity.util.getLoginInfo();
        boolean isOtherLogin = loginedUser.isOtherLogin();
        if (!isOtherLogin) {
            info.setEmail(userName);
            if (!RegularValidUtil.isMobileNO(loginedUser.getMobile())) {
                info.setMobile("");
            } else {
                info.setMobile(loginedUser.getMobile());
            }
        } else {
            info.setEmail("");
            info.setMobile("");
        }
        info.setSessionId(loginedUser.getSessionId());
        info.setUsername(loginedUser.getUsername());
        info.setOtherLogin(loginedUser.isOtherLogin());
        // addr and gender come from the fields rather than from loginedUser, so a password login
        // writes their current values, which start out empty.
        info.setAddr(addr);
        info.setGender(gender);
        String userPhotoName = loginedUser.getUserPhotoName();
        // A null or empty photo name is stored as "".
        if (TextUtils.isEmpty(userPhotoName)) {
            userPhotoName = "";
        }
        info.setUserPhotoName(userPhotoName);
        info.setUserPhotoUrl(loginedUser.getUserPhotoUrl());
        info.setScn(loginedUser.getScn());
        info.setGomeUid(loginedUser.getGomeUid());
        activity.util.save(info);
    }

    private void loadDeviceTypeFromDB() {
        // Only level-4 device types are loaded. A null or empty result starts a server fetch
        // instead of finishing the login.
        DeviceTypeController controller = new DeviceTypeController(activity);
        List<DeviceTypeInfoVO> deviceTypeList = controller.getDeviceTypeListByLevel(4);//层级为4 的设备
        if (deviceTypeList == null || deviceTypeList.size() == 0) {
            getDeviceType();
        } else {
            // The app's shared list is cleared and refilled in place, so any holder of that list
            // object sees the new contents.
            activity.getEaApp().getDeviceTypeList().clear();
            activity.getEaApp().getDeviceTypeList().addAll(deviceTypeList);
            activity.disProgressDialogWithoutToast();
            // This is the only place that calls listener.onSuccess, so success always comes after
            // the device types are in memory.
            listener.onSuccess();
        }
    }
    private void otherLoginSuccess(LoginOtherApi.Response retInfo) {
        // Gender, username and address come from the fields set by startOtherLogin, not from the
        // reply. The photo fields are set only when the reply has them. Unlike loginSuccess, this
        // path writes no database record and starts no scene load.
        UserVO userVO = new UserVO();
        userVO.setUserId(retInfo.userId);
        userVO.setApplianceExist(retInfo.deviceExist);
        userVO.setEmail(retInfo.email);
        userVO.setGender(gender);
        userVO.setMobile(retInfo.mobile);
        userVO.setOtherLogin(true);
        userVO.setSessionId(retInfo.sessionId);
        userVO.setUsername(userName);
        userVO.setAddress(addr);
        userVO.setScn(retInfo.scn);
        userVO.setGomeUid(retInfo.gomeUid);
        if(retInfo.userPhotoName!=null){
            userVO.setUserPhotoName(retInfo.userPhotoName);
        }
        if(retInfo.userPhotoUrl!=null){
            userVO.setUserPhotoUrl(retInfo.userPhotoUrl);
        }
        activity.getEaApp().setCurUser(userVO);

        this.saveLoginPreference(userVO);

    }
    /**
     * onSuccess comes only from loadDeviceTypeFromDB; onFail comes from a failed login request or
     * from handler message 34.
     */
    public interface LoginResultListener{
        void onSuccess();
        void onFail();
    }

}
