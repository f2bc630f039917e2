package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared image (share service, not rebuilt). WeChat is not installed here,
 * so nothing is sent and the image is not kept.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
	}

	public void setImagePath(String path) {
	}
}
