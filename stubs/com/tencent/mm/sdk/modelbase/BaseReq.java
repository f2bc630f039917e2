package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base type (sign-in and share service, not rebuilt): what
 * IWXAPI.sendReq takes.
 */
public abstract class BaseReq {

	public String transaction;
}
