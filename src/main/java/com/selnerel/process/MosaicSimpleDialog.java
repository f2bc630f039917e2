/*
 * Holds the screen metrics and the current user's phone number that a mosaic help dialog would
 * use. The constructor reads them once from the CommunityActivity fields, so later changes to
 * those fields are not seen here.
 */
package com.selnerel.process;

import com.melvitro.memory.CommunityActivity;

//马赛克简单说明提示框
public class MosaicSimpleDialog {
    /** 当前Activity */
    private CommunityActivity mActivity;

    /** 当前用户手机号 */
    private String myPhone;

    /** 屏幕宽度 */
    private int screenWidth;

    /** 标题栏上边距 */
    private int titleMarginTop;

    /** 标题栏高度 */
    private int titleH;

    /** 导航栏高度 */
    private int navigationBarH;

    /**
     * 启用初始化信息
     * @param activity 当前Activity
     */
    public MosaicSimpleDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        titleMarginTop = mActivity.titleMarginTop;
        titleH = mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;
        myPhone = mActivity.mUserPhone;
    }

}
