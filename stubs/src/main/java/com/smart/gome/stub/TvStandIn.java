/* Stand-in for a LAN TV (a device, not available): a UDP socket on this machine at the TV's port 10493. It
 * answers the app's discovery message "gomeController:<reply port>" with "gomeController:<title>:<did>" sent
 * back to the asker at that port, and keeps every message it gets (discovery, "bind:", "key:"). Plain: it
 * answers only once a run or test has given it a title and did through setIdentity. */
package com.smart.gome.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class TvStandIn {
    public static final int PORT = 10493;
    private static final String DISCOVERY = "gomeController:";

    private final DatagramSocket socket;
    private final List<String> received = new ArrayList<>();
    private String title, did;

    private TvStandIn(DatagramSocket socket) {
        this.socket = socket;
    }

    /** Listens on the loopback address at PORT. */
    public static TvStandIn start() throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        TvStandIn tv = new TvStandIn(socket);
        Thread t = new Thread(tv::serve, "tv-stand-in");
        t.setDaemon(true);
        t.start();
        return tv;
    }

    /** What the TV answers discovery with; null title = no answer. */
    public synchronized void setIdentity(String title, String did) {
        this.title = title;
        this.did = did;
    }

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
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), UTF_8);
                String reply = null;
                synchronized (this) {
                    received.add(text);
                    if (text.startsWith(DISCOVERY) && title != null) {
                        reply = DISCOVERY + title + ":" + did;
                    }
                }
                if (reply != null) {
                    int port = Integer.parseInt(text.substring(DISCOVERY.length()).trim());
                    byte[] out = reply.getBytes(UTF_8);
                    socket.send(new DatagramPacket(out, out.length, p.getAddress(), port));
                }
            } catch (IOException | NumberFormatException e) {
                // closed, or a message that names no port: nothing to answer
            }
        }
    }
}
