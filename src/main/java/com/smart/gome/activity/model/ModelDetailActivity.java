/*
 * Shows one scene and lets the user edit which household devices it drives. The scene is either a
 * template the user has not saved yet or an existing user scene. Devices appear in an expandable
 * list, grouped by the template's device types, and the user can add, enable, disable or delete
 * them, disable or enable them by place, and run the scene. getRunParams fills userSceneInfo and
 * templateInfo, initView wires the listeners, and initData styles the screen and loads the scene
 * body from the server. Every edit posts the full device list through callSceneBodySetApi, and the
 * SceneAdapter reads the shared fields directly, so it must be notified after each change.
 */
package com.smart.gome.activity.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.library.util.ImageLoadUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.activity.model.view.ModelPlaceControlView;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.PlayVideoActivity;
import com.smart.gome.common.cron.CronExpressionEx;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.scene.UserSceneData;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.component.popwindow.ModelDevicePopup;
import com.smart.gome.component.popwindow.ModelSetDeviceStatePopup;
import com.smart.gome.util.AppUtil;
import com.smart.gome.webapi.DeviceListApi;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.SceneBodyGetApi;
import com.smart.gome.webapi.SceneBodySetApi;
import com.smart.gome.webapi.SceneRunApi;
import com.smart.gome.webapi.SceneTemplateListApi;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModelDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModelDetailActivity";

    private View headerHelp;
    private View headerPlay;
    private ImageView headerImage;
    private View headerColorView;
    private ExpandableListView expandableListView;
    private ImageView onImageView;
    private TextView onTextView;
    private ModelPlaceControlView modelPlaceControlView;
    private ModelDevicePopup modelDevicePopup;
    private ModelSetDeviceStatePopup modelSetDeviceStatePopup;

    /**
     * The scene being shown and edited. An empty id means it does not exist on the server yet,
     * which keeps the run button disabled and skips the body fetch. The whole object is replaced
     * when SceneHelper reports refreshed base data.
     */
    private UserSceneData.UserSceneInfo userSceneInfo;
    /**
     * The template whose deviceTypeList defines the adapter's groups. It also supplies the dvid
     * and value given to newly added devices.
     */
    private SceneTemplateListApi.Response.SceneTemplateInfo templateInfo;
    private SceneAdapter sceneAdapter;
    private RequestManager requestManager;
    /**
     * The list entry picked in the device-state popup. While a single-device toggle or delete is
     * in flight it is non-null: a successful request then skips the full reload, and a failed
     * toggle is flipped back. Bulk edits clear it first, so their success triggers a full reload
     * of the scene base data.
     */
    private SceneBodyGetApi.Response.SceneBodyInfo currentClickSceneBodyInfo;
    /**
     * Device list fetched by this screen. It is put back into SceneHelper after each base-data
     * refresh.
     */
    private DeviceListApi.Response appliancesResponse;
    private Object sceneData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getRunParams must run before initView and initData, because both read userSceneInfo, and
        // initData also reads templateInfo through the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_detail);
        getRunParams();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener that initData added, so SceneHelper stops calling back into
        // this activity after it is destroyed.
        SceneHelper.getInstance().removeSceneHelperListener(sceneHelperListener);
        super.onDestroy();
    }

    @Override
    protected void initMessageHandler() {

    }

    @Override
    public void onClick(View v) {
        // The help view and the play view both start the help video, and the on image runs the
        // scene. Each of them first records a click event with the analytics agent.
        switch (v.getId()) {
            case R.id.model_detail_header_help:
            case R.id.model_detail_header_play:
                TCAgent.onEvent(this, "event_click", "event_qingjing_play");
                playHelpVideo();
                break;
            case R.id.model_detail_on_image:
                TCAgent.onEvent(this, "event_click", "event_qingjing_start");
                callSceneRunApi();
                break;
            default:
                break;
        }
    }

    private void getRunParams() {
        // The extra is either a template, meaning the scene has not been created for this user
        // yet, or an existing user scene. Anything that is not a template is cast to a user scene.
        sceneData = getIntent().getSerializableExtra("sceneData");
        if (sceneData instanceof SceneTemplateListApi.Response.SceneTemplateInfo) {
            templateInfo = (SceneTemplateListApi.Response.SceneTemplateInfo) sceneData;
            // Builds an unsaved scene from the template. It copies only the template id, name,
            // colour and background URL and leaves the id empty, so the screen treats it as new
            // until the first successful save returns an id.
            userSceneInfo = new UserSceneData.UserSceneInfo();
            userSceneInfo.templatId = templateInfo.id;
            userSceneInfo.name = templateInfo.name;
            userSceneInfo.nameBgRgb = templateInfo.nameBgRgb;
            userSceneInfo.bgUrl = templateInfo.bgUrl;
        } else {
            userSceneInfo = (UserSceneData.UserSceneInfo) sceneData;
            // For an existing scene, the template is looked up by the scene's templatId.
            templateInfo = SceneHelper.getInstance().getSceneTemplateInfo(userSceneInfo.templatId);
        }
    }

    private void initView() {
        topBar = new TopBarViewHolder(this);
        topBar.setOnTopButtonClickedListener(topBarListener);

        headerHelp = findViewById(R.id.model_detail_header_help);
        headerPlay = findViewById(R.id.model_detail_header_play);
        headerImage = (ImageView) findViewById(R.id.model_detail_header_image);
        headerColorView = findViewById(R.id.model_detail_header_color);
        onImageView = (ImageView) findViewById(R.id.model_detail_on_image);
        onTextView = (TextView) findViewById(R.id.model_detail_on_text);
        expandableListView = (ExpandableListView) findViewById(R.id.model_detail_list_view);
        // A null indicator removes the default expand arrow. It is not needed because initData
        // expands every group and group clicks are consumed.
        expandableListView.setGroupIndicator(null);
        modelPlaceControlView = (ModelPlaceControlView) findViewById(R.id.model_detail_place_control);

        headerHelp.setOnClickListener(this);
        headerPlay.setOnClickListener(this);
        onImageView.setOnClickListener(this);
        // Groups always stay expanded; swallow group clicks
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Resolves the tapped row to its scene body entry using the same per-group
                // counting as getChild. A null result opens no popup.
                SceneBodyGetApi.Response.SceneBodyInfo childDataItem =
                        sceneAdapter.getChild(groupPosition, childPosition);
                if (childDataItem != null) {
                    showDeviceSettingWindow(childDataItem);
                }
                return true;
            }
        });

        modelPlaceControlView.setListener(new ModelPlaceControlView.IModelPlaceControlViewListener() {
            @Override
            public void onOk(boolean disable, List<String> placeList) {
                // In the disable flag, "1" means disabled and "0" means enabled. For example, a
                // request to disable places ["Kitchen"] sets "1" on every Kitchen entry that is
                // still "0".
                String value = disable ? "1" : "0";
                boolean blnChange = false;
                // Only entries whose place is in the chosen list and whose flag actually differs
                // are changed. If nothing changes, no request is sent.
                if (placeList != null && placeList.size() > 0 &&
                        userSceneInfo.sceneBodyList != null) {
                    for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                        if (placeList.contains(sceneBodyInfo.place) && !sceneBodyInfo.disable.equals(value)) {
                            sceneBodyInfo.disable = value;
                            blnChange = true;
                        }
                    }
                }

                if (blnChange) {
                    // Clearing the clicked entry marks this as a bulk edit. On success,
                    // callSceneBodySetApi then reloads the full scene data instead of only closing
                    // the progress dialog.
                    currentClickSceneBodyInfo = null;
                    callSceneBodySetApi(userSceneInfo.sceneBodyList);
                }
            }
        });
    }

    private void initData() {
        Drawable backImg = getResources().getDrawable(R.drawable.model_detail_back_img);
        topBar.setTitleContent(userSceneInfo.name);
        // nameBgRgb holds an RGB colour with no alpha. OR-ing it with 0xFF000000 makes it fully
        // opaque; for example, 0x3A7BD5 becomes 0xFF3A7BD5. The same rule is used for every tint
        // on this screen.
        topBar.changeTitleColor(0xFF000000 | userSceneInfo.nameBgRgb);
        topBar.setRightTxtVisibility(View.VISIBLE);
        topBar.setRightTextContent(R.string.model_set_txt);
        topBar.changeRightTextColor(0xFF000000 | userSceneInfo.nameBgRgb);
        topBar.setLeftImgVisibility(View.VISIBLE);
        topBar.changeLeftImgDrawable(loadBackgroundByColor(backImg, 0xFF000000 | userSceneInfo.nameBgRgb));
        topBar.setLineVisibility(View.GONE);

        requestManager = Glide.with(this);
        // A bundled background resource for the template is used first. A result of 0 means there
        // is none, and the remote bgUrl is loaded instead, with disk caching enabled for all of
        // Glide's cached data.
        if (SceneHelper.getInstance().getSceneBgResId(userSceneInfo.templatId) != 0) {
            requestManager.load(SceneHelper.getInstance().getSceneBgResId(userSceneInfo.templatId))
                    .centerCrop().into(headerImage);
        } else {
            requestManager.load(userSceneInfo.bgUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().into(headerImage);
        }

        headerColorView.setBackgroundColor(0xFF000000 | userSceneInfo.nameBgRgb);

        // Gives the help icon a rounded background filled with the scene colour.
        GradientDrawable headerHelpBg = new GradientDrawable();
        headerHelpBg.setColor(0xFF000000 | userSceneInfo.nameBgRgb);
        headerHelpBg.setCornerRadius(getResources().getDimension(R.dimen.height_50px));
        findViewById(R.id.model_detail_header_help_img).setBackgroundDrawable(headerHelpBg);

        sceneAdapter = new SceneAdapter(this);
        expandableListView.setAdapter(sceneAdapter);

        // Expands each template group once, when the adapter is first set. The groups stay
        // expanded because the group click listener consumes every click.
        for (int i = 0; i < sceneAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }

        // Draws the button and its caption from the data in the intent before any network result
        // arrives. Both are drawn again later as data loads.
        setOnText();
        updateOnButtonStatus();

        // Starts loading the body. The SceneHelper listener is registered after this, and it stays
        // registered until onDestroy.
        getSceneBody();

        SceneHelper.getInstance().addSceneHelperListener(sceneHelperListener);
    }

    /**
     * The run button is enabled only when the scene has a server id, a non-empty body list and at
     * least one enabled entry. Otherwise it is disabled, so it cannot reach callSceneRunApi, and
     * it is tinted with the unselected colour.
     */
    private void updateOnButtonStatus() {
        if (!TextUtils.isEmpty(userSceneInfo.id) && userSceneInfo.sceneBodyList != null &&
                userSceneInfo.sceneBodyList.size() != 0 && !isDisableAllDevice()) {
            onImageView.setEnabled(true);
            onImageView.setImageBitmap(loadBackgroundByColor(getResources()
                    .getDrawable(R.drawable.model_on_img), 0xFF000000 | userSceneInfo.nameBgRgb));
        } else {
            onImageView.setEnabled(false);
            onImageView.setImageBitmap(loadBackgroundByColor(getResources()
                    .getDrawable(R.drawable.model_on_img), getResources()
                    .getColor(R.color.model_detail_unselected_color)));
        }
    }

    /**
     * Returns true unless some entry has disable exactly "0". A null or empty list also gives
     * true, and any value other than "0" counts as disabled. For example, flags ["1","1"] give
     * true and ["1","0"] give false.
     */
    private boolean isDisableAllDevice() {
        boolean blnRet = true;
        if (userSceneInfo != null && userSceneInfo.sceneBodyList != null) {
            for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                if ("0".equals(sceneBodyInfo.disable)) {
                    blnRet = false;
                    break;
                }
            }
        }

        return blnRet;
    }

    /**
     * Type "2" is a timed scene: the caption shows the next time the cron fires after now,
     * formatted as month-day hour:minute. If the cron cannot be parsed or evaluated, an unset
     * label is shown instead. Type "3" gets a fixed label for condition-triggered scenes, and
     * every other type keeps the default start text.
     */
    private void setOnText() {
        String value = getResources().getString(R.string.model_start_txt);
        if ("2".equals(userSceneInfo.type)) {
            try {
                CronExpressionEx cron = new CronExpressionEx(userSceneInfo.timing.cron);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CANADA);
                value = "定时启动时间：" + dateFormat.format(cron.getNextValidTimeAfter(new Date()));
            }catch (Exception e) {
                value = "定时启动时间：未设定";
            }
        } else if ("3".equals(userSceneInfo.type)) {
            value = "条件触发";
        }

        onTextView.setText(value);
    }

    /**
     * Passes the colour and drawable to ImageLoadUtil.toDrawablescale and returns the bitmap it
     * produces. Every tinted icon on this screen is built through this method.
     */
    private Bitmap loadBackgroundByColor(Drawable img, int color) {
        Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);

        return retImg;
    }

    /**
     * The popup and its listeners are created only once. The listeners read fields at save time,
     * so they always see the current userSceneInfo and templateInfo. The list of devices that can
     * be added is rebuilt for the requested type each time the popup is shown.
     */
    private void showAddDeviceWindow(SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo deviceTypeInfo) {
        if (modelDevicePopup == null) {
            modelDevicePopup = new ModelDevicePopup(this);
            modelDevicePopup.setOnModelDeviceListener(new ModelDevicePopup.OnModelDeviceListener() {
                @Override
                public void onSaveDevice(List<BaseInfoVO> baseInfoVOs) {
                    // Builds a new list of the existing entries plus the chosen devices.
                    // userSceneInfo.sceneBodyList stays unchanged until the server accepts the
                    // post, and then callSceneBodySetApi adopts the new list.
                    List<SceneBodyGetApi.Response.SceneBodyInfo> sceneBodyList = new ArrayList<>();
                    if (userSceneInfo.sceneBodyList != null && userSceneInfo.sceneBodyList.size() > 0) {
                        sceneBodyList.addAll(userSceneInfo.sceneBodyList);
                    }

                    for (BaseInfoVO info : baseInfoVOs) {
                        SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo = new SceneBodyGetApi.Response.SceneBodyInfo();
                        sceneBodyInfo.name = info.getDeviceTitle();
                        sceneBodyInfo.place = info.getPlace();
                        sceneBodyInfo.gid = info.getGid();
                        sceneBodyInfo.did = info.getDid();
                        // dvid and value are copied from the template device type whose gid equals
                        // the appliance's second type code. If no type matches, both stay unset.
                        for (SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo typeInfo : templateInfo.deviceTypeList) {
                            DeviceTypeInfoVO typeInfoVO = eaApp.getDeviceTypeInfo(sceneBodyInfo.gid);
                            if (typeInfo.gid.equals(typeInfoVO.getSecondCode())) {
                                sceneBodyInfo.dvid = typeInfo.dvid;
                                sceneBodyInfo.value = typeInfo.value;
                                break;
                            }
                        }

                        // Newly added devices start enabled and with no delay.
                        sceneBodyInfo.delay = 0;
                        sceneBodyInfo.disable = "0";

                        sceneBodyList.add(sceneBodyInfo);
                    }

                    // Adding devices counts as a bulk edit, so success reloads the full scene
                    // data.
                    currentClickSceneBodyInfo = null;
                    callSceneBodySetApi(sceneBodyList);
                }
            });

            // Dims the window to 0.5 while the popup shows. This listener restores full opacity
            // when the popup is dismissed.
            modelDevicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }

        List<BaseInfoVO> addDeviceList = getAddDeviceList(deviceTypeInfo.gid);
        modelDevicePopup.setTile(R.string.dialog_model_add_device_title);
        modelDevicePopup.setApplianceList(addDeviceList);
        setWindowAlpha(0.5f);
        modelDevicePopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The clicked entry is stored before the popup opens, because both popup callbacks act on
     * currentClickSceneBodyInfo rather than on a parameter.
     */
    private void showDeviceSettingWindow(SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo) {
        currentClickSceneBodyInfo = sceneBodyInfo;
        if (modelSetDeviceStatePopup == null) {
            modelSetDeviceStatePopup = new ModelSetDeviceStatePopup(this);
            modelSetDeviceStatePopup.setOnDismissListener(onDismissListener);
            modelSetDeviceStatePopup.setOnModelSetDeviceStateListener(new ModelSetDeviceStatePopup.OnModelSetDeviceStateListener() {
                @Override
                public void onEnableDevice() {
                    // Flips the flag on the shared entry object itself, which is also in
                    // userSceneInfo.sceneBodyList, so posting that list carries the change. If the
                    // request fails, onFailure flips it back.
                    modelSetDeviceStatePopup.dismiss();
                    if ("1".equals(currentClickSceneBodyInfo.disable)) {
                        currentClickSceneBodyInfo.disable = "0";
                    } else {
                        currentClickSceneBodyInfo.disable = "1";
                    }

                    callSceneBodySetApi(userSceneInfo.sceneBodyList);
                }

                @Override
                public void onDeleteDevice() {
                    modelSetDeviceStatePopup.dismiss();
                    // Delete works on a copy of the list without the entry, so the local list
                    // stays intact until the server accepts the change. Because the entry is
                    // missing from the posted list, a failed delete has nothing to revert.
                    List<SceneBodyGetApi.Response.SceneBodyInfo> sceneBodyList = new ArrayList<>(userSceneInfo.sceneBodyList);
                    sceneBodyList.remove(currentClickSceneBodyInfo);

                    callSceneBodySetApi(sceneBodyList);
                }
            });
        }

        // The first button offers the opposite of the current state: a disabled entry ("1") shows
        // the turn-on label, and any other value shows the turn-off label.
        modelSetDeviceStatePopup.setFirstButtonText("1".equals(currentClickSceneBodyInfo.disable) ?
                R.string.dialog_model_set_device_state_on : R.string.dialog_model_set_device_state_off);
        setWindowAlpha(0.5f);
        modelSetDeviceStatePopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Runs the saved scene by its server id, and on success dismisses the progress dialog with a
     * success message.
     */
    private void callSceneRunApi() {
        showProgressDialog("");
        SceneRunApi sceneRunApi = new SceneRunApi(this, eaApp.getCurUser().getSessionId(), userSceneInfo.id);
        sceneRunApi.asyncRequest(new IRestApiListener<SceneRunApi.Response>() {
            @Override
            public void onSuccess(int statusCode, SceneRunApi.Response response) {
                dismissProgressDialog(R.string.model_succ);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, SceneRunApi.Response response) {

            }
        }, this);
    }

    /**
     * Posts the complete device list for the scene. The id is empty for a scene that has not been
     * saved yet, and the response carries the id the server assigned.
     */
    private void callSceneBodySetApi(final List<SceneBodyGetApi.Response.SceneBodyInfo> sceneBodyList) {
        showProgressDialog("");
        final SceneBodySetApi sceneBodySetApi = new SceneBodySetApi(this);
        sceneBodySetApi.getRequest().sessionId = eaApp.getCurUser().getSessionId();
        sceneBodySetApi.getRequest().id = userSceneInfo.id;
        sceneBodySetApi.getRequest().templatId = userSceneInfo.templatId;
        sceneBodySetApi.getRequest().list = sceneBodyList;
        sceneBodySetApi.asyncRequest(new IRestApiListener<SceneBodySetApi.Response>() {
            @Override
            public void onSuccess(int statusCode, SceneBodySetApi.Response response) {
                // On success, the returned id and the posted list become the local state, and the
                // list and run button are redrawn from them.
                userSceneInfo.id = response.id;
                userSceneInfo.sceneBodyList = sceneBodySetApi.getRequest().list;
                sceneAdapter.notifyDataSetChanged();

                updateOnButtonStatus();
                // With no clicked entry (a bulk edit or an add), the scene base data is reloaded
                // through SceneHelper, and sceneHelperListener closes the progress dialog. A
                // single toggle or delete only closes the dialog here.
                if (currentClickSceneBodyInfo == null) {
                    reloadSceneData(response.id);
                } else {
                    disProgressDialogWithoutToast();
                }
                currentClickSceneBodyInfo = null;
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, SceneBodySetApi.Response response) {
                Log.i(TAG, "statusCode:" + statusCode + "\n" + throwable.getMessage());
                // Revert the local enable/disable toggle
                if (currentClickSceneBodyInfo != null && sceneBodyList.contains(currentClickSceneBodyInfo)) {
                    // The revert happens only for a single toggle whose entry is in the posted
                    // list. A bulk edit has already cleared the field, and a delete posted a list
                    // without the entry.
                    if ("1".equals(currentClickSceneBodyInfo.disable)) {
                        currentClickSceneBodyInfo.disable = "0";
                    } else {
                        currentClickSceneBodyInfo.disable = "1";
                    }
                }
                currentClickSceneBodyInfo = null;

                // Reloads the body from the server so the list again shows what the server holds.
                getSceneBody();
            }
        }, this);
    }

    /**
     * Stores the new id first, so the refreshed data can be matched to this scene. SceneHelper
     * then reloads the scene base data, and the result arrives in
     * sceneHelperListener.onSceneBaseDataRefresh.
     */
    private void reloadSceneData(String id) {
        userSceneInfo.id = id;
        SceneHelper.getInstance().asyncRequestSceneBaseData(this, this);
    }

    /**
     * An unsaved scene has no body to fetch, so only the button and the device list are refreshed.
     * Otherwise the fetched body is cached in SceneHelper together with its timestamp, handed to
     * the place control, and then the device list is loaded. If the fetch fails, the current list
     * is kept and only redrawn.
     */
    private void getSceneBody() {
        if (TextUtils.isEmpty(userSceneInfo.id)) {
            updateOnButtonStatus();
            getDeviceList();
        } else {
            SceneBodyGetApi sceneBodyGetApi = new SceneBodyGetApi(this,
                    eaApp.getCurUser().getSessionId(), userSceneInfo.id, null);
            sceneBodyGetApi.asyncRequest(new IRestApiListener<SceneBodyGetApi.Response>() {
                @Override
                public void onSuccess(int statusCode, SceneBodyGetApi.Response response) {
                    SceneHelper.getInstance().saveWebApiSceneBody(userSceneInfo.id, response);
                    userSceneInfo.sceneBodyTimestamp = response.timestamp;
                    userSceneInfo.sceneBodyList = response.list;
                    modelPlaceControlView.setSceneBodyList(userSceneInfo.sceneBodyList);
                    updateOnButtonStatus();
                    getDeviceList();
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, SceneBodyGetApi.Response response) {
                    sceneAdapter.notifyDataSetChanged();
                    updateOnButtonStatus();
                }
            }, null);
        }
    }

    /**
     * Fetches appliances only when SceneHelper has user scene data whose appliance list is null or
     * empty. In every other case, including when that data is null, the list is simply redrawn.
     * After a fetch, the result is saved into SceneHelper, where getAddDeviceList and
     * existAddDevice read it.
     */
    private void getDeviceList() {
        UserSceneData userSceneData = SceneHelper.getInstance().getUserSceneData();
        if (userSceneData != null && (userSceneData.appliances == null || userSceneData.appliances.size() == 0)) {
            DeviceListApi deviceListApi = new DeviceListApi(this, eaApp.getCurUser().getSessionId());
            deviceListApi.asyncRequest(new IRestApiListener<DeviceListApi.Response>() {
                @Override
                public void onSuccess(int statusCode, DeviceListApi.Response response) {
                    appliancesResponse = response;
                    SceneHelper.getInstance().saveUserDeviceList(response);
                    sceneAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, DeviceListApi.Response response) {

                }
            }, null);
        } else {
            sceneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The result holds appliances of the requested type that are not already in the scene, matched
     * by did. An applianceSort that is not numeric text leaves the sort at 0.
     */
    private List<BaseInfoVO> getAddDeviceList(String gid) {
        List<BaseInfoVO> deviceInfoVoList = new ArrayList<>();
        UserSceneData userSceneData = SceneHelper.getInstance().getUserSceneData();
        List<DeviceListApi.Response.AppliancesInfo> deviceList = null;
        if (userSceneData != null) {
            deviceList = userSceneData.appliances;
        }
        if (deviceList != null) {
            for (DeviceListApi.Response.AppliancesInfo deviceInfo : deviceList) {
                DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(deviceInfo.gid);
                // Appliances with no known device type, or whose second code differs from the
                // group gid, are skipped.
                if (typeInfo != null && gid.equals(typeInfo.getSecondCode())) {
                    boolean blnExist = false;
                    if (userSceneInfo.sceneBodyList != null) {
                        for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                            // An appliance already in the scene is recognised by an equal did.
                            if (sceneBodyInfo.did.equals(deviceInfo.did)) {
                                blnExist = true;
                                break;
                            }
                        }
                    }

                    if (!blnExist) {
                        BaseInfoVO deviceInfoItem = new BaseInfoVO();
                        deviceInfoItem.setApplianceSort(AppUtil.parseInt(deviceInfo.applianceSort));
                        deviceInfoItem.setDid(deviceInfo.did);
                        deviceInfoItem.setGid(deviceInfo.gid);
                        deviceInfoItem.setPlace(deviceInfo.place);
                        deviceInfoItem.setDeviceTitle(deviceInfo.title);
                        deviceInfoItem.setTypeInfo(eaApp.getDeviceTypeInfo(deviceInfo.gid));

                        deviceInfoVoList.add(deviceInfoItem);
                    }
                }
            }
        }

        return deviceInfoVoList;
    }

    /**
     * Applies the same matching rules as getAddDeviceList but stops at the first appliance of the
     * type that is not yet in the scene. It therefore returns true exactly when
     * getAddDeviceList(gid) would be non-empty, and it decides whether the add button shows.
     */
    private boolean existAddDevice(String gid) {
        boolean blnRet = false;
        UserSceneData userSceneData = SceneHelper.getInstance().getUserSceneData();
        List<DeviceListApi.Response.AppliancesInfo> deviceList = null;
        if (userSceneData != null) {
            deviceList = userSceneData.appliances;
        }
        if (deviceList != null) {
            for (DeviceListApi.Response.AppliancesInfo deviceInfo : deviceList) {
                DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(deviceInfo.gid);
                if (typeInfo != null && gid.equals(typeInfo.getSecondCode())) {
                    blnRet = true;
                    if (userSceneInfo.sceneBodyList != null) {
                        for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                            if (sceneBodyInfo.did.equals(deviceInfo.did)) {
                                blnRet = false;
                                break;
                            }
                        }
                    }

                    if (blnRet) {
                        break;
                    }
                }
            }
        }

        return blnRet;
    }

    /**
     * Opens the video activity and passes the address under the "url" extra.
     */
    private void playHelpVideo() {
        Class<PlayVideoActivity> activityClass = PlayVideoActivity.class;
        String url = getModelHelpVideoUrl();
        doStartActivity(this, activityClass, "url", url);
    }

    /**
     * The address is a fixed prefix followed by the template id and an .mp4 suffix.
     */
    private String getModelHelpVideoUrl() {
        return "http://media.example:8993/photo/" + templateInfo.id + ".mp4";
    }

    /**
     * The right text opens the settings screen for the current scene, hiding the place control
     * first. The left image closes this activity.
     */
    private final TopBarViewHolder.OnTopButtonClickedListener topBarListener =
            new TopBarViewHolder.OnTopButtonClickedListener() {
                @Override
                public void onRightTextClicked() {
                    TCAgent.onEvent(ModelDetailActivity.this, "event_click",
                            "event_qingjing_setting");
                    modelPlaceControlView.hide();
                    doStartActivity(ModelDetailActivity.this, ModelSettingActivity.class,
                            "userSceneInfo", userSceneInfo);
                }

                @Override
                public void onRightImgClicked() {

                }

                @Override
                public void onLeftImgClicked() {
                    doFinish();
                }
            };

    /**
     * Runs after SceneHelper reloads base data. It resolves the template and the user's scene for
     * it again; if the user still has no scene for the template, an unsaved one is rebuilt from
     * the template exactly as in getRunParams. It then puts this screen's appliance list back into
     * the helper, reloads the body, refreshes the caption and closes the progress dialog.
     */
    private final SceneHelper.ISceneHelperListener sceneHelperListener = new SceneHelper.ISceneHelperListener() {
        @Override
        public void onSceneBaseDataRefresh() {
            if (userSceneInfo != null && sceneAdapter != null) {
                templateInfo = SceneHelper.getInstance().getSceneTemplateInfo(userSceneInfo.templatId);
                userSceneInfo = SceneHelper.getInstance().getUserSceneInfoForTemplate(userSceneInfo.templatId);
                if (userSceneInfo == null) {
                    userSceneInfo = new UserSceneData.UserSceneInfo();
                    userSceneInfo.templatId = templateInfo.id;
                    userSceneInfo.name = templateInfo.name;
                    userSceneInfo.nameBgRgb = templateInfo.nameBgRgb;
                    userSceneInfo.bgUrl = templateInfo.bgUrl;
                }

                if (appliancesResponse != null) {
                    SceneHelper.getInstance().saveUserDeviceList(appliancesResponse);
                }

                getSceneBody();
                setOnText();
                disProgressDialogWithoutToast();
            }
        }

        @Override
        public void onLoadDataError() {
            disProgressDialogWithoutToast();
        }
    };

    /**
     * Shared dismiss listener for the device-state popup. It undoes the 0.5 dimming applied when
     * the popup is shown.
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    };

    /**
     * Groups are the template's device types in list order. The children of a group are the scene
     * body entries whose device type second code equals the group's gid, in the order they appear
     * in sceneBodyList. The adapter reads templateInfo and userSceneInfo live from the activity,
     * so it holds no copy of the data.
     */
    private final class SceneAdapter extends BaseExpandableListAdapter {

        /**
         * The context is held only through a weak reference and is used to inflate rows.
         */
        private WeakReference<Context> contextWeakReference;

        public SceneAdapter(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public int getGroupCount() {
            return templateInfo != null && templateInfo.deviceTypeList != null ? templateInfo.deviceTypeList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts by scanning the whole list. For example, with entries [A(type x), B(type y),
            // C(type x)], group x has 2 children.
            int count = 0;
            if (userSceneInfo != null && userSceneInfo.sceneBodyList != null) {
                SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo deviceTypeInfo = getGroup(groupPosition);
                for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                    DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(sceneBodyInfo.gid);
                    if (deviceTypeInfo.gid.equals(typeInfo.getSecondCode())) {
                        ++count;
                    }
                }
            }

            return count;
        }

        @Override
        public SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo getGroup(int groupPosition) {
            return templateInfo == null ? null : templateInfo.deviceTypeList.get(groupPosition);
        }

        @Override
        public SceneBodyGetApi.Response.SceneBodyInfo getChild(int groupPosition, int childPosition) {
            // Child positions count only the entries that match the group. Using the example
            // above, group x at childPosition 1 returns C. A position past the last match returns
            // null.
            SceneBodyGetApi.Response.SceneBodyInfo retValue = null;

            if (userSceneInfo != null && userSceneInfo.sceneBodyList != null) {
                SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo deviceTypeInfo = getGroup(groupPosition);
                int count = 0;
                for (SceneBodyGetApi.Response.SceneBodyInfo sceneBodyInfo : userSceneInfo.sceneBodyList) {
                    DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(sceneBodyInfo.gid);
                    if (deviceTypeInfo.gid.equals(typeInfo.getSecondCode())) {
                        if (count == childPosition) {
                            retValue = sceneBodyInfo;
                            break;
                        } else {
                            ++count;
                        }
                    }
                }
            }

            return retValue;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines the two positions into one id; for example, group 2 and child 5 give 205.
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;

            // Views are inflated and wired once and then recycled. The add button's click handler
            // reads the group position from the tag set on every bind, so a recycled view acts on
            // the group it currently shows.
            if (view == null) {
                view = LinearLayout.inflate(contextWeakReference.get(), R.layout.model_detail_group_layout, null);

                GroupViewHolder viewHolder = new GroupViewHolder();
                viewHolder.leftImage = (ImageView) view.findViewById(R.id.model_detail_group_left_image);
                viewHolder.titleView = (TextView) view.findViewById(R.id.model_detail_group_title);
                viewHolder.rightImage = (ImageView) view.findViewById(R.id.model_detail_group_right_image);
                view.setTag(viewHolder);

                viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo itemData =
                                getGroup((int) v.getTag());
                        if (itemData != null) {
                            showAddDeviceWindow(itemData);
                        }
                    }
                });
            }

            SceneTemplateListApi.Response.SceneTemplateInfo.DeviceTypeInfo groupItemData = getGroup(groupPosition);
            GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();
            viewHolder.leftImage.setImageBitmap(loadBackgroundByColor(getResources()
                    .getDrawable(R.drawable.model_group_left), 0xFF000000 | userSceneInfo.nameBgRgb));
            // The title adds the template's target state for this device type: value "1" shows the
            // on label, and anything else shows the off label.
            viewHolder.titleView.setText(groupItemData.name + "　" + ("1".equals(groupItemData.value) ? "开启" : "关闭"));
            viewHolder.rightImage.setImageBitmap(loadBackgroundByColor(getResources()
                    .getDrawable(R.drawable.tianjia), 0xFF000000 | userSceneInfo.nameBgRgb));
            viewHolder.rightImage.setTag(groupPosition);
            // The add button shows only while some appliance of this type can still be added.
            // INVISIBLE keeps its space in the layout so the rows stay aligned.
            if (existAddDevice(groupItemData.gid)) {
                viewHolder.rightImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightImage.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LinearLayout.inflate(contextWeakReference.get(), R.layout.model_detail_child_layout, null);
                ChildViewHolder viewHolder = new ChildViewHolder();
                viewHolder.leftImage = (ImageView) view.findViewById(R.id.model_detail_child_left_image);
                viewHolder.titleView = (TextView) view.findViewById(R.id.model_detail_child_title);
                viewHolder.statusView = (TextView) view.findViewById(R.id.model_detail_child_status);
                view.setTag(viewHolder);
            }

            SceneBodyGetApi.Response.SceneBodyInfo childDataItem = getChild(groupPosition, childPosition);
            ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();

            // Uses the device type image URL with a placeholder based on the second type. If the
            // entry or its type is unknown, the default device image is used.
            DeviceTypeInfoVO typeInfoVO = eaApp != null && childDataItem != null ?
                    eaApp.getDeviceTypeInfo(childDataItem.gid) : null;
            if (typeInfoVO != null) {
                requestManager.load(typeInfoVO.getImageURL()).placeholder(DeviceImageUtil.
                        getSecondTypeImage(typeInfoVO.getSecondType())).into(viewHolder.leftImage);
            } else {
                requestManager.load(R.drawable.device_default_img).into(viewHolder.leftImage);
            }

            if (childDataItem != null) {
                // An empty name falls back to brand + second type + type name. A place, when
                // present, is put in front, separated by a full-width space.
                String name = childDataItem.name;
                if (TextUtils.isEmpty(name) && typeInfoVO != null) {
                    name = typeInfoVO.getBrand() + typeInfoVO.getSecondType() + typeInfoVO.getName();
                }

                if (!TextUtils.isEmpty(childDataItem.place)) {
                    name = childDataItem.place + "　" + name;
                }

                viewHolder.titleView.setText(name);
                // Disabled entries show a status label and muted colours. Enabled entries clear
                // the label and reset the colours, because recycled views may still hold a
                // disabled row's state.
                if ("1".equals(childDataItem.disable)) {
                    viewHolder.statusView.setText("禁用");
                    viewHolder.titleView.setTextColor(getResources().getColor(R.color.text_color_d));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_color_d));
                } else {
                    viewHolder.statusView.setText("");
                    viewHolder.titleView.setTextColor(getResources().getColor(R.color.text_color_b));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_color_b));
                }
            }

            return view;
        }

        private class GroupViewHolder {
            ImageView leftImage;
            TextView titleView;
            ImageView rightImage;
        }

        private class ChildViewHolder {
            ImageView leftImage;
            TextView titleView;
            TextView statusView;
        }
    }
}
