/*
 * Writes error messages to the Android log under the tag "lybmgr".
 */
package com.youku.lybmgr;

import android.util.Log;

public class LybLog {
    public static void logError(String info) {
			Log.e("lybmgr", info);
    }
}
