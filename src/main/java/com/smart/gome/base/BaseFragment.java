/*
 * Base for fragments hosted by a BaseActivity that also implements CallBacks. onAttach keeps a
 * weak reference to the activity, uses it as the callback target, reads the application and calls
 * the subclass's initMessageHandler.
 */
package com.smart.gome.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Fragment父类
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "fragment";
    protected EAApplication eaApp;
    protected BaseActivity.MessageHandler m_handler;
    public WeakReference<BaseActivity> mActivity;
    
    /**
     * A no-op callback until onAttach replaces it, so calls made before attachment do nothing.
     */
    protected CallBacks mCallBack = sDummyCallbacks;
    
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a BaseActivity fails this cast first, before the CallBacks check.
		mActivity=new WeakReference<BaseActivity>((BaseActivity)activity);
		try { 
			mCallBack = (CallBacks) activity; 
		} catch (ClassCastException e) { 
			throw new ClassCastException(activity.toString() 
					+ " must implement CallBacks"); 
			} 
		initActivity();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	public static interface CallBacks { 
		public void onChanged(Message msg); 
	}
	
	private static CallBacks sDummyCallbacks = new CallBacks() { 

		@Override
		public void onChanged(Message msg) {
			
		} 
	}; 

    private void initActivity() {
        eaApp = (EAApplication)mActivity.get().getApplication();
        initMessageHandler();
    }

    /**
     * 初始化
     */
    protected abstract void initMessageHandler();

    public abstract void onStateChanged(Message msg);
}
