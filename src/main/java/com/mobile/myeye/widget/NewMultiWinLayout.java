/*
 * Lays out video windows as a square grid of cells, binds a player to each cell, puts an add
 * button in each cell that has no player, and turns touch gestures into selection, maximize and
 * paging. setViewCount must run first: it builds the rows and the wndLayouts cells that setWindows
 * attaches players to. Each cell's id is its row-major index, the same index used in the windows
 * array. selectedId, isMaximized and canSwipe are shared by the gesture callbacks. In the grid, a
 * fling asks OnLoadNextGroupListener for another group; in the maximized view, a fling steps to
 * the neighbouring window, or asks for one more window at either end.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taba.cctvpro.R;
import com.mobile.myeye.VideoWndCtrl;
import com.xmgl.vrsoft.VRSoftGLView;

import app.fisheye.player.FishEyePlayerBase;

import listener.OnPlayViewTouchListener;
import callback.MultiWinClickListener;
import listener.OnPageChangeListener;
import callback.WndOptions;

/**
 * Takes gestures from two sources: the layout's own GestureDetector for the grid, and callbacks
 * from each player through setOnViewGestureListener and setZoomListener.
 */
public class NewMultiWinLayout extends LinearLayout implements OnPlayViewTouchListener,
        VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnViewGestureListener {

    /**
     * Players in cell-id order; windows[k] belongs to cell k, at row k / rows and column k % cols.
     */
    private FishEyePlayerBase[] windows;
    private int wndCount, rows, cols;
    private boolean isMaximized = false;
    /**
     * -1 means no window is selected; getSelectedId reports that case as 0.
     */
    private int selectedId = -1; // 当前选中窗口id
    /**
     * Holds drawable resource ids, not colour values: index 0 is the normal border and index 1 the
     * selected border.
     */
    private int[] borderColors = new int[2]; // 边框颜色
    private GestureDetector gestureHelper;
    private OnMultiWndListener multiWndListener;
    /**
     * Cells indexed [row][column], rebuilt by each setViewCount call.
     */
    private RelativeLayout[][] wndLayouts;
    private MultiWinClickListener clickListener;// 按钮class
    private boolean busy = false;
    private OnLoadNextGroupListener loadNextGroupListener;
    private OnPageChangeListener pageChangeListener;

    /**
     * 是否可以滑动
     */
    private boolean canSwipe = true;

    /**
     * 1s 后恢复可滑动; 再次锁定滑动时移除尚未执行的
     */
    private final Runnable unlockSwipe = () -> canSwipe = true;

    public NewMultiWinLayout(Context context) {
        this(context, null);
    }

    public NewMultiWinLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The styled attributes are read once and recycled at once. gestureListener is a field
     * initializer, so it has already run and is non-null when the detector is built here.
     */
    public NewMultiWinLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.newMultiWinLayout);
        this.borderColors[0] = typedArray.getResourceId(R.styleable.newMultiWinLayout_borderNormal, R.drawable.wnd_margin_normal);
        this.borderColors[1] = typedArray.getResourceId(R.styleable.newMultiWinLayout_borderSelected, R.drawable.wnd_margin_selected);
        typedArray.recycle();

        this.gestureHelper = new GestureDetector(this.getContext(),
                this.gestureListener);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Grid paging is off while one window fills the view; in that state the player-level
            // onFling steps between windows instead.
            if (isMaximized || wndCount == 1) {
                return false;
            }
            float x = e2.getX() - e1.getX();
            float y = e2.getY();
            float startX = e1.getY();
            // A rightward drag asks for the previous group (direction 0), anchored at the first
            // window. A leftward drag asks for the next group (1), anchored at the last window. Both
            // ask for a full grid of wndCount windows.
            if (x > 20) {// left to right，向右滑动
                if (loadNextGroupListener != null) {
                    loadNextGroupListener.onLoadGroup(windows[0], 0, wndCount);
                }
            } else if (x < -20) { // right to left 向左滑动
                if (loadNextGroupListener != null) {
                    loadNextGroupListener.onLoadGroup(windows[windows.length - 1], 1, wndCount);
                }
            }
            return true;
        }
    };

    /**
     * Returns the add-button side in pixels: 150 for 4 windows, 120 for 9, 100 for 16, and 120 for
     * any other count.
     */
    private int getImageButtonSize() {
        int size = 150;
        if (wndCount == 4) {
            return 150;
        } else if (wndCount == 9) {
            return 120;

        } else if (wndCount == 16) {
            return 100;

        } else {
            size = 120;
        }
        return size;
    }

    /**
     * Rebuilds the grid from scratch and clears the selection. Rows and columns are both the
     * truncated square root, so 4 gives 2x2, 9 gives 3x3 and 16 gives 4x4. With one window the
     * layout starts maximized and draws no cell border.
     */
    public void setViewCount(int wndCount) {
        clearViews();
        selectedId = -1;
        this.wndCount = wndCount;
        isMaximized = (wndCount == 1);
        cols = rows = (int) Math.sqrt(wndCount);

        wndLayouts = new RelativeLayout[rows][cols];
        this.setOrientation(VERTICAL);
        // The weight sum equals the row count and each row has weight 1, so every row gets an
        // equal share of the height. The columns inside a row are split the same way.
        this.setWeightSum(rows);
        LayoutParams llParam;
        for (int i = 0; i < rows; i++) {
            llParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            LinearLayout hookLayout = new LinearLayout(this.getContext());
            hookLayout.setOrientation(HORIZONTAL);
            hookLayout.setWeightSum(cols);
            llParam.weight = 1.0f;
            for (int j = 0; j < cols; j++) {
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                lp.weight = 1.0f;
                wndLayouts[i][j] = new RelativeLayout(this.getContext());
                // Example: with rows 3, the cell at row 1, column 2 gets id 5. Later code recovers
                // the row as 5 / 3 = 1 and the column as 5 % 3 = 2.
                wndLayouts[i][j].setId(i * rows + j);

                if (!isMaximized) { // 只有在分窗时才有边框，而最大化的时候是没有的
                    wndLayouts[i][j]
                            .setBackgroundResource(R.drawable.wnd_margin_normal);
                }
                hookLayout.addView(wndLayouts[i][j], lp);
            }
            this.addView(hookLayout, llParam);
        }
    }

    /**
     * Empties each row layout before removing the rows, so no cell stays attached to a detached
     * row.
     */
    private void clearViews() {
        for (int i = 0; i < this.getChildCount(); i++) {
            ViewGroup hookLayout = (ViewGroup) this.getChildAt(i);
            if (hookLayout == null) {
                continue;
            }
            hookLayout.removeAllViews();
        }
        this.removeAllViews();
    }

    // 设置视频窗口是最大化还是最小化
    public void setViewVisibility(View v, int visibility) {
        for (int i = 0; i < this.getChildCount(); i++) {
            // id 设置的是 行数*rows+列数，所以除以 this.rows 得到行数
            int groupIndex = v.getId() / this.rows;
            ViewGroup hookLayout = (ViewGroup) this.getChildAt(i);
            if (hookLayout == null) {
                continue;
            }
            for (int j = 0; j < hookLayout.getChildCount(); j++) {
                View view = hookLayout.getChildAt(j);
                if (view.getId() == v.getId()) {
                    continue;
                }

                view.setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    if (this.windows.length > (i * rows + j)) {
                        this.windows[i * rows + j].reset();
                    }
                } else {
                    if (this.windows.length > (i * rows + j)) {
                        this.windows[i * rows + j].clearView();
                    }
                }
            }

            // v's own row is left visible here; only its sibling cells were changed in the inner
            // loop.
            if (i != groupIndex)
                hookLayout.setVisibility(visibility);
        }
    }

    /**
     * 把播放窗口绑定到各个窗口布局，并为空位添加按钮
     */
    public boolean setWindows(FishEyePlayerBase[] windows) {
        if (windows == null) {
            return false;
        }
        this.windows = windows;
        for (int i = 0; i < wndCount; i++) {
            if (i >= windows.length) {
                continue;
            }
            windows[i].attachView(wndLayouts[i / rows][i % cols]);
            windows[i].setOnViewGestureListener(this);
        }


        RelativeLayout.LayoutParams layoutParamsWW = new RelativeLayout.LayoutParams(
                getImageButtonSize(), getImageButtonSize());
        layoutParamsWW.addRule(RelativeLayout.CENTER_IN_PARENT);

        //设置添加窗口按钮
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (i * rows + j < windows.length) {
                } else {//当前窗口布局为空，添加一个按钮
                    final ImageButton mImageButton = new ImageButton(getContext());
                    mImageButton.setBackground(getResources().getDrawable(R.drawable.montion_add_player));
                    mImageButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onAddClick();
                            }
                        }
                    });
                    wndLayouts[i][j].addView(mImageButton, layoutParamsWW);
                }
            }
        }


        // Registers this layout with every player once they are bound.
        this.refreshWindows();
        return true;
    }

    public boolean isMaximized() {
        return this.isMaximized;
    }

    /**
     * Callers always get a usable index: with no selection this returns 0.
     */
    public int getSelectedId() {
        if (selectedId < 0) {
            return 0;
        }
        return selectedId;
    }

    public int getWndCount() {
        return this.wndCount;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Needs a non-null windows array, so setWindows must have run. Passes this layout with 0 to
     * every player's setZoomListener.
     */
    public void refreshWindows() {
        for (FishEyePlayerBase window : windows
                ) {
            window.setZoomListener(0, this);
        }
    }

    /**
     * 刷新窗口
     */
    public void refreshEmptyWindows() {
        for (FishEyePlayerBase window : windows
                ) {
            window.setZoomListener(0, new WndOptions());
        }
    }

    /**
     * 手势滑动中的回调
     */
    @Override
    public void onDragMove(float scrollRatio, View view1, MotionEvent moveEvent) {
        onDragRelease(0, scrollRatio, view1, moveEvent);
    }

    /**
     * 滑动完成以后释放的回调
     */
    @Override
    public void onDragRelease(float DistanceX, float scrollRatio, View moveEvent, MotionEvent upEvent) {
        // Swipe lock, used only in the maximized view. Any ratio other than 1 locks swiping. A
        // ratio of 1 unlocks it 1 s later on the UI thread, only if it was locked and no newer
        // lock happened meanwhile: a lock removes every pending unlock.
        if (!isMaximized) {//非单窗口禁止滑动
            return;
        }
        if (scrollRatio == 1) {
            // 翻页完成后，1s 后才恢复可滑动
            if (!canSwipe) {
                postDelayed(unlockSwipe, 1000);
            }
        } else {
            removeCallbacks(unlockSwipe);
            canSwipe = false;
        }
    }

    @Override
    public boolean onSingleTapUp(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(View wnd, MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (!isMaximized || !canSwipe) {//非单窗口禁止滑动 也不允许滑动
            return true;
        }
        float x = moveEvent.getX() - downEvent.getX();
        float y = moveEvent.getY();
        float startX = downEvent.getY();
        if (x > 20) {// left to right，向右滑动
            switchWindow(0, wnd);
        } else if (x < -20) { // right to left 向左滑动
            switchWindow(1, wnd);
        }
        return true;
    }

    @Override
    public boolean onScroll(View wnd, MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onPinch(float factor, float deltaFactor) {
    }

    public boolean isSwipeEnabled() {
        return canSwipe;
    }

    @Override
    public void onStateChanged(boolean isFull, boolean isDoubleTap) {

    }

    /**
     * Direction 0 steps to the previous window id and direction 1 to the next. At id 0 going back,
     * or at the last player going forward, the listener is asked for one more window next to that
     * player, and nothing moves locally. Otherwise the neighbouring cell becomes the only visible
     * one: the old player is cleared, the new one is reset, selectedId follows the new cell, and
     * the page listener gets the old and new ids.
     */
    public void switchWindow(int i, final View v1) {
        // Row of the window being left; its row layout is hidden if the target sits in another
        // row.
        final int curIndex = v1.getId() / rows;
        //上一页的时候判断是否可以进行上一页操作
        //第一页无需进行上一页操作
        if (i == 0) {
            if (v1.getId() == 0) {
                if (loadNextGroupListener != null) {
                    loadNextGroupListener.onLoadGroup(windows[v1.getId()], 0, 1);
                }
            }
        }
        //下一页的时候判断是否可以进行下一页操作
        if (i == 1) {
            int v1Length = windows.length - 1;
            if (v1.getId() == v1Length) {
                if (loadNextGroupListener != null) {
                    loadNextGroupListener.onLoadGroup(windows[v1.getId()], 1, 1);
                }
            }
        }
        for (int m = 0; m < this.getChildCount(); m++) {
            ViewGroup hookLayout = (ViewGroup) this.getChildAt(m);
            if (hookLayout == null) {
                continue;
            }
            for (int j = 0; j < hookLayout.getChildCount(); j++) {
                View view = hookLayout.getChildAt(j);

                if ((i == 0) && (v1.getId() != 0)) {
                    //左切换, 上一页
                    if (view.getId() == (v1.getId() - 1)) {
                        //当前窗口超出界面显示的范围，不允许切换按钮点击
                        if (v1.getId() < (windows.length)) {
                            v1.setVisibility(View.GONE);
                            //上个窗口
                            windows[m * rows + j + 1].clearView();
                            view.setVisibility(View.VISIBLE);//激活另一个窗口
                            windows[m * rows + j].reset();

                            // Crossing rows. Example with a 2x2 grid: going back from id 2 (row 1)
                            // to id 1 (row 0) shows row 0 and hides row 1.
                            if (curIndex != m) {
                                hookLayout.setVisibility(View.VISIBLE);
                                this.getChildAt(curIndex).setVisibility(View.GONE);
                            }
                            selectedId = view.getId();
                            if (pageChangeListener != null) {
                                pageChangeListener.onPageChanged(v1.getId(), view.getId());
                            }
                        }
                    }
                } else if ((i == 1) && (v1.getId() != windows.length - 1)) {
                    //最后一个窗口不允许进入下一页
                    //右切换,下一页，依次往下移动一个窗口
                    if (view.getId() == (v1.getId() + 1)) {
                        //当前窗口超出界面显示的范围，不允许切换按钮点击
                        if (v1.getId() < windows.length - 1) {
                            v1.setVisibility(View.GONE);
                            //上个窗口
                            windows[m * rows + j - 1].clearView();
                            view.setVisibility(View.VISIBLE);//激活另一个窗口
                            windows[m * rows + j].reset();

                            if (curIndex != m) {
                                hookLayout.setVisibility(View.VISIBLE);
                                this.getChildAt(curIndex).setVisibility(
                                        View.GONE);
                            }
                            selectedId = view.getId();
                            if (pageChangeListener != null) {
                                pageChangeListener.onPageChanged(v1.getId(), view.getId());
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean onDoubleTap(View wnd, MotionEvent event) {
        selectedId = wnd.getId();
        if (wndCount > 1) {
            if (isMaximized) {// 最大化状态
                wndLayouts[wnd.getId() / rows][wnd.getId() % cols]
                        .setBackgroundResource(R.drawable.wnd_margin_selected);
                setViewVisibility(wnd, View.VISIBLE);
                isMaximized = false;

                if (multiWndListener != null) {
                    multiWndListener.onWndMaximize(wnd.getId(), false);
                }

                this.refreshEmptyWindows();
            } else {
                wndLayouts[wnd.getId() / rows][wnd.getId() % cols]
                        .setBackgroundResource(0);// 最小化状态
                setViewVisibility(wnd, View.GONE);
                isMaximized = true; // 当前为最大化

                if (multiWndListener != null) {
                    multiWndListener.onWndMaximize(wnd.getId(), true);
                }

                this.refreshWindows();
            }
        }
        if (multiWndListener != null) {
            multiWndListener.onWndClick(wnd, event);
        }
        return true;
    }

    @Override
    public boolean onSingleTap(View wnd, MotionEvent event) {
        if (multiWndListener != null) {
            multiWndListener.onWndTouch(wnd, event);
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View wnd, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(View wnd, MotionEvent event) {
        if ((selectedId != wnd.getId()) && !isMaximized) {

            wnd.setBackgroundResource(borderColors[1]);
            if (multiWndListener != null) {
                multiWndListener.onWndSelectChange(wnd.getId(), true);
            }


            if (selectedId >= 0) {
                wndLayouts[selectedId / rows][selectedId % cols]
                        .setBackgroundResource(borderColors[0]);
                if (multiWndListener != null) {
                    multiWndListener.onWndSelectChange(selectedId, false);
                }
            }
            selectedId = wnd.getId();
            refreshWindows();
        }
        return false;
    }

    @Override
    public void onLongPress(View wnd, MotionEvent event) {

    }

    /**
     * Every event is fed to the grid gesture detector. In the grid view, the fling handler returns
     * true for any fling, so that event is taken from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureHelper.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureHelper.onTouchEvent(ev);
    }

    /**
     * onWndTouch fires on a single tap, onWndClick after a double tap, onWndSelectChange with a
     * cell id on each selection change, and onWndMaximize when a double tap toggles the view. The
     * boolean results are ignored by this layout.
     */
    public interface OnMultiWndListener {
        public boolean onWndClick(View wnd, MotionEvent event);

        public boolean onWndTouch(View wnd, MotionEvent event);

        public boolean onWndSelectChange(int ch, boolean isSelected);

        public void onWndMaximize(int ch, boolean isMaximized);
    }

    public void setMultiWinClickListener(MultiWinClickListener clickListener) {
        this.clickListener = clickListener;
        //设置多选按钮监听
    }

    public void setOnMultiWndListener(OnMultiWndListener l) {
        this.multiWndListener = l;
    }

    public void setOnLoadNextGroupListener(OnLoadNextGroupListener l) {
        this.loadNextGroupListener = l;
    }

    /**
     * direct 0 asks for the group before the anchor player and 1 for the group after it. numbers
     * is wndCount for a grid fling and 1 for a step past either end of the maximized view.
     */
    public interface OnLoadNextGroupListener {
        void onLoadGroup(FishEyePlayerBase windvs, int direct, int numbers);
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Changes visibility the same way as setViewVisibility and sets isMaximized to match, with
     * GONE meaning maximized. Unlike a double tap, it fires no listener and changes no border.
     */
    public void setShowView(View wnd, int visibility) {
        setViewVisibility(wnd, visibility);
        isMaximized = (visibility == GONE);
    }
}
