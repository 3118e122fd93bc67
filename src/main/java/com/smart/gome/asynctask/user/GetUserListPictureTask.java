/*
 * Loads one user's photo for a list row, preferring a disk copy over a download, and adds it to
 * the shared memory cache. doInBackground joins the base URL and file name, reads the disk file,
 * and on a miss downloads the image and saves it back to disk. On success it sends 88 and returns
 * true, so onPostExecute calls showPicture on the UI thread. The view is updated only if its tag
 * still equals the position given at construction, so a recycled row never shows another row's
 * picture.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.common.library.util.ImageSave;
import com.common.library.util.MemoryCache;
import com.common.library.util.PictureUtil;
import com.smart.gome.R;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;

import java.io.IOException;

/**
 * 加载图片界面的处理
 */

public class GetUserListPictureTask extends BaseHttpsAsyncTask {

	private Context context;
	private ImageView userhead;
	private Bitmap bitmap;
	private String userPhotoName;
	private String pictureUrl;
	private MemoryCache memoryCache;
	private String position;
	private boolean isRound;
	private String ImgDir;

	public GetUserListPictureTask(Context context, BaseActivity.MessageHandler mHandler,
			ImageView userhead, MemoryCache memoryCache, String position,
			boolean isRound) {
		super(context, mHandler);
		this.context = context;
		this.userhead = userhead;
		this.memoryCache = memoryCache;
		this.position = position;
		this.isRound = isRound;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Params order is photo file name, base URL, image directory. For example, base "img/" and
		// name "u1.jpg" give the URL "img/u1.jpg".
		userPhotoName = params[0];
		String url = params[1];
		ImgDir=params[2];
		boolean isConnected = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnected) {
			pictureUrl = url + userPhotoName;
			try {
				// The disk copy is read only on the connected path; when offline the task goes
				// straight to code 34.
				bitmap = ImageSave.getDiskBitmap(userPhotoName);
				if (bitmap == null) {
					bitmap = loadImageFromUrl(pictureUrl);
					saveLocalImg(userPhotoName, bitmap);
				}
				if (bitmap != null) {
					// The cache key is "UserPhoto" plus the file name, so u1.jpg is stored under
					// "UserPhotou1.jpg".
					memoryCache.put("UserPhoto" + userPhotoName, bitmap);
					what = 88;
					sendMessageOut(what, msg);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when neither disk nor download produced a bitmap, or when any step threw;
			// the failure text comes from string resources.
			what = 89;
			msg = mContext.get().getResources()
					.getString(R.string.mine_get_photo_fail);
		} else {
			what = 34;
			msg = "请检测网络连接";
		}
		sendMessageOut(what, msg);
		return false;

	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A false result skips showPicture, so the view keeps whatever image it already had.
		if (result) {
			showPicture();
		}
	}

	/**
	 * 显示位图（仅当控件位置未变）
	 */
	public void showPicture() {
		if (userhead != null) {
			if (userhead.getTag() != null) {
				String curPostion = userhead.getTag().toString();
				if (curPostion.equals(position)) {
					if (isRound) {
						userhead.setImageBitmap(PictureUtil
								.getPersonalhead(bitmap));

					} else {
						userhead.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * 保存本地图片
	 * 
	 * @param photoFileName
	 *            图片名称
	 * @param bm
	 *            图片Bitmap
	 */
	public void saveLocalImg(String photoFileName, Bitmap bm) {
		// A null bitmap from a failed download is not written. IO errors are printed and
		// swallowed, so the bitmap is still cached and shown.
		if (bm != null) {
			try {
				ImageSave.saveFile(bm, photoFileName);
			} catch (IOException e) {// 捕获异常
				e.printStackTrace();
			}
		}
	}
}
