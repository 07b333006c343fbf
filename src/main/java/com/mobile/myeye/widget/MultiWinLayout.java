/*
 * A vertical LinearLayout that builds a square grid of RelativeLayout cells, one per video window,
 * and reacts to gestures forwarded from the play views. setViewCount must run first: it rebuilds
 * the rows and cells and gives each cell the id row*rowCount+col, and the gesture handlers use
 * that id to index wndGrid and the caller-supplied wndControllers. A touch-down moves the
 * selection border to the touched cell. A double tap switches between the grid and a single
 * full-screen cell, hiding the other cells and rows. In full screen, a horizontal fling moves to
 * the neighbouring window. Drag callbacks are turned into PTZ touch steps on the selected window's
 * LivePreviewPresenter direction control.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;
import com.mobile.myeye.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import app.device2.DeviceManager;

import app.util.DeviceConstants;

import callback.MultiWinClickListener;
import listener.OnPageChangeListener;

import app.fisheye.player.FishEyePlayerBase;

import app.preview.live.LivePreviewPresenter;

import app.device.PtzCommandManager;

import listener.OnPlayViewTouchListener;

@Deprecated
public class MultiWinLayout extends LinearLayout implements OnPlayViewTouchListener, VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnViewGestureListener {

	/**
	 * Cells indexed [row][col]. Because rowCount equals colCount, id/rowCount and id%colCount give
	 * back the row and column of a cell id.
	 */
	public RelativeLayout[][] wndGrid;
	/**
	 * Window controllers indexed by cell id. Callers assign this array; this class only reads it.
	 */
	public FishEyePlayerBase[] wndControllers;	
	public MultiWinClickListener multiWinClickListener;
	public OnPageChangeListener pageChangeListener;
	public int wndCount;
	public int rowCount;
	public int colCount;
	public boolean fullScreen = false;
	/**
	 * Id of the cell with the selected border, or -1 when nothing is selected, which is also the
	 * state after setViewCount.
	 */
	public int selectedIndex = -1;
	/**
	 * Index [0] holds the normal border drawable and [1] the selected one. Only the two-argument
	 * constructor fills them, so with the other constructors both stay 0.
	 */
	public int[] borderResIds = new int[2];
	public MultiWndListener multiWndListener;
	/**
	 * Total number of windows, set through setCount; swapWindow uses it as the upper bound when
	 * moving to the next id.
	 */
	public int wndTotal = 0;
	public boolean touchDisabled=false;	//禁止响应TOUCH事件
	
	public interface MultiWndListener {
		boolean onWndTouch(View v, MotionEvent event);
		boolean onWndClick(View v, MotionEvent event);
		void	onWndSelected(int oldSelectedIndex, boolean isFullScreen);
		/**
		 * When the selection moves, this is called first with true for the new cell, then with
		 * false for the old one.
		 */
		boolean onWndChanged(int wndNum, boolean selected);	//wnd状态改变
	}
	
	public MultiWinLayout(Context context) {
		super(context);
	}

	public MultiWinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.multiWinLayout);
		borderResIds[0] = a.getResourceId(R.styleable.multiWinLayout_borderNormal, R.drawable.wnd_margin_normal);
		borderResIds[1] = a.getResourceId(R.styleable.multiWinLayout_borderSelected, R.drawable.wnd_margin_selected);
		a.recycle();
	}

	public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	// a window gains focus
	@Override
	public boolean onDown(View v, MotionEvent event) {

		// Selection changes only for a different cell while not in full screen. The previous cell
		// is reset to the normal border only if one was selected. Returns false so the event is
		// not consumed.
		if(selectedIndex!=v.getId() && !fullScreen){
			v.setBackgroundResource(borderResIds[1]);
			if (multiWndListener != null) multiWndListener.onWndChanged(v.getId(), true);
			if(selectedIndex >= 0) {
				final RelativeLayout oldWnd = wndGrid[selectedIndex/rowCount][selectedIndex%colCount];
				oldWnd.setBackgroundResource(borderResIds[0]);
				if (multiWndListener != null) multiWndListener.onWndChanged(selectedIndex, false);
			}
			selectedIndex = v.getId();
			
			if(wndControllers[selectedIndex].getWndCtrl().getSurfaceView(selectedIndex) instanceof GLSurfaceView20){
				if(fullScreen){
					((GLSurfaceView20)wndControllers[selectedIndex].getWndCtrl().getSurfaceView(0)).setOnPlayViewTouchListener(this);
				}
			}
		}
		return false;
	}

	/**
	 * Mirror state of the current device and channel, passed as the mirror argument of the
	 * direction control's onTouchMove.
	 */
	private boolean getPTZLeft() {
		return PtzCommandManager.getInstance().isMirrored(
				DeviceManager.getInstance().currentDevId,
				DeviceManager.getInstance().currentChannel,
				DeviceConstants.hasMultipleChannels(MyEyeApplication.getInstance().getApplicationContext(),
						DeviceManager.getInstance().currentDevId));
	}

	/**
	 * Flip state of the current device and channel, passed as the format argument of onTouchMove.
	 */
	private boolean getPTZUp() {
		return PtzCommandManager.getInstance().isFlipped(
				DeviceManager.getInstance().currentDevId,
				DeviceManager.getInstance().currentChannel);
	}

	@Override
	public boolean onSingleTapUp(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onLongPress(View v, MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTap(View v, MotionEvent event) {

		// Taps are forwarded only in full screen, and the listener receives this layout rather
		// than the tapped cell.
		if (multiWndListener != null && fullScreen) {
			multiWndListener.onWndTouch(this, event);
		}

		return false;
	}

	@Override
	public boolean onScroll(View v, MotionEvent oldMotionEvent,
			MotionEvent motionEvent, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View v, MotionEvent event) {
		return false;
	}

	// horizontal swipe in full screen switches to the neighbouring window
	@Override
	public boolean onFling(View v, MotionEvent oldMotionEvent,
			MotionEvent motionEvent, float velocityX, float velocityY) {
		// Works only in full screen with more than one window. A finger travel of more than 20px
		// to the right calls swapWindow(0) to show the previous id, more than 20px to the left
		// calls swapWindow(1) for the next id, and shorter moves do nothing. Example: dx = 35
		// gives swapWindow(0, v). The fling is always consumed.
		if(fullScreen && wndCount>1){
			float dx = motionEvent.getX() - oldMotionEvent.getX();
			motionEvent.getY();
			oldMotionEvent.getY();
			System.out.println("xyz-----old  " + v.getId());
			if(dx > 20.0f){
				swapWindow(0, v);
			}else if(dx < -20.0f){
				swapWindow(1, v);
			}
		}
		return true;
	}

	/**
	 * Maps grid sizes 4, 9 and 16 to 150, 120 and 100, and any other count to 120.
	 */
	private int getImageButtonSize(){
		if(wndCount==4) return 150;
		else if(wndCount==9) return 120;
		else if(wndCount==16) return 100;
		return 120;
	}
	
	/**
	 * Empties each row before removing the rows, so each cell is detached from its row layout and
	 * each row from this layout.
	 */
	public final void removeAllWndViews(){
		for(int i=0;i<this.getChildCount();++i){
			ViewGroup vg = (ViewGroup)this.getChildAt(i);
			if(vg!=null) vg.removeAllViews();
		}
		this.removeAllViews();
	}
	
	// click toggles between the grid and a single full-screen window
	@Override
	public boolean onDoubleTap(View v, MotionEvent event) {
		// Leaving full screen restores the selected border on the cell and shows the others.
		// Entering full screen happens only when the window's controller reports status 0 for its
		// channel; it clears the cell's border and hides every other cell and row. With one window
		// nothing toggles, but onWndClick is still reported and the tap is consumed.
		if(wndCount>1){
			if(fullScreen){
				RelativeLayout rl = wndGrid[v.getId()/rowCount][v.getId()%colCount];
				rl.setBackgroundResource(R.drawable.wnd_margin_selected);
				setViewVisibility(v,View.VISIBLE);
				fullScreen = false;

				if (multiWndListener != null) multiWndListener.onWndSelected(v.getId(), false);
			}
			else if(wndControllers[v.getId()].getStatus(wndControllers[v.getId()].getChannelId()) == 0){
				RelativeLayout rl = wndGrid[v.getId()/rowCount][v.getId()%colCount];
				rl.setBackgroundResource(0);
				setViewVisibility(v,View.GONE);
				fullScreen = true;

				if (multiWndListener != null) multiWndListener.onWndSelected(v.getId(), true);
				
				if(wndControllers[v.getId()].getWndCtrl().getSurfaceView(v.getId()) instanceof GLSurfaceView20){
					if(fullScreen){
						((GLSurfaceView20)wndControllers[v.getId()].getWndCtrl().getSurfaceView(0)).setOnPlayViewTouchListener(this);
					}
				}
			}
		}
		
		if(multiWndListener != null) multiWndListener.onWndClick(this, event);
		
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While touchDisabled is true, every touch is taken away from the children, so the play
		// views get no gestures.
		return touchDisabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public int getSelectedId(){
		// Returns 0 while nothing is selected.
		return selectedIndex<0?0:selectedIndex;
	}
	
	public int getWndCount(){
		return wndCount;
	}
	
	public void setCount(int count){
		wndTotal = count;
	}
	
	public void setMultiWinClickListener(MultiWinClickListener multiWinClickListener) {
		this.multiWinClickListener = multiWinClickListener;
	}

	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener){
		this.pageChangeListener=pageChangeListener;
	}
	
	/**
	 * 切换窗口
	 * @param FlipperRight
	 * 		切换方向（0表示向右，1表示向左）
	 * @param v
	 * 		当前发生触屏事件的View
	 */
	public void swapWindow(int FlipperRight,View v){
		// currentPage is the row that holds v. Every cell is scanned for the id next to v (v.id-1
		// for direction 0, v.id+1 for direction 1). The id checks stop at the first window and at
		// wndTotal-1. The length checks keep both v's index and the neighbour's index inside
		// wndControllers.
		int currentPage = v.getId()/rowCount;
		for(int i=0;i<this.getChildCount();i++){
			ViewGroup vg = (ViewGroup)this.getChildAt(i);
			if(vg!=null){
				for(int j=0;j<vg.getChildCount();j++){
					View view=vg.getChildAt(j);
					// Because rowCount equals colCount, j+1+i*rowCount is v's own index even when
					// the neighbour ends a row. For example, in a 2×2 grid a right fling on id 2
					// finds id 1 at row 0, col 1, clears controller 2, shows row 0 and hides row
					// 1.
					if((FlipperRight==0)&&(v.getId()!=0)&&(view.getId()==(v.getId()-1))){
						if(v.getId()<wndControllers.length){
							v.setVisibility(View.GONE);
							wndControllers[j+1+i*rowCount].clearView();
							view.setVisibility(View.VISIBLE);
							wndControllers[j+i*rowCount].reset();
							if(currentPage!=i){
								vg.setVisibility(View.VISIBLE);
								this.getChildAt(currentPage).setVisibility(View.GONE);
							}
							if(pageChangeListener!=null){
								pageChangeListener.onPageChanged(v.getId(),view.getId());
							}	
						}
						
					}else if((FlipperRight==1)&&(v.getId()!=wndTotal-1)&&
							(view.getId()==(v.getId()+1))){
						if(v.getId()<wndControllers.length-1){
							v.setVisibility(View.GONE);
							// Mirror of the branch above: j-1+i*rowCount is v's index, whose
							// controller is cleared before the neighbour's is reset.
							wndControllers[j-1+i*rowCount].clearView();
							view.setVisibility(View.VISIBLE);
							wndControllers[j+i*rowCount].reset();
							if(currentPage!=i){
								vg.setVisibility(View.VISIBLE);
								this.getChildAt(currentPage).setVisibility(View.GONE);
							}
							if(pageChangeListener!=null){
								pageChangeListener.onPageChanged(v.getId(),view.getId());
							}
						}
					}
				}
				
			}
		}
	}
	
	public void setOnMultiWndListener(MultiWndListener listener){
		this.multiWndListener = listener;
	}
	
	/**
	 * Rows and columns are both the integer square root of count, so 4 gives 2×2 and 9 gives 3×3,
	 * while 6 also gives 2×2 with four cells. A count of 1 starts in full screen and leaves its
	 * cell without a border. Every row and cell has weight 1, so space is shared evenly.
	 */
	public void setViewCount(int count){
		removeAllWndViews();
		selectedIndex = -1;
		wndCount = count;
		fullScreen = (count == 1);
		colCount = (int)Math.sqrt(count);
		rowCount = (int)Math.sqrt(count);
		wndGrid = new RelativeLayout[rowCount][colCount];
		
		super.setOrientation(VERTICAL);
		super.setWeightSum(rowCount);
		LayoutParams rParams = null;
		LinearLayout ll = null;
		for(int row=0;row<rowCount;++row){
			rParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			ll = new LinearLayout(getContext());
			ll.setOrientation(HORIZONTAL);
			ll.setWeightSum(colCount);
			rParams.weight = 1;
			for(int col=0;col<colCount;++col){
				LayoutParams cParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				cParams.weight = 1;
				
				wndGrid[row][col] = new RelativeLayout(getContext());
				// This id is the index used for wndGrid lookups, wndControllers and listener
				// callbacks.
				wndGrid[row][col].setId(row*rowCount+col);
				if(!fullScreen) wndGrid[row][col].setBackgroundResource(R.drawable.wnd_margin_normal);
				ll.addView(wndGrid[row][col], cParams);
			}
			super.addView(ll, rParams);
		}
	}
	
	public void setSelectedId(int index){
		selectedIndex = index;
	}
	
	/**
	 * Applies state to every cell except view, and to every row except the one holding view.
	 * Example: in a 3×3 grid with view id 4 and GONE, rows 0 and 2 are hidden, and row 1 stays
	 * visible with only cell 4 shown.
	 */
	public void setViewVisibility(View view, int state) {
		for (int i = 0; i < this.getChildCount(); i++) {
			int currentPage = view.getId() / rowCount;
			ViewGroup vg = (ViewGroup) this.getChildAt(i);
			if (vg != null) {
				for (int j = 0; j < vg.getChildCount(); j++) {
					View v = vg.getChildAt(j);
					if (v.getId() != view.getId()) {
						v.setVisibility(state);
						//显示窗体时reset，隐藏窗口时销毁
						if(state==View.VISIBLE){
							// The length check skips cells that have no controller in the supplied
							// array.
							if(wndControllers.length>i*rowCount+j)
								wndControllers[i*rowCount+j].reset();
						}else {
							if(wndControllers.length>i*rowCount+j)
								wndControllers[i*rowCount+j].clearView();
						}
						
					}
				}
				if (i != currentPage) {
					vg.setVisibility(state);
				}
			}
		}
	}
	
	@Override
	public void onStateChanged(boolean status, boolean isAudioOn) {
	}

	@Override
	public void onPinch(float offsetX, float offsetY) {
	}

	@Override
	public void onDragRelease(float xRate, float yRate, View v,
			MotionEvent event) {
		//双指缩放/触屏移动时会移动球机角度，对于没有电子的设备提供的解决方案
		float x = event.getX();
		float y = event.getY();
		// Only a yRate of exactly 1 acts. onDragMove passes its angle here as yRate, so a drag
		// move reaches the PTZ control only when that angle is 1.
		if(yRate==1){
			// Uses the selected window, or window 0 when none is selected, and acts only if its
			// controller is a LivePreviewPresenter.
			int channelNum = selectedIndex < 0 ? 0 : selectedIndex;
			if(wndControllers[channelNum] instanceof LivePreviewPresenter){
				LivePreviewPresenter LPPre = (LivePreviewPresenter)wndControllers[channelNum];
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					LPPre.getDirection().onTouchDown(true,x,y);
					break;
				case MotionEvent.ACTION_MOVE:		
					// The flip argument is true when the current device reports no
					// SupportElectronicPTZ ability (value <= 0).
					LPPre.getDirection().onTouchMove(true, x, y,
							FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportElectronicPTZ") <= 0,
							getPTZLeft(),getPTZUp());
					break;
				case MotionEvent.ACTION_UP:
					LPPre.getDirection().onTouchUp(true,x,y);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onDragMove(float angle, View v, MotionEvent event) {

		// Forwards the gesture with xRate 0 and the angle in the yRate slot.
		onDragRelease(0, angle, v, event);
	}
	
}
