/*
 * Holds one in-memory list of routers for the process, filled either by replacing it wholesale
 * through initMyDevice or by merging a fetched list into it, matched by peerid. getMyDevicelist
 * hands out the list itself, so changes made by callers show up here.
 */
package com.smart.gome.youku.manager;

import com.smart.gome.youku.model.YoukuRouter;

import java.util.ArrayList;

// 存储、获取、修改设备信息
public class DeviceListManager {
    private static DeviceListManager instance = null;

    private ArrayList<YoukuRouter> mMyDevList = new ArrayList<YoukuRouter>();

    private DeviceListManager() {
    }

    public static DeviceListManager getInstance() {
        if (instance == null) {
            instance = new DeviceListManager();
        }
        return instance;
    }

    public ArrayList<YoukuRouter> getMyDevicelist() {
        return mMyDevList;
    }

    /**
     * Linear search by peerid; a null pid returns null, so devices whose peerid is null are never
     * matched and are always appended by the merge.
     */
    public YoukuRouter getMyDeviceByPeerid(String pid) {
        if (pid != null) {
            for (YoukuRouter d : mMyDevList) {
                if (pid.equals(d.getPeerid())) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Devices already present get their name, state and host copied over, unseen ones are
     * appended, and local devices absent from devs are kept. A peerid repeated within devs is
     * appended once and then updates that entry; the method always returns true.
     */
    public boolean addMyReomoteDevices(ArrayList<YoukuRouter> devs) {
        for (YoukuRouter curdev : devs) {
            boolean isnew = true;
            YoukuRouter d = getMyDeviceByPeerid(curdev.getPeerid());
            if (d != null)/* 本地已经存在该设备则更新信息，不加新设备 */
            {
                d.setName(curdev.getName());
                d.setState(curdev.getState());
                d.setHost(curdev.getHost());
                isnew = false;
            }
            if (isnew)/* 该设备不存在，则加入列表 */
            {
                mMyDevList.add(curdev);
            }
        }
        return true;
    }

    /**
     * A null or empty input leaves the list empty.
     */
    public boolean initMyDevice(ArrayList<YoukuRouter> devinfolist) {

        mMyDevList.clear();// 清空本地设备列表
        if (devinfolist != null && devinfolist.size() > 0) {
            mMyDevList.addAll(devinfolist);
        }

        return true;
    }

    /**
     * Points every stored device at SystemManager's yunHost value as read at call time.
     */
    public void setMyDeviceYunHost() {
        for (YoukuRouter d : mMyDevList) {
            d.setHost(SystemManager.getInstance().yunHost);
        }
    }
}
