/*
 * Acts as the launch screen: on first run it shows a four-page swipe guide, and otherwise a splash
 * that checks for an app update before moving on to MainActivity. Both paths also fetch the server
 * time so the app can record how far the local clock is from it. On the splash path, the version
 * check runs through CheckVersionTask, whose result comes back to ApiMessageHandler and then to
 * checkVersionComplete. That may open ApkUpdatePopup, whose cancel and dismiss callbacks then open
 * MainActivity directly, run autoLogin when a session id is stored, or exit. The flags isOpen and
 * isCheck and the stored loginInfo link these callbacks together.
 */
package com.smart.gome.activity.init;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonCheckUpdateRetInfo;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.user.LoginManager;
import com.smart.gome.adapter.home.CommonViewpagerAdapter;
import com.smart.gome.asynctask.update.CheckVersionTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.component.popwindow.ApkUpdatePopup;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.webapi.BaseRestApi;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.TimeApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
	private PreferenceUtil util;
	private boolean welcome;
	/**
	 * Milliseconds the splash worker sleeps after starting the check or routing, so the splash
	 * lasts at least about 1.5 seconds.
	 */
	private static final int stopTime=1500;
	private ViewPager viewpager;
	private CommonViewpagerAdapter adapter;
	private GuidePageChangeListener guidePageChangeListener ;
	private ImageView[] imageviews;
	private ViewGroup contentView;
	private  String updateVersion = "";
	private  String fileSize = "";
	private ApkUpdatePopup updatePopup;
	private UserLoginPreferencesInfo loginInfo;
	/**
	 * Set by showWindow and cleared by onCancel before it dismisses the popup, so the dismiss
	 * listener only routes when the popup closed some other way and routing never happens twice.
	 */
	private boolean isOpen=false;
	
	/**
	 * True only when the update answer has force "01"; dismissing the popup in that state ends the
	 * process instead of continuing.
	 */
	private boolean isCheck=false;
	private ArrayList<View> pageViews;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The current process id is written to the config store before any other setup runs.
		AppDBHelper.getInstance().setConfigValue("APP_PID", android.os.Process.myPid());
		super.onCreate(savedInstanceState);
		util=new PreferenceUtil(this);
		// A false value from isWelcome selects the guide; the guide's start button later calls
		// setFirstLogin.
		welcome=util.isWelcome();
		if (!welcome) {
			setContentView(R.layout.activity_guide);
			initViewGuide();
		}else{
			setContentView(R.layout.activity_welcom);
			initViewWelcome();
		}
	}
	
	@Override
	public void onDestroy(){
		// Guide views are released before the base class tears down the activity.
		recyleBitmap();
		super.onDestroy();
	}
	
	private void initViewWelcome(){
		// loginInfo must be loaded here, since the popup callbacks and the message handler read
		// its session id to choose between MainActivity and autoLogin.
		this.loginInfo=util.getLoginInfo();
		getTdoa();

		updatePopup = new ApkUpdatePopup(this);
		updatePopup.setOnApkUpdatePopupListener(mListener);
		updatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isOpen) {
					setWindowAlpha(1f);
					
					 if (isCheck) {
							clear();
							System.exit(0);
					}else{
						if (TextUtils.isEmpty(loginInfo.getSessionId())) {
							startMainActivity();
							doFinish();
						}else{
							autoLogin();
						}
					}
				}

			}
		});
		
		// If the network is connected, the worker starts the version check and its answer arrives
		// later through m_handler; if not, it goes straight to MainActivity. In both cases it then
		// sleeps for stopTime.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				boolean isConnected=NetWorkUtil.isConnectInternet(WelcomeActivity.this);
				if (isConnected) {
					checkVersion();
				}else {
					startMainActivity();
					doFinish();
				}
				try {
					Thread.sleep(stopTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	

	private void startMainActivity() {
		// The launch intent is passed on to doStartActivity together with the target class.
		doStartActivity(WelcomeActivity.this, MainActivity.class, getIntent());
	}
	
	private void initViewGuide(){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup group = (ViewGroup)findViewById(R.id.viewgroup);
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		contentView = (ViewGroup) findViewById(R.id.linear_guide);
		pageViews = new ArrayList<View>();
		// The order of these four pages matters: index 3 is the page that holds the start button.
		pageViews.add(inflater.inflate(R.layout.activity_guide_one, viewpager, false));
		pageViews.add(inflater.inflate(R.layout.activity_guide_two, viewpager, false));
		pageViews.add(inflater.inflate(R.layout.activity_guide_three, viewpager, false));
		pageViews.add(inflater.inflate(R.layout.activity_guide_four, viewpager, false));
		// One indicator dot is created per page, with a right margin between dots; only dot 0
		// starts out selected, matching the pager's first page.
		imageviews = new ImageView[pageViews.size()];
		for(int i=0;i<pageViews.size();i++){
			LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.width_26px), 0);
			ImageView imageview = new ImageView(WelcomeActivity.this);
			imageview.setLayoutParams(lParams);
			imageviews[i] = imageview;
			if (i == 0) {
				imageviews[i].setBackgroundResource(R.drawable.guide_dot_selected);
			}
			else {
				imageviews[i].setBackgroundResource(R.drawable.guide_dot_unselected);
			}
			group.addView(imageviews[i]);
		}


		adapter=new CommonViewpagerAdapter(this,pageViews);
		viewpager.setAdapter(adapter);
		guidePageChangeListener=new GuidePageChangeListener();
		viewpager.addOnPageChangeListener(guidePageChangeListener);
		// The start button is looked up on the fourth page only; clicking it opens MainActivity
		// and marks the first launch as done, so later launches take the splash path.
		Button startBtn=(Button)pageViews.get(3).findViewById(R.id.btn_start);
		startBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startMainActivity();
				util.setFirstLogin();
				doFinish();
			}
		});
		getTdoa();

	}
	


    /**
     * 获取versionName
     */
    private String getVersionCode() {
        // Stays empty if the package lookup throws, and the empty value is then sent to
        // CheckVersionTask as the current version.
        String code = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            code = version;
        } catch (Exception e) {

        }
        return code;
    }
	
	
    /**
     * 获取网络时间与本地时间的差值
     */
	private void getTdoa(){
		TimeApi api=new TimeApi(this);
		api.asyncRequest(new IRestApiListener<TimeApi.Response>() {

			@Override
			public void onSuccess(int statusCode,
					com.smart.gome.webapi.TimeApi.Response response) {
				// The offset is the server ts minus the local clock. For example, a server ts of
				// 1000500 with a local time of 1000000 gives 500 ms; the value is stored in
				// preferences and also in BaseRestApi.
				long serTime=Long.parseLong(response.ts);
				long sysTime=System.currentTimeMillis();
				long tdoa=serTime-sysTime;
				util.saveLongInfo("tdoa", tdoa);
				BaseRestApi.setTdoa(tdoa);
			}
			
			

			@Override
			public void onFailure(int statusCode, Throwable throwable,
					com.smart.gome.webapi.TimeApi.Response response) {
				// On failure, 0 is written to preferences, but BaseRestApi is left unchanged.
				long tdoaFail=0;
				util.saveLongInfo("tdoa", tdoaFail);
			}
		}, this);
	}
	
	

	
	private void checkVersion() {
        new CheckVersionTask(this, m_handler).execute(getVersionCode());
    }
	
	
	private void autoLogin(){
		// Nothing happens without a session id. Accounts flagged isOtherLogin resend their stored
		// profile fields, and the others log in with the session id alone; both calls pass empty
		// first arguments and false.
		if (!TextUtils.isEmpty(loginInfo.getSessionId())) {
			LoginManager manager=new LoginManager(this,listener);
			if (loginInfo.isOtherLogin()) {
				manager.startOtherLogin("", "", loginInfo.getUsername(), loginInfo.getGender(), loginInfo.getAddr(), loginInfo.getSessionId(),false);
			}else{
				manager.login("", "", loginInfo.getSessionId(),false);
			}
			
		}
	}
	
	/**
	 * Success and failure both lead to MainActivity and finishing this screen.
	 */
	private final LoginManager.LoginResultListener listener=new LoginManager.LoginResultListener() {
		
		@Override
		public void onSuccess() {
			startMainActivity();
			doFinish();
			
		}
		
		@Override
		public void onFail() {
			startMainActivity();
			doFinish();
			
		}
	};
	
	
	private void checkVersionComplete(String msg){
		JsonCheckUpdateRetInfo retInfo=JsonUtil.readObjectFromJson(msg, JsonCheckUpdateRetInfo.class);
		// The version and size are copied only when the answer has a version, so otherwise the
		// previous values (empty at first) are kept.
		if (!TextUtils.isEmpty(retInfo.getVersion())) {
			updateVersion = retInfo.getVersion();
			fileSize = retInfo.getFilesize();
		}
		boolean isUpdate=false;
		String force = retInfo.getForce();
		// An empty force value or "03" means no popup; any other value shows it. For example,
		// version "2.0" with force "02" shows an optional popup, while force "01" also sets
		// isCheck.
		if (!TextUtils.isEmpty(force)) {
			if (!force.equals("03")) {
				isUpdate=true;
			}
		}
		if (!TextUtils.isEmpty(updateVersion)&&isUpdate) {
			if (force.equals("01")) {
				isCheck=true;
			}
			showWindow(updateVersion, fileSize,  getResources().getString(R.string.init_update_msg),isCheck);
		}else {
			if (TextUtils.isEmpty(loginInfo.getSessionId())) {
				startMainActivity();
				doFinish();
			}else{
				autoLogin();
			}
		}

	}
	
	private void showWindow(String versionCode, String fileSize, String msg,boolean isFore) {
		isOpen=true;
		// The popup is shown centred over mContentView before its text is filled in.
		updatePopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
		updatePopup.setData(versionCode, fileSize, msg,isFore);
	}
	
	private void showScore() { // 进入应用市场
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the store page for this package; if no app can handle the market URI, the
			// exception leads to a long toast instead.
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
			showToastMessage("未发现应用市场，请先安装噢~", Toast.LENGTH_LONG);
		}
	}
	
	private final ApkUpdatePopup.OnApkUpdatePopupListener mListener=new ApkUpdatePopup.OnApkUpdatePopupListener() {
		
		@Override
		public void onUpdate(String versionCode, String fileSize) {
			showScore();
		}
		
		@Override
		public void onCancel() {
			// isOpen is cleared before dismiss so the dismiss listener skips its own routing.
			isOpen=false;
			updatePopup.dismiss();
			if (TextUtils.isEmpty(loginInfo.getSessionId())) {
				startMainActivity();
				doFinish();
			}else{
				autoLogin();
			}
		}
	};
	
	
	@Override
	protected void initMessageHandler() {
		// Supplies the m_handler that checkVersion passes to CheckVersionTask.
		m_handler = new ApiMessageHandler(this);
	}
	
	
	private static class ApiMessageHandler extends BaseActivity.MessageHandler {
		/**
		 * Held weakly so a pending message does not keep a finished activity alive; messages are
		 * ignored once it has been collected.
		 */
		private final WeakReference<WelcomeActivity> activityWeakReference;

		public ApiMessageHandler(WelcomeActivity activity) {
			activityWeakReference = new WeakReference<WelcomeActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			String returnMessage = bundle.getString("msg");
			WelcomeActivity activity = activityWeakReference.get();
			if (activity != null) {
				// 528 delivers the check result JSON from the bundle's "msg" key; 529 routes the
				// same way as a no-update answer; 34 opens MainActivity directly.
				switch (what) {
				case 528:
					activity.checkVersionComplete(returnMessage);
					break;
				case 529:
					if (TextUtils.isEmpty(activity.loginInfo.getSessionId())) {
						activity.startMainActivity();
						activity.doFinish();
					}else{
						activity.autoLogin();
					}
					break;
				case 34:
					activity.startMainActivity();
					activity.doFinish();
					break;
				default:
					break;
				}
			}
		}

	}
	
	
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
        public void onPageScrollStateChanged(int arg0) {

		}

		@Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
        public void onPageSelected(int arg0) {
			// After the loop, only the dot at the selected index carries the selected drawable.
			for (int i = 0; i < imageviews.length; i++) {
				imageviews[arg0].setBackgroundResource(R.drawable.guide_dot_selected);

				if (arg0 != i) {
					imageviews[i].setBackgroundResource(R.drawable.guide_dot_unselected);
				}
			}

		}

	}
	
	private void recyleBitmap(){
		try {
			// Guide views exist only on the guide path, so the splash path releases nothing here
			// but still requests a GC; any exception is printed and not rethrown.
			if (!welcome) {
				for (View tempView : pageViews) {
					((ViewGroup) tempView).removeAllViews();
				}
				pageViews.clear();
				viewpager.removeAllViews();
				viewpager.removeOnPageChangeListener(guidePageChangeListener);
				contentView.removeAllViews();
				contentView = null;
				viewpager=null;
				pageViews.clear();
				adapter.recyle();
				adapter=null;				
				pageViews=null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	
}
