/*
 * Keeps hot-updated H5 pages in one of two folders under the app's files directory and decides
 * whether pages load from the bundled assets or from that folder. autoUpdate asks HtmlUpdateApi
 * for anything newer than the local version. When a url comes back, the zip is downloaded, or
 * reused if a finished download exists, and MergerPatchTask copies the current page root into the
 * spare folder, unzips the patch over it and records that folder in preferences. Switching between
 * H5_V1 and H5_V2 keeps the folder in use from being overwritten. state is STATE_RUNING from
 * autoUpdate until a callback or the task's end sets STATE_STOP, so autoUpdate does nothing while
 * a run is under way.
 */
package com.smart.gome.common.h5;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.common.library.util.FileOperation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.smart.gome.common.DataCleanManager;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.common.ResourcesUtil;
import com.smart.gome.common.UnzipUtil;
import com.smart.gome.util.AppUtil;
import com.smart.gome.webapi.HtmlUpdateApi;
import com.smart.gome.webapi.IRestApiListener;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * H5更新管理类
 * 
 */
public class H5UpdateManager {
	private final static String UPDATE_FOLDER1 = "H5_V1";
	private final static String UPDATE_FOLDER2 = "H5_V2";
	private static final String TAG = "H5UpdateManager";

	private int state;
	public static final int STATE_STOP = 0;
	public static final int STATE_RUNING = 1;

	private HtmlUpdateApi htmlUpdateApi;
	private RequestHandle downloadPatchZipRequest;
	private MergerPatchTask mergerPatchTask;
	private PreferenceUtil preferenceUtil;

	/**
	 * Holder class: instance is built when getInstance first touches it, by class initialization.
	 */
	private static class H5UpdateManagerContainer {
		private static H5UpdateManager instance = new H5UpdateManager();
	}

	public static H5UpdateManager getInstance() {
		return H5UpdateManagerContainer.instance;
	}

	private H5UpdateManager() {

	}

	public int getState() {
		return state;
	}

	public String getH5UrlRootPath(Context context) {
		String path = "file:///android_asset/h5/";
		// Must run before getPatchFinshFolder, which reads preferenceUtil.
		initPreference(context);
		String updateFolder = getPatchFinshFolder(context);
		if (!TextUtils.isEmpty(updateFolder)) {
			if (getAssetH5Version(context) < getLocalUpdateVersion(context)) {
				path = "file://" + context.getFilesDir() + File.separator
						+ updateFolder + File.separator;
			}
		}
		Log.d(TAG, "H5 Url的根目录:" + path);
		return path;
	}

	public void autoUpdate(Context context) {
		initPreference(context);
		if (state == H5UpdateManager.STATE_STOP) {
			// Clears any handles left from an earlier run before marking this one as running.
			stopUpdate();
			state = H5UpdateManager.STATE_RUNING;
			checkH5Update(context);
		}
	}

	public void stopUpdate() {
		if (htmlUpdateApi != null) {
			htmlUpdateApi.cancelRequests();
		}
		if (downloadPatchZipRequest != null) {
			if (!downloadPatchZipRequest.isCancelled()
					&& !downloadPatchZipRequest.isFinished()) {
				// cancel(false) does not interrupt a download thread that is already running.
				downloadPatchZipRequest.cancel(false);
			}
		}
		if (mergerPatchTask != null
				&& mergerPatchTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) interrupts; doInBackground checks isCancelled before and after
			// unzipping, and onCancelled resets state.
			mergerPatchTask.cancel(true);
		}
		htmlUpdateApi = null;
		downloadPatchZipRequest = null;
		mergerPatchTask = null;
		state = H5UpdateManager.STATE_STOP;
	}

	private void initPreference(Context context) {
		if (preferenceUtil == null) {
			preferenceUtil = new PreferenceUtil(context);
		}
	}

	private int getLocalVersion(Context context) {
		// The version reported to the server is the higher one, e.g. assets 3 and patch 5 report
		// 5.
		return Math.max(getAssetH5Version(context),
				getLocalUpdateVersion(context));
	}

	/**
	 * 获取assets目录下h5的版本
	 * 
	 * @param context
	 * @return
	 */
	private int getAssetH5Version(Context context) {
		int version = AppUtil.getHtmlVersionFromAssets(context);
		return version;
	}

	/**
	 * 获取本地补丁h5的版本
	 * 
	 * @param context
	 * @return
	 */
	private int getLocalUpdateVersion(Context context) {
		// Stays 0 when no patch folder is recorded for this app and asset version.
		int version = 0;
		String updateFolder = getPatchFinshFolder(context);
		if (!TextUtils.isEmpty(updateFolder)) {
			version = AppUtil.getHtmlVersionFromDir(context,
					context.getFilesDir() + File.separator + updateFolder);
		}
		return version;
	}

	private String getPatchFinshFolder(Context context) {
		// The key joins the app version and the asset H5 version, so once either changes, the
		// folder recorded under the old key is no longer looked up and assets are used again.
		return preferenceUtil.getStringValue(ResourcesUtil.getVersion(context)
						+ "_" + H5UpdateManager.getInstance().getAssetH5Version(context));
	}

	private String getUseUpdateFolder(Context context) {
		// Returns whichever folder is not recorded: H5_V2 when H5_V1 is in use, otherwise H5_V1,
		// including when nothing is recorded.
		String folder = UPDATE_FOLDER1;
		String updateFolder = getPatchFinshFolder(context);
		if (UPDATE_FOLDER1.equals(updateFolder)) {
			folder = UPDATE_FOLDER2;
		}
		return folder;
	}

	private void checkH5Update(final Context context) {
		htmlUpdateApi = new HtmlUpdateApi(context,
				getLocalVersion(context), ResourcesUtil.getVersion(context));
		htmlUpdateApi.asyncRequest(
				new IRestApiListener<HtmlUpdateApi.Response>() {
					@Override
					public void onSuccess(int statusCode,
							HtmlUpdateApi.Response response) {
						// Only a non-empty url starts an update; any other reply ends the run.
						if (response != null
								&& !TextUtils.isEmpty(response.url)) {
							Log.i(TAG, "检测到新版H5代码(" + response.version + ")");
							updateH5(context, response);
						} else {
							state = H5UpdateManager.STATE_STOP;
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable,
							HtmlUpdateApi.Response response) {
						state = H5UpdateManager.STATE_STOP;
					}
				}, null);
	}

	private void updateH5(final Context context,
			final HtmlUpdateApi.Response response) {
		// E.g. asset version 3 and response version 5 give "3_5.zip".
		String downloadFileName = getAssetH5Version(context) + "_"
				+ response.version + ".zip";
		File downloadFile = new File(context.getFilesDir() + File.separator
				+ downloadFileName);
		// A zip is reused only when it exists and its name was flagged true after a completed
		// download; a file without the flag is downloaded again.
		if (!downloadFile.exists()
				|| !preferenceUtil.getBooleanValue(downloadFile.getName())) {
			downloadUpdateZip(context, response, downloadFile);
		} else {
			mergerPatchTask = new MergerPatchTask(context);
			mergerPatchTask.execute(downloadFile);
		}
	}

	private void downloadUpdateZip(final Context context,
			final HtmlUpdateApi.Response response, File downloadFile) {
		AsyncHttpClient client = new AsyncHttpClient();
		downloadPatchZipRequest = client.get(response.url,
				new FileAsyncHttpResponseHandler(downloadFile, false) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {
						Log.i(TAG, "H5更新包下载失败:" + response.url);
						if (file.exists()) {
							// Removing the failed file keeps a partial download from being found
							// later.
							file.delete();
						}
						state = H5UpdateManager.STATE_STOP;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {
						if (file == null || !file.exists()) {
							state = H5UpdateManager.STATE_STOP;
							return;
						}
						Log.i(TAG, "H5更新包下载成功:" + file.getPath());
						// This flag marks the download complete; updateH5 checks it to skip
						// downloading.
						preferenceUtil.saveBooleanInfo(file.getName(), true);
						mergerPatchTask = new MergerPatchTask(context);
						mergerPatchTask.execute(file);
					}
				});
	}

	private static class MergerPatchTask extends AsyncTask<File, Integer, Boolean> {

		/**
		 * Holds the context weakly so the background task does not keep it reachable.
		 */
		private WeakReference<Context> contextWeakReference;

		public MergerPatchTask(Context context) {
			contextWeakReference = new WeakReference<Context>(context);
		}

		@Override
		protected Boolean doInBackground(File... params) {
			boolean blnRet = false;
			try {
				String useUpdateFolderPath = H5UpdateManager.getInstance().getUseUpdateFolder(contextWeakReference.get());
				File useUpdateFolder = new File(contextWeakReference.get().getFilesDir() + File.separator + useUpdateFolderPath);
				// The spare folder is emptied, or created, and then filled with a copy of the
				// pages now in use, so any files the zip lacks come from the current version.
				if (useUpdateFolder.exists()) {
					DataCleanManager.deleteFolderFile(useUpdateFolder.getPath(), false);
				} else {
					useUpdateFolder.mkdirs();
				}
				String sourceFolder = H5UpdateManager.getInstance().getH5UrlRootPath(contextWeakReference.get());
				String targetFolder = contextWeakReference.get().getFilesDir() + File.separator + useUpdateFolderPath + File.separator;
				// getH5UrlRootPath returns a file URL; Uri.getPath turns it into a path, e.g.
				// "/android_asset/h5/" for the bundled pages.
				FileOperation.copyFolder(contextWeakReference.get(), Uri.parse(sourceFolder).getPath(), targetFolder);
				if (!isCancelled()) {
					blnRet = UnzipUtil.unzip(params[0], useUpdateFolder);
				}
				// True only if unzip succeeded and the task was not cancelled in the meantime.
				blnRet = blnRet && !isCancelled();
				if (blnRet) {
					// Records the filled folder under the app-and-asset version key, so the next
					// getH5UrlRootPath switches to it; the zip is then deleted.
					H5UpdateManager.getInstance().preferenceUtil.saveBooleanInfo("PATCH_" + params[0].getName(), true);
					H5UpdateManager.getInstance().preferenceUtil
							.saveStringValue(ResourcesUtil.getVersion(contextWeakReference.get())
									+ "_" + H5UpdateManager.getInstance().getAssetH5Version(contextWeakReference.get()),
									useUpdateFolderPath);
					params[0].delete();
				}
			} catch (Exception e) {
				// An exception thrown before the preference writes leaves the previously recorded
				// folder active.
				e.printStackTrace();
			}
			Log.i(TAG, "H5更新" + (blnRet ? "成功" : "失败"));
			return blnRet;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Resetting state here and in onPostExecute lets a later autoUpdate start again.
			H5UpdateManager.getInstance().state = H5UpdateManager.STATE_STOP;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			H5UpdateManager.getInstance().state = H5UpdateManager.STATE_STOP;
		}
	}

}
