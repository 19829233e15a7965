// Replaces SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: a layout that
// hosts one content view and runs the refresh / load-more listeners when it is pulled at either end.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

/**
 * Hosts its content child (the one child declared in the layout XML). Pulling down while the
 * content is at its top shows the header and, once released past the header's size, runs the
 * refresh listener; pulling up at the bottom (or scrolling a RecyclerView to its end, when auto
 * load-more is on) shows the footer and runs the load-more listener. The header or footer stays
 * shown until finishRefresh / finishLoadMore. The header and footer come from the default creators.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final boolean mHorizontal;
    private final int mTouchSlop;
    private final int mHeaderSize;
    private final int mFooterSize;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private int[] mPrimaryColors;
    private View mContent;
    /** The view whose scroll position decides whether a pull is allowed (the content or a RecyclerView in it). */
    private View mScrollable;

    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mNoMoreData = false;

    /** Offset of the content along the pull axis: above 0 the header shows, below 0 the footer. */
    private float mSpinner;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mDraggingToHeader;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /** horizontal: pulls run along x (header on the left, footer on the right). */
    protected SmartRefreshLayout(Context context, AttributeSet attrs, boolean horizontal) {
        // The attrs go only to ViewGroup, so the library's own XML attributes, such as
        // srlEnableLoadMore or srlPrimaryColor, have no effect in this stub, while the library
        // reads them here.
        super(context, attrs);
        mHorizontal = horizontal;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeaderSize = (int) (60 * density);
        mFooterSize = (int) (60 * density);

        mRefreshHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mRefreshFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        if (mPrimaryColors != null) {
            mRefreshHeader.setPrimaryColors(mPrimaryColors);
            mRefreshFooter.setPrimaryColors(mPrimaryColors);
        }
        if (mHorizontal) {
            if (mRefreshHeader.getView() instanceof LinearLayout) {
                ((LinearLayout) mRefreshHeader.getView()).setOrientation(LinearLayout.VERTICAL);
            }
            if (mRefreshFooter.getView() instanceof LinearLayout) {
                ((LinearLayout) mRefreshFooter.getView()).setOrientation(LinearLayout.VERTICAL);
            }
        }
        addView(mRefreshHeader.getView());
        addView(mRefreshFooter.getView());
    }

    // ---------------------------------------------------------------- settings

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        if (!mManualLoadMore) {
            mEnableLoadMore = listener != null;
        }
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    /** Load more as soon as a RecyclerView content is scrolled to its end. */
    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    /** When false, loading more by pulling or scrolling needs content longer than the layout. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
    }

    /** When true, finishing a load scrolls the new items into the footer's place. */
    public void setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorIds) {
        int[] colors = new int[primaryColorIds.length];
        for (int i = 0; i < primaryColorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorIds[i]);
        }
        mPrimaryColors = colors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
        return this;
    }

    public RefreshState getState() {
        return mState;
    }

    // ---------------------------------------------------------------- refresh / load more

    /** Shows the header and runs the refresh listener, once the layout is attached and idle. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mEnableRefresh && mRefreshListener != null) {
                    startRefresh();
                }
            }
        });
    }

    /** Shows the footer and runs the load-more listener, once the layout is attached and idle. */
    public void autoLoadMore() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mEnableLoadMore && mLoadMoreListener != null && !mNoMoreData) {
                    startLoadMore();
                }
            }
        });
    }

    /**
     * The header closes at once and the state goes straight to None, unlike the library, which
     * first passes through RefreshFinish and waits out the header's finish delay before closing.
     */
    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    /**
     * The footer closes at once and the state goes straight to None, unlike the library, which
     * first passes through LoadFinish and waits out the footer's finish delay before closing.
     */
    public void finishLoadMore() {
        if (mState != RefreshState.Loading) {
            return;
        }
        setState(RefreshState.None);
        if (mEnableScrollContentWhenLoaded && mScrollable != null && canScroll(1)) {
            // The content moves back by the footer's size and scrolls on by as much: the items
            // stay where they are and the new ones show in the footer's place.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            int distance = (int) -mSpinner;
            mSpinner = 0;
            applySpinner();
            if (mHorizontal) {
                mScrollable.scrollBy(distance, 0);
            } else {
                mScrollable.scrollBy(0, distance);
            }
        } else {
            animateSpinner(0);
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        setNoMoreData(true);
    }

    /** With no more data, pulling up or reaching the end no longer loads. A refresh clears it. */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mRefreshFooter.setNoMoreData(noMoreData);
    }

    private void startRefresh() {
        setNoMoreData(false);
        setState(RefreshState.Refreshing);
        animateSpinner(mHeaderSize);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-mFooterSize);
        mLoadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        mState = state;
        if (old != state) {
            mRefreshHeader.onStateChanged(this, old, state);
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private boolean canPullToRefresh() {
        return mState == RefreshState.None && mEnableRefresh && mRefreshListener != null && !canScroll(-1);
    }

    private boolean canLoadMoreAtEnd() {
        return mState == RefreshState.None && mEnableLoadMore && mLoadMoreListener != null && !mNoMoreData
                && !canScroll(1) && (mEnableLoadMoreWhenContentNotFull || canScroll(-1));
    }

    private boolean canScroll(int direction) {
        if (mScrollable == null) {
            return false;
        }
        return mHorizontal ? mScrollable.canScrollHorizontally(direction) : mScrollable.canScrollVertically(direction);
    }

    // ---------------------------------------------------------------- spinner

    private void animateSpinner(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpinner = (Float) animation.getAnimatedValue();
                applySpinner();
            }
        });
        mAnimator.start();
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHorizontal) {
                child.setTranslationX(mSpinner);
            } else {
                child.setTranslationY(mSpinner);
            }
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    tryStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return mContent != null;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !tryStartDrag(ev)) {
                    return true;
                }
                float along = mHorizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
                if (mDraggingToHeader) {
                    mSpinner = Math.min(Math.max(0, (along - mTouchSlop) * DRAG_RATE), mHeaderSize * 2.5f);
                    setState(mSpinner >= mHeaderSize ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    mSpinner = Math.max(Math.min(0, (along + mTouchSlop) * DRAG_RATE), -mFooterSize * 2.5f);
                    setState(-mSpinner >= mFooterSize ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                applySpinner();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else if (mState == RefreshState.ReleaseToLoad) {
                        startLoadMore();
                    } else {
                        setState(RefreshState.None);
                        animateSpinner(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a drag when the move passes the slop along the pull axis towards an end that may be pulled. */
    private boolean tryStartDrag(MotionEvent ev) {
        if (mContent == null || (mAnimator != null && mAnimator.isRunning())) {
            return false;
        }
        float along = mHorizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
        float across = mHorizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
        if (Math.abs(along) <= mTouchSlop || Math.abs(along) <= Math.abs(across)) {
            return false;
        }
        if (along > 0 && canPullToRefresh()) {
            mDraggingToHeader = true;
            mDragging = true;
        } else if (along < 0 && canLoadMoreAtEnd()) {
            mDraggingToHeader = false;
            mDragging = true;
        }
        if (mDragging && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    // ---------------------------------------------------------------- content

    /** Loads more when a RecyclerView content is scrolled onto its end. */
    private final RecyclerView.OnScrollListener mAutoLoadMore = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if ((mHorizontal ? dx : dy) > 0 && mEnableAutoLoadMore && canLoadMoreAtEnd()) {
                startLoadMore();
            }
        }
    };

    private void findContent() {
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the header and footer made in the constructor are skipped. A RefreshHeader or
            // RefreshFooter declared as a child in the layout XML is therefore taken as the
            // content here, while the library uses such a child as its header or footer.
            if (child != mRefreshHeader.getView() && child != mRefreshFooter.getView()) {
                content = child;
                break;
            }
        }
        if (content == mContent) {
            return;
        }
        if (mScrollable instanceof RecyclerView) {
            ((RecyclerView) mScrollable).removeOnScrollListener(mAutoLoadMore);
        }
        mContent = content;
        mScrollable = content == null ? null : findScrollable(content);
        if (mScrollable instanceof RecyclerView) {
            ((RecyclerView) mScrollable).addOnScrollListener(mAutoLoadMore);
        }
    }

    /** The content itself, or the first RecyclerView inside it. */
    private static View findScrollable(View content) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof RecyclerView) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findContent();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            contentWidth = mContent.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        measureEdge(mRefreshHeader.getView(), mHeaderSize, innerWidth, innerHeight);
        measureEdge(mRefreshFooter.getView(), mFooterSize, innerWidth, innerHeight);
    }

    private void measureEdge(View view, int size, int innerWidth, int innerHeight) {
        int w = mHorizontal ? size : innerWidth;
        int h = mHorizontal ? innerHeight : size;
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            mContent.layout(cl, ct, cl + mContent.getMeasuredWidth(), ct + mContent.getMeasuredHeight());
        }
        View header = mRefreshHeader.getView();
        View footer = mRefreshFooter.getView();
        if (mHorizontal) {
            header.layout(left - header.getMeasuredWidth(), top, left, top + header.getMeasuredHeight());
            footer.layout(right, top, right + footer.getMeasuredWidth(), top + footer.getMeasuredHeight());
        } else {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
        applySpinner();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Plain margin params are made, so the library's own child attributes, such as
        // layout_srlSpinnerStyle or layout_srlBackgroundColor, are not read in this stub.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
