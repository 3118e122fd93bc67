/*
 * Holds one device status message with gid, did, title, place, extra and online strings, plus a
 * list of dvid/value pairs. The entry with dvid "0" carries the power state.
 */
package com.smart.gome.mqtt;

import android.text.TextUtils;

import java.util.List;

public class MsgDeviceInfo {

    /**
     * gid : 71017
     * did : 4029
     * title : 空调
     * place : Place
     * data : [{"dvid":"0","value":"0"},{"dvid":"170","value":"26℃"}]
     */

    public String gid;
    public String did;
    public String title;
    public String place;
    public String extra;
    public String online;
    public List<DataBean> data;

    /**
     * Uses the first entry whose dvid is "0": true only if its value is "1", so the sample data
     * gives false. With no such entry, or null or empty data, it returns the given default.
     */
    public boolean isPowerOn(boolean powerOn){
        if(data != null && data.size()>0){
            for(DataBean dataBean:data){
                if(TextUtils.equals("0",dataBean.dvid)){
                    powerOn = TextUtils.equals("1",dataBean.value);
                    break;
                }
            }
        }
        return powerOn;
    }

    public static class DataBean {
        /**
         * dvid : 0
         * value : 0
         */

        public String dvid;
        public String value;
    }
}
