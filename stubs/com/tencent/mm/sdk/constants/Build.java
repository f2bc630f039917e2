package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's version constants (share service, not rebuilt): the API level from
 * which WeChat shares to the moments (ShareDialog compares with the same number, 553779201). With
 * WeChat not installed the supported level is 0, below it.
 */
public final class Build {

	public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
}
