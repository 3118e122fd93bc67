package com.android.xinlianfeng.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.gome.bestlink.BestLink;

import java.io.IOException;

/**
 * One BestLink session at a time: hands the module type, router settings and server address to the module
 * through BestLink, then waits for the module's answer. The answer is reported through
 * GuomeiBestLinkConfig.SendSuccessMessage; no answer within GuomeiBestLinkConfig.OVER_TIME gives
 * SendErrorMessage(ERROR_OVER_TIME).
 */
public class GuomeiBestLinkLogic 
{
	private static final String LOG_TAG = "bestlink";
	/** Error code broadcast when no module answered in time. */
	public static final int ERROR_OVER_TIME = 1;
	private static GuomeiBestLinkLogic instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean waiting = false;

	private final Runnable overTime = new Runnable()
	{
		@Override
		public void run()
		{
			if (waiting)
			{
				waiting = false;
				GuomeiBestLinkConfig.SendErrorMessage(ERROR_OVER_TIME);
			}
		}
	};

	private GuomeiBestLinkLogic()
	{
	}

	public static synchronized GuomeiBestLinkLogic getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GuomeiBestLinkLogic();
		}
		return instance;
	}

	public void configMoudle(String model, String ssid, String password, String host, int port)
	{
		Log.d(LOG_TAG, "Bestlink config model:" + model + " ssid:" + ssid + " server:" + host + ":" + port);
		waiting = true;
		handler.postDelayed(overTime, GuomeiBestLinkConfig.OVER_TIME);
		BestLink.startbestLinkConfig(model, ssid, password, host, port, new BestLink.OnModuleAnswerListener()
		{
			@Override
			public void onModuleAnswer(String mac, String ip, String version)
			{
				if (waiting)
				{
					waiting = false;
					handler.removeCallbacks(overTime);
					GuomeiBestLinkConfig.SendSuccessMessage(mac, ip, version);
				}
			}
		});
	}

	/** Stops waiting for the module's answer. */
	public void StopUDPServer() throws IOException
	{
		waiting = false;
		handler.removeCallbacks(overTime);
	}

	/** Ends the session; the next getInstance starts a fresh one. */
	public void Close() throws IOException
	{
		synchronized (GuomeiBestLinkLogic.class)
		{
			if (instance == this)
			{
				instance = null;
			}
		}
	}
}
