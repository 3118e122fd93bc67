/*
 * Base for the app's background tasks: each keeps the caller's context through a weak reference
 * and reports to a MessageHandler through EventManager as a code plus a one-entry map under the
 * key "msg". Subclasses set what and msg, then call sendMessageOut. onPostExecute releases the
 * context and empties the map.
 */
package com.smart.gome.asynctask.base;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.EventManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseAsyncTask extends AsyncTask<String,Boolean,Boolean>
{
    // 上下文
    protected WeakReference<Context> mContext;
    protected WeakReference<EAApplication> eaApp;
    protected int what;
    protected String msg;
    /**
     * One map is reused by every send, and each sendMessageOut clears it first, so it holds only
     * the latest "msg" entry.
     */
    protected Map<String,Object> info;

    protected BaseActivity.MessageHandler m_handler;

    public BaseAsyncTask(Context context, BaseActivity.MessageHandler handler)
    {
        mContext = new WeakReference<>(context);
        m_handler = handler;
        info = new HashMap<String,Object>();
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // After this runs mContext is null, so a subclass must not call mContext.get() afterwards.
        mContext.clear();
        mContext = null;
        info.clear();

    }

    protected void sendMessageOut(int what, String msg)
    {
        info.clear();
        info.put("msg", msg);
        EventManager.sendMsgToHandle(m_handler, what, info);
    }

    protected void sendMessageOut(int what, Serializable msg)
    {
        info.clear();
        info.put("msg", msg);
        EventManager.sendMsgToHandle(m_handler, what, info);
    }

}
