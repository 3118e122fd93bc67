/*
 * Turns a push message JSON string into the screen that shows it and into the text that screen
 * displays. getMsgIntent parses the JSON and picks an activity from a static table keyed by the op
 * value. When op is unknown but gid and did are set, it falls back to the device screen instead.
 * It stores the raw JSON under the PUSH_MESSAGE extra. The opened screens read that extra back
 * with getPushMsg, or with getMsg, which builds text from a string template for user applications
 * and additions, a fixed sentence for timer runs, or the msg field otherwise.
 */
package com.smart.gome.activity.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.smart.gome.R;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.controller.device.DeviceTypeController;

import java.util.HashMap;

public class PushMsgHelper {

    /**
     * Maps an op value to the activity that handles it; normalMsg and timerExcute share one
     * screen. The map is public and mutable, so entries changed elsewhere alter routing for every
     * later call.
     */
    public static HashMap<String, Class<?>> classHashMap = new HashMap<>();

    static {
        classHashMap.put("normalMsg", ReceiveBackgroundActivity.class);
        classHashMap.put("timerExcute", ReceiveBackgroundActivity.class);
        classHashMap.put("addUser", ReceiveAdduserActivity.class);
        classHashMap.put("applyUser", ReceiveApplyActivity.class);
    }

    /**
     * Returns null for a null or empty json, or when no activity matches. For example, an unlisted
     * op with gid and did present routes to DeviceOperateActivity, while the same op without a did
     * yields null.
     */
    public static Intent getMsgIntent(Context context, String json) {
        Intent intent = null;
        if(!TextUtils.isEmpty(json)){
            JsonPushRetInfo retInfo = JsonUtil.readObjectFromJson(json, JsonPushRetInfo.class);
            //json数据的解析
            String pushType = retInfo != null ? retInfo.getOp() : "normalMsg";
            Class<?> cls = classHashMap.get(pushType);
            if (cls == null && retInfo != null && !TextUtils.isEmpty(retInfo.getGid()) && !TextUtils.isEmpty(retInfo.getDid())) {
                cls = DeviceOperateActivity.class;
            }

            if (cls != null) {
                intent = new Intent(context, cls);
                // The raw JSON travels in the extra, not the parsed object; receivers parse it
                // again with getPushMsg or getMsg.
                intent.putExtra("PUSH_MESSAGE", json);
            }
        }
        return intent;
    }

    /**
     * 获取推送消息
     * @param intent
     * @return
     */
    public static JsonPushRetInfo getPushMsg(Intent intent) {
        JsonPushRetInfo retInfo = null;
        // Returns null when the extra is absent or empty; otherwise it returns whatever the parser
        // gives back for that text.
        String json = intent.getStringExtra("PUSH_MESSAGE");
        if(!TextUtils.isEmpty(json)){
            retInfo = JsonUtil.readObjectFromJson(json, JsonPushRetInfo.class);
        }
        return retInfo;
    }


    /**
     * 获取推送回来的消息
     * @param context
     * @param json
     * @return
     */
    public static String getMsg(Context context, String json) {
        String showMsg = null;
        JsonPushRetInfo retInfo = null;
        // A parse exception is printed and leaves retInfo null, so every branch below is skipped
        // and the method returns null.
        try {
            retInfo = JsonUtil.readObjectFromJson(json, JsonPushRetInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 是否是申请
        if (retInfo != null && "applyUser".equals(retInfo.getOp())) {
            String name = "";
            String deviceName = "";
            String deviceType = "";
            name = retInfo.getName();
            // The sender label falls back first to mobile, then to email, and the literal text
            // "null" counts as missing. For example, name "null" with an empty mobile ends as the
            // email value, which is taken even if it is empty too.
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getMobile();
            }
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getEmail();
            }
            deviceName = retInfo.getApplianceName();
            if (TextUtils.isEmpty(deviceName) || deviceName.equals("null")) {
                deviceName = "";
            }

            DeviceTypeController deviceTypeController=new DeviceTypeController(context);
            DeviceTypeInfoVO deviceTypeInfo=deviceTypeController.getDeviceType(retInfo.getGid());
            // The second-level type looked up by gid is put in front of the appliance name. For
            // example, type "Fan" with a missing name gives "Fan".
            deviceType=deviceTypeInfo.getSecondType();
            deviceName=deviceType+deviceName;


            showMsg = context.getString(R.string.push_applyuser_info);
            // Fills the (username) and (devicetype) placeholders in the string resource, turning a
            // null name into an empty string.
            showMsg = showMsg.replace("(username)", name == null ? "" : name).replace("(devicetype)", deviceName);
            // 是否是增加
        } else if (retInfo != null && "addUser".equals(retInfo.getOp())) {
            String name = "";
            String deviceName = "";
            String deviceType = "";
            name = retInfo.getName();
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getMobile();
            }
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getEmail();
            }
            deviceName = retInfo.getApplianceName();

            if (TextUtils.isEmpty(deviceName) || deviceName.equals("null")) {
                deviceName = "";
            }

            DeviceTypeController deviceTypeController=new DeviceTypeController(context);
            DeviceTypeInfoVO deviceTypeInfo=deviceTypeController.getDeviceType(retInfo.getGid());
            deviceType=deviceTypeInfo.getSecondType();
            deviceName=deviceType+deviceName;

            // Same text building as the application case, but with the add-user template.
            showMsg = context.getString(R.string.push_adduser_info);
            showMsg = showMsg.replace("(username)", name == null ? "" : name).replace("(devicetype)", deviceName);
        } else if (retInfo != null && "timerExcute".equals(retInfo.getOp())) {
            String name = "";
            String deviceName = "";
            String deviceType = "";
            name = retInfo.getName();
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getMobile();
            }
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                name = retInfo.getEmail();
            }
            deviceName = retInfo.getApplianceName();
            if (TextUtils.isEmpty(deviceName) || deviceName.equals("null")) {
                deviceName = "";
            }

            DeviceTypeController deviceTypeController=new DeviceTypeController(context);
            DeviceTypeInfoVO deviceTypeInfo=deviceTypeController.getDeviceType(retInfo.getGid());
            deviceType=deviceTypeInfo.getSecondType();
            deviceName=deviceType+deviceName;


            // Timer runs use a fixed sentence instead of a resource, inserting the device label
            // and the time carried in the push.
            showMsg = "您的设备" + deviceName + "在时间：" + retInfo.getTime() + "执行了定时任务";
        } else {   // 其他推送消息
            // Any other op, including a missing one, shows the msg field, which may itself be
            // null.
            if (retInfo != null) {
                // 显示内容是msg字段的内容
                showMsg = retInfo.getMsg();
            }
        }
        // Null tells the caller to use its own text; ReceiveBackgroundActivity then shows the raw
        // JSON.
        return showMsg;
    }
}
