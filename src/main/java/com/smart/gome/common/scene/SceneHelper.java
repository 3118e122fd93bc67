/*
 * Keeps one process-wide copy of the scene templates and the logged-in user's scene data, and
 * loads both from the server. The template list is cached in AppDBHelper under a fixed key and
 * restored when the instance is created. User data is stored under a key built from the current
 * user and is read or written only through loadUserSceneData and saveUserSceneData. The saveWebApi
 * methods change only the in-memory copy. The inner SceneDataLoader requests templates first,
 * then, when logged in, the scene list, and reports progress or failure to the registered
 * listeners.
 */
package com.smart.gome.common.scene;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.util.AppUtil;
import com.smart.gome.webapi.DeviceListApi;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.SceneBodyGetApi;
import com.smart.gome.webapi.SceneListApi;
import com.smart.gome.webapi.SceneTemplateListApi;
import com.smart.gome.webapi.SceneTriggerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneHelper {
    private static final String TAG = "SceneHelper";
    /**
     * Config key for the whole template response, serialized as JSON.
     */
    private static final String USER_SCENE_TEMPLATE_KEY = "USER_SCENE_TEMPLATE_KEY";
    /**
     * Prefix only; createSceneKey appends "_" and a user identifier, so each account gets its own
     * stored value.
     */
    private static final String USER_SCENE_DATA_KEY = "USER_SCENE_DATA_KEY";

    /**
     * Stays null until a cached value is restored or a fetched response is stored; the template
     * getters then return null.
     */
    private SceneTemplateListApi.Response sceneTemplateResponse;
    /**
     * Must be set by loadUserSceneData or saveWebApiSceneList before getUserSceneInfo,
     * saveWebApiSceneTrigger or saveUserDeviceList run, since they read its fields directly.
     */
    private UserSceneData userSceneData;
    /**
     * Template id to background drawable, read by getSceneBgResId.
     */
    private HashMap<String,Integer> sceneResMap = new HashMap<String,Integer>();
    private SceneDataLoader sceneDataLoader;
    private List<ISceneHelperListener> sceneHelperListeners;

    public interface ISceneHelperListener{
        public void onSceneBaseDataRefresh();
        public void onLoadDataError();
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM initializes a
     * class once, so the constructor runs once and lazily.
     */
    private static class SceneHelperContainer{
        private static SceneHelper instance = new SceneHelper();
    }

    /**
     * An empty or missing cached template value leaves sceneTemplateResponse null rather than an
     * empty response.
     */
    private SceneHelper(){
        sceneResMap.put("0001", R.drawable.scene_0001);
        sceneResMap.put("0002", R.drawable.scene_0002);
        sceneResMap.put("0003", R.drawable.scene_0003);
        sceneResMap.put("0004", R.drawable.scene_0004);
        sceneResMap.put("0005", R.drawable.scene_0005);

        sceneHelperListeners = new ArrayList<ISceneHelperListener>();

        String jsonVal = AppDBHelper.getInstance().getConfigValue(USER_SCENE_TEMPLATE_KEY);
        if(!TextUtils.isEmpty(jsonVal)) {
            sceneTemplateResponse = JsonUtil.readObjectFromJson(jsonVal, SceneTemplateListApi.Response.class);
        }
        sceneDataLoader = new SceneDataLoader();
    }

    public static SceneHelper getInstance(){
        return SceneHelperContainer.instance;
    }


    /**
     * Sent with the template request; null means nothing is cached.
     */
    public Long getSceneTemplateTimestamp(){
        return sceneTemplateResponse == null ? null : sceneTemplateResponse.timestamp;
    }

    public List<SceneTemplateListApi.Response.SceneTemplateInfo> getSceneTemplateList(){
        return sceneTemplateResponse == null ? null : sceneTemplateResponse.list;
    }

    /**
     * Always replaces the in-memory data, discarding changes not yet saved; when logged out or
     * when nothing is stored, the result is an empty object whose lists are null.
     */
    public synchronized UserSceneData loadUserSceneData(){
        String jsonStr = null;
        if(EAApplication.getApplication().isLoginState()){
            jsonStr = AppDBHelper.getInstance().getConfigValue(createSceneKey());
        }

        if(TextUtils.isEmpty(jsonStr)){
            userSceneData = new UserSceneData();
        }else{
            userSceneData = JsonUtil.readObjectFromJson(jsonStr, UserSceneData.class);
        }
        return userSceneData;
    }

    /**
     * Does nothing when logged out; a null userSceneData is stored as "", which loadUserSceneData
     * later reads back as an empty object.
     */
    public synchronized void saveUserSceneData(){
        if(EAApplication.getApplication().isLoginState()){
            String jsonStr = "";
            if(userSceneData != null){
                jsonStr = JsonUtil.writeObjectToJson(userSceneData);
            }
            AppDBHelper.getInstance().setConfigValue(createSceneKey(), jsonStr);
        }
    }

    /**
     * Uses the mobile number, falling back to the email when the mobile is empty, so the key reads
     * "USER_SCENE_DATA_KEY_" followed by that value.
     */
    private String createSceneKey(){
        UserVO user = EAApplication.getApplication().getCurUser();
        String userId = null;
        if(user != null){
            userId = user.getMobile();
        }
        if(TextUtils.isEmpty(userId)){
            userId = user.getEmail();
        }
        return USER_SCENE_DATA_KEY + "_" + userId;
    }

    public synchronized UserSceneData getUserSceneData(){
        return userSceneData;
    }

    /**
     * Linear search by scene id; a null id matches nothing and returns null.
     */
    public UserSceneData.UserSceneInfo getUserSceneInfo(String id){
        UserSceneData userSceneData = getUserSceneData();
        List<UserSceneData.UserSceneInfo> list = userSceneData.list;
        if(list != null){
            for(UserSceneData.UserSceneInfo sceneInfo : list){
                if(sceneInfo != null && id != null && id.equals(sceneInfo.id)){
                    return sceneInfo;
                }
            }
        }
        return null;
    }


    /**
     * Returns the first scene built from the template, so only that scene represents the template
     * in getUISceneList.
     */
    public UserSceneData.UserSceneInfo getUserSceneInfoForTemplate(String templateId){
        UserSceneData userSceneData = getUserSceneData();
        if(userSceneData != null){
            List<UserSceneData.UserSceneInfo> list = userSceneData.list;
            if(list != null){
                for(UserSceneData.UserSceneInfo sceneInfo : list){
                    if(sceneInfo != null && templateId != null && templateId.equals(sceneInfo.templatId)){
                        return sceneInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Round-trips the response through JSON so the fields it shares with UserSceneData are copied;
     * the whole object is replaced, so any field the response lacks comes back null, and nothing
     * is persisted until saveUserSceneData.
     */
    public UserSceneData saveWebApiSceneList(SceneListApi.Response response){
        String jsonStr = JsonUtil.writeObjectToJson(response);
        this.userSceneData = JsonUtil.readObjectFromJson(jsonStr, UserSceneData.class);
        this.userSceneData.sceneInfoTimestamp = response.timestamp;
        return this.userSceneData;
    }

    /**
     * A response whose timestamp equals the cached one is ignored and the cached list is returned;
     * a different timestamp replaces and persists the cache.
     */
    public List<SceneTemplateListApi.Response.SceneTemplateInfo> saveWebApiSceneTemplate(SceneTemplateListApi.Response response){
        if(!response.timestamp.equals(getSceneTemplateTimestamp())){
            sceneTemplateResponse = response;
            if(sceneTemplateResponse == null){
                AppDBHelper.getInstance().setConfigValue(USER_SCENE_TEMPLATE_KEY, "");
            }else{
                AppDBHelper.getInstance().setConfigValue(USER_SCENE_TEMPLATE_KEY,
                        JsonUtil.writeObjectToJson(response));
            }
        }
        return sceneTemplateResponse != null ? sceneTemplateResponse.list : null; 
    }

    /**
     * Updates the matching scene in place; an unknown id leaves the data unchanged, and the
     * returned object is the same shared instance.
     */
    public UserSceneData saveWebApiSceneBody(String sceneId, SceneBodyGetApi.Response response){
        UserSceneData userSceneData = getUserSceneData();
        UserSceneData.UserSceneInfo sceneInfo = getUserSceneInfo(sceneId);
        if(sceneInfo != null){
            sceneInfo.sceneBodyTimestamp = response.timestamp;
            sceneInfo.sceneBodyList = response.list;
        }
        return userSceneData;
    }

    /**
     * In-memory only, like the other saveWebApi methods; persist with saveUserSceneData.
     */
    public UserSceneData saveWebApiSceneTrigger(SceneTriggerApi.Response response){
        UserSceneData userSceneData = getUserSceneData();
        userSceneData.triggerDeviceTimestamp = response.timestamp;
        userSceneData.triggerDeviceList = response.list;
        return userSceneData;
    }

    public UserSceneData saveUserDeviceList(DeviceListApi.Response response){
        UserSceneData userSceneData = getUserSceneData();
        userSceneData.appliances = response.appliances;
        return userSceneData;
    }

    /**
     * Searches the scene data's appliance list when it has been set, and only otherwise the
     * application's device list; a set but non-matching appliance list returns null without trying
     * the other. The result is a new BaseInfoVO built from the match.
     */
    public BaseInfoVO getApplist(String gid,String did) {
        UserSceneData userSceneData = getUserSceneData();
        List<DeviceListApi.Response.AppliancesInfo> deviceData = userSceneData == null ? null : userSceneData.appliances;
        if(deviceData != null){
            for(DeviceListApi.Response.AppliancesInfo info : deviceData){
                if(gid.equals(info.gid) && did.equals(info.did) ){
                    BaseInfoVO vo = new BaseInfoVO();
                    // An applianceSort that is not a decimal integer leaves the sort at 0.
                    vo.setApplianceSort(AppUtil.parseInt(info.applianceSort));
                    vo.setDid(info.did);
                    vo.setGid(info.gid);
                    vo.setPlace(info.place);
                    vo.setDeviceTitle(info.title);
                    vo.setTypeInfo(EAApplication.getApplication().getDeviceTypeInfo(info.gid));
                    return vo;
                }
            }
        }else{
            List<BaseInfoVO> d = EAApplication.getApplication().getDeviceList();
            for(BaseInfoVO info : d){
                if(gid.equals(info.getGid()) && did.equals(info.getDid()) ){
                    BaseInfoVO vo = new BaseInfoVO();
                    vo.setApplianceSort(info.getApplianceSort());
                    vo.setDid(did);
                    vo.setGid(gid);
                    vo.setPlace(info.getPlace());
                    vo.setDeviceTitle(info.getDeviceTitle());
                    vo.setTypeInfo(EAApplication.getApplication().getDeviceTypeInfo(gid));
                    return vo;
                }
            }
        }
        return null;
    }

    /**
     * Returns mixed element types: for each template in order, the user's scene built from it or
     * else the template itself, then every user scene without a template id. Templates A and B
     * with user scenes x (from B) and y (no template) give [A, x, y], so callers must check each
     * element's type.
     */
    public List<Object> getUISceneList(){
        List<Object> list = new ArrayList<Object>();
        List<SceneTemplateListApi.Response.SceneTemplateInfo> templateList = getSceneTemplateList();
        if(templateList != null){
            for(SceneTemplateListApi.Response.SceneTemplateInfo templateInfo : templateList){
                UserSceneData.UserSceneInfo userSceneInfo = getUserSceneInfoForTemplate(templateInfo.id);
                if(userSceneInfo != null){
                    list.add(userSceneInfo);
                }else{
                    list.add(templateInfo);
                }
            }
        }

        UserSceneData userSceneData = getUserSceneData();
        if(userSceneData != null && userSceneData.list != null){
            for(UserSceneData.UserSceneInfo info : userSceneData.list){
                if(TextUtils.isEmpty(info.templatId)){
                    list.add(info);
                }
            }
        }

        return list;
    }

    /**
     * A null or empty id returns null without searching.
     */
    public SceneTemplateListApi.Response.SceneTemplateInfo getSceneTemplateInfo(String templateId){
        if(!TextUtils.isEmpty(templateId)){
            List<SceneTemplateListApi.Response.SceneTemplateInfo> templateList = getSceneTemplateList();
            if(templateList != null){
                for(SceneTemplateListApi.Response.SceneTemplateInfo templateInfo : templateList){
                    if(templateId.equals(templateInfo.id)){
                        return templateInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Results arrive only through the registered ISceneHelperListener callbacks.
     */
    public void asyncRequestSceneBaseData(Context context, IRestApiListener.DefaultErrorHandling errHandler){
        Log.i(TAG, "asyncRequestSceneBaseData");
        sceneDataLoader.asyncRequestSceneBaseData(context, errHandler);
    }

    public void cancelRequest(){
        sceneDataLoader.cancelRequest();
    }

    /**
     * Duplicates are detected with equals and not added twice.
     */
    public void addSceneHelperListener(ISceneHelperListener listener){
        if(!sceneHelperListeners.contains(listener)){
            sceneHelperListeners.add(listener);
        }
    }

    public void removeSceneHelperListener(ISceneHelperListener listener){
        sceneHelperListeners.remove(listener);
    }

    public void clearSceneHelperListener(){
        sceneHelperListeners.clear();
    }

    /**
     * Keeps the in-flight request objects so cancelRequest can stop them; requests run in
     * sequence, templates first and then the scene list.
     */
    private class SceneDataLoader{
        private SceneTemplateListApi sceneTemplateListApi;
        private SceneListApi sceneListApi;

        /**
         * Exceptions from cancelling are ignored; the fields are nulled so a second call does
         * nothing.
         */
        public void cancelRequest(){
            try{
                if (sceneTemplateListApi != null) {
                    sceneTemplateListApi.cancelRequests();
                    sceneTemplateListApi = null;
                }
                if(sceneListApi != null){
                    sceneListApi.cancelRequests();
                    sceneListApi = null;
                }
            }catch(Exception ex){
            }
        }

        /**
         * Logged-out users are notified right after templates arrive, because no scene list
         * request follows; logged-in users are notified only when the scene list has changed.
         */
        public void asyncRequestSceneBaseData(final Context context, final IRestApiListener.DefaultErrorHandling errHandler){
            sceneTemplateListApi = new SceneTemplateListApi(context, getSceneTemplateTimestamp());
            sceneTemplateListApi.asyncRequest(new IRestApiListener<SceneTemplateListApi.Response>() {
                @Override
                public void onSuccess(int statusCode, SceneTemplateListApi.Response response) {
                    saveWebApiSceneTemplate(response);
                    if(!EAApplication.getApplication().isLoginState()){
                        notifySceneBaseDataRefresh();
                    }

                    // Called in both cases; loadSceneListData does nothing when logged out.
                    loadSceneListData(context, errHandler);
                }

                @Override
                public void onFailure(int statusCode, Throwable e, SceneTemplateListApi.Response responseBody) {
                    Log.i(TAG, "asyncRequestSceneBaseData statusCode:" + statusCode + "\n" + e.getMessage());
                    notifyLoadDataError();
                }
            }, errHandler);
        }

        private void loadSceneListData(final Context context, IRestApiListener.DefaultErrorHandling errHandler){
            EAApplication eaApplication = EAApplication.getApplication();
            if(eaApplication.isLoginState()){
                sceneListApi = new SceneListApi(context, eaApplication.getCurUser().getSessionId(), null);
                sceneListApi.asyncRequest(new IRestApiListener<SceneListApi.Response>() {
                    @Override
                    public void onSuccess(int statusCode, SceneListApi.Response response) {
                        // An equal timestamp means the server reports the version already held, so
                        // neither the data nor the listeners change.
                        if(!response.timestamp.equals(sceneListApi.getRequest().timestamp)){
                            saveWebApiSceneList(response);
                            notifySceneBaseDataRefresh();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e, SceneListApi.Response responseBody) {
                        Log.i(TAG, "loadSceneListData statusCode:" + statusCode + "\n" + e.getMessage());
                        notifyLoadDataError();
                    }
                }, errHandler);
            }
        }

        private void notifySceneBaseDataRefresh(){
            // Iterates a copy so a listener may add or remove listeners during its callback; an
            // exception in one listener is printed and the rest are still called.
            for(ISceneHelperListener listener : new ArrayList<ISceneHelperListener>(sceneHelperListeners)){
                try{
                    listener.onSceneBaseDataRefresh();
                }catch(Exception ex){
                    ex.printStackTrace();;
                }
            }

        }

        /**
         * Same copy-and-continue pattern as notifySceneBaseDataRefresh.
         */
        private void notifyLoadDataError(){
            for(ISceneHelperListener listener : new ArrayList<ISceneHelperListener>(sceneHelperListeners)){
                try{
                    listener.onLoadDataError();
                }catch(Exception ex){
                    ex.printStackTrace();;
                }
            }
        }
    }

    /**
     * Returns 0 for a null id or any id outside the five mapped templates.
     */
    public int getSceneBgResId(String templateId){
        int resId = 0;
        if(sceneResMap.containsKey(templateId)){
            resId = sceneResMap.get(templateId).intValue();
        }
        return resId;
    }
}
