/*
 * Downloads the device category tree and stores it flattened. After a connectivity check, it posts
 * the session ID to device/download and walks the four nested levels of the reply into one list of
 * DeviceTypeInfoVO rows. It hands that list to DeviceTypeController.cleanAndInsert and reports
 * code 103. It reports 104 when offline, when the reply is empty, or when the reply has no data.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.config.JsonGetDeviceCategoryInfo;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.json.device.JsonDeviceCategoryRetInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.controller.device.DeviceTypeController;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备类别更新的异步任务
 * @ClassName: GetDeviceCategoryTask
 */

public class GetDeviceCategoryTask extends BaseHttpsAsyncTask
{

    public GetDeviceCategoryTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // params[0] is the session ID; no other parameter is read.
        String sessionId = params[0];

        boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnectInternet)
        {
            JsonGetDeviceCategoryInfo jsonInfo = new JsonGetDeviceCategoryInfo();
            jsonInfo.setSessionId(sessionId);

            String ret = saveToPostWithoutAes(jsonInfo, "device/download");

            // A null or empty reply goes to the 104 branch, with the tip for "9999".
            if (ret != null && ret.length() > 0)
            {
                JsonDeviceCategoryRetInfo retInfo = JsonUtil.readObjectFromJson(ret, JsonDeviceCategoryRetInfo.class);
                // Returns early after sending its own 104 message, so the shared send at the end
                // is skipped.
                if (retInfo == null || retInfo.getData() == null)
                {
                    what = 104;
                    msg = JsonOutMsg.getCompleteTipInfo("9999");
                    sendMessageOut(what, msg);
                    return null;
                }

                List<DeviceTypeInfoVO> typeList = new ArrayList<DeviceTypeInfoVO>();
                List<JsonDeviceTypeInfo> lv1Info = retInfo.getData();

                // Rows are added depth-first, each parent before its children. One top category A
                // with child B, grandchild C and leaf D gives [A level 1, B level 2, C level 3, D
                // level 4]. B's parent is A, C's parent is B and D's parent is C.
                for (JsonDeviceTypeInfo typeInfo1 : lv1Info)
                {
                    DeviceTypeInfoVO info = new DeviceTypeInfoVO();
                    info.setCode(typeInfo1.getCode());
                    info.setName(typeInfo1.getName());
                    info.setImageURL(typeInfo1.getImageURL());
                    info.setLevel(1);
                    typeList.add(info);

                    // Children lists at levels one to three are iterated without a null check; a
                    // null list throws a NullPointerException that this method does not catch.
                    List<JsonDeviceTypeInfo> lv2Info = typeInfo1.getChildren();

                    for (JsonDeviceTypeInfo typeInfo2 : lv2Info)
                    {
                        DeviceTypeInfoVO info1 = new DeviceTypeInfoVO();
                        info1.setCode(typeInfo2.getCode());
                        info1.setName(typeInfo2.getName());
                        info1.setImageURL(typeInfo2.getImageURL());
                        info1.setLevel(2);
                        // Level-2 rows record their level-1 ancestor's name and code as well as
                        // the parent code.
                        info1.setFirstType(typeInfo1.getName());
                        info1.setFirstCode(typeInfo1.getCode());
                        info1.setParent(typeInfo1.getCode());
                        typeList.add(info1);

                        List<JsonDeviceTypeInfo> lv3Info = typeInfo2.getChildren();

                        for (JsonDeviceTypeInfo typeInfo3 : lv3Info)
                        {
                            DeviceTypeInfoVO info2 = new DeviceTypeInfoVO();
                            info2.setCode(typeInfo3.getCode());
                            info2.setName(typeInfo3.getName());
                            info2.setImageURL(typeInfo3.getImageURL());
                            info2.setLevel(3);
                            info2.setFirstType(typeInfo1.getName());
                            info2.setFirstCode(typeInfo1.getCode());
                            // Level-3 rows repeat the level-1 name and code and add the level-2
                            // name, code and image.
                            info2.setSecondType(typeInfo2.getName());
                            info2.setSecondCode(typeInfo2.getCode());
                            info2.setSecondImg(typeInfo2.getImageURL());
                            info2.setParent(typeInfo2.getCode());
                            typeList.add(info2);

                            List<JsonDeviceTypeInfo> lv4Info = typeInfo3.getChildren();
                            for (JsonDeviceTypeInfo typeInfo4 : lv4Info)
                            {
                                DeviceTypeInfoVO info3 = new DeviceTypeInfoVO();
                                info3.setCode(typeInfo4.getCode());
                                info3.setName(typeInfo4.getName());
                                info3.setImageURL(typeInfo4.getImageURL());
                                info3.setLevel(4);
                                info3.setFirstType(typeInfo1.getName());
                                info3.setFirstCode(typeInfo1.getCode());
                                info3.setSecondType(typeInfo2.getName());
                                info3.setSecondCode(typeInfo2.getCode());
                                info3.setSecondImg(typeInfo2.getImageURL());
                                // The level-3 name is stored as the brand of each level-4 row.
                                info3.setBrand(typeInfo3.getName());
                                info3.setParent(typeInfo3.getCode());

                                // Only level-4 rows get the type, binding and SDK fields below;
                                // rows at other levels leave them unset.
                                info3.setTypeId(typeInfo4.getTypeId());
                                info3.setType(typeInfo4.getType());
                                info3.setBindType(typeInfo4.getBindType());
                                info3.setSdkName(typeInfo4.getSdkName());
                                info3.setProductId(typeInfo4.getProductId());
                                info3.setExtra(typeInfo4.getExtra());

                                typeList.add(info3);
                            }

                        }

                    }
                }

                DeviceTypeController controller = new DeviceTypeController(mContext.get());
                // Runs on this background thread; code 103 is sent only after it returns.
                controller.cleanAndInsert(typeList);

                what = 103;
                msg = "";
            }
            else
            {
                what = 104;
                msg = JsonOutMsg.getCompleteTipInfo("9999");
            }
        }
        else
        {
            what = 104;
            // The offline case also reports 104, with a network-check prompt instead of a server
            // tip.
            msg = "请检测网络连接";
        }

        sendMessageOut(what, msg);
        // Returns null; results reach the caller only through the handler.
        return null;
    }
}
