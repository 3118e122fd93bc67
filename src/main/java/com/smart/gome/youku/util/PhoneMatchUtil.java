/*
 * Maps a device MAC to a phone model using the phone string-array resource, falling back to a "pc"
 * tag taken from the renderer name. It also turns a drawable name into a resource id by
 * reflection.
 */
package com.smart.gome.youku.util;

import android.content.Context;
import android.content.res.Resources;

import com.smart.gome.R;

/**
 * 手机匹配
 */
public class PhoneMatchUtil {
	private String[] array = new String[] {};
	private Context context;//上下文
	private int size;//大小
	private Resources res;//资源

	/**
	 * 构造器 mac匹配
	 * @param context
	 */
	public PhoneMatchUtil(Context context) {
		this.context = context;
		this.res = context.getResources();
		this.array = this.res.getStringArray(R.array.phone);
		this.size = this.array.length;
	}
	
	/**
	 * mac地址匹配
	 * 匹配出手机型号
	 * @param mac
	 * @return
	 */
	public String GetPhone(String mac,String dmr_name) {
		String phone = "";
		for (int index = 0; index < size; index++) {
			// Each entry is "mac#model"; the comparison ignores case and the first match wins.
			String[] value = array[index].split("#");
			String compareMac = value[0];
			String compatePhone = value[1];
			if (mac.equalsIgnoreCase(compareMac)) {
				return compatePhone;
			}
		}	
		if(dmr_name==null){
			phone = "";
		}
		else if(dmr_name.contains("PC")||dmr_name.contains("notebook")) {
		    phone = "pc";
		}
		return phone;
	}

	public int getDrawablel(String name) {
		int resId = 0;
		if(name != null && !"".equals(name)) {
			try {
				// Reads the static field of that name in R.drawable; a missing name leaves resId
				// 0, which falls back to the unknow drawable.
				resId = R.drawable.class.getDeclaredField(name).getInt(this.context);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
			if(resId == 0) {
				resId = R.drawable.unknow;
			}
		} else {
			resId = R.drawable.unknow;
		}
		return resId;
	}
}
