package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's answer listener (share service, not rebuilt).
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();

	void onWarning(int code);
}
