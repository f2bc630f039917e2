/*
 * Builds an exit animation for a title layout that fades out while sliding left by 35% of its own
 * width, as one AnimationSet whose children share a decelerate interpolator.
 */
package com.my.other;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

//动画工具类
public class AnimationUtil {

    //获取标题布局向左淡出的动画
    public static AnimationSet getTitleLytLeftOutAnim(int startOffset) {
        // true makes every child use the set's interpolator instead of its own.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        // The offset is a delay in milliseconds applied before both children start.
        animSet.setStartOffset(startOffset);
        //透明度
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(288);
        animSet.addAnimation(alphaAnim);
        //移动
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.35f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // The fade lasts 288 ms and the slide 610 ms, so the whole set runs 610 ms after the start
        // offset.
        translateAnim.setDuration(610);
        animSet.addAnimation(translateAnim);
        return animSet;
    }

}
