/* Stand-in for the WeChat open SDK (not available): the share request. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** share to a chat */
		public static final int WXSceneSession = 0;
		/** share to the moments timeline */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
