/*
 * Shows a home screen whose main area is a WebView loading a page built from a configured base
 * URL, a user token and a timestamp. Three views are switched between: the loading layout while a
 * load starts, then the web view when the page title contains "APPHomeUcoin", or the error layout
 * for any other title or a load error. A downward drag on the content area draws a ring image, and
 * a long enough drag starts a rotating progress bar and reloads the page on release. Log data is
 * sent as byte arrays to a background service on create and destroy.
 */
package com.smart.gome.activity.lybgome;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.youku.manager.APPLocalConfigManager;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.manager.LogManager;
import com.smart.gome.youku.manager.SystemManager;
import com.smart.gome.youku.service.LybBackgroudService;
import com.smart.gome.youku.view.AutoRotateImageView;
import com.smart.gome.youku.youcoin.JSNativeInterfaces;

import java.util.Date;

public class HomeActivity extends BaseActivity
{
    /**
     * Static reference to the latest instance; onDestroy clears it only while it still points to
     * this activity, so a newer instance's value is kept.
     */
    public static Context mContext;
    
    private View mHomeContentLayout;
    
    private WebView mUcoinWebView;
    private View mUCoinErrorLay;
    private View mUCoinLoadingLay;
    
    private AutoRotateImageView mProgressBar;
    private ImageView mLoadingAnim;
    
    private ImageView mBlowUpImageView;
    private Bitmap mBlowUpBitmap;
    private Paint mPaint;
    
    /**
     * Raw screen Y of the last touch down, used as the origin for measuring the drag.
     */
    private int mDownY;
    /**
     * Set to 0.6 times the drag distance while moving and compared with 100 on release; it is
     * reset to 0 only when a refresh starts.
     */
    private int mProgress;
    private SystemManager mSystemManager;
    
    @Override
    protected void initMessageHandler()
    {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku_home);
        mContext = HomeActivity.this;
        
        mHomeContentLayout = findViewById(R.id.home_main_lay);
        
        mUCoinErrorLay = findViewById(R.id.home_ucoin_error_lay);
        
        mUcoinWebView = (WebView)findViewById(R.id.home_ucoin_webview);
        // Color value 0 is fully transparent, so the layout behind shows through until the page
        // paints.
        mUcoinWebView.setBackgroundColor(0);
        mUcoinWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network, so each pull refresh fetches fresh
        // content.
        mUcoinWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages in this web view can call the JSNativeInterfaces object through the script name
        // "JSNativeInterfaces".
        mUcoinWebView.addJavascriptInterface(new JSNativeInterfaces(mUcoinWebView), "JSNativeInterfaces");
        mUcoinWebView.setWebViewClient(new HomeUcoinWebViewClient());
        mUcoinWebView.setWebChromeClient(new HomeUcoinWebChromeClient());
        
        mUCoinLoadingLay = findViewById(R.id.home_ucoin_loading_lay);
        
        findViewById(R.id.iv_manage_luyoubao_icon).setOnClickListener(mOnClickListener);
        
        mBlowUpImageView = (ImageView)findViewById(R.id.blow_up_image);
        // Decoded once; getBlowUpFlower sizes each frame from it and onDestroy recycles it.
        mBlowUpBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.refresh_progress_blow_up_image);
        
        mProgressBar = (AutoRotateImageView)findViewById(R.id.pull_to_refresh_progress);
        mLoadingAnim = (ImageView)findViewById(R.id.iv_loading_anim);
        
        addCircleAnim();
        mHomeContentLayout.setOnTouchListener(mOnTouchListener);
        
        mSystemManager = SystemManager.getInstance();
        // The online log is sent with argument 1 here and with 2 in onDestroy.
        reportLog(LogManager.getInstance().getAppOnlineLogData(1));
        
        // The key includes the version code, so the install report is sent once per app version;
        // the default of true makes each new version report.
        boolean needreportinstall =
            APPLocalConfigManager.getInstance().getBoolean(mSystemManager.app_version_code + "needreportinstall", true);
        if (needreportinstall)
        {
            // The count read here is reported and the stored value is raised by one. Example: on
            // the first report it reads the default 1, stores 2 and reports 1.
            int installcount = APPLocalConfigManager.getInstance().getInt("installcount", 1);
            APPLocalConfigManager.getInstance().setConfig("installcount", installcount + 1);
            
            APPLocalConfigManager.getInstance().setConfig(mSystemManager.app_version_code + "needreportinstall", false);
            reportLog(LogManager.getInstance().getAppInstallLogData(installcount));
        }
        
        // Anti-aliased stroke paint for the ring; its stroke width is set for each frame in
        // getBlowUpFlower.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#0063E4"));
        mPaint.setStyle(Paint.Style.STROKE);
        
        // Starts the first page load with the loading layout showing.
        loginYoukuSuccess();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Sends the second online log and the feature log as the activity goes away.
        reportLog(LogManager.getInstance().getAppOnlineLogData(2));
        reportLog(LogManager.getInstance().getAppFeatureLogData());
        
        mBlowUpBitmap.recycle();
        mPaint = null;
        if (mContext == this)
        {
            mContext = null;
        }
    }
    
    private void addCircleAnim()
    {
        View viewAnim = findViewById(R.id.v_circle_anim);
        // All three animators repeat forever (-1) and share the 1600 ms duration, so the circle
        // grows to 115% in both axes while fading out, then starts again.
        ObjectAnimator animator_0 = ObjectAnimator.ofFloat(viewAnim, "scaleY", 1f, 1.15f);
        animator_0.setRepeatCount(-1);
        ObjectAnimator animator_1 = ObjectAnimator.ofFloat(viewAnim, "scaleX", 1f, 1.15f);
        animator_1.setRepeatCount(-1);
        ObjectAnimator animator_2 = ObjectAnimator.ofFloat(viewAnim, "alpha", 1f, 0f);
        animator_2.setRepeatCount(-1);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator_0, animator_1, animator_2);
        animatorSet.setDuration(1600);
        animatorSet.start();
    }
    
    private void addRotateAnim(View view)
    {
        // A linear interpolator keeps the rotation at a constant speed instead of easing at each
        // turn.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.meter_speed_loading_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        view.setAnimation(animation);
        animation.start();
    }
    
    private void reportLog(byte[] data)
    {
        // Each report starts the service with its own intent that carries the bytes under the
        // "reportlog" extra.
        Intent intent = new Intent(HomeActivity.this, LybBackgroudService.class);
        intent.putExtra("reportlog", data);
        startService(intent);
    }
    
    private void getYouCoin()
    {
        // The token is appended directly, so the configured value must already end where the token
        // belongs; the "&t=" timestamp makes each request URL unique.
        mUcoinWebView.loadUrl(ConfigManager.getInstance().getString("h5_home_get_yjb_by_token", null)
            + LYBConfig.lybapi.getYoukuUserToken() + "&t=" + new Date().getTime());
    }
    
    private boolean isUcoinPageUrl(String url)
    {
        String base = ConfigManager.getInstance().getString("h5_home_get_yjb_by_token", null);
        if (base == null || url == null)
        {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        return baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(target.getHost())
            && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }
    
    private void loginYoukuSuccess()
    {
        // The web view stays hidden until the title or error callback picks the final view.
        mUCoinLoadingLay.setVisibility(View.VISIBLE);
        mUCoinErrorLay.setVisibility(View.GONE);
        mUcoinWebView.setVisibility(View.GONE);
        
        getYouCoin();
        
        addRotateAnim(mLoadingAnim);
    }
    
    @Override
    public void onBackPressed()
    {
        finish();
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_manage_luyoubao_icon:
                    Intent intent = new Intent(HomeActivity.this, MyRouterListActivity.class);
                    startActivity(intent);
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Swaps the drag ring for the rotating progress bar and reloads; onPageFinished or
     * onReceivedError hides the bar again.
     */
    private void onPullRefresh()
    {
        mProgressBar.clearAnimation();
        mBlowUpImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.startRotate();
        
        getYouCoin();
    }
    
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mDownY = (int)event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger has moved down since touch down; upward drags give
                    // negative values and are ignored.
                    int step = (int)(event.getRawY() - mDownY);
                    // Drags of 20 px or less change nothing. Example: a 200 px drag gives
                    // mProgress 120 and refreshes on release, while 150 px gives 90 and only hides
                    // the image.
                    if (step > 20)
                    {
                        mBlowUpImageView.setVisibility(View.VISIBLE);
                        mBlowUpImageView.setImageBitmap(getBlowUpFlower(step));
                        mProgress = (int)(step * 0.6f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mProgress >= 100)
                    {
                        mProgress = 0;
                        onPullRefresh();
                    }
                    else
                    {
                        mBlowUpImageView.setVisibility(View.GONE);
                    }
                    break;
                
                default:
                    break;
            }
            // Returning true consumes the down event, so the listener keeps receiving the move and
            // up events of the same gesture.
            return true;
        }
    };
    
    /**
     * Returns a new transparent bitmap the size of the source image on each call; the image and
     * ring are drawn on it only once dy passes twice the image view's height.
     */
    private Bitmap getBlowUpFlower(int dy)
    {
        Bitmap bitmap = Bitmap.createBitmap(mBlowUpBitmap.getWidth(), mBlowUpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        
        // Below the threshold the bitmap is left empty, so the image view shows nothing.
        if (dy > mBlowUpImageView.getHeight() * 2f)
        {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mBlowUpBitmap, 0, 0, mPaint);
            
            System.out.println("bmH:" + mBlowUpBitmap.getHeight() + ",dy:" + dy);
            // The ring thins as the drag grows. Example: a 100 px tall bitmap and dy 250 give a
            // width of 150 - 125 = 25.
            mPaint.setStrokeWidth(mBlowUpBitmap.getHeight() * 1.5f - dy * 0.5f);
            // The oval spans the whole bitmap, so half of the stroke falls outside it and is
            // clipped.
            RectF oval = new RectF(0, 0, mBlowUpBitmap.getWidth(), mBlowUpBitmap.getHeight());
            canvas.drawArc(oval, 0, 360, false, mPaint);
        }
        
        return bitmap;
    }
    
    private class HomeUcoinWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // Success is decided by this title marker alone, so a page that loads without it still
            // shows the error layout.
            if (title.contains("APPHomeUcoin"))
            {
                mUcoinWebView.setVisibility(View.VISIBLE);
                mUCoinLoadingLay.setVisibility(View.GONE);
                mUCoinErrorLay.setVisibility(View.GONE);
            }
            else
            {
                mUcoinWebView.setVisibility(View.GONE);
                mUCoinLoadingLay.setVisibility(View.GONE);
                mUCoinErrorLay.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private class HomeUcoinWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links to the configured host stay in this web view; others go to any app that
            // handles ACTION_VIEW, and if none exists the exception is only printed.
            if (isUcoinPageUrl(url))
            {
                view.loadUrl(url);
            }
            else
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            // Returning true in both branches means the web view never loads the URL itself beyond
            // the explicit loadUrl above.
            return true;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Stops a pull refresh spinner that would otherwise keep turning after a failed load.
            mProgressBar.setVisibility(View.GONE);
            
            mUcoinWebView.setVisibility(View.GONE);
            mUCoinLoadingLay.setVisibility(View.GONE);
            mUCoinErrorLay.setVisibility(View.VISIBLE);
            
            view.stopLoading();
            view.clearView();
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }
    
}
