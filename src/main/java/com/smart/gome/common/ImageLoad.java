package com.smart.gome.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.library.util.MemoryCache;
import com.common.library.util.PictureUtil;
import com.smart.gome.asynctask.user.GetUserListPictureTask;
import com.smart.gome.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Shows user photos in ImageViews from an in-memory cache, falling back to an asynchronous
 * download task on a miss. Cache keys are "UserPhoto" followed by the photo name. The same
 * MemoryCache instance is handed to each download task.
 */
public class ImageLoad {
	private HashMap<String, SoftReference<Bitmap>> map;
	private BaseActivity.MessageHandler m_handler;
	private Context context;
	private MemoryCache memoryCache;

	public ImageLoad(Context context, BaseActivity.MessageHandler m_handler) {
		this.context = context;
		this.m_handler = m_handler;
		map = new HashMap<String, SoftReference<Bitmap>>();
		memoryCache = new MemoryCache();
	}

	public void loadImage(String UserPhoto, ImageView userhead, String url,
			String position, String ImgDir, boolean isRound) {

		// An empty or null photo name does nothing, leaving the view's current image.
		if (!TextUtils.isEmpty(UserPhoto)) {
			Bitmap bm = memoryCache.get("UserPhoto" + UserPhoto);
			if (bm != null) {//内存缓存有图片
				// The else belongs to if(isRound): round heads go through
				// PictureUtil.getPersonalhead, others show the cached bitmap as is; a null view is
				// skipped.
				if (userhead != null)
					if(isRound)
					userhead.setImageBitmap(PictureUtil.getPersonalhead(bm));
					else {
						userhead.setImageBitmap(bm);
					}
			} else {
				loadfromser(url, UserPhoto, userhead, position, ImgDir, isRound);
			}
		}
	}
	public Bitmap getEventImage(String UserPhoto){
		
		
		// Reads the cache under the same key loadImage uses, without starting any download.
		return memoryCache.get("UserPhoto" + UserPhoto);
		
	}
	public void loadfromser(String url, String UserPhoto, ImageView userhead,
			String position, String ImgDir, boolean isRound) {
		GetUserListPictureTask task = new GetUserListPictureTask(context, m_handler,
				userhead, memoryCache, position,isRound);
		// Task parameters are positional: photo name, url, directory. Each call builds a new
		// cached thread pool for its task.
		task.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {
				UserPhoto, url, ImgDir });
	}
}
