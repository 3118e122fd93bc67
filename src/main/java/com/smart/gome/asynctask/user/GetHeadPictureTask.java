/*
 * Downloads a user's photo and saves it locally, reporting the result to the handler through what:
 * 128 on success, 129 on a failed load or save, 34 when offline. saveLocalPicture saves a bitmap
 * the caller already has.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.library.util.ImageSave;
import com.smart.gome.R;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;

import java.io.IOException;

public class GetHeadPictureTask  extends BaseHttpsAsyncTask{
	public GetHeadPictureTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Expects params in the order photo name, base url; the name is appended to the url and is
		// also the saved file name. No start message is sent.
		String userPhotoName = params[0];
		String url = params[1];
		boolean  isConnected= NetWorkUtil. isConnectInternet(mContext.get());
		if (isConnected) {
			String pictureUrl = url + userPhotoName;
		    Bitmap bitmap=null;
			// Any exception from loading or from saving gives 129.
			try {
				bitmap = loadImageFromUrl( pictureUrl);
				ImageSave.saveFile(bitmap, userPhotoName);
				what = 128;
				msg = "";
			}  catch (Exception e) {
				what = 129;
				msg = mContext.get().getResources().getString(R.string.mine_get_photo_fail);
			}		
		} else {
			what = 34;
			msg = "请检测网络连接";
		}
		sendMessageOut(what, msg);
		// Always returns false; the outcome reaches the caller only through what.
		return false;
	}

	/**
	 * A save failure here reaches no handler; only its stack trace is printed.
	 */
	public void saveLocalPicture(String photoFileName, Bitmap bm) {
		try {
			ImageSave.saveFile(bm, photoFileName);
		} catch (IOException e) {// 捕获异常
			e.printStackTrace();
		}
	}
}
