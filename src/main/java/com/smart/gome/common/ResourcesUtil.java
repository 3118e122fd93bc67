/*
 * Gathers static helpers over Android resources and system services: string arrays, bitmaps,
 * strings, dimensions, drawables, the package version name and vibration. The getString,
 * getDimens, getDrawable and getVersion lookups catch their not-found exception and return a
 * default instead (empty string, 0, null or "1.0"). A static map from tip codes to tip
 * descriptions is built lazily from two parallel string arrays the first time
 * getCodeToDescriptionMap runs, using the application context, and is reused afterwards. A status
 * bar height is also kept here, and only positive values replace it.
 */
package com.smart.gome.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;

import com.smart.gome.R;
import com.smart.gome.base.EAApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此工具类主要内部处理一切Resources赖资源的操作
 */
public class ResourcesUtil {
    /**
     * Stays null until the first load; once built it is kept for the life of the process and not
     * rebuilt.
     */
    private static Map<String, String> codeToDescriptionMap;
    
    /**
     * Pairs the two arrays by index, so the description at position i belongs to the code at
     * position i. Any exception, such as a description array shorter than the code array, is
     * swallowed, and the map keeps the entries added so far; because it is no longer null it is
     * not loaded again.
     */
    private static Map<String, String> loadTipCodeAndDescription(Context context) {
        try {
            if (codeToDescriptionMap == null) {
            	codeToDescriptionMap = new HashMap<String, String>();
                List<String> codeList = loadStringArrayAsList(
                        context, R.array.tip_codes);
                List<String> descriptionList = loadStringArrayAsList(
                        context, R.array.tip_descriptions);
                // For codes {"A","B"} and descriptions {"x","y"} this yields A to x and B to y; a
                // repeated code keeps the later description, and extra descriptions are ignored.
                for (int i = 0; i < codeList.size(); i++) {
               	 codeToDescriptionMap.put(codeList.get(i), descriptionList.get(i));
                }
            }
        } catch (Exception e) {
        }
        return codeToDescriptionMap;
    }

    /**
     * 获取提示信息和代码对应关系
     * @return
     */
    public static Map<String, String> getCodeToDescriptionMap() {
        if (codeToDescriptionMap == null) {
            // The return value is not needed because the load fills the static field read on the
            // next line.
            loadTipCodeAndDescription(EAApplication.getApplication());
        }
        return codeToDescriptionMap;
    }



    public static List<String> loadStringArrayAsList(Context context, int resId) {
        List<String> list = new ArrayList<String>();
        // An unknown resId makes getStringArray throw Resources.NotFoundException, which is not
        // caught here.
        String[] types = context.getResources().getStringArray(resId);
        Collections.addAll(list, types);
        return list;
    }

    
    
    /**
     * 加载一个Bitmap对象，根据给定的资源ID
     * @param context  全局context
     * @param id     资源ID
     * @return        Bitmap对象
     */
    public static Bitmap loadBitmap(Context context, int id){
    	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
    	return bitmap;
    }  
    
    
    private static int statusBarHeight = 0;

    /**
     * @return the statusHeight
     */
    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * @param statusHeight the statusHeight to set
     */
    public static void setStatusBarHeight(int statusHeight) {
        // Zero or negative measurements are ignored, so a previously stored height survives them.
        if (statusHeight > 0) 
        	statusBarHeight = statusHeight;
    }
    
    /**
     * 获取APK的版本号
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        String ret = "1.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ret = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;

    }
    /**
     * 获取字符串
     * 
     * @param context
     * @return
     */
    public static String getString(Context context,int id) {
        String ret = "";
        try {
        	ret = context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
        }
        return ret;
        
    }
    
    //网络错误提示
    private static String neterror_tip="";
	public static String getServerErrorTip(){
		return neterror_tip;
	}

	public static float getDimens(Context context, int id) {

		float ret = 0;
		try {
			ret = context.getResources().getDimension(id);
		} catch (Resources.NotFoundException e) {
		}
		return ret;

	}
    
    
    /**
     * 获取Drawable对象
     * 
     * @param context
     * @return
     */
    public static Drawable getDrawable(Context context, int id) {

        Drawable  drawable = null;
        try {
        	drawable = context.getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
        }
        return drawable;
        
    }

    /**
	 * 手机震动提示
	 * 
	 * @context 上下文
	 * @time 振动时间
	 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 手机震动提示
	 * 
	 * @context 上下文
	 * @pattern 震动模式
	 * 
	 * @isRepeat 循环震动
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1); // 循环时从pattern下标1处开始重复，否则只震动一次
	}

}
