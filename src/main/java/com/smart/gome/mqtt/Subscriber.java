/*
 * Base class for one topic subscription, which MqttHelper groups by topic; subclasses receive each
 * message's topic and payload text.
 */
package com.smart.gome.mqtt;

public abstract class Subscriber {
    private String topic;
    private int qos;

    public Subscriber(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public Subscriber(String gid,String did,int qos) {
        this(getDeviceTopic(gid,did),qos);
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    /**
     * For gid 71017 and did 4029 this gives /deviceInfo/71017/4029; a null part appears as "null".
     */
    public static String getDeviceTopic(String gid,String did){
        return "/deviceInfo/" + gid + "/" + did;
    }

    public abstract void messageArrived(String topic, String message);
}
