/*
 * Shows adapter items side by side in a strip that scrolls horizontally. The scroll is one number,
 * mScrollX, a content x changed by drags, flings and clamps. Each layout pass trims children that
 * left the visible window, adds adapter views that entered it through fillList, and places them
 * with positionItems. Children hold consecutive adapter positions starting at mFirstPosition, so a
 * child's index plus mFirstPosition gives its position. A data change only sets a flag, and the
 * next layout lays the children out again starting at item 0.
 */
package com.zenrerel.effectimage.libs.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out left to right: items come from a ListAdapter, only the visible ones are
 * attached, the strip scrolls and flings by touch, and a tap reports the item through the
 * AdapterView OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** adapter position of child 0 */
    private int mFirstPosition = 0;
    /** x of child 0 in content coordinates (item 0 starts at 0) */
    private int mFirstLeft = 0;
    /** content x shown at the left edge */
    private int mScrollX = 0;
    /** known once the last item has been laid out */
    private int mMaxScrollX = Integer.MAX_VALUE;
    /**
     * Set by the observer and setAdapter and consumed by the next onLayout, which recycles all
     * children and restarts at position 0 and content x 0.
     */
    private boolean mDataChanged = false;
    /**
     * Detached item views waiting for reuse. obtainView takes from the head and recycle adds to
     * the tail, both only when the adapter reports a single view type.
     */
    private Queue<View> mRecycled = new LinkedList<View>();
    /**
     * Holds only the fling motion; onLayout copies its current x into mScrollX on each pass while
     * it runs.
     */
    private Scroller mScroller;
    private GestureDetector mGesture;

    /**
     * Any change or invalidation of the data forces a full rebuild at the next layout; the
     * attached children are not patched.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted by onLayout while a fling runs, so each frame asks for another layout that reads the
     * scroller's next position; the chain stops once the scroller is finished.
     */
    private Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer leaves the old adapter first, so its later changes no longer trigger
        // layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Pooled and attached views came from the old adapter and are dropped rather than handed
        // to the new one; the scroll returns to the start and any fling stops.
        mRecycled.clear();
        removeAllViewsInLayout();
        mScroller.forceFinished(true);
        mScrollX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // the strip has no selected item
        return null;
    }

    @Override
    public void setSelection(int position) {
        // the strip has no selected item
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // wrap_content: as tall as the first item
            View child = obtainView(0);
            ViewGroup.LayoutParams lp = getItemLayoutParams(child);
            // The first item is measured with its own fixed height or unbounded. For example, a
            // 120 px item with 10 px padding above and below gives 140, which AT_MOST 100 cuts to
            // 100.
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(getChildWidthSpec(lp), childHeightSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // The probe view goes to the pool so the first real layout can pass it back to the
            // adapter as convertView.
            recycle(child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            for (int i = 0; i < getChildCount(); i++) {
                recycle(getChildAt(i));
            }
            removeAllViewsInLayout();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mMaxScrollX = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        // A running fling supplies the scroll position; computeScrollOffset advances it to the
        // current time.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        if (mScrollX < 0) {
            mScrollX = 0;
            mScroller.forceFinished(true);
        }
        fillList();
        // The end limit is known only after fillList has reached the last item, so a second
        // fillList runs after the clamp to fill any gap that the smaller scroll opens. Example:
        // five 100 px items in a 300 px window give a limit of 200, so a scroll of 260 becomes
        // 200.
        if (mScrollX > mMaxScrollX) {
            mScrollX = mMaxScrollX;
            mScroller.forceFinished(true);
            fillList();
        }
        positionItems();
        if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }

    /** drops the items out of sight and adds the ones that came into sight */
    private void fillList() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();
        // off the left edge
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            // A child is kept while its right edge passes mScrollX. Example: with 100 px items,
            // mFirstLeft 0 and mScrollX 150, child 0 ends at 100 and goes, leaving mFirstLeft 100
            // and mFirstPosition 1; the next child ends at 200 and stays.
            if (mFirstLeft + child.getMeasuredWidth() > mScrollX) {
                break;
            }
            mFirstLeft += child.getMeasuredWidth();
            mFirstPosition++;
            removeViewInLayout(child);
            recycle(child);
        }
        // contentRight is the content x just past the last child, summed from the measured widths.
        int contentRight = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            contentRight += getChildAt(i).getMeasuredWidth();
        }
        // off the right edge
        while (getChildCount() > 0) {
            View child = getChildAt(getChildCount() - 1);
            int childLeft = contentRight - child.getMeasuredWidth();
            // A child is dropped only when it starts at or beyond the right end of the window.
            if (childLeft < mScrollX + viewWidth) {
                break;
            }
            contentRight = childLeft;
            removeViewInLayout(child);
            recycle(child);
        }
        // new items on the right
        int nextPosition = mFirstPosition + getChildCount();
        // Appends the positions after the last child until the window's right end is covered or
        // the adapter runs out.
        while (contentRight < mScrollX + viewWidth && nextPosition < count) {
            View child = addItem(nextPosition, -1);
            contentRight += child.getMeasuredWidth();
            nextPosition++;
        }
        if (nextPosition >= count) {
            // Once the last item is attached, the limit is how far its right edge lies beyond one
            // window, and it is never below 0. Example: contentRight 500 and viewWidth 300 give
            // 200.
            mMaxScrollX = Math.max(0, contentRight - viewWidth);
        }
        // new items on the left
        while (mFirstLeft > mScrollX && mFirstPosition > 0) {
            // Prepends earlier positions while a gap shows at the left, as after scrolling back;
            // mFirstLeft moves left by each new width.
            View child = addItem(mFirstPosition - 1, 0);
            mFirstPosition--;
            mFirstLeft -= child.getMeasuredWidth();
        }
    }

    private void positionItems() {
        // Content x becomes view x by subtracting mScrollX. With mFirstLeft 100 and mScrollX 150,
        // child 0 is placed at paddingLeft - 50 and is partly cut off.
        int x = getPaddingLeft() + mFirstLeft - mScrollX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width;
        }
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = getItemLayoutParams(child);
        // Index -1 appends and 0 prepends, which keeps child order equal to adapter order.
        addViewInLayout(child, index, lp, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The spec comes from this view's inner height: MATCH_PARENT gets it exactly, WRAP_CONTENT
        // at most that, and a fixed height as given.
        int childHeightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height);
        child.measure(getChildWidthSpec(lp), childHeightSpec);
        return child;
    }

    private View obtainView(int position) {
        View convertView = mAdapter.getViewTypeCount() == 1 ? mRecycled.poll() : null;
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(View child) {
        // views are reused only when the adapter has one view type
        if (mAdapter != null && mAdapter.getViewTypeCount() == 1) {
            mRecycled.offer(child);
        }
    }

    private ViewGroup.LayoutParams getItemLayoutParams(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // Items without params take their natural width and the full strip height.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return lp;
    }

    private int getChildWidthSpec(ViewGroup.LayoutParams lp) {
        // Only a fixed width is imposed; MATCH_PARENT and WRAP_CONTENT both measure unbounded, so
        // the item takes the width it reports.
        if (lp.width >= 0) {
            return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the items take no touches of their own: taps and drags belong to the strip
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and is consumed, so the strip keeps receiving the rest
        // of the gesture.
        mGesture.onTouchEvent(event);
        return true;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching stops a running fling, and returning true lets the detector report the
            // scroll, fling or tap that follows.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current one, so dragging left raises mScrollX
            // and shows later items; the bounds are applied in onLayout.
            mScrollX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a rightward fling must lower the scroll x. The upper
            // bound stays Integer.MAX_VALUE until the last item is laid out, and onLayout clamps
            // the scroll then.
            mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                // Hit rects are in this view's coordinates, like the event; the child index plus
                // mFirstPosition is the adapter position.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    int position = mFirstPosition + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
