/*
 * Routes connection callbacks into the owning b object. On a connection error, it sets all device
 * statuses to unavailable through the device manager and publishes a type-39 device-list event. If
 * a.g reports true, it then tries to reconnect: it builds a packet, waits up to five seconds on
 * that packet, and acts on the returned code. On a received packet, it parses the packet through
 * a.c_3 and sends the event to one notify method on a.a, chosen by its integer type. The two
 * callbacks that take a d packet do nothing.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 服务器连接监听
 */
class d implements com.galdarix.uhome.a.a.a.a
{

    /**
     * d keeps no state of its own. Every callback reads and acts on this owner's fields.
     */
    final b a; // 引用上层对象

    d(b owner)
    {
        this.a = owner;
    }
    
    // 连接错误
    @Override
    public void a(String error)
    {
        // Runs the error path in a fixed order: the device status update, the device-list event,
        // a.k(), and then the reconnect attempt.
        com.galdarix.uhome.usdk.e.c.c("the server connect is error :" + error);
        // 连接错误，更新缓存设备，将设备状态更新为不可用
        uSDKDeviceManager.getSingleInstance().setDeviceAllStatus(uSDKDeviceStatusConst.STATUS_UNAVAILABLE);
        // 组织设备列表变化事件
        com.galdarix.uhome.usdk.a.a devceListChangeEvent =
                new com.galdarix.uhome.usdk.a.a(uSDKDeviceManager.getSingleInstance().getDeviceList());
        // Type 39 is the same code the receive path uses for pushed device lists, so listeners
        // handle this error update like a pushed list.
        devceListChangeEvent.b(39);
        // 通知设备状态发生变化
        a.a.notifyDeviceListChanged(devceListChangeEvent);
        a.k();
        // 处理重连
        if (a.g.get())
        {
            // The reconnect is attempted only when a.g.get() is true. Otherwise only the log in
            // the else branch runs.
            com.galdarix.uhome.usdk.e.c.b("reconnection server begin!");
            // A packet cannot be built without a.e, so the attempt ends at a.q().
            if (null == a.e)
            {
                com.galdarix.uhome.usdk.e.c.c("restart sdk fail,because context is null!");
                a.q();
            }
            else
            {
                // 组织重连请求报文
                com.galdarix.uhome.a.a.b.c packet =
                        a.a(a.e, new StringBuffer().toString(), new StringBuffer().toString());
                // a.a receives two empty strings built from fresh StringBuffers. A null result
                // ends the attempt with a.q().
                if (null == packet)
                {
                    com.galdarix.uhome.usdk.e.c.c("reconnect sdk fail,because build packet error.");
                    a.q();
                }
                else
                {
                    // wait must hold the packet's own monitor, or it throws
                    // IllegalMonitorStateException. If nothing notifies this packet, the calling
                    // thread blocks here for the full 5000 ms.
                    synchronized (packet)
                    {
                        try
                        {
                            // 等待5秒
                            packet.wait(5000);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // A null event after the wait counts as no answer, whether the timeout ran out
                    // or the wait ended early.
                    com.galdarix.uhome.usdk.a.a evt = packet.a();
                    if (null == evt)
                    {
                        com.galdarix.uhome.usdk.e.c.c("reconnect sdk fail,because server not answer!");
                        a.a(packet.d());
                        a.q();
                    }
                    else
                    {
                        // 收到当前sdk返回码
                        uSDKErrorConst sdkCode = (uSDKErrorConst) evt.getSource();

                        // The event source is cast to uSDKErrorConst, and a source of another type
                        // throws ClassCastException. Non-OK codes other than
                        // ERR_VERIFY_CERT_EXPIRATION fall through with no further action.
                        if (uSDKErrorConst.RET_USDK_OK == sdkCode)
                        {
                            com.galdarix.uhome.usdk.e.c.b("reconnect sdk sucess!");
                            // On success, a.j() and a.r() run first, and then subscriptions are
                            // restored from the notification center's cache.
                            a.j();
                            a.r();
                            // 重启订阅服务
                            a.a(uSDKNotificationCenter.defaultCenter().getSubscribeCache());
                        }
                        else
                        {
                            // 判断是否是证书过期
                            if (sdkCode == uSDKErrorConst.ERR_VERIFY_CERT_EXPIRATION)
                            {
                                // 重新下载证书
                                com.galdarix.uhome.usdk.e.c.d("reconnect find local cert file is expired,so try to download cert file");
                                // 下载证书
                                a.c(a.e);
                                // 获取证书路径
                                String certPath = a.d(a.e);
                                // 是否获取到路径
                                if (!TextUtils.isEmpty(certPath))
                                {
                                    // The reload runs only when a.d returned a non-empty path. A
                                    // null or empty path is logged as a failed retry.
                                    a.c(a.e, certPath, com.galdarix.uhome.usdk.e.f.g());
                                }
                                else
                                {
                                    com.galdarix.uhome.usdk.e.c.c("reconnect find retry download cert file fail.");
                                }
                            } // end if
                        } // end if
                    } // end if
                } // end if
            } // end if

        }
        else
        {
            com.galdarix.uhome.usdk.e.c.c("the sdk is not start,so not reconnection!");
        } // end if

    } // end method

    /**
     * Both packet callbacks of type d are accepted and ignored.
     */
    @Override
    public void a(com.galdarix.uhome.a.a.b.d packet)
    {

    }

    @Override
    public void b(com.galdarix.uhome.a.a.b.d packet)
    {

    }

    // 处理服务器接收包
    @Override
    public void a(com.galdarix.uhome.a.a.b.a packet)
    {
        // Runs for each received packet. A null packet is only logged.
        com.galdarix.uhome.usdk.e.c.d("BizReceiveEvent onReceive packet!");
        if (null == packet)
        {
            com.galdarix.uhome.usdk.e.c.c("BizReceiveEvent onReceive packet is null");
        }
        else
        {
            // 获取解析后报文
            com.galdarix.uhome.usdk.a.a event = a.c_3.a(packet);
            // When a.c_3.a returns null, the packet is dropped without a log entry.
            if (null != event)
            {
                com.galdarix.uhome.usdk.e.c.b("receive push event,type is " + event.a());
                // Event types are plain ints. Each known code goes to one handler, and any other
                // code reaches default and is ignored.
                switch (event.a())
                {
                    // 处理设备列表事件
                    case 39:
                    {
                        // 获取推送的设备列表数据
                        ArrayList<uSDKDevice> devlist = (ArrayList<uSDKDevice>) event.getSource();
                        if (null != devlist)
                        {
                            // 比较设备列表是否发生变化
                            ArrayList<uSDKDevice> changeList = new ArrayList<>();
                            // compareDevList fills changeList. An event is sent only when it
                            // returns true, and that event carries changeList, not the pushed
                            // list.
                            boolean flag =
                                    uSDKDeviceManager.getSingleInstance().compareDevList(devlist, changeList);
                            com.galdarix.uhome.usdk.e.c.d("compareDevList result:" + flag + ", the changeList size:"
                                    + changeList.size());

                            if (flag)
                            {
                                // 组织设备列表变更事件报文
                                com.galdarix.uhome.usdk.a.a sendMsg =
                                        new com.galdarix.uhome.usdk.a.a(changeList);
                                sendMsg.b(39);
                                // 通知设备状态变化
                                a.a.notifyDeviceListChanged(sendMsg);
                            }

                        }
                        break;
                    }
                    // 设备消息
                    case 40:
                    // Types 40, 51 and 52 share one handler, notifyDeviceMessage.
                    case 51:
                    case 52:
                        a.a.notifyDeviceMessage(event);
                        break;
                    case 49:
                        // Type 49 is passed with the owner to b.access$5100 instead of a notify
                        // method on a.a.
                        b.access$5100(a, event);
                        break;
                    // 通知业务事件
                    case 50:
                        a.a.notifyBusissnessMessage(event);
                        break;
                    // 处理会话异常通知
                    case 53:
                        a.a.notifySessionException(event);
                        break;
                    case 66:
                        a.a.notifyDeviceBindMessage(event);
                        break;
                    case 68:
                        a.a.notifyDeviceUnBindMessage(event);
                        break;
                    // 通知子设备属性变化
                    case 73:
                        a.a.notifySubDeviceMessage(event);
                        break;
                    // 处理内部错误通知
                    case 85:
                        a.a.notifyInsideException(event);
                        break;
                    // 默认忽略
                    default:
                        // Unlisted types produce no notification and no log.
                        break;
                }
            }
        }
    }

}
