/*
 * Adds pull-to-refresh and pull-to-load-more to a ListView by drawing the list shifted by mOffset.
 * onTouchEvent turns a drag that starts at the list's top or bottom into half its distance in
 * mOffset, and it updates the header state. dispatchDraw paints the header or footer in the
 * exposed strip, then draws the rows moved by mOffset. Releasing past the header height holds the
 * header in its loading state until setRefreshSuccess is called. Releasing past the footer height
 * only calls the load-more listener. onScrollChanged separately animates rows that were not
 * visible at its previous call.
 */
package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 下拉刷新列表：在顶部下拉超过 header 的高度后松手开始刷新，在底部上拉超过 footer 的高度后松手加载更多。
 * header 和 footer 由 Headable / Footable 画在列表露出的空白处；新出现在顶部、底部的列表项播放指定动画。
 */
public class ZrcListView extends ListView {

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    public interface OnStartListener {
        void onStart();
    }

    private Headable mHeader;
    private Footable mFooter;
    private OnStartListener mOnRefreshStart;
    private OnStartListener mOnLoadMoreStart;
    private int mTopInAnim;
    private int mBottomInAnim;
    /** 上次显示的第一项和最后一项的位置 */
    private int mLastFirst = 0;
    /**
     * Starts at -1, so on the first scroll change every visible row counts as new from the bottom.
     */
    private int mLastLast = -1;
    /** 列表内容的偏移：大于 0 时顶部露出 header，小于 0 时底部露出 footer */
    private int mOffset = 0;
    /** 下拉、上拉的起点 */
    private float mStartY;

    public ZrcListView(Context context) {
        super(context);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadable(Headable header) {
        mHeader = header;
    }

    public void setFootable(Footable footer) {
        mFooter = footer;
    }

    public void setItemAnimForTopIn(int anim) {
        mTopInAnim = anim;
    }

    public void setItemAnimForBottomIn(int anim) {
        mBottomInAnim = anim;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        mOnRefreshStart = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        mOnLoadMoreStart = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands callers this list instead of the AdapterView parent.
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    /**
     * 刷新完成：header 显示成功，稍后收起
     */
    public void setRefreshSuccess() {
        if (mHeader == null) return;
        mHeader.stateChange(Headable.STATE_SUCCESS, null);
        invalidate();
        // Success stays visible for 500 ms, then the header rests and the list jumps back to
        // offset 0 without animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeader.stateChange(Headable.STATE_REST, null);
                mOffset = 0;
                invalidate();
            }
        }, 500);
    }

    private boolean isRefreshing() {
        // LOADING, SUCCESS, FAIL or any other non-drag state counts as refreshing. While
        // refreshing, drags neither move the list nor change the header.
        return mHeader != null && mHeader.getState() != Headable.STATE_REST
                && mHeader.getState() != Headable.STATE_PULL && mHeader.getState() != Headable.STATE_RELEASE;
    }

    private boolean atTop() {
        // An empty list counts as at the top. Otherwise the first row must be position 0 and not
        // scrolled above the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // An empty list also counts as at the bottom, so on an empty list the direction of the
        // pull decides between header and footer.
        return getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isRefreshing()) break;
                // 阻尼：列表只跟着手指移动一半
                int pull = (int) (ev.getY() - mStartY) / 2;
                // Once the list is shifted, the sign of mOffset fixes the direction until it
                // returns to 0. From 0, a pull starts only if the matching header or footer is set
                // and the list sits at that end.
                boolean down = mOffset > 0 || (mOffset == 0 && pull > 0 && mHeader != null && atTop());
                boolean up = mOffset < 0 || (mOffset == 0 && pull < 0 && mFooter != null && atBottom());
                if (!down && !up) {
                    // 列表正常滚动时，起点跟着手指走
                    mStartY = ev.getY();
                    break;
                }
                if (mOffset == 0) {
                    // 开始下拉或上拉，取消列表自己的点击和滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy came from obtain, so it is recycled once the list has seen the
                    // cancel.
                    cancel.recycle();
                }
                // Pulling back past the start clamps to 0; for example, 20 px above the start
                // while shifted down gives 0, and the next move checks the direction again.
                mOffset = down ? Math.max(0, pull) : Math.min(0, pull);
                if (down) {
                    // With a 100 px header, a 250 px drag gives offset 125 and state RELEASE,
                    // while a 150 px drag gives 75 and PULL.
                    mHeader.stateChange(mOffset >= mHeader.getHeight() ? Headable.STATE_RELEASE : Headable.STATE_PULL, null);
                }
                invalidate();
                // The list itself never sees these moves, so it does not scroll while shifted.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A positive offset here implies a header is set, and a negative one implies a
                // footer, because the move step only shifts toward one that is set.
                if (isRefreshing() || mOffset == 0) break;
                if (mOffset > 0 && mHeader.getState() == Headable.STATE_RELEASE) {
                    // 松手刷新：header 停在它的高度上，直到 setRefreshSuccess
                    mOffset = mHeader.getHeight();
                    mHeader.stateChange(Headable.STATE_LOADING, null);
                    invalidate();
                    if (mOnRefreshStart != null) mOnRefreshStart.onStart();
                    return true;
                }
                // The footer never stays open: after the listener is called, the offset goes back
                // to 0 below.
                if (mOffset < 0 && -mOffset >= mFooter.getHeight() && mOnLoadMoreStart != null) {
                    mOnLoadMoreStart.onStart();
                }
                if (mHeader != null) mHeader.stateChange(Headable.STATE_REST, null);
                mOffset = 0;
                invalidate();
                return true;
        }
        // 列表内容画在偏移之后，触点也按偏移换算
        ev.offsetLocation(0, -mOffset);
        boolean handled = super.onTouchEvent(ev);
        // Shifted back because the caller still owns the event.
        ev.offsetLocation(0, mOffset);
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean again = false;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mOffset > 0 && mHeader != null) {
            again = mHeader.draw(canvas, getPaddingLeft(), getPaddingTop(), width, mOffset);
        } else if (mOffset < 0 && mFooter != null) {
            // The footer's rectangle starts the absolute offset above the bottom padding edge and
            // is that many pixels tall.
            again = mFooter.draw(canvas, getPaddingLeft(), getHeight() - getPaddingBottom() + mOffset, width, -mOffset);
        }
        canvas.save();
        canvas.translate(0, mOffset);
        super.dispatchDraw(canvas);
        canvas.restore();
        // A true return from the header or footer, such as the loading header's pulse, schedules
        // another frame.
        if (again) invalidate();
    }

    /**
     * 列表滚动或数据变化后调用：新出现在顶部或底部的列表项播放动画
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            // For example, if rows 5 to 12 were shown and now 7 to 14 are, rows 13 and 14 get the
            // bottom animation. An animation id of 0 means no animation.
            if (position < mLastFirst && mTopInAnim != 0) {
                getChildAt(i).startAnimation(AnimationUtils.loadAnimation(getContext(), mTopInAnim));
            } else if (position > mLastLast && mBottomInAnim != 0) {
                getChildAt(i).startAnimation(AnimationUtils.loadAnimation(getContext(), mBottomInAnim));
            }
        }
        mLastFirst = first;
        mLastLast = first + getChildCount() - 1;
    }
}
