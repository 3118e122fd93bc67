/*
 * Searches the local network for smart TVs by sending a UDP broadcast every second, while a
 * UDPServer on port 20493 gathers replies that reach handleMsg as message 96. start opens the
 * server thread and sends message 768. 768 sends a probe and queues itself one second later until
 * the search ends. A reply from a new device that is not bound to the current user and fits the
 * current type is added to devList. A copy of devList then goes to the listener and stop is
 * called. stop cancels the loop, closes the server and clears devList, so every result must be
 * copied before stop runs.
 */
package com.smart.gome.config;

import android.os.Message;
import android.text.TextUtils;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.controller.device.DeviceController;
import com.smart.gome.tvcontroller.SayHelloClient;
import com.smart.gome.tvcontroller.UDPHelper;
import com.smart.gome.tvcontroller.UDPServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过UDP广播搜索局域网内的智能电视。
 */
public class TVSearchManager extends BaseManager {

    /**
     * 找到TV后,等待TV判断可不可绑定的时间
     */
    public static final long WAIT_AFTER_FIND = 2000;

    /**
     * This holds the time in milliseconds of the last device added. The 768 loop compares it with
     * WAIT_AFTER_FIND, and start and stop reset it to 0.
     */
    long lastTime = 0;

    /**
     * This controller answers whether a device id is already bound to the user.
     */
    DeviceController controller = null;

    /**
     * 搜索到的所有的device的信息
     */
    private List<BaseInfoVO> devList = new ArrayList<BaseInfoVO>();

    // 向外的接口
    public interface SearchTvListener {
        void onGetSpecifiedTvList(ArrayList<BaseInfoVO> specifiedTVList);
    }

    // 接受消息的客户端
    UDPServer client = null;
    // 当前搜索的类型
    private JsonDeviceTypeInfo curTypeInfo;
    //TVlisten
    SearchTvListener tvSearchListner;




    /**
     * The DeviceController is built at construction, so it is ready before any reply arrives.
     */
    public TVSearchManager(BaseActivity activity, BaseManager.SearchResultListener listener,SearchTvListener tvSearchListner,JsonDeviceTypeInfo curTypeInfo) {
        super(activity, listener);
        this.curTypeInfo = curTypeInfo;
        this.tvSearchListner = tvSearchListner;
        controller = new DeviceController(activity);
    }

    @Override
    protected void handleMsg(Message msg) {
        int type = msg.what;
        // Every message handled here is expected to carry a String in obj, or null. Any other type
        // would fail this cast.
        String msgStr = (String) msg.obj;
        switch (type) {
            case 96: // 收到TV的回应信息
                BaseInfoVO baseinfo = strToBaseInfo(msgStr);
                //usid
                String usid = activity.getEaApp().getCurUser().getMobile();
                if(TextUtils.isEmpty(usid)){
                    usid = activity.getEaApp().getCurUser().getEmail();
                }
                boolean isExist = controller.isDeviceExist(usid, baseinfo.getDid());
                //如果是安卓智能电视,或者是支持该设备的控制方式(控制APP里面不与配网插件相关的任何信息)
                String deviceTypeName = curTypeInfo.getName();
                if (!devList.contains(msgStr) && !isExist ) {
                    // For the Android smart TV type, any reply is accepted. For every other type,
                    // the reply text must contain the type name.
                    if("安卓智能电视".equals(deviceTypeName)){//安卓智能电视做个特别特例
                        devList.add(baseinfo);
                        lastTime = System.currentTimeMillis(); // 找到并添加一个TV后更新时间
                        // A copy is passed because stop clears devList right after. Handing over
                        // devList itself would give the listener an empty list.
                        ArrayList<BaseInfoVO> temp = new ArrayList<BaseInfoVO>();
                        temp.addAll(devList);
                        tvSearchListner.onGetSpecifiedTvList(temp);
                        stop();
                    }else if(msgStr.contains(curTypeInfo.getName())){
                        devList.add(baseinfo);
                        lastTime = System.currentTimeMillis(); // 找到并添加一个TV后更新时间
                        ArrayList<BaseInfoVO> temp = new ArrayList<BaseInfoVO>();
                        temp.addAll(devList);
                        tvSearchListner.onGetSpecifiedTvList(temp);
                        stop();
                    }
                }
                break;
            // Messages 105 and 130 both end the search without calling the TV listener.
            case 105:
            case 130:
                stop();
                break;
            case 768: // 搜索TV
                // The probe text carries the same port number the local UDPServer listens on.
                UDPHelper.send("gomeController:20493");
                // The loop ends when the server is no longer alive, or when at least one device
                // was added more than 2000 ms ago. Example: one TV added at t=0 gives no exit at
                // t=1000, but the loop ends at the first tick after t=2000.
                if (!client.isLife() || (devList.size() > 0 && System.currentTimeMillis() - lastTime > WAIT_AFTER_FIND)) {
                    // 如果之前已经找到并绑定过一个智能TV，那么退出，停止查询
                    // 如果已经搜索到并添加过一个TV,那么等一定时间之后退出，必要是发送Server里面的消息
                    ArrayList<BaseInfoVO> temp = new ArrayList<BaseInfoVO>();
                    temp.addAll(devList);
                    tvSearchListner.onGetSpecifiedTvList(temp);
                    stop();
                    break;
                }
                // 1秒后再次发送
                m_handler.sendEmptyMessageDelayed(768, 1000 * 1);
                break;
        }
        // The base class also handles every message, including the ones matched above.
        super.handleMsg(msg);
    }

    /**
     * 传入格式的字符串为 标题:did:附加信息
     *
     * @param msgStr
     * @return
     */
    public static BaseInfoVO strToBaseInfo(String msgStr) {
        // Null input gives null. Otherwise sets[0] is the title, sets[1] the did and sets[2] the
        // extra, and anything after a third colon is dropped. Example: "TV:ab12:x:y" gives title
        // "TV", did "ab12" and extra "x". "TV" alone gives only a title.
        DeviceInfoVO info = null;
        if (msgStr != null) {
            info = new DeviceInfoVO();
            String[] sets = msgStr.split(":");
            info.setDeviceTitle(sets[0]);
            if (sets.length > 1) {
                info.setDid(sets[1]);
            }
            if (sets.length > 2) {
                info.setExtra(sets[2]);
            }
        }
        return info;
    }

    @Override
    public void start() {
        super.start();
        lastTime = 0;
        // An existing server is reused. stop nulls it, so a search after stop gets a fresh server
        // on port 20493.
        if (client == null) {
            client = new UDPServer(20493);
        }
        // A new SayHelloClient wrapping m_handler is added as a dispatcher on every start call.
        SayHelloClient sayHelloClient = new SayHelloClient(m_handler);
        client.addDispatcher(sayHelloClient);
        Thread t = new Thread(client);
        t.start();
        // The first probe is sent right away, and later ones follow at one-second intervals.
        m_handler.sendEmptyMessage(768);
    }

    @Override
    public void stop() {
        super.stop();
        // Pending 102 and 768 messages are cancelled, so no more probes run after stop.
        m_handler.removeMessages(102);
        m_handler.removeMessages(768);
        if (client != null) {
            client.stop();
            client = null;
        }
        lastTime = 0;
        devList.clear();
    }

}
