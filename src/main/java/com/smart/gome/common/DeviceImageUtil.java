/*
 * Maps device category codes and type names to drawable or color resource ids, and brand names to
 * color values. getFirstTypeImage and getTypeColor accept the same eight code strings, while
 * getSecondTypeImage matches Chinese type names instead. Unmatched input falls back to a default
 * resource or, for brands, to one fixed color.
 */
package com.smart.gome.common;

import com.smart.gome.R;

import java.util.HashMap;

/**
 * 获取图片资源、颜色工具类
 */
public class DeviceImageUtil {

	/**
	 * Brand name to packed ARGB color ints, filled once by the static block below; unlike the
	 * R.color ids the other methods return, these values are colors themselves and need no
	 * resource lookup.
	 */
	private static HashMap<String, Integer> brandColorMap = new HashMap<String, Integer>();

	static {
		brandColorMap.put("海尔", 0xFF005CAE);
		brandColorMap.put("奥克斯", 0xFF004082);
		brandColorMap.put("海信", 0xFF00A9A7);
		brandColorMap.put("美的", 0xFF0091D7);
		brandColorMap.put("小萌", 0xFF1AB5ED);
		brandColorMap.put("鸿雁", 0xFF00927C);
		brandColorMap.put("乐易仕", 0xFFFF2C2C);
		brandColorMap.put("lifesmart", 0xFF3BB425);
		brandColorMap.put("科龙", 0xFF1E276A);
		brandColorMap.put("云合", 0xFF00A0E9);
		brandColorMap.put("银河风云", 0xFF2BAFE5);
		brandColorMap.put("风行网", 0xFFE66400);
		brandColorMap.put("宏魔", 0xFF0087C8);
		brandColorMap.put("净美仕", 0xFF0050B4);
		brandColorMap.put("插控儿", 0xFF32AF1E);
		brandColorMap.put("乐心", 0xFF1ACCFA);
		brandColorMap.put("小迪", 0xFF41AFF0);
		brandColorMap.put("爱耳目", 0xFF1EB4EB);
	}

	/**
	 * 根据类别获取设备默认图片
	 * 
	 * @param type
	 *            设备类别
	 * @return 资源Id
	 */
	public static int getFirstTypeImage(String type) {
		// Starts at the default image, so any code not listed below, including an empty string,
		// returns it; type must be non-null because equals is called on it directly.
		int r = R.drawable.device_default_img;
		if (type.equals("383")) {
			r = R.drawable.add_device_household_img;
		} else if (type.equals("200")) {
			r = R.drawable.add_device_life_img;
		} else if (type.equals("446")) {
			r = R.drawable.add_device_security_img;
		} else if (type.equals("450")) {
			r = R.drawable.add_device_trip_img;
		} else if (type.equals("453")) {
			r = R.drawable.add_device_wear_img;
		} else if (type.equals("454")) {
			r = R.drawable.add_device_gateway_img;
		} else if (type.equals("451")) {
			r = R.drawable.add_device_sport_img;
		} else if (type.equals("452")) {
			r = R.drawable.add_device_entertainment_img;
		}
		return r;
	}

	public static int getSecondTypeImage(String type) {
		int r = R.drawable.device_default_img;
		// Matches the exact type name; a null or unknown name keeps the default image.
		if (type != null) {
			if (type.equals("洗衣机")) {
				r = R.drawable.experience_washing_img;
			} else if (type.equals("冰箱")) {
				r = R.drawable.experience_refrigerator_img;
			} else if (type.equals("空调")) {
				r = R.drawable.experience_air_img;
			} else if (type.equals("热水器")) {
				r = R.drawable.experience_heater_img;
			} else if (type.equals("插座")) {
				r = R.drawable.experience_socket_img;
			} else if (type.equals("插排")) {
				r = R.drawable.experience_outlet_img;
			} else if (type.equals("路由器")) {
				r = R.drawable.device_list_youku;
			} else if (type.equals("健康秤")) {
				r = R.drawable.experience_wight_img;
			} else if (type.equals("空气净化器")) {
				r = R.drawable.experience_purifier_img;
			} else if (type.equals("网关")) {
				r = R.drawable.experience_wulink_gateway_img;
			} else if (type.equals("红外人体感应器"))
				r = R.drawable.wulink_infrared_body_sensor_img;
			else if (type.equals("温湿度感应器"))
				r = R.drawable.wulink_temp_hum_img;
			else if (type.equals("多功能温控器"))
				r = R.drawable.wulink_controller_img;
			else if (type.equals("天然气感应器"))
				r = R.drawable.wulink_gas_img;
			else if (type.equals("甲醛温湿度感应器"))
				r = R.drawable.wulink_hcho_img;
			else if (type.equals("门窗磁"))
				r = R.drawable.wulink_door_img;
			else if (type.equals("电视机")) {
				r = R.drawable.experience_tv_img;
			}
		}
		return r;
	}

	/**
	 * 获取背景颜色
	 * 
	 * @param type
	 *            设备类别
	 * @return 资源Id
	 */
	public static int getTypeColor(String type) {
		// The initial value equals the color for "383", so that code and every unmatched code
		// share one color; type must be non-null here as well.
		int r = R.color.house_appliance_color;
		if (type.equals("383")) {
			r = R.color.house_appliance_color;
		} else if (type.equals("200")) {
			r = R.color.life_appliance_color;
		} else if (type.equals("446")) {
			r = R.color.security_appliance_color;
		} else if (type.equals("450")) {
			r = R.color.travel_appliance_color;
		} else if (type.equals("453")) {
			r = R.color.wear_appliance_color;
		} else if (type.equals("454")) {
			r = R.color.device_appliance_color;
		} else if (type.equals("451")) {
			r = R.color.sports_appliance_color;
		} else if (type.equals("452")) {
			r = R.color.entertainment_appliance_color;
		}
		return r;
	}

	/**
	 * Returns the brand's color or, for an unknown or null name, the color registered for the
	 * first brand put into the map; HashMap allows a lookup with a null key, so null does not
	 * throw.
	 */
	public static int getNameColor(String str) {
		Integer i = brandColorMap.get(str);
		if (i != null) {
			return i;
		} else {
			return brandColorMap.get("海尔");
		}
	}
}
