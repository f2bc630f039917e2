package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared message (share service, not rebuilt): title, description,
 * thumbnail and the shared object.
 */
public class WXMediaMessage {

	/** What a message shares: a web page or an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** WeChat is not installed here, so nothing is sent and the thumbnail is not kept. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
