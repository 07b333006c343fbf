/*
 * Builds, in code, an icon with up to four text labels around it, and gives it press feedback and
 * an optional checked state. The constructor only reads attributes; onFinishInflate calls
 * buildLayout, which creates the views, so setters that touch iconView or labels need inflation to
 * have finished. The view is its own touch, click and long-click listener. A press darkens the
 * background and recolors the labels. A release or cancel restores them and, when checkEnable is
 * set, toggles checked, which swaps the icon between the normal and selected images. Each event is
 * also forwarded to the matching listener if one is set.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taba.cctvpro.R;

public class ChangeColorButton extends LinearLayout implements View.OnTouchListener,View.OnClickListener,View.OnLongClickListener {
	/**
	 * Slot numbers shared by texts, textVisibles and labels; the constructor fills texts in this
	 * same order: left, right, bottom, top.
	 */
	public static int LEFT_INDEX = 0;
	public static int RIGHT_INDEX = 1;
	public static int BOTTOM_INDEX = 2;
	public static int TOP_INDEX = 3;

	public static int DEFAULT_COLOR = 0xff000000;

	/* 正常图片和选中图片id */
	public int[] imageResIds = new int[2];

	/* 四周文字 */
	public String[] texts = new String[4];

	/* 文字的显示隐藏状态 */
	public Boolean[] textVisibles = new Boolean[4];

	/* 选种状态 */
	public boolean checked = false;
	/* 是否可切换选中状态 */
	public boolean checkEnable;
	/* 图标是否可见 */
	public Boolean iconVisible;

	/** 中间图标 */
	public ImageView iconView = null;

	/** 四周文字 */
	public TextView[] labels = new TextView[4];

	public OnColorBtnTouchListener touchListener = null;
	public OnColorBtnClickListener clickListener = null;
	public OnColorBtnLongClickListener longClickListener = null;

	/** 文字大小 */
	public float textSize;

	/** 正常文字颜色 */
	public int normalTextColor;

	/** 按下时的文字颜色 */
	public int pressedTextColor;

	/** 背景颜色 */
	public int backgroundColor;

	/** 按下时的透明度 */
	public int pressedAlpha;

	/** 是否更改背景颜色 */
	public boolean changeBackground;

	/** 视图管局对象 */
	public LinearLayout rowLayout;
	public LinearLayout verticalLayout;

	public ChangeColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorButton);
		
		imageResIds[0] = a.getResourceId(R.styleable.ChangeColorButton_normalImage, 0);
		imageResIds[1] = a.getResourceId(R.styleable.ChangeColorButton_selectedImage, 0);
		texts[0] = a.getString(R.styleable.ChangeColorButton_leftText);
		texts[1] = a.getString(R.styleable.ChangeColorButton_rightText);
		texts[2] = a.getString(R.styleable.ChangeColorButton_bottomText);
		texts[3] = a.getString(R.styleable.ChangeColorButton_topText);

		textSize = a.getDimension(R.styleable.ChangeColorButton_textSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
		normalTextColor = a.getInt(R.styleable.ChangeColorButton_normalTextColor, DEFAULT_COLOR);
		// Falls back to the normal color, so without this attribute the labels keep their color
		// when pressed.
		pressedTextColor = a.getInt(R.styleable.ChangeColorButton_pressedTextColor, normalTextColor);
		// Alpha, out of 255, for the black overlay drawn while pressed.
		pressedAlpha = a.getInt(R.styleable.ChangeColorButton_pressedAlpha, 50);
		iconVisible = a.getBoolean(R.styleable.ChangeColorButton_iconVisible, true);
		checkEnable = a.getBoolean(R.styleable.ChangeColorButton_checkEnable, false);
		changeBackground = a.getBoolean(R.styleable.ChangeColorButton_changeBackground, true);
		a.recycle();
	}

	/**
	 * verticalLayout stacks the top label, then a horizontal row of left label, icon and right
	 * label, then the bottom label; that column is the only child this method adds.
	 */
	public final void buildLayout() {
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		
		// 中间放置图标
		iconView = new ImageView(getContext());
		// The icon always starts on the normal image; a checked state set earlier is recorded but
		// shows only after the next setChecked.
		iconView.setImageResource(imageResIds[0]);
		iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		// 四周放置文本
		for (int i = 0; i < 4; i++) {
			labels[i] = new TextView(getContext());
			labels[i].setText(texts[i]);
			labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			labels[i].setTextColor(normalTextColor);
			// A label whose text is null is hidden, so sides without a text attribute take no
			// space.
			labels[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
			labels[i].setGravity(Gravity.CENTER);
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// One params object with centered gravity is reused for every child added below.
		params.gravity = Gravity.CENTER;

		rowLayout= new LinearLayout(getContext());
		rowLayout.setOrientation(HORIZONTAL);
		rowLayout.addView(labels[LEFT_INDEX], params);
		rowLayout.addView(iconView, params);
		rowLayout.addView(labels[RIGHT_INDEX], params);

		verticalLayout = new LinearLayout(getContext());
		verticalLayout.setOrientation(VERTICAL);
		verticalLayout.addView(labels[TOP_INDEX], params);
		verticalLayout.addView(rowLayout, params);
		verticalLayout.addView(labels[BOTTOM_INDEX], params);
		verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		addView(verticalLayout);
	}

	public boolean getCheckEnable() {
		return checkEnable;
	}

	/**
	 * 返回控件的选种状态
	 */
	public boolean getChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		
		if(clickListener!= null){
			clickListener.onColorBtnClick(v);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		buildLayout();
	}

	@Override
	public boolean onLongClick(View v) {
		if(longClickListener!= null){
			longClickListener.onColorBtnLongClick(v);
		}
		// Returning true marks the long click as handled, so no click is reported when the finger
		// lifts after a long press.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 按下
			
			/* 改变背景颜色 */
			if (changeBackground) {
				// Color.argb with the pressed alpha and zero RGB gives a translucent black; with
				// the default 50 that is about a fifth opacity.
				backgroundColor = Color.argb(pressedAlpha, 0, 0, 0);
				setBackgroundColor(backgroundColor);
			}
			/* 改变文字颜色 */
			for (int i = 0; i < 4; i++) {
				labels[i].setTextColor(pressedTextColor);
			}
			if(touchListener!= null){
				touchListener.onColorBtnTouch(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			/* 恢复背景颜色 */
			if (changeBackground) {
				// Alpha 0 makes the background fully transparent again.
				backgroundColor = Color.argb(0, 0, 0, 0);
				setBackgroundColor(backgroundColor);
			}
			/* 恢复文字颜色 */
			for (int i = 0; i < 4; i++) {
				labels[i].setTextColor(normalTextColor);
			}
			if(touchListener!= null){
				touchListener.onColorBtnTouch(event);
			}
			// Toggling happens on ACTION_CANCEL as well as ACTION_UP, so each finished or
			// cancelled gesture flips checked once: false becomes true and shows the selected
			// image, true becomes false.
			if (this.checkEnable) {
				if (!this.checked) {
					setChecked(true);
				} else {
					setChecked(false);
				}
			}
			break;
		}
		// Returning false lets the view's own touch handling run afterwards, which is what
		// produces the onClick and onLongClick calls.
		return false;
	}

	/**
	 * 设置显示图片是否可见 false 不可用 true 可用
	 */
	public void setBtImgVisiable(Boolean visiable) {
		this.iconVisible = visiable;
		iconView.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置按下的透明度
	 */
	public void setBtnAlpha(int alpha) {
		// Caps the value at 255, so 300 becomes 255 while 120 is kept; it takes effect on the next
		// press.
		pressedAlpha = alpha >= 255 ? 255 : alpha;
	}

	/**
	 * 设置显示底部文字
	 */
	public void setBtnBottomText(String str) {
		texts[BOTTOM_INDEX] = str;
		labels[BOTTOM_INDEX].setText(texts[BOTTOM_INDEX]);
	}

	/**
	 * 设置显示底部文字是否可见 false 不可用 true 可用
	 */
	public void setBtnBottomTextVisiable(Boolean visiable) {
		textVisibles[BOTTOM_INDEX] = visiable;
		labels[BOTTOM_INDEX].setVisibility(textVisibles[BOTTOM_INDEX] ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 设置左部（平行图片）文字
	 */
	public void setBtnLeftText(String str) {
		texts[LEFT_INDEX] = str;
		labels[LEFT_INDEX].setText(texts[LEFT_INDEX]);
	}

	/**
	 * 设置左部文字是否可见 false 不可用 true 可用
	 */
	public void setBtnLeftTextVisiable(Boolean visiable) {
		textVisibles[LEFT_INDEX] = visiable;
		labels[LEFT_INDEX].setVisibility(textVisibles[LEFT_INDEX] ? View.VISIBLE
				: View.GONE);
	}

	/* 设置正常状态下的图片 */
	public void setBtnNormalImg(int btNormalImgId) {
		// Stores the id only; it is shown when buildLayout runs or when setChecked next selects
		// the normal image.
		imageResIds[0] = btNormalImgId;
	}

	/**
	 * 设置右部（平行图片）文字
	 */
	public void setBtnRightText(String str) {
		texts[RIGHT_INDEX] = str;
		labels[RIGHT_INDEX].setText(texts[RIGHT_INDEX]);
	}

	/**
	 * 设置右部文字是否可见 false 不可用 true 可用
	 */
	public void setBtnRightTextVisiable(Boolean visiable) {
		textVisibles[RIGHT_INDEX] = visiable;
		labels[RIGHT_INDEX].setVisibility(textVisibles[RIGHT_INDEX] ? View.VISIBLE
				: View.GONE);
	}

	/* 设置按下状态下的图片 */
	public void setBtnSelectedImg(int btPressedImgId) {
		// Stores the id only; it appears the next time setChecked(true) runs with checkEnable set.
		imageResIds[1] = btPressedImgId;
	}

	/**
	 * 设置顶部文字
	 */
	public void setBtnTopText(String str) {
		texts[TOP_INDEX] = str;
		labels[TOP_INDEX].setText(texts[TOP_INDEX]);
	}

	/**
	 * 设置顶部（平行图片）文字是否可见 false 不可用 true 可用
	 */
	public void setBtnTopTextVisiable(Boolean visiable) {
		// A null argument is ignored and leaves the label unchanged.
		if (visiable != null) {
			textVisibles[TOP_INDEX] = visiable;
			labels[TOP_INDEX]
					.setVisibility(textVisibles[TOP_INDEX] ? View.VISIBLE
							: View.GONE);
		}
	}

	/**
	 * Affects only later releases and setChecked calls; the current image is left as it is.
	 */
	public void setCheckEnable(boolean enable) {
		this.checkEnable = enable;
	}

	/**
	 * 选中
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		// The image swaps only when checking is enabled and buildLayout has created the icon;
		// otherwise only the flag changes.
		if (checkEnable && iconView != null) {
			iconView.setImageResource(imageResIds[checked ? 1 : 0]);
		}
	}

	public void setOnColorBtnClickListener(OnColorBtnClickListener l) {
		clickListener = l;
	}
	
	public void setOnColorBtnLongClickListener(OnColorBtnLongClickListener l) {
		longClickListener = l;
	}

	public void setOnColorBtnTouchListener(OnColorBtnTouchListener l) {
		touchListener = l;
	}

	public interface OnColorBtnTouchListener {
		abstract void onColorBtnTouch(MotionEvent event);
	}

	public interface OnColorBtnClickListener {
		abstract void onColorBtnClick(View v);
	}
	
	public interface OnColorBtnLongClickListener{
		abstract void onColorBtnLongClick(View v);
	}

}
