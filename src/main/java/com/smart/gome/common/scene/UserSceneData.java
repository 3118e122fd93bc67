/*
 * Per-user scene cache read from and written to JSON: the server scene list extended with each
 * scene's body, plus trigger devices and appliances, each kept with the server timestamp it came
 * with. Unknown properties are ignored, so JSON with extra fields still parses.
 */
package com.smart.gome.common.scene;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.smart.gome.webapi.DeviceListApi;
import com.smart.gome.webapi.SceneBodyGetApi;
import com.smart.gome.webapi.SceneListApi;
import com.smart.gome.webapi.SceneTriggerApi;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSceneData {
    public Long sceneInfoTimestamp;
    public List<UserSceneInfo> list;
    public List<SceneTriggerApi.Response.TriggerDevice> triggerDeviceList;
    public Long triggerDeviceTimestamp;
    public List<DeviceListApi.Response.AppliancesInfo> appliances;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserSceneInfo extends SceneListApi.Response.SceneInfo {
        public Long sceneBodyTimestamp;
        public List<SceneBodyGetApi.Response.SceneBodyInfo> sceneBodyList;
    }
}
