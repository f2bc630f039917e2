package com.community.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigUtilTest {

	@Test
	public void settingsStartAtTheAppDefaultsAndAreKeptPerPhone() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(2, AppConfigUtil.getTextSize(context, "13800000001"));
		assertEquals("中", AppConfigUtil.getTextSizeStr(context, "13800000001"));
		assertTrue(AppConfigUtil.getTouchVibrate(context, "13800000001"));
		assertFalse(AppConfigUtil.getMsgVibrate(context, "13800000001"));

		AppConfigUtil.setTextSize(context, "13800000001", 4);
		AppConfigUtil.setTouchVibrate(context, "13800000001", 0);
		AppConfigUtil.setMsgVibrate(context, "13800000001", 1);
		AppConfigUtil.setChatTypeface(context, "13800000001", 2);
		assertEquals("特大", AppConfigUtil.getTextSizeStr(context, "13800000001"));
		assertEquals("关闭", AppConfigUtil.getTouchVibrateStr(context, "13800000001"));
		assertEquals("打开", AppConfigUtil.getMsgVibrateStr(context, "13800000001"));
		assertEquals(2, AppConfigUtil.getChatTypeface(context, "13800000001"));
		assertEquals("中", AppConfigUtil.getTextSizeStr(context, "13800000002"));
	}
}
