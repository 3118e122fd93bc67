/*
 * Hosts a web page in a fragment, with a top bar above a custom web view whose script bridge is
 * built under the name "HtmlInteractUtil". The views are looked up in onActivityCreated, after
 * onCreateView has inflated the layout, so loadUrl and onStateChanged need that step to have run.
 * onStateChanged builds the page URL from the H5 root path and the login state, adding the session
 * id after "#android/" when logged in. It reloads only when that URL differs from the loaded page
 * or the last load failed.
 */
package com.smart.gome.activity.life;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.library.util.h5.js.JsCallJava;
import com.smart.gome.R;
import com.smart.gome.base.BaseFragment;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.h5.CommenJSFunction2;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.view.CustomWebView;

public class LifeFragment2 extends BaseFragment implements View.OnClickListener
{
    private TopBarViewHolder topBar;

    private View rootView;
    
    private CustomWebView browseWebView;
    
    private JsCallJava jsCallJava;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_web_browse, container, false);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initView reads rootView, so it relies on onCreateView having already inflated the
        // layout.
        initView();
    }
    
    /**
     * Description: 初始化页面
     */
    private void initView()
    {
        topBar = new TopBarViewHolder(rootView);
        topBar.setTitleContent(R.string.common_menu_life);
        topBar.setLeftImgVisibility(View.GONE);
        topBar.changeRightImgDrawable(com.smart.gome.R.drawable.device_list_plus_img);
        
        browseWebView = (CustomWebView)rootView.findViewById(R.id.browseWebView);
        browseWebView.setOpenNewWindow(true);
        jsCallJava = new JsCallJava("HtmlInteractUtil", CommenJSFunction2.class);
        browseWebView.setJsCallJava(jsCallJava);
        browseWebView.setIsShowProgressBar(false);
    }
    
    /**
     * Loads any given page and replaces the title; browseWebView and topBar are null until
     * initView has run.
     */
    public void loadUrl(String url,String title){
        // 加载页面文件
        browseWebView.loadUrl(url);
        
        topBar.setTitleContent(title);
    }
    
    @Override
    protected void initMessageHandler()
    {
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_common_top_leftImg:
                // Passing null reloads the page only if needed and leaves the title as it is,
                // because the title reset at the end runs only for a non-null message.
                onStateChanged(null);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onStateChanged(Message msg)
    {
        EAApplication app = EAApplication.getApplication();
        // sessionId stays null when there is no current user; it is used only in the logged-in
        // branch.
        String sessionId= null;
        if(app.getCurUser() != null){
            sessionId = app.getCurUser().getSessionId();
        }
        String url = null;
        if(!app.isLoginState()){ //未登陆
            url = H5UpdateManager.getInstance().getH5UrlRootPath(mActivity.get().getEaApp()) + "beautiful_life.html?env=prod" + "#android";
        }else{
            url = H5UpdateManager.getInstance().getH5UrlRootPath(mActivity.get().getEaApp()) + "beautiful_life.html?env=prod" + "#android/" + sessionId;
        }
        
        // If the web view's original URL already equals the built URL and no error was received,
        // nothing is reloaded, so repeated state changes keep the current page.
        if( ( !url.equals(browseWebView.getSystemWebView().getOriginalUrl()) )  || browseWebView.isReceivedError() ){
            // Loading about:blank first replaces the old page before the new URL loads.
            browseWebView.loadUrl("about:blank");
            // 加载页面文件
            browseWebView.loadUrl(url);
        }
        
        if(null != msg){
            topBar.setTitleContent(R.string.common_menu_life);
        }
    }
    
}
