/* Stand-in for the TalkingData analytics SDK (not available): events are not recorded anywhere. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {
	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label,
			Map<String, Object> params) {
	}
}
