package com.youku.lybmgr.api;

import android.os.Handler;

/**
 * The router SDK's entry point. Router calls answer through the handler: what is the HTTP status
 * (200 when the router answered, 402 when it is offline, -2 on a transport error) and obj the
 * reply text.
 */
public interface ILYBAPI {

	ILYBSearcher createLYBSearcher(Handler handler);

	void loginLuYouBao(Device device, Handler handler, String params);

	void getLuYouBao(Device device, Handler handler, String params);

	void setLuYouBao(Device device, Handler handler, String params);

	void logoutLuYouBao(Device device, Handler handler);

	void upgrade(Device device, Handler handler, String params);

	void reset(Device device, Handler handler);

	void reboot(Device device, Handler handler);

	void getBindDevice(String token, Handler handler);

	void loginYouku();

	void setYoukuUserToken(String youkuToken);

	String getYoukuUserToken();

	void setDebug(boolean debug);
}
