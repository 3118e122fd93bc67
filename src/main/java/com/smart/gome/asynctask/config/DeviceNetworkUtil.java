/*
 * Broadcasts a fixed UDP probe and collects device replies on one shared socket. sendSocketPackage
 * resolves the target, binds a random local port and starts two threads. The sender repeats the
 * probe every 2.5 s. The receiver turns each reply carrying a MAC into a Socket2InfoVO posted to
 * the handler as code 96. Both threads share isStop and the socket; stopSendSocketPackage sets the
 * flag and closes the socket to end them, while pause and resume hold each thread at its wait
 * point.
 */
package com.smart.gome.asynctask.config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.device.Socket2InfoVO;
import com.cyroza.vo.json.udp.SocketUDPReturnInfo;
import com.smart.gome.base.EAApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * 配网机制或设备配网
 * @ClassName: DeviceNetworkUtil
 */
public class DeviceNetworkUtil
{
    /**
     * Written by the caller's thread and read by both workers, hence volatile; each loop checks it
     * once per pass.
     */
    private volatile boolean isStop;
    /**
     * Replaced by a random value when the socket is bound.
     */
    private int localPort = 8013;
    /**
     * Default target port; a configured discovery address overrides it.
     */
    private int destPort = 8090;
    private DatagramSocket s_socket;
    private InetAddress group;
    private Handler mHandler;
    private SendSocketServerThread sendSocketThread;
    private ReceiveSocketServerThread receiveSocketThread;
    /**
     * Milliseconds the sender sleeps between probes.
     */
    private int defaultSpaceTime = 2500;
    private final static String UDP_SOCKET_MESSAGE = "EASOCKET";
    public final static String MESSAGE_KEY = "msg";

    public DeviceNetworkUtil(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * 发送socket包配网协议
     */
    public boolean sendSocketPackage()
    {
        boolean isSuccess = false;

        try
        {
            // This is the limited broadcast address. If the lookup fails, group stays null and
            // every send throws and is swallowed.
            // The setting (EAApplication) may point the broadcast at one host:port instead.
            String address = EAApplication.getDiscoveryAddress();
            if (address == null) {
                group = InetAddress.getByName("255.255.255.255");
            } else {
                group = InetAddress.getByName(address.substring(0, address.lastIndexOf(':')));
                destPort = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
            }
        }
        catch (UnknownHostException e)
        {
        }

        while (!isSuccess)
        {
            try
            {
                Random r = new Random();
                // Binding is retried with a new random port until one succeeds, so the method can
                // only return true; port 0 makes the system pick any free port.
                localPort = r.nextInt(8000); //端口范围 0-7999
                s_socket = new DatagramSocket(localPort);
                s_socket.setBroadcast(true);
                isSuccess = true;
            }
            catch (SocketException e)
            {
                continue;
            }
        }

        // Cleared before the threads start so their loops run; both threads read the shared
        // s_socket, group and destPort.
        isStop = false;
        sendSocketThread = new SendSocketServerThread(defaultSpaceTime);
        sendSocketThread.start();

        receiveSocketThread = new ReceiveSocketServerThread();
        receiveSocketThread.start();

        return isSuccess;
    }

    /**
     * 停止发送socket包
     */
    public boolean stopSendSocketPackage()
    {
        boolean isSuccess = false;
        // Sets the flag, closes the socket and then waits for both threads. A worker calling this
        // skips joining itself, which would never return. Always returns false.
        isStop = true;
        // Must follow sendSocketPackage, which creates the socket and threads. Closing the socket
        // makes a receive() blocked in the receiver throw, so that thread can reach its isStop
        // check.
        s_socket.close();

        try
        {
            if (Thread.currentThread() != sendSocketThread)
            {
                sendSocketThread.join();
            }
            if (Thread.currentThread() != receiveSocketThread)
            {
                receiveSocketThread.join();
            }

        }
        catch (InterruptedException e)
        {
        }

        return isSuccess;
    }

    /**
     * Sets each thread's pause flag. A thread halts only at its next wait check, after its current
     * send or receive and sleep. Always returns false.
     */
    public boolean pauseSendSocketPackage()
    {
        boolean isSuccess = false;
        try
        {
            if (Thread.currentThread() != sendSocketThread)
            {
                sendSocketThread.pauseMe();
            }
            if (Thread.currentThread() != receiveSocketThread)
            {
                receiveSocketThread.pauseMe();
            }
        }
        catch (Exception e)
        {
        }
        return isSuccess;
    }

    /**
     * resumeMe clears the flag and notifies under the thread's own monitor, waking the wait() in
     * run. Always returns false.
     */
    public boolean resumeSendSocketPackage()
    {
        boolean isSuccess = false;

        try
        {
            if (Thread.currentThread() != sendSocketThread)
            {
                sendSocketThread.resumeMe();
            }
            if (Thread.currentThread() != receiveSocketThread)
            {
                receiveSocketThread.resumeMe();
            }
        }
        catch (Exception e)
        {

        }

        return isSuccess;
    }

    /**
     * Parses a reply and lowercases its MAC, so "AA:BB" becomes "aa:bb". If parsing throws, the
     * empty placeholder comes back. If it yields null or an object without a MAC, the lowercase
     * call throws and that value is returned as is; the receiver drops both through its null
     * checks.
     */
    public static SocketUDPReturnInfo getSocketUDPReturnInfo(String jsonStr)
    {
        SocketUDPReturnInfo info = new SocketUDPReturnInfo();
        try
        {
            info = JsonUtil.readObjectFromJson(jsonStr, SocketUDPReturnInfo.class);
            info.setMac(info.getMac().toLowerCase());
        }
        catch (Exception e)
        {
        }
        return info;
    }

    /**
     * socket发送线程
     *
     * @ClassName: SendSocketServerThread
     */
    class SendSocketServerThread extends Thread
    {
        int space;
        private boolean mPauseFlag;

        public SendSocketServerThread(int spaceTime)
        {
            this.space = spaceTime;
        }

        public void pauseMe()
        {
            mPauseFlag = true;
        }

        /**
         * synchronized because notify() needs this thread object's monitor, the same one run()
         * waits on.
         */
        public synchronized void resumeMe()
        {
            mPauseFlag = false;
            notify();
        }

        @Override
        public void run()
        {
            while (!isStop)
            {
                byte[] data = getBytes(UDP_SOCKET_MESSAGE);
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length, group, destPort);

                try
                {
                    s_socket.send(datagramPacket);
                    Thread.sleep(space);
                    // The pause check comes after the sleep, so a paused sender still finishes its
                    // current interval.
                    synchronized (this)
                    {
                        while (mPauseFlag)
                        {
                            wait();
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * socket接收线程
     *
     * @ClassName: ReceiveSocketServerThread
     */
    class ReceiveSocketServerThread extends Thread
    {
        private boolean mPauseFlag;

        public void pauseMe()
        {
            mPauseFlag = true;
        }

        public synchronized void resumeMe()
        {
            mPauseFlag = false;
            notify();
        }

        @Override
        public void run()
        {
            while (!isStop)
            {
                // A fresh 1024-byte buffer is used each pass; a longer datagram is cut to 1024
                // bytes.
                byte[] arb = new byte[1024];
                DatagramPacket datagramPacket = new DatagramPacket(arb, arb.length);

                try
                {
                    // receive() blocks, so isStop and the pause flag are seen only after a
                    // datagram arrives or the socket is closed.
                    s_socket.receive(datagramPacket);
                    // getLength limits the text to the bytes actually received.
                    String returnMsg = new String(arb, 0, datagramPacket.getLength());

                    SocketUDPReturnInfo retInfo = getSocketUDPReturnInfo(returnMsg);
                    if (retInfo != null && retInfo.getMac() != null)
                    {
                        // Every device found here gets the role code "01".
                        Socket2InfoVO socket2Info = getDeviceInfoFromUdpInfo(retInfo, "01");

                        // Every reply with a MAC is posted as code 96, repeats from the same device included.
                        Message msg = mHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putSerializable(MESSAGE_KEY, socket2Info);
                        msg.setData(data);
                        msg.what = 96;
                        mHandler.sendMessage(msg);
                    }
                    // Waits a second between receives; replies arriving meanwhile stay in the
                    // socket's receive buffer.
                    Thread.sleep(1000);

                    synchronized (this)
                    {
                        while (mPauseFlag)
                        {
                            wait();
                        }
                    }
                }
                catch (Exception e)
                {
                    // After stop closes the socket, receive throws and lands here; the loop then
                    // sees isStop and ends.
                    e.printStackTrace();
                }

            }
        }
    }

    private byte[] getBytes(String str)
    {
        byte[] b = null;
        b = str.getBytes();
        return b;
    }

    /**
     * Builds a device record from a reply: the MAC becomes the device ID, the record is marked
     * online and time-stamped, and the remaining reply fields are copied across unchanged.
     */
    private Socket2InfoVO getDeviceInfoFromUdpInfo(SocketUDPReturnInfo boxInfo, String roleCode)
    {
        Socket2InfoVO infoVO = new Socket2InfoVO();
        infoVO.setDid(boxInfo.getMac());
        infoVO.setOnline(true);
        infoVO.updateLastUdpTime();
        infoVO.setRoleCode(roleCode);

        infoVO.setWancon_type(boxInfo.getWancon_type());
        infoVO.setSt_ip(boxInfo.getSt_ip());
        infoVO.setSt_submask(boxInfo.getSt_submask());
        infoVO.setSt_gateway(boxInfo.getSt_gateway());
        infoVO.setSt_pridns(boxInfo.getSt_pridns());
        infoVO.setSt_secdns(boxInfo.getSt_secdns());
        infoVO.setPppoe_name(boxInfo.getPppoe_name());
        infoVO.setPppoe_pass(boxInfo.getPppoe_pass());
        infoVO.setAp_Name(boxInfo.getAp_Name());
        infoVO.setPart(boxInfo.getPart());
        infoVO.setSize(boxInfo.getSize());
        infoVO.setRest(boxInfo.getRest());

        return infoVO;
    }

}
