/*
 * Fetches the device operation log when the screen opens and shows it in a list. initView starts
 * DeviceLogTask with the current time, the current session id and the values "0" and "10", and the
 * task reports back through m_handler. Message 84 carries the JSON reply in "msg", which is parsed
 * into JsonDeviceLogRetInfo, and its log entries go to a new OperationRecordAdapter. Message 1
 * shows the progress dialog, and 34 and 85 dismiss it with the returned text.
 */
package com.smart.gome.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonDeviceLogArrayRetInfo;
import com.cyroza.vo.asyncJson.device.JsonDeviceLogRetInfo;
import com.smart.gome.R;
import com.smart.gome.adapter.mine.OperationRecordAdapter;
import com.smart.gome.asynctask.user.DeviceLogTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationRecordActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView listview;
	private List<String> items;
	private OperationRecordAdapter adapter;
	/**
	 * Produces a 14-digit local timestamp: four-digit year, then month, day, hour, minute and
	 * second as two digits each, with no separators.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	private List<JsonDeviceLogArrayRetInfo> mJsonDeviceLogArrayRetInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_record);
		
		initView();
	}
	
	private void initView() {
		topBar = new TopBarViewHolder(this);
    	topBar.setTitleContent(R.string.mine_operation_record);
    	topBar.setRightTextContent(R.string.mine_clear_record);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		listview = (ListView) findViewById(R.id.listview);
		
		mJsonDeviceLogArrayRetInfo = new ArrayList<JsonDeviceLogArrayRetInfo>();
		
		items  = new ArrayList<String>();
		items.add("插排");
		items.add("空调");
		items.add("电视");
		items.add("洗衣机");
		items.add("魔盒");
		items.add("空气净化器");
		items.add("电饭煲");
		
		getDeviceLog();
	}
	
	private void getDeviceLog(){
		DeviceLogTask task = new DeviceLogTask(OperationRecordActivity.this, m_handler);
		// eaApp.getCurUser() must return a user here, so this screen expects the user to be logged
		// in when it opens.
		String[] mDeviceParams = new String[] { formatter.format(new Date()), eaApp.getCurUser().getSessionId(),"0","10"};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDeviceParams);
	}
	
	/**
    * 界面上按钮的事件，例如左右按钮
    */
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

		@Override
		public void onRightTextClicked() {
        
		}
    
		@Override
		public void onRightImgClicked() {
        
		}
    
		@Override
		public void onLeftImgClicked() {
			doFinish();
		}
	};

	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				int id = msg.what;
				Bundle data = msg.getData();
				String message = data.getString("msg");
				switch (id) {
				case 1:
					showProgressDialog(data);
					break;
				case 34:
					dismissProgressDialog(message);
					break;
				case 84:
					// Each successful reply replaces the adapter with a new one, so the list
					// always shows the latest fetch rather than adding to it. The dialog then
					// closes without a toast.
					JsonDeviceLogRetInfo mJsonDeviceLogRetInfo = JsonUtil.readObjectFromJson(message, JsonDeviceLogRetInfo.class);
					mJsonDeviceLogArrayRetInfo = mJsonDeviceLogRetInfo.getLogs();
					adapter = new OperationRecordAdapter(OperationRecordActivity.this,mJsonDeviceLogArrayRetInfo);
					listview.setAdapter(adapter);
					disProgressDialogWithoutToast();
					break;
				case 85:
					dismissProgressDialog(message);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		
	}
}
