/*
 * A ListView that turns a downward drag starting at the top of the list into pull-to-refresh,
 * driving a PullHeadView header through four states: hidden, pulling, ready to release and
 * refreshing. onTouchEvent passes every event first to handleUpDownEvent, which reports at most
 * one scroll-up or scroll-down per gesture to an OnUpDownListener. When a header exists and
 * pulling is enabled, the event then goes to handleTouchEvent, which scales finger travel and
 * moves the header's top padding. changeHeadState updates the header views and mCurrentState
 * together. The view registers itself as its own scroll listener and forwards scroll callbacks to
 * a separately stored listener.
 */
package com.smart.gome.youku.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smart.gome.R;
import com.smart.gome.youku.util.ViewUtils;

/**
 * 下拉刷新View， 使用该类，需要将其他逻辑代码加入{@link OnRefreshListener}接口
 *
 */
public class PullRefreshView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is multiplied by this to give the header stretch, so a 100-pixel drag opens
     * the header by 36 pixels.
     */
    private final float STEP_RATIO = 0.36f;  //下拉位移和手指down/up位移的比例常量
    /**
     * Set once a gesture is anchored at the list top; handleTouchEvent computes distance only
     * while this is true, otherwise distance stays 0.
     */
    private boolean mFirstPointCoords = false;  //是否记录手指touch屏幕时y坐标的开关
    private int mFirstYPos;  //手指down时，记录的y坐标初始值

    /**
     * Read only in initView to decide whether the header is built, so constructors set it before
     * calling initView.
     */
    public boolean HAS_HEADER = true; //默认使用HeaderView
    private boolean isCanPullRefresh = true;//默认可以使用下拉刷新功能
    private boolean isAutoLoading = true;//默认可以使用自动加载数据功能

    /**
     * Measured once; a top padding of minus this height hides the header and a padding of 0 shows
     * it fully.
     */
    private int mHeadViewHeight; //HeadView初始布局高度
    private PullHeadView mHeadView;  //下拉头组件

    /**
     * Used only by handleScrollDirectionEvent, separately from the pull-to-refresh anchor.
     */
    private boolean mIsSDFirstPointRecorded = false;  //是否已记录滑动方向起点
    private float mSDFirstY;  //手指滑动方向的y坐标初始值

    /**
     * Stays null when no header is built; changeHeadState returns early in that case.
     */
    private ListState mCurrentState;  //当前ListView的状态
    private OnRefreshListener mOnRefreshListener;  //手指抬起触发的监听
    private OnScrollListener mOnScrollListener;  //滚动监听

    /**
     * 处理手指上下滑动
     */
    private boolean mUpDownActionRecorded = false;
    /**
     * Raw screen Y where the current gesture started, or -1 when no start has been recorded.
     */
    private int mUpDownPositionY = -1;
    private OnUpDownListener mOnUpDownListener;

    private Context mContext;

    public void setOnUpDownListener(OnUpDownListener l) {
        mOnUpDownListener = l;
    }

    /**
     * HAS_HEADER is assigned before initView runs, so the header follows hasPullHeader.
     */
    public PullRefreshView(Context c, boolean hasPullHeader) {
        super(c);
        HAS_HEADER = hasPullHeader;
        initView(c);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML attribute is read before initView so that header creation follows the layout
        // setting.
        ConfigListViewProperty(context, attrs);
        initView(context);
    }

    public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConfigListViewProperty(context, attrs);
        initView(context);
    }

    public PullRefreshView(Context context) {
        super(context);
        initView(context);
    }

    private void ConfigListViewProperty(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the styleable and defaults to true when absent.
        TypedArray arrayType = context.obtainStyledAttributes(attrs, R.styleable.pull_listview_header_toggle);

        /**
         * 获取XML中是否有添加是否包含HeaderPullView
         */
        HAS_HEADER = arrayType.getBoolean(0, true);

        // The TypedArray is returned to the system pool once its value has been copied out.
        arrayType.recycle();
    }

    private void initView(Context context) {

        mContext = context;

        if (HAS_HEADER) {

            mHeadView = new PullHeadView(mContext);
            // Added as a non-selectable header with no data object, so it sits above all adapter
            // rows.
            addHeaderView(mHeadView, null, false);

            // The header is measured before any layout pass so that getMeasuredHeight returns its
            // real height instead of 0.
            ViewUtils.measureView(mHeadView);

            mHeadViewHeight = mHeadView.getMeasuredHeight();
            mHeadView.setPadding(0, mHeadViewHeight * -1, 0, 0);
            mHeadView.invalidate();

            mCurrentState = ListState.INIT_STATE;
        }

        // super is called because this class's setOnScrollListener only stores the listener;
        // registering this view lets onScroll and onScrollStateChanged forward to it.
        super.setOnScrollListener(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Runs for every event, even when pulling is disabled or no header exists.
        handleUpDownEvent(event);

        if (HAS_HEADER && isCanPullRefresh) {
            handleTouchEvent(event);
        }
        // Always handed to ListView as well, so normal scrolling continues during a pull.
        return super.onTouchEvent(event);
    }

    // 处理收缩不同状态的监听
    private void handleUpDownEvent(MotionEvent event) {
        // The whole method does nothing until an OnUpDownListener is set.
        if (mOnUpDownListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so that the list's own scrolling does not
                    // shift the measured distance.
                    mUpDownPositionY = (int) event.getRawY();
                    mUpDownActionRecorded = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Anchors on the first move when no down position was recorded for this
                    // gesture.
                    if (mUpDownPositionY == -1) {
                        mUpDownPositionY = (int) event.getRawY();
                    }
                    int distY = (int) (event.getRawY() - mUpDownPositionY);
                    // A 20-pixel threshold: starting at 500 and moving to 525 gives 25 and fires
                    // onScrollDown once; later moves are ignored until the finger lifts.
                    if (distY > 20) {
                        if (!mUpDownActionRecorded && mOnUpDownListener != null) {
                            mUpDownActionRecorded = true;
                            mOnUpDownListener.onScrollDown();
                        }
                    } else if (distY < -20) {
                        if (!mUpDownActionRecorded && mOnUpDownListener != null) {
                            mUpDownActionRecorded = true;
                            mOnUpDownListener.onScrollUp();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Clearing both values lets the next gesture report a direction again.
                    mUpDownActionRecorded = false;
                    mUpDownPositionY = -1;
                    break;
            }
        }
    }

    /**
     * 处理下拉刷新的触屏事件
     */
    public void handleTouchEvent(MotionEvent event) {
        // 实时的Y坐标
        int currentYPos = (int) event.getY();
        int distance = 0;

        // Example: anchored at 200, finger now at 450, gives (250 * 0.36) = 90 pixels of stretch.
        if (mFirstPointCoords) {
            // 滑动距离
            distance = (int) ((currentYPos - mFirstYPos) * STEP_RATIO);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Anchoring only while the first row is visible keeps drags that start mid-list
                // from opening the header.
                if (getFirstVisiblePosition() == 0 && !mFirstPointCoords) {
                    mFirstYPos = currentYPos;
                    mFirstPointCoords = true;
                    if (isVerticalFadingEdgeEnabled()) {
                        setVerticalScrollBarEnabled(false);
                    }
                    changeHeadState(ListState.INIT_STATE);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // While refreshing a release is ignored; the header stays until onRefreshComplete
                // or hideRefreshingState runs.
                if (mCurrentState != ListState.REFRESHING && mFirstPointCoords) {
                    // 当手指离开屏幕的时刻，处于初始状态，则停止滚动
                    if (mCurrentState == ListState.INIT_STATE) {
                        mFirstPointCoords = false;
                    }

                    // 当手指离开屏幕的时刻，处于准备状态，则弹回
                    if (mCurrentState == ListState.PULL_TO_REFRESH) {
                        // Released before the threshold, so the header collapses and the anchor is
                        // cleared.
                        changeHeadState(ListState.INIT_STATE);
                        mFirstPointCoords = false;
                    }

                    // 当手指离开屏幕的时刻，释放刷新状态则开始刷新
                    if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                        // Released past the threshold: the header is pinned at full height and the
                        // listener fires; the anchor stays set until onRefreshComplete clears it.
                        changeHeadState(ListState.REFRESHING);

                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    }

                }

                break;

            case MotionEvent.ACTION_MOVE:

                // 因为在滑动的时候会经过getFirstVisiblePosition()为0的时候，所以此处要在此做判断
                if (getFirstVisiblePosition() == 0) {
                    if (isVerticalFadingEdgeEnabled()) {
                        setVerticalScrollBarEnabled(false);
                    }

                } else {
                    if (!isVerticalScrollBarEnabled()) { // 不在顶部时重新显示滚动条
                        setVerticalScrollBarEnabled(true);
                    }
                }

                // 判断手指点击的时候，是否是处于顶部，处于顶部才记录手指的位置
                if (getFirstVisiblePosition() == 0 && !mFirstPointCoords) {
                    mFirstYPos = currentYPos;
                    mFirstPointCoords = true;
                    changeHeadState(ListState.INIT_STATE);
                }

                if (mCurrentState != ListState.REFRESHING && mFirstPointCoords) {

                    // 如果松开了
                    if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                        // Keeps the list pinned at the top so further dragging grows the header
                        // instead of scrolling rows.
                        setSelection(0);
                        // With a 100-pixel header, dropping back to a distance of 80 returns to
                        // PULL_TO_REFRESH, and any distance of 0 or less returns to INIT_STATE.
                        if (distance < mHeadViewHeight && distance > 0) {// 下拉头距顶部伸缩距离大于本身的高度是RELEASE_To_REFRESH状态
                            changeHeadState(ListState.PULL_TO_REFRESH);
                        } else if (distance <= 0) {
                            changeHeadState(ListState.INIT_STATE);
                        }
                    }

                    // 如果是拉下
                    if (mCurrentState == ListState.PULL_TO_REFRESH) {
                        setSelection(0);
                        // The extra 5 pixels give hysteresis: with a 100-pixel header, release is
                        // reached at 105 but left only below 100.
                        if (distance >= mHeadViewHeight + 5) {
                            changeHeadState(ListState.RELEASE_TO_REFRESH);
                        } else if (distance <= 0) {
                            changeHeadState(ListState.INIT_STATE);
                        }
                    }

                    // 开始是初始状态
                    if (mCurrentState == ListState.INIT_STATE && distance > 0) {
                        // Any downward travel from the anchor starts the pull.
                        changeHeadState(ListState.PULL_TO_REFRESH);
                    }

                    // 经过改变离监听停止的时候，判断方向,即ListView的伸缩状态
                    if (mCurrentState == ListState.PULL_TO_REFRESH
                            || mCurrentState == ListState.RELEASE_TO_REFRESH) {
                        // Example: distance 90 with a 100-pixel header gives padding -10, showing
                        // all but 10 pixels.
                        changeHeadPadding(distance);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 主动显示刷新状态，如页面初始进入时
     */
    public void showRefreshingState() {

        // Shows the header fully and fires the refresh listener without any gesture.
        changeHeadState(ListState.REFRESHING);

        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }

    }
    
    
    /**
     * 主动隐藏刷新状态
     */
    public void hideRefreshingState() {

        changeHeadState(ListState.INIT_STATE);
        
    }

    /**
     * 刷新完成
     */
    public void refreshComplete(boolean refreshResult) {
        // Only changes the header's look; state and padding stay as they are until
        // onRefreshComplete runs. Needs the header to exist.
        mHeadView.showRefreshCompleteState(refreshResult);
    }

    /**
     * 记录滑动方向的起点
     */
    public void handleScrollDirectionEvent(MotionEvent event) {
        // 实时竖直位置
        float currentY = event.getY();
        int distance = 0;

        if (mIsSDFirstPointRecorded) {
            distance = (int) (currentY - mSDFirstY);
        }

        // The anchor is set on down, or on the first move if down was missed, and cleared on up or
        // cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mIsSDFirstPointRecorded) {
                    mSDFirstY = currentY;
                    mIsSDFirstPointRecorded = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsSDFirstPointRecorded = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsSDFirstPointRecorded) {
                    mSDFirstY = currentY;
                    mIsSDFirstPointRecorded = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下拉HeadView高度改变
     */
    private void changeHeadPadding(int blowUpValue) {
        // Padding is distance minus header height, so the header is fully shown when the stretch
        // equals its height.
        mHeadView.setPadding(0, blowUpValue - mHeadViewHeight, 0, 0);
        mHeadView.setBlowUpProgress(blowUpValue);
    }

    /**
     * 下拉HeadView文字内容改变
     * <p>
     * 1.刚开始显示下拉，
     * 2.松开刷新状态，
     * 3.刷新状态，
     * 4.刷新完成
     */
    private void changeHeadState(ListState state) {
        // Without a header there is nothing to update and the state is not tracked.
        if (mHeadView == null) {
            return;
        }
        // A repeated request for the current state is skipped, except from INIT_STATE, where the
        // header is reset and redrawn again.
        if (mCurrentState == ListState.INIT_STATE || mCurrentState != state) {
            switch (state) {
                case INIT_STATE:
                    mHeadView.setPadding(0, mHeadViewHeight * -1, 0, 0);
                    mHeadView.showInitState();
                    break;

                case PULL_TO_REFRESH:
                    // Passing true tells the header the pull came back down from the release state
                    // rather than starting fresh.
                    if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                        mHeadView.showPullState(true);
                    } else {
                        mHeadView.showPullState(false);
                    }
                    break;

                case RELEASE_TO_REFRESH:
                    mHeadView.showReleaseState();
                    break;

                case REFRESHING:
                    // Zero padding shows the whole header for as long as refreshing lasts.
                    mHeadView.setPadding(0, 0, 0, 0);
                    mHeadView.showRefreshingState();
                    break;

                default:
                    break;
            }
            mCurrentState = state;
        }
    }

    /**
     * 刷新完成调用方法
     */
    public void onRefreshComplete() {
        // Clearing the anchor makes the next gesture re-anchor at the top; the header is hidden
        // and the list returns to its first row.
        mFirstPointCoords = false;
        changeHeadState(ListState.INIT_STATE);
        invalidateViews();
        setSelection(0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 滚动监听
     */
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; ListView itself keeps this view registered as the scroll listener.
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 下拉刷新回调
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    public void onRefresh() {
        // Fires only when a header is built, unlike showRefreshingState.
        if (mOnRefreshListener != null && HAS_HEADER) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed without reaching ListView, so they never scroll the list.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException from drawing children is caught and printed instead of
        // propagating out of the draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (java.lang.IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoLoading() {
        return isAutoLoading;
    }

    /**
     * 显示加载动画
     */
    public void showListLoading() {
        // Shows the header in its refreshing state without calling the refresh listener.
        changeHeadState(ListState.REFRESHING);
    }

    private enum ListState {
        INIT_STATE(0),
        PULL_TO_REFRESH(1),
        RELEASE_TO_REFRESH(2),
        REFRESHING(3);

        ListState(final int newValue) {
            nativeInt = newValue;
        }

        final int nativeInt;
    }

    public void setListAdapter(final BaseAdapter adapter) {
        setAdapter(adapter);
    }

    public void setAdapter(final ListAdapter adapter) {

        super.setAdapter(adapter);
    }

    public boolean isCanPullRefresh() {
        return isCanPullRefresh;
    }

    public void setCanPullRefresh(boolean isCanPullRefresh) {
        this.isCanPullRefresh = isCanPullRefresh;
    }
}
