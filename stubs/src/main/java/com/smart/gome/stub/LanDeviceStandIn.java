/* Stand-in for a Wi-Fi device on the LAN waiting to be configured (no device here): a UDP socket on
 * 127.0.0.1 that answers each "EASOCKET" discovery datagram with the JSON status a device sends back
 * (its MAC and network settings). It answers only while a run or test has handed it a MAC with
 * setMac(...); otherwise it stays silent. Point the app at it with the "smartgome.discovery.address"
 * setting (address()). */
package com.smart.gome.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class LanDeviceStandIn {
    private final DatagramSocket socket;
    private final List<String> received = new ArrayList<>();
    private volatile String mac;

    private LanDeviceStandIn(DatagramSocket socket) {
        this.socket = socket;
        Thread t = new Thread(this::serve, "lan-device-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Listens on 127.0.0.1 at port (0 = any free port). */
    public static LanDeviceStandIn start(int port) throws IOException {
        return new LanDeviceStandIn(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
    }

    /** "host:port" for the app's discovery setting. */
    public String address() {
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** The MAC the device reports; null = no device in pairing mode (no answer). */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /** The texts of the datagrams received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), UTF_8);
                synchronized (this) {
                    received.add(text);
                }
                String m = mac;
                if (m != null && text.equals("EASOCKET")) {
                    byte[] out = StandInJson.write(StandInJson.obj("mac", m, "wancon_type", "dhcp",
                            "ap_Name", "", "part", "1", "size", "1", "rest", "0")).getBytes(UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a datagram that could not be answered
            }
        }
    }
}
