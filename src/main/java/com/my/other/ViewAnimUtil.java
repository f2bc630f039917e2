/*
 * Static helpers that change Android view visibility and run show, hide, loading and looping
 * effects on views and buttons. The show and hide helpers mostly read the current visibility and
 * act only when it would change. They set the final visibility and then start a view Animation.
 * The parent still draws a child that has an animation attached, so a fade-out plays even when the
 * view is already INVISIBLE. The looping effects build infinite ObjectAnimators inside an
 * AnimatorSet, and four of them return the set so the caller can cancel it.
 */
package com.my.other;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画工具类
 */

public class ViewAnimUtil {

    /**
     * 动画因子
     */
    public static float ANIM_FACTOR = 2.9f;

    /**
     * 设置是否显示效果
     */
    public static void setVisibility(View view, int visibility) {
        // Comparing first skips the framework call when nothing changes, so repeated calls with
        // the same value do nothing; the typed overloads below do the same and differ only in
        // parameter type.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(LinearLayout view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(RelativeLayout view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(ImageView img, int visibility) {
        if (img.getVisibility() != visibility) {
            img.setVisibility(visibility);
        }
    }

    public static void setVisibility(TextView txt, int visibility) {
        if (txt.getVisibility() != visibility) {
            txt.setVisibility(visibility);
        }
    }

    /**
     * Acts only on a VISIBLE view, so a second call while hidden starts nothing. Visibility
     * becomes INVISIBLE before the animation starts; the animation is still drawn because it is
     * attached, and the view stays hidden once it ends. The resource is loaded fresh, its duration
     * is replaced by the argument, and the listener is attached only when non-null.
     */
    public static void hideAnimation(View view, Context context, int anim,
                                     int duration, AnimationListener mAnimationListener) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            Animation mAnim = AnimationUtils.loadAnimation(context, anim);
            mAnim.setDuration(duration);
            if (mAnimationListener != null) {
                mAnim.setAnimationListener(mAnimationListener);
            }
            view.startAnimation(mAnim);
        }

    }

    /**
     * Mirror of hideAnimation: runs when the view is INVISIBLE or GONE and makes it VISIBLE before
     * the entry animation starts.
     */
    public static void showAnimation(View view, Context context, int anim,
                                     int duration, AnimationListener mAnimationListener) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            Animation mAnim = AnimationUtils.loadAnimation(context, anim);
            mAnim.setDuration(duration);
            if (mAnimationListener != null) {
                mAnim.setAnimationListener(mAnimationListener);
            }
            view.startAnimation(mAnim);
        }

    }

    /**
     * 上下带动的效果
     */
    public static AnimatorSet startUpAndDown(View view, float move) {
        List<Animator> animList = new ArrayList<Animator>();
        // Keyframes -move, move, -move are spread evenly over 1000 ms: with move = 10 the view
        // goes from 10 px up to 10 px down in about 500 ms and back, so each restart begins where
        // the last cycle ended.
        ObjectAnimator btnYdownAnimator = ObjectAnimator.ofFloat(view
                , "translationY", -move, move, -move);
        btnYdownAnimator.setDuration(1000);
        btnYdownAnimator.setRepeatCount(ValueAnimator.INFINITE);
        btnYdownAnimator.setRepeatMode(ValueAnimator.RESTART);
        btnYdownAnimator.start();
        animList.add(btnYdownAnimator);

        // The set is returned so the caller can end the otherwise endless loop by cancelling it.
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(100);
        mAnimatorSet.start();
        return mAnimatorSet;
    }

    /**
     * 左右摆动
     */
    public static AnimatorSet startLeftAndRightRotate(View rl_emo_bg) {
        List<Animator> animList = new ArrayList<Animator>();
        // Five keyframes give four 300 ms segments in 1200 ms: 0 to 5 degrees, back to 0, to -5,
        // back to 0; starting and ending at 0 with a linear interpolator keeps the restart
        // seamless and the motion even.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(
                rl_emo_bg, "rotation", 0f, 5f, 0f, -5f, 0f);
        mAnimator.setDuration(1200);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
        animList.add(mAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(0);
        mAnimatorSet.start();
        return mAnimatorSet;
    }

    /**
     * 微微左右摆动,来回晃
     */
    public static AnimatorSet startLeftAndRightSwing(View rl_emo_bg) {
        List<Animator> animList = new ArrayList<Animator>();
        // Eighteen keyframes give seventeen segments of about 88 ms over 1500 ms. The 6, 5 and 3
        // degree swings end at the eleventh value, about 882 ms in, and the trailing zeros hold
        // the view still for the remaining ~618 ms before the loop restarts.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(
                rl_emo_bg, "rotation", 0f, 6f, 0f, -6f, 0f,
                5f, 0f, -5f, 0f, 3f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
        animList.add(mAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(0);
        mAnimatorSet.start();
        return mAnimatorSet;
    }

    /**
     * 渐渐隐去和显现
     */
    public static AnimatorSet startLightAndDark(View v, float alpha, float alphaMin) {
        List<Animator> animList = new ArrayList<Animator>();
        // Alpha goes from alphaMin to alpha and back, 700 ms each way; with alphaMin 0.2 and alpha
        // 1 the view brightens from 0.2 to opaque and dims again. Both ends are alphaMin, so each
        // restart is continuous.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(v, "alpha", alphaMin, alpha, alphaMin);
        mAnimator.setDuration(1400);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.start();
        animList.add(mAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(100);
        mAnimatorSet.start();
        return mAnimatorSet;
    }

    /**
     * 渐渐隐去和显现,双击标志
     */
    public static void startLightAndDarkDoubleTap(View v) {
        List<Animator> animList = new ArrayList<Animator>();
        // Eight keyframes make seven segments of about 257 ms: dip to 0.3, rise to 0.7, dip to
        // 0.3, return to 1. The last three 1f values then hold full opacity for about 771 ms,
        // giving two blinks and a pause each cycle.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(v, "alpha",
                1f, 0.3f, 0.7f, 0.3f, 1f, 1f, 1f, 1f);
        mAnimator.setDuration(1800);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.start();
        animList.add(mAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(100);
        mAnimatorSet.start();
    }

    public static void disableGetAuthBtn(Context mContext, Button authBtn) {
        // Disables the button and paints its text with a fixed opaque ARGB color literal.
        authBtn.setEnabled(false);
        authBtn.setTextColor(0xffc8c8c8);
    }

    public static void enableGetAuthBtn(Context mContext, Button authBtn) {
        authBtn.setEnabled(true);
        // Loading a color state list lets the text color follow the button states such as enabled
        // and pressed, which replaces the flat color set by disableGetAuthBtn.
        ColorStateList csl = mContext.getResources().getColorStateList(R.drawable.community_login_btn_txt);
        authBtn.setTextColor(csl);
    }

    /**
     * 线条圆角背景
     *
     * @param mContext
     * @param authBtn
     */
    public static void setLineEllipseBg(Context mContext, Button authBtn) {
        authBtn.setEnabled(true);
        // Same enabled text look as enableGetAuthBtn, plus the outlined ellipse background
        // drawable.
        ColorStateList csl = mContext.getResources().getColorStateList(R.drawable.community_login_btn_txt);
        authBtn.setTextColor(csl);
        authBtn.setBackgroundResource(R.drawable.line_ellipse_btn);
    }

    public static void setCareBtnBg(Context mContext, Button authBtn) {
        // Enables the button but uses a flat text color literal, so the text color does not follow
        // pressed or enabled states.
        authBtn.setEnabled(true);
        authBtn.setTextColor(0xff999999);
        authBtn.setBackgroundResource(R.drawable.gray_ellipse_btn);
    }

    /**
     * 深灰色圆角背景
     *
     * @param mContext
     * @param authBtn
     * @param textColor 字体颜色
     */
    public static void setDarkGrayEllipseBtnBg(
            Context mContext, TextView authBtn, int textColor) {
        // Takes a TextView, so any subclass such as Button fits. textColor must be a resolved ARGB
        // int, not a color resource id.
        authBtn.setEnabled(true);
        authBtn.setTextColor(textColor);
        authBtn.setBackgroundResource(R.drawable.dark_gray_ellipse_btn);
    }

    /**
     * 隐藏标题图标
     *
     * @param view
     * @param startOffset
     */
    public static void mainHideTitleIcon(View view, int startOffset) {
        // The view becomes INVISIBLE at once while a 288 ms fade from 1 to 0 is attached;
        // startOffset delays when that fade begins.
        view.setVisibility(View.INVISIBLE);
        AlphaAnimation animHide = new AlphaAnimation(1.0f, 0f);
        animHide.setDuration(288);
        animHide.setStartOffset(startOffset);
        view.startAnimation(animHide);
    }

    /**
     * Same 288 ms fade for a RelativeLayout, with no start offset.
     */
    public static void mainHideTitleIcon(RelativeLayout view) {
        view.setVisibility(View.INVISIBLE);
        AlphaAnimation animHide = new AlphaAnimation(1.0f, 0f);
        animHide.setDuration(288);
        view.startAnimation(animHide);
    }

    public static void mainHideTitleIcon(View cal, View lvc) {
        cal.setVisibility(View.INVISIBLE);
        lvc.setVisibility(View.INVISIBLE);
        // A single 88 ms fade instance is started on both views so they disappear together, far
        // faster than the single-view variants.
        AlphaAnimation animHide = new AlphaAnimation(1.0f, 0f);
        animHide.setDuration(88);
        cal.startAnimation(animHide);
        lvc.startAnimation(animHide);
    }

    /**
     * 显示标题图标,有动画
     *
     * @param lv
     */
    public static void mainShowTitleIcon(View lv) {
        // No visibility guard: a call on an already visible view replays the 700 ms fade from 0.
        lv.setVisibility(View.VISIBLE);
        AlphaAnimation animShow = new AlphaAnimation(0f, 1.0f);
        animShow.setDuration(700);
        lv.startAnimation(animShow);
    }

    public static void mainShowTitleIcon(View cal, View lvc) {
        // Both views are shown at once and faded in together by one 700 ms animation instance.
        cal.setVisibility(View.VISIBLE);
        lvc.setVisibility(View.VISIBLE);
        AlphaAnimation animShow = new AlphaAnimation(0f, 1.0f);
        animShow.setDuration(700);
        cal.startAnimation(animShow);
        lvc.startAnimation(animShow);
    }

    /**
     * 渐渐显现的效果
     *
     * @param fl_bottom
     * @param v
     */
    public static void subShowTitleAnim(View fl_bottom, View v) {
        // Only animates and leaves visibility untouched. The 700 ms fade-in starts after 40 ms and
        // is started on both views.
        AlphaAnimation animShow = new AlphaAnimation(0.0f, 1.0f);
        animShow.setDuration(700);
        animShow.setStartOffset(40);
        fl_bottom.startAnimation(animShow);
        v.startAnimation(animShow);
    }

    /**
     * Single-view form of the 40 ms delayed, 700 ms fade-in, again without touching visibility.
     */
    public static void subShowTitleAnim(View fl_top) {
        AlphaAnimation animShow = new AlphaAnimation(0.0f, 1.0f);
        animShow.setDuration(700);
        animShow.setStartOffset(40);
        fl_top.startAnimation(animShow);
    }

    /**
     * RelativeLayout overload with the same delayed fade-in.
     */
    public static void subShowTitleAnim(RelativeLayout fl_top) {
        AlphaAnimation animShow = new AlphaAnimation(0.0f, 1.0f);
        animShow.setDuration(700);
        animShow.setStartOffset(40);
        fl_top.startAnimation(animShow);
    }

    public static void subHideAnim(View v) {
        // A 258 ms fade-out that leaves visibility unchanged. Once it ends the view is drawn at
        // its normal alpha again unless the caller hides it.
        AlphaAnimation animHide = new AlphaAnimation(1f, 0.0f);
        animHide.setDuration(258);
        v.startAnimation(animHide);
    }

    /**
     * 渐渐隐藏的效果
     *
     * @param fl_bottom
     * @param v
     */
    public static void hideViews(View fl_bottom, View v) {
        // Both views must be VISIBLE; if only one is, neither is touched. The fade starts before
        // visibility changes, and the attached animation keeps both drawn until it ends.
        if (fl_bottom.getVisibility() == View.VISIBLE
                && v.getVisibility() == View.VISIBLE) {
            AlphaAnimation animHide = new AlphaAnimation(1f, 0.0f);
            animHide.setDuration(258);
            fl_bottom.startAnimation(animHide);
            v.startAnimation(animHide);
            fl_bottom.setVisibility(View.INVISIBLE);
            v.setVisibility(View.INVISIBLE);
        }
    }

    public static void showViews(View fl_bottom, View v) {
        // Runs only when neither view is VISIBLE, so a mixed pair, one shown and one hidden, is
        // left as it is.
        if (fl_bottom.getVisibility() != View.VISIBLE
                && v.getVisibility() != View.VISIBLE) {
            AlphaAnimation animShow = new AlphaAnimation(0f, 1.0f);
            animShow.setDuration(258);
            fl_bottom.startAnimation(animShow);
            v.startAnimation(animShow);
            fl_bottom.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading(View loading, int duration) {
        // Hiding also clears the running spin, so the view stops animating at once with no fade.
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.INVISIBLE);
            loading.clearAnimation();
        }
    }


    public static void hideLoadingWithRotationAnim(View loading, int duration) {
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.INVISIBLE);
            try {
                // The cast expects the current animation to be an AnimationSet. A null animation
                // or another type throws here, and the catch only clears the animation. Otherwise
                // the duration given to the set applies to all its children, a 1-to-0 fade is
                // appended, and restarting the set makes the spin fade out over duration ms on the
                // now INVISIBLE view.
                AnimationSet mAnimation = (AnimationSet) loading.getAnimation();
                mAnimation.setDuration(duration);
                AlphaAnimation va = new AlphaAnimation(1.0f, 0.0f);
                va.setDuration(duration);
                mAnimation.addAnimation(va);
                loading.startAnimation(mAnimation);
            } catch (Exception e) {
                // 没有正在进行的动画集合时直接清除动画
                loading.clearAnimation();
            }
        }
    }


    /**
     * 加载完成后显示具体内容,和下面的方法都是用的显隐的渐变效果
     *
     * @param obj           要显示的View
     * @param duration      时长
     * @param startDuration 开始的延时
     */
    public static void showAfterLoadingHide(View obj, int duration, int startDuration) {
        // The view turns VISIBLE at once, but the fade from 0 waits startDuration ms. For example,
        // duration 300 and startDuration 200 keep it transparent for 200 ms, then fade it in over
        // 300 ms.
        if (obj.getVisibility() != View.VISIBLE) {
            obj.setVisibility(View.VISIBLE);
            AlphaAnimation va = new AlphaAnimation(0, 1.0f);
            va.setDuration(duration);
            va.setStartOffset(startDuration);
            obj.startAnimation(va);
        }
    }

    public static void hide(View obj, int duration) {
        // clearAnimation first cancels whatever runs on the view, such as a loading spin, so the
        // fade replaces it instead of running alongside it.
        if (obj.getVisibility() == View.VISIBLE) {
            obj.setVisibility(View.INVISIBLE);
            obj.clearAnimation();
            AlphaAnimation va = new AlphaAnimation(1.0f, 0.0f);
            va.setDuration(duration);
            obj.startAnimation(va);
        }
    }

    public static void show(View obj, int duration) {
        // Reverse of hide: VISIBLE first, the old animation cleared, then a fade in from 0.
        if (obj.getVisibility() != View.VISIBLE) {
            obj.setVisibility(View.VISIBLE);
            obj.clearAnimation();
            AlphaAnimation va = new AlphaAnimation(0, 1.0f);
            va.setDuration(duration);
            obj.startAnimation(va);
        }
    }

    /**
     * Like show(View, int) but with a linear fade. The listener is attached as passed, only when
     * the guard passes, so no callback fires for an already visible view.
     */
    public static void show(View obj, int duration, AnimationListener listener) {
        if (obj.getVisibility() != View.VISIBLE) {
            obj.setVisibility(View.VISIBLE);
            obj.clearAnimation();
            AlphaAnimation va = new AlphaAnimation(0, 1.0f);
            LinearInterpolator lir = new LinearInterpolator();
            va.setInterpolator(lir);
            va.setAnimationListener(listener);
            va.setDuration(duration);
            obj.startAnimation(va);
        }
    }

    /**
     * 加载动画
     *
     * @param obj
     */
    public static void startLoadingIfNot(Context mContext, View obj) {
        // The guard keeps repeated calls from restarting a spin already shown. The rotate
        // resource's duration is overridden to 1200 ms, and the linear interpolator keeps the
        // speed constant.
        if (obj.getVisibility() != View.VISIBLE) {
            Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            obj.setVisibility(View.VISIBLE);
            mAnimation.setDuration(1200);
            LinearInterpolator lir = new LinearInterpolator();
            mAnimation.setInterpolator(lir);
            obj.startAnimation(mAnimation);
        }
    }

    /**
     * Unlike startLoadingIfNot, this always restarts the spin and returns the Animation so the
     * caller can cancel it; the ImageView overload below is identical.
     */
    public static Animation startLoading(Context mContext, View obj) {
        Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        obj.setVisibility(View.VISIBLE);
        mAnimation.setDuration(1200);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);
        obj.startAnimation(mAnimation);
        return mAnimation;
    }

    public static Animation startLoading(Context mContext, ImageView obj) {
        Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        obj.setVisibility(View.VISIBLE);
        mAnimation.setDuration(1200);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);
        obj.startAnimation(mAnimation);
        return mAnimation;
    }

    /**
     * 从左侧平移进入的显示动画
     */
    public static void showMyAlnum(View anim_album, int mHeight, AnimationListener listener, float fl) {
        // The slide starts mHeight pixels left of the final position and ends at 0 over 500 ms, so
        // mHeight serves as a horizontal distance. fl is the DecelerateInterpolator factor, and
        // larger values slow the end more.
        if (anim_album.getVisibility() != View.VISIBLE) {
            anim_album.setVisibility(View.VISIBLE);
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                    -mHeight, 0, 0, 0);
            if (listener != null)
                mTranslateAnimation.setAnimationListener(listener);
            mTranslateAnimation.setDuration(500);
            mTranslateAnimation.setInterpolator(new DecelerateInterpolator(fl));
            anim_album.startAnimation(mTranslateAnimation);
        }
    }

    /**
     * 向左平移并渐隐的隐藏动画
     */
    public static void hideMyAlnum(View anim_album, int mHeight, AnimationListener listener, float fl, int duration) {
        if (anim_album.getVisibility() == View.VISIBLE) {
            anim_album.setVisibility(View.INVISIBLE);
            // AnimationSet(true) makes both children share the set's accelerate interpolator, and
            // the set's duration applies to both, so slide and fade finish together while the
            // view, already INVISIBLE, is still drawn.
            AnimationSet mAnimation = new AnimationSet(true);
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(0,
                    -mHeight, 0, 0);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAnimation.addAnimation(mTranslateAnimation);
            mAnimation.addAnimation(mAlphaAnimation);
            mAnimation.setDuration(duration); // 时间
            mAnimation.setInterpolator(new AccelerateInterpolator(fl)); // 先慢后快
            if (listener != null)
                mAnimation.setAnimationListener(listener);
            anim_album.startAnimation(mAnimation);
        }
    }

    /**
     * 按钮从中心显示或向中心隐藏的动画
     */
    public static void animAppearOrHide(final Context mContext,
                                        final ImageButton button, int flag) {
        // flag 0 hides toward the center, flag 1 shows from it, and any other value does nothing.
        // Each branch also checks visibility, so a request that changes nothing starts no
        // animation.
        if (flag == 0) {// 隐藏动画
            if (button.getVisibility() == View.VISIBLE) {
                Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.anim_hide2center);
                button.startAnimation(mAnimation);
                button.setVisibility(View.INVISIBLE);
            }

        } else if (flag == 1) {// 显示动画
            if (button.getVisibility() != View.VISIBLE) {
                Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.anim_show_from_center);
                button.startAnimation(mAnimation);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ImageView version of the method above, with the same flag values and visibility checks.
     */
    public static void animAppearOrHide(final Context mContext,
                                        final ImageView button, int flag) {
        if (flag == 0) {// 隐藏动画
            if (button.getVisibility() == View.VISIBLE) {
                Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.anim_hide2center);
                button.startAnimation(mAnimation);
                button.setVisibility(View.INVISIBLE);
            }

        } else if (flag == 1) {// 显示动画
            if (button.getVisibility() != View.VISIBLE) {
                Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.anim_show_from_center);
                button.startAnimation(mAnimation);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 渐显上拉加载的loading view
     */
    public static void showPullLoadingView(ImageView obj) {
        List<Animator> animList = new ArrayList<Animator>();

        // One-shot 333 ms fade of the alpha property from 0 to 1. Alpha stays at 1 afterwards
        // because property animation writes the value onto the view.
        ObjectAnimator btnAlphaAnimator = ObjectAnimator.ofFloat(obj, "alpha",
                0.0f, 1f);
        btnAlphaAnimator.setDuration(333);
        btnAlphaAnimator.start();
        animList.add(btnAlphaAnimator);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animList);
        mAnimatorSet.setStartDelay(0);
        mAnimatorSet.start();
    }

}
