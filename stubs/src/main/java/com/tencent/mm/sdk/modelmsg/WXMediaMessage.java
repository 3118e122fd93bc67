/* Stand-in for the WeChat open SDK (not available): the content of a share. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** the shared object: text, web page, ... */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
