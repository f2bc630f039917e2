package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry point (share service, not rebuilt): QQ is not installed here, so a
 * share is answered through the listener with an error and nothing is sent.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context, String authorities) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-6, "QQ is not installed", null));
		}
	}
}
