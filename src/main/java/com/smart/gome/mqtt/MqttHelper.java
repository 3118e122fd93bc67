/*
 * A process-wide singleton that owns the MqttConnection to the configured broker and connects over
 * TLS with a trust store read from the app assets. Subscribers are grouped per topic in
 * ListenerMap. The first subscriber for a topic creates a MqttMessageListener and a broker
 * subscription, later ones only join its list, and removing the last one drops the broker
 * subscription. The helper is both the connection callback and the connect listener. A successful
 * connect resubscribes every topic in the map and resets retry, while failures and lost
 * connections use up retry on reconnects.
 */
package com.smart.gome.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.smart.gome.base.EAApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttHelper implements MqttCallback, IMqttActionListener {

    /** The broker when the setting EAApplication.MQTT_URL_SETTING is unset. */
    public static final String DEFAULT_BROKER = "ssl://mqtt.example:10050";

    /**
     * Read once, when the singleton is built.
     */
    final String broker = EAApplication.getMqttUrl();

    private static final String TAG = MqttHelper.class.getName();

    private static MqttHelper helper = null;

    static final String USER_NAME = "appUser";

    static final String PASSWORD = "MQTT_PASSWORD";

    public static final int QOS_AT_MOST_ONCE = 0;// (At most once (0) )

    public static final int QOS_AT_LEAST_ONCE = 1;// (At least once (1) 至少一次)

    public static final int QOS_JUST_ONCE = 2;// (Exactly once (2) 仅一次)

    private MqttConnection mqttConnection = null;
    MqttConnectOptions connOpts = new MqttConnectOptions();
    /**
     * Keyed by exact topic string and kept across connections, so onSuccess can restore every
     * subscription after a reconnect.
     */
    private final Map<String, MqttMessageListener> ListenerMap = new HashMap<>();

    /**
     * Takes topic and qos from its first subscriber. Later subscribers to the same topic share
     * that qos, whatever qos they asked for.
     */
    private static class MqttMessageListener implements IMqttMessageListener {
        final String topic;
        final int qos;
        final List<Subscriber> subscriberList = new ArrayList<>();


        public MqttMessageListener(Subscriber subscriber) {
            topic = subscriber.getTopic();
            qos = subscriber.getQos();
            addSubscriber(subscriber);
        }

        public void addSubscriber(Subscriber subscriber) {
            // Only a subscriber with exactly the same topic joins. Adding the same object twice
            // lists it twice, so it gets each message twice.
            if (subscriber.getTopic().equals(topic)) {
                subscriberList.add(subscriber);
            } else {
                Log.e(TAG,"can not add this subscriber("+subscriber.getTopic() +") into the listener. topic:"+getTopic());
            }
        }

        public void removeSubscriber(Subscriber subscriber){
            subscriberList.remove(subscriber);
        }

        public int getSubscriberSize(){
            return subscriberList.size();
        }

        public String getTopic() {
            return topic;
        }

        @Override
        public void messageArrived(final String topic, final MqttMessage message) throws Exception {
            Log.d(TAG, topic + " " + message);
            // Paho calls this on its own thread; posting to the main looper runs every subscriber
            // on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is copied when the Runnable runs, so a subscriber that subscribes
                    // or unsubscribes from its callback does not disturb this loop.
                    for (Subscriber subscriber : new ArrayList<>(subscriberList)) {
                        subscriber.messageArrived(topic,message.toString());
                    }
                }
            });
        }
    }

    /**
     * 创建{@link MqttConnection}
     */
    private MqttHelper() {
        // The connection built here is replaced in mqttConnect by one that uses the session as
        // client id. Field initializers, including sslSocketFactory = null further down, run
        // before this body, so the assignment below is kept.
        mqttConnection = new MqttConnection(broker, "AndroidClient", this);
        sslSocketFactory = getSSLSocketFactory();
    }

    public static MqttHelper getInstance() {
        if (helper == null) {
            helper = new MqttHelper();
        }
        return helper;
    }

    /**
     * Attempts left before connection loss or connect failure stop triggering reconnects.
     * mqttConnect and every successful connect reset it to 3.
     */
    int retry = 3;
    /**
     * An empty or null session disconnects. An already connected client is left as it is, even for
     * a different session. Otherwise a new connection is built with the session as its client id.
     */
    public void mqttConnect(String session) {
        if (TextUtils.isEmpty(session)) {
            disconnect();
        } else if (mqttConnection.isConnected()) {
            Log.i(TAG,"isConnected");
        } else {
            mqttConnection = new MqttConnection(broker, session, this);
            retry = 3;
            Log.i(TAG, "MQTT connect with session:"+session);
            connOpts.setCleanSession(true);
            connOpts.setUserName(USER_NAME);
            connOpts.setPassword(PASSWORD.toCharArray());
            connOpts.setSocketFactory(sslSocketFactory);
            // Passing this as listener makes onSuccess resubscribe the stored topics once
            // connected.
            mqttConnection.connect(connOpts, this);
        }
    }

    /**
     * Does nothing when connected; reconnect also refuses while an attempt is in flight.
     */
    public void mqttReconnect(){
        if(!mqttConnection.isConnected()){
            mqttConnection.reconnect();
        }
    }

    public void disconnect() {
        mqttConnection.disconnect();
    }

    public void publishMsg(String topic, int qos, String msg) {
        mqttConnection.publishMsg(topic, qos, msg);
    }


    /**
     * Before a connection exists, the listener is still stored, so the broker subscription is made
     * later by onSuccess.
     */
    public void subscribe(Subscriber subscriber) {
        MqttMessageListener listener = ListenerMap.get(subscriber.getTopic());
        if(listener == null){
            listener = new MqttMessageListener(subscriber);
            ListenerMap.put(listener.getTopic(),listener);
            subscribe(subscriber.getTopic(), subscriber.getQos(),listener);
        }else{
            listener.addSubscriber(subscriber);
        }
    }


    /**
     * The broker unsubscribe happens only when the topic's last subscriber leaves. The map entry
     * is removed first, so the topic is not restored on reconnect even if the unsubscribe call
     * throws.
     */
    public void unSubscribe(Subscriber subscriber) {
        MqttMessageListener listener = ListenerMap.get(subscriber.getTopic());
        if(listener!=null){
            listener.removeSubscriber(subscriber);
            if(listener.getSubscriberSize()<=0){
                ListenerMap.remove(subscriber.getTopic());
                try {
                    mqttConnection.unSubscribe(subscriber.getTopic());
                } catch (MqttException e) {
                    e.printStackTrace();
                    mqttReconnect();
                }
            }
        }else{
            Log.w(TAG,"can not find subscriber: " + subscriber.getTopic());
        }

    }

    /**
     * When not connected, it triggers a reconnect instead; the resubscribe in onSuccess then
     * covers this topic because its listener is already in ListenerMap.
     */
    private void subscribe(String topic, int qos,IMqttMessageListener listener) {
        try {
            if(mqttConnection.isConnected()){
                mqttConnection.subscribe(topic, qos, listener);
            }else {
                Log.w(TAG,"subscribe before connected: "+topic  + " " + qos);
                mqttReconnect();
            }

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private SSLSocketFactory sslSocketFactory = null;

    /**
     * Loads the BKS store from assets as trust anchors and builds a TLS context from its trust
     * managers. Returns null if any step throws; the exception is printed, and the stream is
     * closed in finally.
     */
    public SSLSocketFactory getSSLSocketFactory() {

        InputStream in = null;
        SSLSocketFactory factory = null;
        try {

            // Trust store bundled as a BKS keystore in the assets
            KeyStore trusted = KeyStore.getInstance("BKS");

            in = EAApplication.getApplication().getAssets().open("gome.bks");

            String PWD = "KEYSTORE_PASSWORD";

            trusted.load(in, PWD.toCharArray());

            TrustManagerFactory tmf;
            tmf = TrustManagerFactory.getInstance("X509");

            tmf.init(trusted);

            TrustManager[] tms = tmf.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null SecureRandom selects
            // the default.
            sslContext.init(null, tms, null);
            factory = sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return factory;
    }

    public void unSubscribe(List<Subscriber> subscriberList) {
        for(Subscriber subscriber:subscriberList){
            unSubscribe(subscriber);
        }
    }


    //************************************************
    /*             override MqttCallback              */
    //************************************************
    @Override
    public void connectionLost(Throwable cause) {
        // retry counts failures since the last successful connect. From 3: a loss gives 2 and a
        // reconnect; a failure gives 1 and another reconnect; the next failure gives 0, and no
        // further reconnect is started.
        Log.i(TAG, "connectionLost: " + cause.getMessage());
        cause.printStackTrace();
        retry--;
        if(retry>0){
            mqttReconnect();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Only logs; subscribers get their messages through the per-topic MqttMessageListener.
        Log.i(TAG, "messageArrived: " + message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.i(TAG, "deliveryComplete: " + token);
    }

    //************************************************
    //*        override IMqttActionListener           *
    //************************************************
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Refills the retry budget and resubscribes every stored topic with its listener's qos.
        retry = 3;
        for (Map.Entry<String, MqttMessageListener> entry : ListenerMap.entrySet()) {
            MqttMessageListener value = entry.getValue();
            this.subscribe(value.topic, value.qos, value);
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Shares the retry budget with connectionLost.
        retry--;
        if(retry>0){
            mqttReconnect();
        }
    }
}
