/*
 * Collects static helpers for network state, device identifiers, Wi-Fi details, server
 * reachability and shop cookie setup. Most methods read a system service from the given Context
 * and answer directly, keeping no state between calls. getLocalMacAddress and getCPUSerial block
 * the calling thread by sleeping or running a shell command, and checkT_Network and
 * getWIFILocation do network I/O, so those belong off the main thread.
 */
package com.smart.gome.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.JPushInterface;

import com.cyroza.vo.user.UserVO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络相关的工具类
 */
public class NetWorkUtil {
    /**
     * wifi输入超时时间
     */
    private static final int DEFAULT_WAITTIME = 3 * 1000;
    /**
     * 2G, 3G输入超时时间
     */
    private static final int DEFAULT3G_WAITTIME = 5 * 1000;
    public static final String SERVER_URL = "https://app-server.example:8445";
    /**
     * Returns the Wi-Fi MAC address, or "" on any exception. If Wi-Fi was off it is switched on to
     * read the address and switched back off afterwards, judged by the state captured before the
     * change.
     */
    public static String getLocalMacAddress(Context context) {
        String mac = "";
        WifiManager wifi;
        try {
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int status = wifi.getWifiState();
            //判断当前wifi未启用
            if (status != WifiManager.WIFI_STATE_ENABLED) {
                //开启wifi
                wifi.setWifiEnabled(true);
            }
            // Polls once per second until Wi-Fi is enabled or enabling, giving up after three
            // sleeps, so the call blocks for about three seconds at most; e.g. a radio stuck in
            // WIFI_STATE_DISABLED sleeps three times, then reads the connection info anyway.
            int sumTime = 0;
            //判断wifi开启中或已开启->跳出循环
            while ((wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
                    && (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING)) {
                Thread.currentThread().sleep(1000);
                ;
                sumTime++;
                if (sumTime == 3) {
                    break;
                }
            }
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            if (status != WifiManager.WIFI_STATE_ENABLED) {
                wifi.setWifiEnabled(false);
            }
            return mac;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * 判断sdcard是否存在
     */
    public static boolean checkSDCardExists(){
         // True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY counts
         // as absent.
         if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		 }else return false;

    }

    /**
     * Returns the push service's udid, falling back to the telephony device id only when the udid
     * is null; an empty udid is returned as is.
     */
    public static String getPhoneInfo(Context context) {

    	String udid = JPushInterface.getUdid(context);
    	String tempMac = null;
	
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	tempMac = tm.getDeviceId();
    	// 优先使用推送的udid，取不到时使用设备号
    	if (udid == null) {
    		udid = tempMac;
    	}

        return udid;
   }
        /**
         * 获取CPU序列号
         *
         * @return CPU序列号(16位) 读取失败为"0000000000000000"
         */
        public static String getCPUSerial() {
            // cpuAddress keeps its default unless a line containing "Serial" is found.
            String str = "", strCPU = "", cpuAddress = "0000000000000000";
            Process pp = null;
            LineNumberReader input = null;
            try {
            // 读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // 查找CPU序列号
             for (int i = 1; i < 100; i++) {
            str = input.readLine();
            if (str != null) {
            // 查找到序列号所在行
            if (str.indexOf("Serial") > -1) {
             // 提取序列号
             strCPU = str.substring(str.indexOf(":") + 1,str.length());
            // 去空格
                    cpuAddress = strCPU.trim();
                     break;
                    }
            } else {
                    // 文件结尾
                    break;
                }
            }
            } catch (IOException ex) {
                        // 赋予默认值
                        ex.printStackTrace();
                    } finally {
                        // The reader is closed and the process destroyed even when reading fails,
                        // so no cat process is left running.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                            }
                        }
                        if (pp != null) {
                            pp.destroy();
                        }
                    }
                    return cpuAddress;
            }

    /**
     * Sends a HEAD request and returns true for 200, 206 or 404, since any of these shows the
     * server answered even if the path does not exist. Only the connect timeout is set, and
     * malformed URLs, protocol errors and I/O failures all yield false.
     */
    private static boolean checkT_Network(String serverUrl, int timerout) {
        boolean newWorkOk_Flag = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(timerout);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                newWorkOk_Flag = true;
            } else {
                newWorkOk_Flag = false;
            }

        } catch (MalformedURLException e) {
        } catch (ProtocolException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return newWorkOk_Flag;
    }

    
    /**
     * True only when the active network is available and of Wi-Fi type; a null context gives
     * false.
     */
    public static boolean checkWifiState(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the connected SSID without surrounding quotes, or null when empty. A quoted name
     * such as "\"Home\"" splits on quotes into an empty first piece and Home, so index 1 is taken.
     */
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssidStr = wifiInfo.getSSID();
        if (TextUtils.isEmpty(ssidStr)) return null;
        if (ssidStr.charAt(0) == '"') {
            ssidStr = ssidStr.split("\"")[1];
        }
        return ssidStr;
    }

    /**
     * Returns the ConnectivityManager type constant of the available active network, or -1 when
     * there is none or the context is null.
     */
    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * Posts a JSON body with a wifi_towers array, holding one entry only when the MAC is
     * non-blank, under a 20-second connect timeout. A Location tagged with the network provider is
     * returned only on HTTP 200; any exception or other status gives null, and the client is shut
     * down either way.
     */
    public static Location getWIFILocation(String mac){
        DefaultHttpClient client=new DefaultHttpClient(  );
        HttpPost post=new HttpPost( "http://www.google.com/loc/json" );
        JSONObject holder=new JSONObject(  );

        Location location = null;
        try {


            holder.put( "version", "1.1.0" );
            holder.put( "host", "maps.google.com" );

            JSONArray array=new JSONArray(  );
            if(null!=mac&&mac.trim().length()>0){
                JSONObject data_wifi=new JSONObject(  );
                data_wifi.put( "mac_address",mac );
                data_wifi.put( "signal_strength", 8);
                data_wifi.put( "age", 0 );

                array.put( data_wifi );
            }
            holder.put( "wifi_towers", array );
            StringEntity se=new StringEntity( holder.toString() );
            post.setEntity( se );

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params,20*1000);

            post.setParams(params);

            HttpResponse resp=client.execute( post );
            if(resp.getStatusLine().getStatusCode()==200){

                location=new Location(LocationManager.NETWORK_PROVIDER);

            }

        }catch (Exception e) {
        } finally {
            client.getConnectionManager().shutdown();
        }


        return location;
    }
    /**
     * 服务器IP地址
     *
     * @param ip
     * @return
     */
    public static InetAddress getServerIP(String ip) {
        InetAddress myServer = null;

        try {
            // Resolves a host name or literal address; an unknown host prints the message and
            // returns null.
            myServer = InetAddress.getByName(ip);
        } catch (UnknownHostException e1) {
            System.out.println(e1.getMessage());
        }
        return myServer;
    }

    /**
     * Unlike isConnectInternet, this requires the active network to be available and has no
     * null-context shortcut.
     */
    public static boolean isConnect(Activity act) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) act.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                	return true;
            }
        }
        return false;
    }

    /**
     * 是否有活动的网络连接，context为空时视为已连接
     */
    public static boolean isConnectInternet(Context context) {

        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any active network counts, whether available or not.
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return true;
            } else {
                return false;
            }

        }
        return true;
    }

    public static boolean isMobile(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the gateway address from the Wi-Fi DHCP lease as dotted text, not the device's own
     * address.
     */
    public static String getIPAddress(Context ctx) {
        WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    /**
     * 同步账号信息 *
     *
     * @param context *
     * @param user   *
     */
    public static void synGomeShopCookies(Context context, UserVO user) {
        // Every cookie is removed before the null check, so a call with a null user still clears
        // the cookies and then adds none.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        if (context == null || user == null) {
            return;
        }

        final String[] gomeCookieSiteArray = new String[]{"m.shop.example", "prom.m.shop.example"};
        String dyn_user_confirm = "";
        String dny_user_id = "";
        // Null or empty values become "", so all cookies are still written, with empty values when
        // data is missing.
        if (user != null) {
            dyn_user_confirm = user.getScn();
            if (TextUtils.isEmpty(dyn_user_confirm))
                dyn_user_confirm = "";
            dny_user_id = user.getGomeUid();
            if (TextUtils.isEmpty(dny_user_id))
                dny_user_id = "";
        }
        try {
            // Only the confirm value is URL-encoded, and the encoded form is used for both SCN and
            // DYN_USER_CONFIRM; if encoding fails the raw value is kept.
            dyn_user_confirm = URLEncoder.encode(dyn_user_confirm, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Writes four cookies to each of the two hosts, eight in total, then syncs so WebViews see
        // them.
        for (String item : gomeCookieSiteArray) {
            addCookie(cookieManager, item, "SCN", dyn_user_confirm);
            addCookie(cookieManager, item, "DYN_USER_CONFIRM", dyn_user_confirm);
            addCookie(cookieManager, item, "DNY_USER_ID", dny_user_id);
            addCookie(cookieManager, item, "gm_sid_sevenday", "Y");
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 同步Cookie方法 *
     */
    private static void addCookie(CookieManager cookieManager, String url, String key, String value) {
        // Builds one cookie string, e.g. key gm_sid_sevenday and value Y give
        // "gm_sid_sevenday=Y;domain=" plus dynUrlDomain, then ";Max-Age=604800;path=/". The
        // leading dot lets the cookie match subdomains, and 604800 seconds is seven days.
        final String dynUrlDomain = ".shop.example";
        StringBuilder cookieName = new StringBuilder();
        cookieName.append(String.format("%s=%s", key, value));
        cookieName.append(String
                .format(";domain=%s", dynUrlDomain));
        cookieName.append(";Max-Age=604800");
        cookieName.append(String.format(";path=%s", "/"));
        cookieManager.setCookie(url, cookieName.toString());
    }

}
