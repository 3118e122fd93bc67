/*
 * Shows the sub-devices attached to the app's current gateway and lets the user bind one. initView
 * builds the top bar, the list footer and the adapter. It then reads the current device as the
 * gateway and starts GatewaySublistTask, while the adapter's bind callback starts
 * InitToServerTask. Both tasks report back through m_handler, whose what codes drive the progress
 * dialog, replace the list when the sublist arrives and mark a bound row. bindDevice and
 * bindPostion carry the clicked row from the callback to the success message, so they are set
 * before that task starts.
 */
package com.smart.gome.activity.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonDeviceGatewaySublistRetInfo;
import com.cyroza.vo.asyncJson.device.JsonGatewaySublistInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.smart.gome.R;
import com.smart.gome.adapter.home.WuLinkSuListAdapter;
import com.smart.gome.asynctask.config.InitToServerTask;
import com.smart.gome.asynctask.device.GatewaySublistTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:物联网设备子列表
 */
public class WuLinkListActivity extends BaseActivity {
    private ListView listview;

    /**当前选中的网关*/
    private BaseInfoVO curGateway;

    /** 子列表***/
    private List<JsonGatewaySublistInfo> sublist;
    /**
     * Built on sublist; every later change to the rows is pushed to it through setData.
     */
    private WuLinkSuListAdapter adapter;

    /**要绑定的设备*/
    private JsonGatewaySublistInfo bindDevice;
    /**
     * Row index of bindDevice; the bind-success branch writes the updated device back at this
     * index.
     */
    private int bindPostion=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_record);
        initView();
    }

    private void initView() {
        //头部
        topBar = new TopBarViewHolder(this);
        topBar.setTitleContent(R.string.device_gateway);
        topBar.setRightImgVisibility(View.GONE);
        topBar.setRightTxtVisibility(View.VISIBLE);
        topBar.setRightTextContent(R.string.userlist_title);
        topBar.setOnTopButtonClickedListener(topBarListener);

        LayoutInflater inflater = this.getLayoutInflater();
        listview= (ListView) findViewById(R.id.listview);

        // Inflated with a null parent because the ListView attaches it itself through
        // addFooterView.
        View addTip =inflater.inflate(R.layout.device_list_foot, null);
        ((TextView)addTip.findViewById(R.id.txt_tip)).setText(R.string.device_gateway_foot);
        listview.addFooterView(addTip);

        //数据
        sublist =new ArrayList<>();
        // sublist starts empty, so the list shows only the footer until the fetch returns.
        adapter =new WuLinkSuListAdapter(this,sublist,eaApp);
        adapter.setOnGatewayBindListListener(bindListener);
        listview.setAdapter(adapter);

        // Must run before getGatewaySublist, which reads this gateway's gid and did for the
        // request.
        curGateway =eaApp.getCurDevice();

        getGatewaySublist();
    }

    /**
     * 子设备
     */
    private void getGatewaySublist() {
        //异步获取网关子设备
        GatewaySublistTask gatewaySublistTask =new GatewaySublistTask(this,m_handler);
        // Parameters in order are session id, gateway gid and gateway did; the outcome arrives on
        // m_handler as code 120 or 121.
        gatewaySublistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{eaApp.getCurUser().getSessionId(), curGateway.getGid(), curGateway.getDid()});
    }

    /**
     * 设置点击
     */
    private WuLinkSuListAdapter.OnGatewayBindListListener bindListener =new WuLinkSuListAdapter.OnGatewayBindListListener() {
        @Override
        public void onBindClick(int position, JsonGatewaySublistInfo device) {
            //绑定设备
            showProgressDialog(new Bundle());
            // Kept before the task starts so the handler can update this row when code 97 arrives.
            bindDevice =device;
            bindPostion=position;
            BaseInfoVO udpInfo = new BaseInfoVO();
            udpInfo.setDid(device.getDid());
            udpInfo.setGid(device.getGid());
            // The target device carries the current gateway's did as its gateway id and "0" as its
            // isGateway flag.
            udpInfo.setGatewayId(curGateway.getDid());
            udpInfo.setIsGateway("0");

            InitToServerTask initToServerTask = new InitToServerTask(WuLinkListActivity.this, m_handler, new ArrayList<>());
            // Seven parameters in fixed order; extra and dpin are not set above, so they go out as
            // a fresh BaseInfoVO holds them.
            initToServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{eaApp.getCurUser().getSessionId(), udpInfo.getDid(), udpInfo.getGid(),
                            udpInfo.getExtra(), udpInfo.getDpin(), udpInfo.getGatewayId(),
                            udpInfo.getIsGateway()});
        }
    };

    /**
     * 程序的Message的处理机制
     */
    @Override
    protected void initMessageHandler() {
        m_handler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                Bundle b = msg.getData();
                // Every branch reads its response text from the "msg" key of the message bundle.
                String responseInfo = b.getString("msg");
                switch (what) {
                    case 1:
                        showProgressDialog(b);
                        break;
                    // Codes 34 and 98 share one branch that closes the dialog and shows the
                    // response text.
                    case 34:
                    case 98:
                        dismissProgressDialog(responseInfo);
                        break;
                    case 97://绑定设备成功
                        disProgressDialogWithoutToast();
                        // Marks the saved device as bound with "1", writes it back at its saved
                        // row, then refreshes the adapter.
                        bindDevice.setIsbind("1");
                        sublist.set(bindPostion,bindDevice);
                        adapter.setData(sublist);
                        break;
                    case 99://绑定设备失败
                        dismissProgressDialog( "绑定失败");
                        break;
                    case 120://子设备列表成功
                        disProgressDialogWithoutToast();
                        JsonDeviceGatewaySublistRetInfo retInfo = JsonUtil.readObjectFromJson(responseInfo, JsonDeviceGatewaySublistRetInfo.class);
                        // The old list, which the adapter was built on, is emptied, then the field
                        // points at the parsed list so later binds index into the new data.
                        sublist.clear();
                        sublist =retInfo.getSublist();
                        adapter.setData(sublist);
                        break;
                    case 121://子设备列表失败
                        dismissProgressDialog(responseInfo);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onRightTextClicked() {
            // The right text button opens the user list screen.
            doStartActivity(WuLinkListActivity.this, UserListActivity.class);
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }
    };
}
