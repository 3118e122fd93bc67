package com.cyroza.vo.asyncJson.config;

import java.io.Serializable;

/**
 * 绑定时上报的设备状态
 * Element of JsonBindInfo.applianceState. The app always sends the list empty, so no field of it
 * is used.
 */
public class JsonDeviceStateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
