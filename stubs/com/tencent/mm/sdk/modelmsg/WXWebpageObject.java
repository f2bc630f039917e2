package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's shared web page (share service, not rebuilt).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
