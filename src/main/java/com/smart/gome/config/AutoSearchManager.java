/*
 * Runs a ConfigSocket2AsyncTask alongside the base manager's timeout. When the task reports a
 * found device through message 96, this class sets a fixed gid on it and starts the server
 * registration in BaseManager. Every message, 96 included, is then passed on to the base handler.
 */
package com.smart.gome.config;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.cyroza.vo.device.Socket2InfoVO;
import com.smart.gome.asynctask.config.ConfigSocket2AsyncTask;
import com.smart.gome.base.BaseActivity;

public class AutoSearchManager extends BaseManager {

	private ConfigSocket2AsyncTask socketConfig2Task;

	public AutoSearchManager(BaseActivity activity, SearchResultListener listener) {
		super(activity, listener);
	}

	@Override
	protected void handleMsg(Message msg) {
		int what = msg.what;
		Bundle b = msg.getData();
		switch (what) {
		case 96:
			Socket2InfoVO result = (Socket2InfoVO) b.getSerializable("msg");
			if (result != null) {
				result.setGid("hrlprs");
				initToServer(result);
			}
			break;
		}
		super.handleMsg(msg);
	}

	@Override
	public void start() {
		super.start();
		socketConfig2Task = new ConfigSocket2AsyncTask(activity, m_handler);
		socketConfig2Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void stop() {
		super.stop();
		// Needs start to have run first, since the task is created only there.
		socketConfig2Task.cancel(true);
	}

}
