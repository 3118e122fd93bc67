package com.common.library.util;

import android.hardware.Camera;

/**
 * Camera availability check.
 */
public class CameraUtil {

	/**
	 * True when the back camera can be opened, i.e. it exists, is free and the app may use it.
	 * The camera is released again right away.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkCamera() {
		boolean canUse = true;
		Camera camera = null;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
		} catch (Exception e) {
			canUse = false;
		}
		if (camera != null) {
			camera.release();
		}
		return canUse;
	}
}
