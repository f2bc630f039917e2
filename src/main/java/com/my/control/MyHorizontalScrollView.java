/*
 * Extends HorizontalScrollView to report scroll state to a listener and, optionally, to stretch a
 * container's margins when dragged past either edge, then spring them back. Touch moves report
 * TOUCH_SCROLL; on release a weakly held runnable polls getScrollX every 5 ms, reporting FLING
 * while the position changes and IDLE once it stops. Reaching an edge with nonzero speed during
 * that polling starts a short bounce animation. The touch code, the polling runnable and the
 * animators share currentX, recTs, movedX and mValueAnimator, all on the handler's thread. The
 * pull effects need setPullAnim with a container and lengths first.
 */
package com.my.control;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface HsvScrollViewListener {
        void onScrollChanged(ScrollType st);

        void onTouchEvent(MotionEvent ev);
    }

    private static final String TAG = "MyHorizontalScrollView";
    private ValueAnimator mValueAnimator;

    private HsvScrollViewListener mScrollViewListener = null;
    /**
     * Last polled scroll position; ACTION_UP resets it to the current position before the first
     * poll.
     */
    private volatile int currentX = -9999999;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Pixels per millisecond between two polls; negative when moving toward the left edge.
     */
    private volatile float speed = 0.0f;
    private final int scrollListenInterval = 5;
    private volatile long recTs = 0;
    private Handler mHandler;
    private Runnable scrollRunnable = null;
    private boolean showPullAnim = false;
    private LinearLayout container;
    private int hsvContentLength = 0, hsvVisibleLength = 0;
    private boolean scroll = true;
    /**
     * Raw X of the previous pointer event, or INITIAL_NUM when no gesture is in progress.
     */
    private float movedX = -9999999;
    private final int INITIAL_NUM = -9999999;

    public MyHorizontalScrollView(Context context) {
        super(context);
        mHandler = new Handler();
        scrollRunnable = new MyRunnable(this);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        scrollRunnable = new MyRunnable(this);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        scrollRunnable = new MyRunnable(this);
    }

    private static class MyRunnable implements Runnable {
        private WeakReference<MyHorizontalScrollView> reference;

        public MyRunnable(MyHorizontalScrollView myContext) {
            reference = new WeakReference<>(myContext);
        }

        @Override
        public void run() {
            MyHorizontalScrollView view = reference.get();
            if (view != null)
                view.runMy();
        }
    }

    public void setHsvScrollViewListener(HsvScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    /**
     * On the first poll after release, an unchanged position reports IDLE at once and polling
     * stops; otherwise each poll reports FLING and reschedules itself.
     */
    private void runMy() {
        if (getScrollX() == currentX) {
            scrollType = ScrollType.IDLE;
            if (mScrollViewListener != null)
                mScrollViewListener.onScrollChanged(scrollType);
            mHandler.removeCallbacks(scrollRunnable);
        } else {
            scrollType = ScrollType.FLING;
            if (mScrollViewListener != null)
                mScrollViewListener.onScrollChanged(scrollType);
            // Scroll change divided by elapsed time; for example, 30 px over 5 ms gives 6.
            speed = (float) (getScrollX() - currentX) / (System.currentTimeMillis() - recTs);
            // Bounces only at exactly 0 or at the maximum scroll (content length minus visible
            // length).
            if (showPullAnim && (getScrollX() == 0 || getScrollX() == (hsvContentLength - hsvVisibleLength)) && speed != 0)
                showBufferAnim(speed);

            // Stores this position and time as the baseline for the next poll's speed.
            currentX = getScrollX();
            recTs = System.currentTimeMillis();
            mHandler.postDelayed(scrollRunnable, scrollListenInterval);
        }
    }

    /*
    hsv当滚动到边界后，放开滚出缓冲动画
     */
    private void showBufferAnim(float XVelocity) {
        try {
            MarginLayoutParams hsvLytParams = (MarginLayoutParams) container.getLayoutParams();
            // Any nonzero margin means a pull or bounce is already shifting the container, so
            // another bounce is not stacked on it.
            if (hsvLytParams.leftMargin != 0 || hsvLytParams.rightMargin != 0)
                return;
            int DURATION = 88;
            int MAX_NUMBER = 200;
            mValueAnimator = ValueAnimator.ofInt(1, MAX_NUMBER);
            mValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
            mValueAnimator.setDuration(DURATION);
            mValueAnimator.setRepeatCount(0);
            mValueAnimator.setTarget(container);
            mValueAnimator.addUpdateListener(new MyBufferAnimatorUpdateListener(XVelocity, MAX_NUMBER, DURATION));
            mValueAnimator.start();
        } catch (Exception ignored) {
        }
    }

    private class MyBufferAnimatorUpdateListener implements AnimatorUpdateListener {
        private int i = 0, maxValue = 0, distance = 0;
        private MarginLayoutParams hsvLytParams;

        MyBufferAnimatorUpdateListener(float xVelocity, int maxNumber, int duration) {
            maxValue = maxNumber;
            hsvLytParams = (MarginLayoutParams) container.getLayoutParams();
            // Offset is half the velocity times the duration, clamped to a ninth of the visible
            // length; for example, -6 px/ms * 88 * 0.5 = 264, which clamps to 100 when the visible
            // length is 900.
            distance = (int) Math.max(-hsvVisibleLength / 9, Math.min(hsvVisibleLength / 9, -xVelocity * duration * 0.5f));
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            i = (Integer) valueAnimator.getAnimatedValue();
            // The margins move in opposite directions by the same amount, shifting the content
            // sideways without changing its width.
            hsvLytParams.leftMargin = (int) (distance * ((float) i / maxValue));
            hsvLytParams.rightMargin = (int) (-distance * ((float) i / maxValue));
            container.setLayoutParams(hsvLytParams);
            // Once the last animated value is reached, the offset springs back to zero over 500
            // ms.
            if (i == maxValue) {
                refreshContainerLyt(500, new DecelerateInterpolator());
            }
        }
    }

    /**
     * A null container leaves all settings unchanged; the two widths set the maximum scroll used
     * for edge detection.
     */
    public void setPullAnim(LinearLayout hsvContainer, int hsvWidth, int hsvVisibleWidth) {
        if (hsvContainer != null) {
            showPullAnim = true;
            container = hsvContainer;
            hsvContentLength = hsvWidth;
            hsvVisibleLength = hsvVisibleWidth;
        }
    }

    /**
     * Only toggles the flag and does not set the container or lengths used by the effects.
     */
    public void setPullAnim(boolean showAnim) {
        showPullAnim = showAnim;
    }

    /*
    设置拉伸手势效果参数
     */
    private void showPullMotion(MotionEvent event) {
        try {
            // vel is the finger movement since the previous event, positive when dragging right.
            float nowMovedX = event.getRawX(), vel = nowMovedX - movedX;
            if (getScrollX() == 0 && vel > 0) {
                MarginLayoutParams hsvLytParams = (MarginLayoutParams) container.getLayoutParams();
                // Resistance grows with the stretch, and the move is halved; for example, a 300 px
                // margin on a 900 px visible length with a 30 px drag adds 30 * 0.667 * 0.5 = 10
                // px.
                float rate = 1f - (float) hsvLytParams.leftMargin / (float) hsvVisibleLength;
                vel = vel * rate * 0.5f;
                hsvLytParams.leftMargin += vel;
                hsvLytParams.rightMargin -= vel;
                container.setLayoutParams(hsvLytParams);

            }
            // Mirror case at the right end: dragging left grows the right margin and shrinks the
            // left one.
            if (getScrollX() == (hsvContentLength - hsvVisibleLength) && vel < 0) {
                MarginLayoutParams hsvLytParams = (MarginLayoutParams) container.getLayoutParams();
                float rate = 1f - (float) hsvLytParams.rightMargin / (float) hsvVisibleLength;
                vel = -vel * rate * 0.5f;
                hsvLytParams.leftMargin -= vel;
                hsvLytParams.rightMargin += vel;
                container.setLayoutParams(hsvLytParams);
            }
        } catch (Exception ignored) {
        }
    }

    private void refreshContainerLyt(int duration, TimeInterpolator timeInterpolator) {
        MarginLayoutParams hsvLytParams = (MarginLayoutParams) container.getLayoutParams();

        // With both margins at zero there is nothing to restore, and no animator is started.
        if (hsvLytParams.leftMargin != 0 || hsvLytParams.rightMargin != 0) {
            int MAX_NUMBER = 200;
            mValueAnimator = ValueAnimator.ofInt(0, MAX_NUMBER);
            mValueAnimator.setInterpolator(timeInterpolator);
            mValueAnimator.setDuration(duration);
            mValueAnimator.setRepeatCount(0);
            mValueAnimator.setTarget(container);
            // The starting margins are captured now, so each frame scales from fixed values rather
            // than from the shrinking current ones.
            mValueAnimator.addUpdateListener(new MyRefreshContainerAnimatorUpdateListener(hsvLytParams.leftMargin, hsvLytParams.rightMargin, MAX_NUMBER));
            mValueAnimator.start();
        }
    }

    private class MyRefreshContainerAnimatorUpdateListener implements AnimatorUpdateListener {
        private int i = 0, maxValue = 0, originalL = 0, originalR = 0;
        private MarginLayoutParams hsvLytParams;

        MyRefreshContainerAnimatorUpdateListener(int lf, int rt, int maxNumber) {
            originalL = lf;
            originalR = rt;
            maxValue = maxNumber;
            hsvLytParams = (MarginLayoutParams) container.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            i = (Integer) valueAnimator.getAnimatedValue();
            // Linear in the animated fraction; for example, an original margin of 100 at value 100
            // of 200 becomes 50, and both margins reach exactly 0 at the end.
            hsvLytParams.leftMargin = (int) (originalL * (1f - ((float) i / maxValue)));
            hsvLytParams.rightMargin = (int) (originalR * (1f - ((float) i / maxValue)));
            container.setLayoutParams(hsvLytParams);
        }
    }

    public void setScroll(boolean flag) {
        this.scroll = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The listener sees every event, even when scrolling is disabled.
            if (mScrollViewListener != null)
                mScrollViewListener.onTouchEvent(event);
            if (scroll) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        movedX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A new move stops any bounce or spring-back so the finger takes over the
                        // margins from where they are.
                        if (mValueAnimator != null && mValueAnimator.isRunning()) {
                            mValueAnimator.cancel();
                            mValueAnimator = null;
                        }
                        // Guards against a move with no prior down, which would otherwise measure
                        // vel from the sentinel.
                        if (movedX == INITIAL_NUM)
                            movedX = event.getRawX();

                        if (showPullAnim)
                            showPullMotion(event);

                        scrollType = ScrollType.TOUCH_SCROLL;
                        if (mScrollViewListener != null)
                            mScrollViewListener.onScrollChanged(scrollType);

                        // Polling from an earlier release is stopped while the finger drags.
                        if (scrollRunnable != null)
                            mHandler.removeCallbacks(scrollRunnable);
                        movedX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Rebasing on pointer up keeps the next move's delta from jumping to
                        // another finger's position.
                        movedX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP: // 当用户起来时，并且超过缓冲区时，才开始执行缓冲动画
                        movedX = INITIAL_NUM;
                        // Starts polling from the release position with a fresh timestamp and zero
                        // speed.
                        if (scrollRunnable != null) {
                            currentX = getScrollX();
                            speed = 0.0f;
                            recTs = System.currentTimeMillis();
                            mHandler.post(scrollRunnable);
                        }
                        // Any pull stretch is always sprung back on release, over 400 ms.
                        if (showPullAnim)
                            refreshContainerLyt(400, new DecelerateInterpolator(1.3f));
                        break;
                }
            }
        } catch (Exception ignored) {
        }
        // When scrolling is disabled the event is consumed without reaching the base class, so the
        // view does not scroll.
        return scroll ? super.onTouchEvent(event) : true;
    }
}
