/*
 * Shows a pop-up for a push telling the user they were added to a device, with the sender's photo
 * and a one-line tip. initView lowers the unread count by one and broadcasts ACTION_NEW_INFO. It
 * then reads the push back from the intent and starts a background photo fetch. When the fetch
 * finishes it posts message 128 to m_handler, which draws the image through showImg. The photo
 * name is checked against the image directory both before the fetch and before decoding. The OK
 * button only closes the screen.
 */
package com.smart.gome.activity.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.PictureUtil;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.smart.gome.R;
import com.smart.gome.asynctask.user.GetHeadPictureTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.PreferenceUtil;

import java.io.File;
import java.io.IOException;

/**
 * 接收推送消息的add user的情况
 */
public class ReceiveAdduserActivity extends BaseActivity implements View.OnClickListener {

    // 用户的图片
	private ImageView user_img;
	// 推送消息
	private JsonPushRetInfo retInfo;
	// 图片文件
    private String tempFileName;
    // 用户图片
    private Bitmap photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base setup runs.
		ignorePidCheck = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_adduser);
		initView();
	}

	private void initView() {
		PreferenceUtil pUtil = new PreferenceUtil(this);
		// Counts this message as read; the broadcast below tells ACTION_NEW_INFO listeners that
		// the count changed.
		pUtil.saveMyInfoNum(pUtil.getMyInfoNum() - 1);
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.smart.gome.action.ACTION_NEW_INFO");
		sendBroadcast(notificationIntent);

		retInfo = PushMsgHelper.getPushMsg(getIntent());
        user_img = (ImageView)findViewById(R.id.user_img);

		// 获取图片
        tempFileName = retInfo.getPhoto();
		// The fetch starts before the tip text is built and runs on the shared thread pool, so the
		// image shows up later through message 128.
		getUserHeadPicture(tempFileName, pUtil.getLoginInfo().getUserPhotoUrl());

		String name = "";
		String deviceName = "";

		// 用户名称
		name = retInfo.getName();
		if (TextUtils.isEmpty(name) || name.equals("null")) {
			name = retInfo.getMobile();
		}
		if (TextUtils.isEmpty(name) || name.equals("null")) {
			name = retInfo.getEmail();
		}
		if (name == null) {
			name = "";
		}
		
		// The type is looked up even when an appliance name exists, but it is used only when the
		// name is missing.
		DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(retInfo.getGid());
		// 设备名称（类型）
		deviceName = retInfo.getApplianceName();
		if (TextUtils.isEmpty(deviceName) || deviceName.equals("null")) {
			// Without an appliance name, the label is the type in brackets; for example,
			// secondType "Fan" gives "【Fan】".
			deviceName = "" + "【" + typeInfo.getSecondType() + "】";
		}

		TextView add_tip = (TextView) findViewById(R.id.add_tip);

        // 内容过长时截取最长15个字符
        if(name.length() > 15) {
            // Text over 15 characters keeps its first 15 plus "...", so a 20-character name
            // becomes 18 characters; the device label is cut the same way.
            name = name.substring(0, 15) + "...";
        }

        if(deviceName.length() > 15) {
            deviceName = deviceName.substring(0, 15) + "...";
        }



		// Only (username) and (mac) get real values; (brand) and (devicetype) are blanked, so the
		// device label appears where (mac) stands in the template.
		add_tip.setText(getString(R.string.push_adduser_tip).replace("(username)", name).replace("(brand)", "")
				.replace("(devicetype)", "").replace("(mac)", deviceName));

		TextView btn_ok = (TextView) findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
	}
	
	@Override
	protected void initMessageHandler() {
		// Message codes: 1 shows progress with the bundle, 34 and 129 dismiss it with the bundle's
		// msg, and 128 means the photo file is ready. getData returns an empty Bundle for a
		// message sent without data, so the msg lookup does not fail.
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int msgID = msg.what;
                Bundle bundle = msg.getData();
                String dialogMsg = bundle.getString("msg");
                switch (msgID) {
                    // 进度对话框显示
                    case 1:
                        showProgressDialog(bundle);
                        break;
                    // 进度对话框取消
                    case 34:
                        dismissProgressDialog(dialogMsg);
                        break;
                    // 显示头像
                    case 128:
                        disProgressDialogWithoutToast();
                        showImg();
                        break;
                    case 129:
                        dismissProgressDialog(dialogMsg);
                        break;
                    default:
                        break;
                }
			}
		};
	}

	/**
	 * 获取用户头像
	 * @param userPhotoName
	 * @param strUrl
	 */
	private void getUserHeadPicture(String userPhotoName, String strUrl) {
		// Skips the fetch when the name is missing or the literal "null", and when a name such as
		// "../x" would resolve outside the image directory.
		if (TextUtils.isEmpty(userPhotoName) || userPhotoName.equals("null")) {
			return;
		}
		if (!isInImgDir(userPhotoName)) {
			return;
		}
		GetHeadPictureTask getHeadPictureTask = new GetHeadPictureTask(this, m_handler);
		// Arguments are the photo file name, then the URL taken from the stored login info.
		getHeadPictureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { userPhotoName, strUrl });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish(); // 点击ok直接关闭窗口
			break;
		default:
			break;
		}
	}

	private void showImg() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		// The directory check is repeated because tempFileName is read again once the photo
		// arrives.
		if (TextUtils.isEmpty(tempFileName) || !isInImgDir(tempFileName)) {
			return;
		}
		String imageFileName = eaApp.getImgDir() + File.separatorChar + tempFileName;
        File file = new File(imageFileName);
        // A missing file leaves the current image as it is; a decoded bitmap passes through
        // PictureUtil.getPersonalhead before it is shown.
        if (file.exists()) {
            photo = BitmapFactory.decodeFile(imageFileName, options);
            photo = PictureUtil.getPersonalhead(photo);
            user_img.setImageBitmap(photo);

        }
	}

	/**
	 * Compares canonical paths, so "." and ".." parts are resolved before the test. The separator
	 * added to base keeps a sibling from matching: for base "/data/img", target "/data/imgX/a"
	 * does not start with "/data/img/". An IOException counts as outside.
	 */
	private boolean isInImgDir(String fileName) {
		try {
			String imgDir = String.valueOf(eaApp.getImgDir());
			String base = new File(imgDir).getCanonicalPath();
			String target = new File(imgDir + File.separatorChar + fileName).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
