/*
 * Searches the local device-type data for a keyword and groups the matches for display.
 * doInBackground calls DeviceTypeController.getSearchDeviceList with 4 and a LIKE pattern, then
 * builds a list of group keys with duplicates removed. For each key it collects the matching
 * entries as children, dropping type-3 entries under one brand. Groups with no children are left
 * out, and the result list goes to the handler as message 5.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.controller.device.DeviceTypeController;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceTypeTask extends BaseHttpsAsyncTask {

    private Context context;

    public SearchDeviceTypeTask(Context context, BaseActivity.MessageHandler handler) {
        super(context, handler);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String value = params[0];

        //获取搜索出的设备类型
        DeviceTypeController controller = new DeviceTypeController(context);
        //包含品牌的三级分类列表
        ArrayList<JsonDeviceTypeInfo> searchTypeList = new ArrayList<JsonDeviceTypeInfo>();

        // The keyword is wrapped in % on both sides, so "air" becomes "%air%" and matches that
        // text anywhere.
        List<DeviceTypeInfoVO> allFourTypeList = controller.getSearchDeviceList(4, "%" + value + "%");
        //获取包含品牌的三级分类列表(去重)
        List<DeviceTypeInfoVO> allThirdTypeList = new ArrayList<DeviceTypeInfoVO>();
        for (DeviceTypeInfoVO fourTypeInfo : allFourTypeList) {
            // Removing duplicates relies on DeviceTypeInfoVO.equals: entries that compare equal
            // collapse to the first one seen, which then stands for its whole group.
            if (!allThirdTypeList.contains(fourTypeInfo)) {
                allThirdTypeList.add(fourTypeInfo);
            }
        }

        //根据品牌，获取具体设备的列表
        for (DeviceTypeInfoVO thirdTypeInfo : allThirdTypeList) {
            JsonDeviceTypeInfo groupInfo = new JsonDeviceTypeInfo();
            // The group takes its name from the representative's brand, and its product id and
            // image from that entry's second-level type and image.
            groupInfo.setName(thirdTypeInfo.getBrand());
            groupInfo.setProductId(thirdTypeInfo.getSecondType());
            groupInfo.setImageURL(thirdTypeInfo.getSecondImg());

            List<JsonDeviceTypeInfo> childList = new ArrayList<JsonDeviceTypeInfo>();

            boolean isWuLink = false;
            // An entry with a null brand would throw here.
            if (thirdTypeInfo.getBrand().equals("银河风云")) {
                isWuLink = true;
            }

            for (DeviceTypeInfoVO fourthTypeInfo : allFourTypeList) {
                // The same equals used to remove duplicates picks the children, so each group gets
                // every entry equal to its representative, the representative included.
                if (fourthTypeInfo.equals(thirdTypeInfo)) {
                    boolean isSubDevice = false;
                    // Under the 银河风云 brand, entries of type 3 are skipped; for example, matches of
                    // types 1 and 3 under that brand yield one child.
                    if (isWuLink &&
                            (fourthTypeInfo.getType() == 3)) {
                        isSubDevice = true;
                    }
                    if (!isSubDevice) {
                        JsonDeviceTypeInfo childInfo = new JsonDeviceTypeInfo();
                        childInfo.setCode(fourthTypeInfo.getCode());
                        childInfo.setName(fourthTypeInfo.getName());
                        childInfo.setImageURL(fourthTypeInfo.getImageURL());
                        childInfo.setTypeId(fourthTypeInfo.getTypeId());
                        childInfo.setType(fourthTypeInfo.getType());
                        childInfo.setBindType(fourthTypeInfo.getBindType());
                        childInfo.setSdkName(fourthTypeInfo.getSdkName());
                        childInfo.setProductId(fourthTypeInfo.getProductId());
                        childInfo.setExtra(fourthTypeInfo.getExtra());
                        childList.add(childInfo);
                    }
                }
            }
            // A group whose children were all filtered out is dropped, so no brand appears with an
            // empty list.
            if (childList.size() > 0) {
                groupInfo.setChildren(childList);
                searchTypeList.add(groupInfo);
            }
        }

        Message msg = m_handler.obtainMessage();
        Bundle bundle = new Bundle();
        // The list goes into the bundle under key msg as a Serializable ArrayList, and it is sent
        // from the background thread through the handler; an empty list is still sent when nothing
        // matches.
        bundle.putSerializable("msg", searchTypeList);
        msg.setData(bundle);
        msg.what = 5;
        m_handler.sendMessage(msg);
        return null;
    }
}
