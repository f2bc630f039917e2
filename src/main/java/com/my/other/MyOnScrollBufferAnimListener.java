/*
 * Turns a list's scroll callbacks into edge events. It estimates how fast the list is moving as it
 * reaches its first or last row. When the list sits exactly at the top or bottom edge, it passes
 * that speed to a ReachEdgeListener if one is set, or otherwise to the pull layout's bounce
 * animation. Speeds are built across successive onScroll calls from saved child positions and
 * timestamps, so the fields carry state between calls and one instance should serve one list.
 */
package com.my.other;

import android.view.View;
import android.widget.AbsListView;

import com.my.control.PullRefreshLinearLayout;

public class MyOnScrollBufferAnimListener implements AbsListView.OnScrollListener {
    private int previousFirstVisibleItem = 0;
    private int previousLastVisibleItem = 0;
    /**
     * Last measured speeds in pixels per second, kept until a new valid sample replaces them.
     */
    private int speedLast = 0;
    private int speedFirst = 0;
    /**
     * Timestamps of the previous edge frame; 0 means there is no baseline, so the next edge frame
     * only records a start point.
     */
    private long previousEventTimeFirst = 0;
    private long previousEventTimeLast = 0;
    /**
     * Child edge positions saved on an earlier frame, used as the start point of the next speed
     * sample.
     */
    private int firstViewTop = 0;
    private int secondViewTop = 0;
    private int lastViewBottom = 0;
    private int secondlastViewBottom = 0;

    /**
     * Callbacks for a host that takes over edge handling; when set, onTop and onBottom replace the
     * pull layout's default bounce.
     */
    public interface ReachEdgeListener {
        void onScrollStateChanged(int state);

        void head(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void tail(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onNextToLast();

        void onTop(int speed);

        void onBottom(int speed);
    }

    private PullRefreshLinearLayout mPullLyt;
    private ReachEdgeListener reachEdgeListener = null;

    public void setReachEdgeListener(ReachEdgeListener reachEdgeListener) {
        this.reachEdgeListener = reachEdgeListener;
    }

    /**
     * Receives the first visible row on every scroll frame, before any other handling, even when
     * the list is empty.
     */
    public interface MyScrollListener {
        void onMyScroll(int firstVisibleItem);
    }

    private MyScrollListener myScrollListener = null;

    public void setMyScrollListener(MyScrollListener myScrollListener) {
        this.myScrollListener = myScrollListener;
    }

    public MyOnScrollBufferAnimListener(PullRefreshLinearLayout mPullLyt) {
        this.mPullLyt = mPullLyt;
    }

    /**
     * Only forwards the state; the speed logic does not use scroll state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (reachEdgeListener != null) {
            reachEdgeListener.onScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (myScrollListener != null) {
                myScrollListener.onMyScroll(firstVisibleItem);
            }

            if (totalItemCount > 0) {

                if (reachEdgeListener != null) {
                    reachEdgeListener.head(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                // The second-to-last row is the lowest visible one, so store the time and how far
                // its bottom sits from the list's bottom as the start point for the next speed
                // sample.
                if (lastVisibleItem == totalItemCount - 2) {
                    previousLastVisibleItem = lastVisibleItem;
                    previousEventTimeLast = System.currentTimeMillis();

                    View lastView = listView.getChildAt(visibleItemCount - 1);
                    if (lastView != null) {
                        secondlastViewBottom = lastView.getBottom() - listView.getBottom();
                    }
                } else if (lastVisibleItem == totalItemCount - 1) {//到达列表底部

                    View lastView = listView.getChildAt(visibleItemCount - 1);
                    if (lastView != null) {
                        long now = System.currentTimeMillis();
                        // No baseline, for example when the list jumped straight to the last row:
                        // record a start position and report speed 0.
                        if (previousEventTimeLast == 0) {//可能发生惯性滑动
                            lastViewBottom = lastView.getBottom();
                            previousEventTimeLast = now;
                            speedLast = 0;
                        } else if (now - previousEventTimeLast > 1) {
                            if (previousLastVisibleItem == totalItemCount - 2) {
                                // Distance covered since the second-to-last frame, scaled to
                                // pixels per second: 60 px over 20 ms gives 60 * 1000 / 20 = 3000.
                                speedLast = (int) ((secondlastViewBottom + listView.getBottom() - lastView.getTop()) * 1000 / (now - previousEventTimeLast));
                            } else if (previousLastVisibleItem == totalItemCount - 1) {
                                // The last row was already visible on the previous frame, so speed
                                // is how far its bottom moved: 1200 to 1150 in 16 ms gives 50 *
                                // 1000 / 16 = 3125.
                                speedLast = (int) ((lastViewBottom - lastView.getBottom()) * 1000 / (now - previousEventTimeLast));
                            } else {
                                speedLast = 0;
                            }
                            lastViewBottom = lastView.getBottom();
                            previousEventTimeLast = now;
                        }
                    } else {
                        speedLast = 0;
                    }

                    previousLastVisibleItem = lastVisibleItem;
                } else {
                    // Away from the bottom rows: drop the baseline so a later arrival starts
                    // fresh.
                    previousLastVisibleItem = lastVisibleItem;
                    previousEventTimeLast = 0;
                }


                // Mirror of the bottom logic for the top: with row 1 first, store its top edge as
                // the sample start.
                if (firstVisibleItem == 1) {
                    previousFirstVisibleItem = firstVisibleItem;
                    previousEventTimeFirst = System.currentTimeMillis();

                    View firstView = listView.getChildAt(0);
                    if (firstView != null) {
                        secondViewTop = firstView.getTop();
                    }
                } else if (firstVisibleItem == 0) {//到达列表顶部
                    View firstView = listView.getChildAt(0);
                    if (firstView != null) {
                        long now = System.currentTimeMillis();
                        if (previousEventTimeFirst == 0) {//可能发生惯性滑动
                            firstViewTop = firstView.getTop();
                            previousEventTimeFirst = now;
                            speedFirst = 0;
                        } else if (now - previousEventTimeFirst > 1) {
                            if (previousFirstVisibleItem == 0) {
                                speedFirst = (int) ((firstViewTop - firstView.getTop()) * 1000 / (now - previousEventTimeFirst));
                            } else if (previousFirstVisibleItem == 1) {
                                // Coming from row 1, distance runs from row 1's saved top to the
                                // new first child's bottom.
                                speedFirst = (int) ((secondViewTop - firstView.getBottom()) * 1000 / (now - previousEventTimeFirst));
                            } else {
                                speedFirst = 0;
                            }
                            firstViewTop = firstView.getTop();
                            previousEventTimeFirst = now;
                        }
                    } else {
                        speedFirst = 0;
                    }

                    previousFirstVisibleItem = firstVisibleItem;
                } else {
                    previousFirstVisibleItem = firstVisibleItem;
                    previousEventTimeFirst = 0;
                }

                // Only a first child top of exactly 0 counts as at-top; a set listener takes the
                // speed instead of the pull layout.
                if (firstVisibleItem == 0) {// 当数据未填满屏幕时，上拉需要回弹到顶部

                    View fistItemView = listView.getChildAt(0);
                    if (fistItemView != null && fistItemView.getTop() == 0) {
                        if (reachEdgeListener != null) {
                            reachEdgeListener.onTop(speedFirst);
                        } else {
                            mPullLyt.bufferAnimDown(speedFirst);
                        }
                    }
                }

                // Fires when exactly two rows remain below the visible ones, and repeats on every
                // scroll frame while that holds.
                if (firstVisibleItem + visibleItemCount == totalItemCount - 2 && reachEdgeListener != null) {
                    reachEdgeListener.onNextToLast();
                }

                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 当数据未填满屏幕时，下拉需要回弹到底部

                    View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
                    // At-bottom means the last child's bottom equals the list height; a partly
                    // shown last row does not count.
                    if (lastItemView != null && listView.getHeight() == lastItemView.getBottom()) {
                        if (reachEdgeListener != null) {
                            reachEdgeListener.onBottom(speedLast);
                        } else {
                            mPullLyt.bufferAnimUp(speedLast);
                        }
                    }
                }

                // tail runs after all of the frame's edge handling, mirroring head at the start.
                if (reachEdgeListener != null) {
                    reachEdgeListener.tail(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        } catch (Exception e) {
        }
    }

}
