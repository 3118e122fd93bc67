/* Launcher for a served MQTT broker (Moquette 0.17 — a real broker, not a stand-in) for runs and tests:
 * plain TCP on 127.0.0.1 only, nothing persisted, no telemetry. Like the app's broker it takes no anonymous
 * clients: a client gives a user name (any password is accepted). */
package com.smart.gome.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Properties;

public class MqttBroker {
    private final Server server = new Server();

    private MqttBroker() {
    }

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static MqttBroker start(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("buffer_flush_millis", "0");
        MqttBroker b = new MqttBroker();
        b.server.startServer(new MemoryConfig(p), Collections.emptyList());
        // the bound port is recorded by the broker's event loop shortly after the bind
        for (int i = 0; i < 500 && b.server.getPort() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return b;
    }

    public int port() {
        return server.getPort();
    }

    /** tcp://127.0.0.1:port, the form Paho clients take. */
    public String url() {
        return "tcp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
    }

    /** Publishes payload (UTF-8, QoS 0, not retained) to topic from the broker itself. */
    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload.getBytes(UTF_8))).build(), "stand-in");
    }

    public void stop() {
        server.stopServer();
    }
}
