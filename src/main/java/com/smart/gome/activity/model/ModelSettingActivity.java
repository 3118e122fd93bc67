/*
 * Edits one scene's start settings and either saves them to the server or resets them. A scene is
 * loaded from the intent extra or created new, and its type value picks the mode: "2" turns on the
 * timing switch, "3" turns on the trigger switch, and anything else becomes "1" with both switches
 * off. Each popup edits fields of the shared userSceneInfo through a listener field, and the
 * matching GuideItem label is redrawn from the new data. Opening a popup dims the window to half
 * alpha, and onDismiss restores it. Saving checks that a type "3" scene is complete, sends the
 * scene as a SceneSetApi request, reloads scene data and then closes the screen.
 */
package com.smart.gome.activity.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.StringSplitterUtil;
import com.smart.gome.common.cron.CronExpressionEx;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.scene.SceneHelper.ISceneHelperListener;
import com.smart.gome.common.scene.UserSceneData;
import com.smart.gome.common.scene.UserSceneData.UserSceneInfo;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.component.popwindow.DeletePopup;
import com.smart.gome.component.popwindow.DeletePopup.OnDeletePopupListener;
import com.smart.gome.component.popwindow.ModelAlarmPopup;
import com.smart.gome.component.popwindow.ModelDevicePopup;
import com.smart.gome.component.popwindow.ModelResponseTimePopup;
import com.smart.gome.component.popwindow.ModelTriggerStatePopup;
import com.smart.gome.util.AppUtil;
import com.smart.gome.view.FlowRadioGroup;
import com.smart.gome.view.GuideItem;
import com.smart.gome.view.Switch;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.SceneDelApi;
import com.smart.gome.webapi.SceneListApi.Response.SceneInfo.TimingInfo;
import com.smart.gome.webapi.SceneListApi.Response.SceneInfo.TriggerInfo;
import com.smart.gome.webapi.SceneListApi.Response.SceneInfo.TriggerInfo.DeviceInfo;
import com.smart.gome.webapi.SceneSetApi;
import com.smart.gome.webapi.SceneTriggerApi;
import com.smart.gome.webapi.SceneTriggerApi.Response.TriggerDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click, checked-change and popup-dismiss listener, so each view and popup
 * routes back to one of the three callbacks below.
 */
public class ModelSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {

    private Switch switch_time;
    private Switch switch_if;
    private GuideItem sceneStartTime;
    private GuideItem triggerDevice;
    private GuideItem triggerState;
    private GuideItem effectiveTime;
    private LinearLayout triggerGroup;
    /**
     * The scene being edited, which every handler reads and changes. It is never null after
     * initData and is serialised as a whole on save.
     */
    private UserSceneInfo userSceneInfo;
    private Button btn_save;

    FlowRadioGroup place;
    private ModelDevicePopup devicePopup;
    private ModelTriggerStatePopup statePopup;
    private ModelResponseTimePopup responseTimePopup;
    private ModelAlarmPopup alarmPopup;
    private DeletePopup resetPopup;
    /**
     * Trigger-capable devices, taken from the SceneHelper cache or fetched from the server. Each
     * entry is matched to the chosen trigger device by gid and did.
     */
    private List<TriggerDevice> triggerDeviceList;
    /**
     * Kept as a field only to hold the last trigger-list request. A new instance is made on each
     * fetch.
     */
    SceneTriggerApi getTriggerApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_setting);
        initView();
    }

    private void initView() {
        topBar = new TopBarViewHolder(this);
        topBar.setTitleContent(R.string.model_set_txt);
        topBar.setRightTxtVisibility(View.VISIBLE);
        topBar.setRightTextContent(R.string.model_reset_txt);
        topBar.setLeftImgVisibility(View.VISIBLE);
        topBar.setOnTopButtonClickedListener(topBarListener);
        switch_time = (Switch) findViewById(R.id.switch_time);
        sceneStartTime = (GuideItem) findViewById(R.id.start_timing);
        switch_if = (Switch) findViewById(R.id.switch_if);
        triggerGroup = (LinearLayout) findViewById(R.id.trigger_group);
        effectiveTime = (GuideItem) findViewById(R.id.effective_time);
        triggerDevice = (GuideItem) findViewById(R.id.trigger_device);
        triggerState = (GuideItem) findViewById(R.id.trigger_device_state);
        btn_save = (Button) findViewById(R.id.btn_save);
        
        sceneStartTime.setOnClickListener(this);
        effectiveTime.setOnClickListener(this);
        triggerDevice.setOnClickListener(this);
        triggerState.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        
        switch_time.setOnCheckedChangeListener(this);
        switch_if.setOnCheckedChangeListener(this);

        
        //Device Dialog
        devicePopup = new ModelDevicePopup(this);
        // Every popup shares this activity as its dismiss listener, so closing any of them resets
        // the window alpha to 1.0.
        devicePopup.setOnDismissListener(this);
        devicePopup.setOnModelDeviceListener(deviceListener);

        statePopup = new ModelTriggerStatePopup(this);
        statePopup.setOnDismissListener(this);
        statePopup.setOnStateChangedListener(stateListener);

        responseTimePopup = new ModelResponseTimePopup(this);
        responseTimePopup.setOnDismissListener(this);
        responseTimePopup.setOnModelResponseTimeListener(responseTimeListener);

        alarmPopup = new ModelAlarmPopup(this);
        alarmPopup.setOnDismissListener(this);
        alarmPopup.setOnModelAlarmListener(alarmListener);
        
        // The scene comes in as a Serializable extra. When the extra is absent, initData builds an
        // empty UserSceneInfo.
        userSceneInfo = (UserSceneInfo) getIntent().getSerializableExtra("userSceneInfo");
        // The change listeners are already attached at this point, so the setChecked calls inside
        // initData also run onCheckedChanged.
        initData();
        
        // With false, the cached or fetched list only refreshes the state popup for the current
        // trigger device, and no device popup opens on start.
        getTriggerDeviceList(false);

    }

    /**
     * Maps the scene type onto the two switches and fills in missing values. An unknown or null
     * type is normalised to "1" so that later checks such as ("3".equals) see a known value.
     */
    private void initData(){
        if(userSceneInfo == null){
            userSceneInfo = new UserSceneInfo();
        }
        String type = userSceneInfo.type;
        if(type != null){
            if(type.equals("2")){
                switch_time.setChecked(true);
                switch_if.setChecked(false);
            }else if(type.equals("3")){
                switch_time.setChecked(false);
                switch_if.setChecked(true);
            }else{
                userSceneInfo.type = "1";
                switch_time.setChecked(false);
                switch_if.setChecked(false);
            }
        }else{
            userSceneInfo.type = "1";
            switch_time.setChecked(false);
            switch_if.setChecked(false);
        }
        // This runs before updateTriggerInfo, and it also fills timing with a default next-hour
        // cron when timing is null or has no cron.
        updateStartTime(userSceneInfo.timing);
        
        updateTriggerInfo(userSceneInfo.trigger);
    }

    /**
     * Loads the trigger device list, using the SceneHelper cache when it is non-empty and the
     * network otherwise. The flag chooses what happens once the list is ready: true opens the
     * device picker, false only syncs the state popup.
     */
    public void getTriggerDeviceList(boolean isShowDevicePopup){
        UserSceneData data = SceneHelper.getInstance().getUserSceneData();
        // A null data object, a null list and an empty list all count as a cache miss and lead to
        // a server request.
        if(data != null && data.triggerDeviceList != null && data.triggerDeviceList.size() > 0){
            this.triggerDeviceList = data.triggerDeviceList;
            if(isShowDevicePopup){
                showDevicePopup();
            }else{
                updateTriggerState();
            }
        }else{
            // A progress dialog is shown only for the user-driven path. The silent startup fetch
            // shows none.
            if(isShowDevicePopup){
                showProgressDialog("");
            }

            getTriggerApi = new SceneTriggerApi(this, eaApp.getCurUser().getSessionId());
            getTriggerApi.asyncRequest(new IRestApiListener<SceneTriggerApi.Response>() {

                @Override
                public void onSuccess(int statusCode, SceneTriggerApi.Response webApiResult) {
                    // The result is stored in SceneHelper, so the next call with a non-empty list
                    // takes the cached branch.
                    SceneHelper.getInstance().saveWebApiSceneTrigger(webApiResult);
                    triggerDeviceList = webApiResult.list;
                    if (isShowDevicePopup) {
                        showDevicePopup();
                    } else {
                        updateTriggerState();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, SceneTriggerApi.Response webApiResult) {
                    // On failure the picker is still opened when it was asked for. If no list has
                    // been loaded, showDevicePopup falls through to the no-trigger-device toast.
                    if (isShowDevicePopup) {
                        showDevicePopup();
                    }
                }
            }, this);
        }
    }

    /**
     * 更新触发条件
     */
    private void updateTriggerState(){
        // Only the first trigger device is used. It is resolved against the catalog by gid and
        // did, and the state popup is then given both the catalog entry and the stored choice.
        if(userSceneInfo.trigger.device != null && userSceneInfo.trigger.device.size() > 0) {
            DeviceInfo deviceInfo = userSceneInfo.trigger.device.get(0);
            TriggerDevice triggerInfo = getTriggerDevice(triggerDeviceList,
                    deviceInfo.gid, deviceInfo.did);
            statePopup.updateTriggerState(triggerInfo, deviceInfo);
        }
    }

    /**
     * 更新触发条件
     */
    private void updateTriggerInfo(TriggerInfo trigger){
        // A null trigger is replaced by a new one. If either end of the active window is empty,
        // both ends are reset to 08:00 and 18:00, so the label shows "08:00-18:00".
        if(trigger == null){
            trigger = new TriggerInfo();
        }
        if(TextUtils.isEmpty(trigger.enableTimeStart)
                || TextUtils.isEmpty(trigger.enableTimeEnd) ){
                trigger.enableTimeStart = "08:00";
                trigger.enableTimeEnd = "18:00";
        }
        String deviceName = "";
        List<DeviceInfo> device = trigger.device;
        if(device != null && device.size() > 0){
            deviceName = device.get(0).name;
            if(TextUtils.isEmpty(deviceName)){
                // When the stored device has no name, the label is built from its type info as
                // brand, then second type, then name, joined with no separator.
                DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(device.get(0).gid);
                deviceName = typeInfo.getBrand() + typeInfo.getSecondType() + typeInfo.getName();
            }
        } else {
            trigger.device = new ArrayList<>();
        }

        this.userSceneInfo.trigger = trigger;
        effectiveTime.setText2(trigger.enableTimeStart + "-" + trigger.enableTimeEnd);
        triggerDevice.setText2(deviceName);
        // The state label starts out blank here. Its text is set later by the state popup's
        // onChanged.
        triggerState.setText2("");
    }

    /**
     * 场景开启时间
     */
    private void updateStartTime(TimingInfo timing){

        // The default start time is the current minute at the next hour. For example, at 23:40 the
        // hour is (23 + 1) % 24 = 0 and the minute is 40.
        Calendar cal = Calendar.getInstance();
        int minute = cal.get(Calendar.MINUTE);
        int hour = (cal.get(Calendar.HOUR_OF_DAY) + 1) % 24;

        String week = "1,2,3,4,5,6,7";

        // An existing cron is parsed only to show its time and days. The string in timing stays as
        // it is.
        if(timing != null && !TextUtils.isEmpty(timing.cron)){
            CronExpressionEx exp;
            try {
                exp = new CronExpressionEx(timing.cron);
                // The minute and hour fields are read as numbers, and the day-of-week field is
                // kept as text for the label and the alarm popup.
                minute = AppUtil.parseInt(exp.getMinutesExp());
                hour = AppUtil.parseInt(exp.getHoursExp());
                week = exp.getDaysOfWeekExp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timing = new TimingInfo();
            // For a new timing at 23:40, this builds "0 40 0 ? * 1,2,3,4,5,6,7": seconds 0,
            // minute, hour, any day of month, every month, and all seven weekdays.
            String cron = "0 " + minute + " " + hour + " ? * " + week;
            timing.cron = cron;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("启动时间：");
        buf.append(hour);
        buf.append(":");
        // Only the minute is zero-padded. 9:05 shows as "9:05", and 0:40 shows as "0:40".
        buf.append(String.format("%02d", minute));

        // A non-empty weekday description adds a second line in a smaller text size. An empty one
        // keeps a single line in the larger size.
        String w = StringSplitterUtil.getWeekDescription(week, "0");

        if(!TextUtils.isEmpty(w)){
            buf.append("\n");
            buf.append(w);
            sceneStartTime.setTextSize(R.dimen.text_twentyfour_size);
        }else {
            sceneStartTime.setTextSize(R.dimen.text_thrityo_size);
        }

        // The timing object is written back even when it was just created, so a scene with no
        // timing gains one here.
        this.userSceneInfo.timing = timing;
        sceneStartTime.setText(buf.toString());
        // The alarm popup is preset with the shown hour, minute and weekday list, so it opens on
        // the current schedule.
        alarmPopup.setTimeData(hour, minute, week);
    }

    @Override
    protected void initMessageHandler() {
    }

    // 设备选择框
    private void showDevicePopup(){
        // An empty or missing list shows a toast instead of the picker.
        if(this.triggerDeviceList != null && this.triggerDeviceList.size() > 0) {
            List<BaseInfoVO> appList = new ArrayList<>();
            for (TriggerDevice dev : this.triggerDeviceList) {
                // Each trigger device is turned into a BaseInfoVO through SceneHelper by gid and
                // did. Devices with no match are left out of the picker.
                BaseInfoVO info = SceneHelper.getInstance().getApplist(dev.gid, dev.did);
                if(info != null){
                    appList.add(info);
                }
            }
            // onSaveDevice only reads the first device returned.
            devicePopup.isSingle = true;
            devicePopup.setApplianceList(appList);

            // The window is dimmed before the popup is shown. onDismiss sets it back to full
            // alpha.
            setWindowAlpha(0.5f);
            devicePopup.showAtLocation(mContentView,
                    Gravity.BOTTOM, 0, 0);
        } else {
            showToastMessage(R.string.no_trigger_device, Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns the first entry whose gid and did both equal the given ones, or null when there is
     * no match.
     */
    private static TriggerDevice getTriggerDevice(List<TriggerDevice> list, String gid, String did){
        for (TriggerDevice device: list) {
            if(gid.equals(device.gid) && did.equals(device.did)){
                return device;
            }
        }
        return null;
    }

    // 设备状态选择框
    private void showStatePopup(){
        // The state popup needs a chosen trigger device, so it stays closed until the device list
        // has an entry.
        if(userSceneInfo.trigger == null
                || userSceneInfo.trigger.device == null
                || userSceneInfo.trigger.device.size() == 0) {
            showToastMessage("请先选择触发设备", Toast.LENGTH_LONG);
            return;
        }

        setWindowAlpha(0.5f);
        statePopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }

    // 生效时间选择框
    private void showResponseTimePopup(){
        setWindowAlpha(0.5f);
        responseTimePopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        // The popup gets the stored window ends after it is shown. Without a trigger it keeps
        // whatever values it already had.
        if(userSceneInfo.trigger != null) {
            responseTimePopup.setTimeData(userSceneInfo.trigger.enableTimeStart,
                    userSceneInfo.trigger.enableTimeEnd);
        }
    }

    // 定时选择框
    private void showAlarmPopup(){
        setWindowAlpha(0.5f);
        alarmPopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }
    
    @Override
    public void onClick(View v) {
        // Tapping the trigger device row goes through getTriggerDeviceList(true) rather than
        // opening the popup directly, so the list is loaded first if the cache is empty.
        switch (v.getId()) {
        case R.id.start_timing:
            showAlarmPopup();
            break;
        case R.id.effective_time:
            showResponseTimePopup();
            break;
        case R.id.trigger_device:
            getTriggerDeviceList(true);
            break;
        case R.id.trigger_device_state:
            showStatePopup();
            break;
        case R.id.btn_save:
            callSceneSetApi();
            break;
        default:
            break;
        }

    }

    /**
     * Only type "3" is checked here. It needs a first trigger device with non-empty did, gid,
     * value, dvid and formula, and each missing part gets its own toast. Other types are saved as
     * they are.
     */
    private void callSceneSetApi(){
        // trigger设备check
        if ("3".equals(userSceneInfo.type)) {
            if (userSceneInfo.trigger == null ||
                    userSceneInfo.trigger.device == null ||
                    userSceneInfo.trigger.device.size() <= 0) {
                showToastMessage(R.string.no_trigger_device_selected, Toast.LENGTH_LONG);
                return;
            }

            DeviceInfo deviceInfo = userSceneInfo.trigger.device.get(0);
            if (TextUtils.isEmpty(deviceInfo.did)
                    || TextUtils.isEmpty(deviceInfo.gid)
                    || TextUtils.isEmpty(deviceInfo.value)
                    || TextUtils.isEmpty(deviceInfo.dvid)
                    || TextUtils.isEmpty(deviceInfo.formula)) {
                showToastMessage(R.string.no_trigger_state_selected, Toast.LENGTH_LONG);
                return;
            }
        }

        showProgressDialog("");

        SceneSetApi sceneSetApi = new SceneSetApi(this);
        // The scene is written to JSON and read back as a SceneSetApi.Request, which copies the
        // values across by field name. The session id is then set on that request object.
        String str = JsonUtil.writeObjectToJson(userSceneInfo);
        sceneSetApi.setRequest(JsonUtil.readObjectFromJson(str, SceneSetApi.Request.class));
        sceneSetApi.getRequest().sessionId = eaApp.getCurUser().getSessionId();
        sceneSetApi.asyncRequest(new IRestApiListener<SceneSetApi.Response>() {
            @Override
            public void onSuccess(int statusCode, SceneSetApi.Response webApiResult) {
                // The listener is registered before the reload starts, so the refresh callback
                // cannot be missed. The callback is what closes the screen after a save.
                SceneHelper.getInstance().addSceneHelperListener(reloadDataListener);
                SceneHelper.getInstance().asyncRequestSceneBaseData(EAApplication.getApplication(), null);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, SceneSetApi.Response webApiResult) {
            }
        }, this);

    }

    private List<String> getPlaceList(){

        List<String> list = new ArrayList<>();
        for (int i = 0; i < place.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) place.getChildAt(i);
            if(checkBox.isChecked()){
                list.add(checkBox.getText().toString());
            }
        }
        return list;
    }
    
    private boolean isHave(String[] strs,String s){
        boolean b = false;
        if(strs != null && !TextUtils.isEmpty(s)){
            for (String str : strs) {
                if(str.equals(s)){
                    return true;
                }
            }
        }
        return b;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Checking one switch unchecks the other. That nested change runs this method again with
        // false, which sets type to "1" and collapses the other section. For this reason each case
        // assigns its own type only after unchecking the other switch.
        switch (view.getId()) {
        case R.id.switch_time:
            if(isChecked){
                sceneStartTime.setVisibility(View.VISIBLE);
                sceneStartTime.setAnimation(AnimationUtils.loadAnimation(this, R.anim.stretch_in));
                switch_if.setChecked(false);
                // A timed scene always has a timing object, even when it was created with no cron.
                userSceneInfo.type = "2";
                if (userSceneInfo.timing == null) {
                    userSceneInfo.timing = new TimingInfo();
                }
            }else{
                userSceneInfo.type = "1";
                stretchOut(sceneStartTime);
            }
            break;
        case R.id.switch_if:
            if(isChecked){
                // The other switch is unchecked first. Its callback's type "1" is then overwritten
                // by "3" on the next line.
                switch_time.setChecked(false);
                triggerGroup.setVisibility(View.VISIBLE);
                userSceneInfo.type = "3";
                // A new trigger starts with an empty device list, so the device listener can clear
                // and add to it without a null check.
                if(userSceneInfo.trigger == null){
                    userSceneInfo.trigger = new TriggerInfo();
                    userSceneInfo.trigger.device = new ArrayList<>();
                }
                triggerGroup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.stretch_in));
            }else{
                userSceneInfo.type = "1";
                stretchOut(triggerGroup);
            }
            break;
        default:
            break;
        }

    }

    
    /**
     * The view is hidden at once but keeps its space while the stretch-out animation plays. It
     * becomes GONE when the animation ends, so the layout collapses only after the animation.
     */
    public void stretchOut(final View view){
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.stretch_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setVisibility(View.INVISIBLE);
        view.setAnimation(anim);
    }

    // 联动设备选择
    private ModelDevicePopup.OnModelDeviceListener deviceListener = new ModelDevicePopup.OnModelDeviceListener() {
        @Override
        public void onSaveDevice(List<BaseInfoVO> devices) {
            if (devices != null && devices.size() > 0) {
                BaseInfoVO info = devices.get(0);
                DeviceInfo deviceInfo;
                // Reuse the current entry when the same device is picked again, so fields other
                // than did, gid and name keep their earlier values.
                if (userSceneInfo.trigger.device != null && userSceneInfo.trigger.device.size() > 0
                        && TextUtils.equals(userSceneInfo.trigger.device.get(0).did, info.getDid())
                        && TextUtils.equals(userSceneInfo.trigger.device.get(0).gid, info.getGid())){
                    deviceInfo = userSceneInfo.trigger.device.get(0);
                } else {
                    // A different device starts a new entry and blanks the state label, because
                    // the old value and formula belong to the previous device.
                    deviceInfo = new DeviceInfo();
                    triggerState.setText2("");
                }

                // Only did, gid and name are written here. The state fields stay as they were on a
                // reused entry and stay empty on a new one.
                deviceInfo.did = info.getDid();
                deviceInfo.gid = info.getGid();
                deviceInfo.name = info.getDeviceTitle();

                // Clearing before adding keeps the list at exactly one device.
                userSceneInfo.trigger.device.clear();
                userSceneInfo.trigger.device.add(deviceInfo);

                triggerDevice.setText2(deviceInfo.name);
                // The state popup is told about the new device so it can offer states from that
                // device's catalog entry.
                updateTriggerState();

            }
        }
    };

    // 设备状态选择
    private ModelTriggerStatePopup.OnStateChangedListener stateListener
            = new ModelTriggerStatePopup.OnStateChangedListener() {
        @Override
        public void onChanged(DeviceInfo deviceInfo, String stateDescribe) {
            // The entry from the popup replaces the whole one-element list, state fields included.
            if (userSceneInfo.trigger == null){
                userSceneInfo.trigger = new TriggerInfo();
            }
            if(deviceInfo != null) {

                if (userSceneInfo.trigger.device.size() > 0) {
                    userSceneInfo.trigger.device.clear();
                }
                userSceneInfo.trigger.device.add(deviceInfo);

                triggerState.setText2(stateDescribe);
            }

        }

        @Override
        public void onFailed(String error) {
            showToastMessage(error, Toast.LENGTH_LONG);
        }
    };

    // 生效时间选择
    private ModelResponseTimePopup.OnModelResponseTimeListener responseTimeListener
            = new ModelResponseTimePopup.OnModelResponseTimeListener() {
        @Override
        public void onSaveTime(String startTime, String endTime) {
            effectiveTime.setText2(startTime + "-" + endTime);
            // The picked times are stored as the popup's strings and shown as "start-end", in the
            // same form as updateTriggerInfo.
            userSceneInfo.trigger.enableTimeStart = startTime;
            userSceneInfo.trigger.enableTimeEnd= endTime;
        }
    };

    // 启动时间选择
    private ModelAlarmPopup.OnModelAlarmListener alarmListener
            = new ModelAlarmPopup.OnModelAlarmListener() {
        @Override
        public void onSaveTime(String hour, String minute, String week) {
            // An empty weekday list means a one-time start. The date is today, or tomorrow if the
            // chosen time is already past. For example, at 14:00 a choice of 13:30 moves to the
            // next day.
            if(TextUtils.isEmpty(week)){
                Calendar now = Calendar.getInstance();
                Calendar selected = Calendar.getInstance();
                selected.set(Calendar.HOUR_OF_DAY, AppUtil.parseInt(hour));
                selected.set(Calendar.MINUTE, AppUtil.parseInt(minute));
                if(selected.before(now)){
                    selected.add(Calendar.DATE, 1);
                }
                // The one-time cron fixes the day of month and month and puts "?" in the weekday
                // field. It is built from the hour and minute strings as they are.
                String cron = "0 " + minute + " " + hour + " " + selected.get(Calendar.DAY_OF_MONTH) + " " + selected.get(Calendar.MONTH) + " ?";
                userSceneInfo.timing.cron = cron;
            } else {
                // A repeating start uses "?" for the day of month, "*" for the month, and the
                // chosen weekday list.
                String cron = "0 " + minute + " " + hour + " ? * " + week;
                userSceneInfo.timing.cron = cron;
            }
            // The stored cron is parsed again so the label and the alarm popup match what will be
            // saved.
            updateStartTime(userSceneInfo.timing);

        }
    };

    private ISceneHelperListener reloadDataListener = new ISceneHelperListener() {
        @Override
        public void onSceneBaseDataRefresh() {
            // The listener removes itself before finishing, so it runs only once. The screen
            // closes whether the reload succeeds or fails.
            SceneHelper.getInstance().removeSceneHelperListener(reloadDataListener);
            doFinish();
        }

        @Override
        public void onLoadDataError() {
            SceneHelper.getInstance().removeSceneHelperListener(reloadDataListener);
            doFinish();
        }
    };

    /**
     * Deletes the saved scene on the server. Only after that succeeds is the local data reset and
     * the scene data reloaded, and the screen stays open afterwards.
     */
    private void callSceneDelApi(){
        showProgressDialog("");
        SceneDelApi sceneDelApi = new SceneDelApi(this, eaApp.getCurUser().getSessionId(), userSceneInfo.id);
        sceneDelApi.asyncRequest(new IRestApiListener<SceneDelApi.Response>() {

            @Override
            public void onSuccess(int statusCode, SceneDelApi.Response webApiResult) {
                resetData();
                SceneHelper.getInstance().asyncRequestSceneBaseData(eaApp, null);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, SceneDelApi.Response webApiResult) {
            }
        }, this);
    }

    /**
     * Brings the scene back to defaults: no id, empty timing, type "1", and a new trigger.
     * initData then fills in the next-hour cron and the 08:00-18:00 window.
     */
    private void resetData(){
        // With the id cleared, a second reset only resets local data and does not call the delete
        // API again.
        userSceneInfo.id = null;
        userSceneInfo.timing = new TimingInfo();
        userSceneInfo.type = "1";
        userSceneInfo.trigger = new TriggerInfo();
        userSceneInfo.disablePlace = null;

        updateTriggerState();
        initData();
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener
            = new TopBarViewHolder.OnTopButtonClickedListener() {
        @Override
        public void onRightTextClicked() {
            // The reset popup is created on first use and reused after that, with its listeners
            // attached only once.
            if (resetPopup == null) {
                resetPopup = new DeletePopup(ModelSettingActivity.this);
                resetPopup.setOnDismissListener(ModelSettingActivity.this);
                resetPopup.setOnDeletePopupListener(new OnDeletePopupListener() {
                    @Override
                    public void onDelete(BaseInfoVO appliance) {
                        resetPopup.dismiss();
                        // A scene without an id is only reset locally. A scene with an id goes
                        // through the delete request first, and the reset follows in its success
                        // callback.
                        if (TextUtils.isEmpty(userSceneInfo.id)) {
                            resetData();
                        } else {
                            callSceneDelApi();
                        }

                    }
                    @Override
                    public void onCancel() {
                        resetPopup.dismiss();
                    }
                });
            }

            resetPopup.setUI("确认重置情景模式吗？", "确认");
            setWindowAlpha(0.5f);
            resetPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }
    };

    @Override
    public void onDismiss() {
        // Every popup, including the reset popup, ends up here, so each dismissal puts the window
        // back to full opacity.
        setWindowAlpha(1.0f);
    }

}
