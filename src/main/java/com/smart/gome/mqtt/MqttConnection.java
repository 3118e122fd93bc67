/*
 * Wraps one Paho MqttAsyncClient, built for a fixed broker and client id with in-memory
 * persistence, and hands its MqttCallback to the client. connect stores the options and the
 * caller's listener, then calls reconnect. reconnect starts an asynchronous connect unless the
 * client is already connected or an attempt is in flight. The isConnecting flag is set just before
 * that call and cleared by the internal listener on success or failure, or by a thrown
 * MqttException. Publish, subscribe and unsubscribe go straight to the client.
 */
package com.smart.gome.mqtt;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttConnection {

    private static final String TAG = MqttConnection.class.getName();

    String clientId = "AndroidClient";
    IMqttActionListener connectListener;
    MqttCallback callback;
    MqttAsyncClient mqttClient = null;
    MqttConnectOptions connOpts;
    /**
     * True from the moment reconnect starts a connect until its outcome arrives; it blocks
     * overlapping attempts in connect and reconnect.
     */
    private boolean isConnecting = false;
    private String broker;

    public MqttConnection(String broker, String clientId, MqttCallback callback) {
        this.clientId = clientId;
        this.broker = broker;
        this.callback = callback;
        MemoryPersistence persistence = new MemoryPersistence();

        try {
            mqttClient = new MqttAsyncClient(broker, clientId, persistence);
            mqttClient.setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with reconnect so the isConnecting check and set happen together. While a
     * connect is in flight, a second call returns early, and its options and listener are not
     * stored.
     */
    public synchronized void connect(MqttConnectOptions connOpts, IMqttActionListener connectListener) {
        if (isConnected()) {
            Log.w(TAG, "Already connected.");
            return;
        }
        if (isConnecting) {
            Log.w(TAG, "Mqtt is connecting, please wait.");
            return;
        }
        this.connOpts = connOpts;
        this.connectListener = connectListener;
        reconnect();
    }

    /**
     * Reuses the options and listener saved by the last connect call.
     */
    public synchronized void reconnect() {
        Log.i(TAG, "Connecting to broker: " + broker);

        try {
            if (isConnected()) {
                Log.w(TAG, "Connected now.");
                return;
            }
            if (isConnecting) {
                Log.w(TAG, "Client is connecting, please wait.");
                return;
            }
            isConnecting = true;
            // The call returns at once; the result comes later through listener, which is why
            // isConnecting stays true after this line.
            mqttClient.connect(connOpts, null, listener);
        } catch (MqttException me) {
            isConnecting = false;
            Log.w(TAG, "reason " + me.getReasonCode());
            Log.w(TAG, "msg " + me.getMessage());
            Log.w(TAG, "loc " + me.getLocalizedMessage());
            Log.w(TAG, "cause " + me.getCause());
            Log.w(TAG, "excep " + me);
            me.printStackTrace();
        }
    }

    public void disconnect(){
        Log.i(TAG,"mqtt disconnected");
        try {
            if(mqttClient !=null && mqttClient.isConnected()){
                mqttClient.disconnect();
            }

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isConnecting before forwarding to the caller's listener, so a caller that reconnects
     * from onFailure is not refused as "connecting".
     */
    IMqttActionListener listener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i(TAG, "connect success.");
            isConnecting = false;
            if(connectListener != null){
                connectListener.onSuccess(asyncActionToken);
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.i(TAG, "connect onFailure: " + exception.getCause());
            exception.printStackTrace();
            isConnecting = false;
            if(connectListener != null){
                connectListener.onFailure(asyncActionToken,exception);
            }
        }
    };

    /**
     * Returns null when the client is not connected or publish throws. The text is encoded with
     * the platform default charset.
     */
    public IMqttDeliveryToken publishMsg(String topic, int qos, String msg) {
        IMqttDeliveryToken token = null;
        if (isConnected()) {
            Log.i(TAG, "Publishing message: " + msg);
            MqttMessage message = new MqttMessage(msg.getBytes());
            message.setQos(qos);
            try {
                token = mqttClient.publish(topic, message);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Client is not connected.");
        }
        return token;
    }

    public IMqttToken subscribe(String topic, int qos, IMqttMessageListener lisitner) throws MqttException {
        Log.i(TAG, "subscribe: topic=" + topic + " qos=" + qos);
        return mqttClient.subscribe(topic, qos, lisitner);
    }

    public IMqttToken unSubscribe(String topic) throws MqttException {
        Log.i(TAG, "unSubscribe: topic=" + topic);
        return mqttClient.unsubscribe(topic);
    }

    /**
     * The same listener is attached to every topic; qos must give one level per topic, in list
     * order.
     */
    public IMqttToken subscribe(List<String> topic, int[] qos, IMqttMessageListener lisitner) throws MqttException {
        Log.i(TAG, "subscribe: topic=" + topic + " qos=" + qos);
        IMqttMessageListener[] listeners = new IMqttMessageListener[topic.size()];
        Arrays.fill(listeners, lisitner);
        return mqttClient.subscribe(topic.toArray(new String[topic.size()]), qos, listeners);
    }

    /**
     * Tolerates a client that failed to be created.
     */
    public boolean isConnected() {
        return (mqttClient != null && mqttClient.isConnected());
    }
}
