/*
 * Builds a pressable item from an inflated layout that holds an icon, a text label and a small red
 * marker, styled from XML attributes. The constructor inflates the children and reads the
 * attributes. onFinishInflate then finds the child views, applies text, size, color, ellipsis and
 * left padding, and installs a touch listener on the container. Pressing swaps the icon background
 * and text color to the pressed pair. Releasing restores the normal pair and, unless movement
 * cancelled the gesture, reports the stored position to the OnValueClickListener.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taba.cctvpro.R;

/**
 * 控件 --> 用于实现按钮动态效果
 */
public class ButtonTouch extends LinearLayout {
	public LinearLayout container;
	public ImageView iconView = null;
	public TextView textView = null;
	public ImageView redTipView = null;
	/**
	 * These are two-slot arrays: slot 0 holds the normal background and text color, slot 1 the
	 * pressed ones. value indexes them, so value must be 0 or 1.
	 */
	public int[] bgResIds = new int[2];
	public int[] textColors = new int[2];
	public OnValueClickListener onClickListener;
	public int value = 0;
	/** item选中的位置 */
	public int position = 0;

	/**
	 * Defaults to Integer.MAX_VALUE, which leaves the line count unlimited.
	 */
	public int maxLines;

	// padding
	public int paddingLeft = 0;
	// 文字大小
	public float textSize;
	// 文字内容
	public String text;

	public RelativeLayout textContainer;

	public ButtonTouch(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.button_touch, this);
		// inflate 之后所有控件才布局完成

		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ButtonTouch);
		value = a.getInteger(R.styleable.ButtonTouch_value, 0);
		bgResIds[0] = a.getResourceId(R.styleable.ButtonTouch_normalBackground, 0);
		bgResIds[1] = a.getResourceId(R.styleable.ButtonTouch_pressedBackground, 0);
		textColors[0] = a.getColor(R.styleable.ButtonTouch_normalTextColor, 0);
		textColors[1] = a.getColor(R.styleable.ButtonTouch_pressedTextColor, 0);
		// The 13sp fallback is converted to pixels here, which is why onFinishInflate passes it
		// with COMPLEX_UNIT_PX instead of scaling it again.
		textSize = a.getDimension(R.styleable.ButtonTouch_textSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
		text = a.getString(R.styleable.ButtonTouch_text);
		maxLines = a.getInt(R.styleable.ButtonTouch_maxLines, Integer.MAX_VALUE);
		// Read as a plain integer and treated as dp; onFinishInflate converts it with dpToPx.
		paddingLeft = a.getInt(R.styleable.ButtonTouch_paddingLeft, 0);
		a.recycle();
	}

	/**
	 * 获得当前选项值
	 */
	public int getValue() {
		return value;
	}

	public final int dpToPx(int dp) {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Scales by display density and truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
		int pxValue = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, dm);
		return pxValue;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		container = (LinearLayout) findViewById(R.id.button_touch_container);
		iconView = (ImageView) findViewById(R.id.button_touch_icon);
		textView = (TextView) findViewById(R.id.button_touch_text);
		redTipView = (ImageView) findViewById(R.id.button_touch_red_tip);
		textContainer = (RelativeLayout) findViewById(R.id.button_touch_text_container);
		// Text styling and padding apply only when the text attribute was set; the icon background
		// below is set either way.
		if (text != null) {
			textView.setText(text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(textColors[value]);
			textView.setMaxLines(maxLines);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textContainer.setPadding(dpToPx(paddingLeft), 0, 0, 0);
		}
		iconView.setBackgroundResource(bgResIds[value]);

		container.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("event.getAction()--" + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 更新选项图标、文字颜色，通知外界已选中
					iconView.setBackgroundResource(bgResIds[0]);
					textView.setTextColor(textColors[0]);

					if (onClickListener != null) {
						if (!cancelled) {
							onClickListener.onValueClick(v, position);
						}
					}
					break;

				case MotionEvent.ACTION_DOWN:
					// A new press clears the cancel state left by the previous gesture.
					cancelled = false;
					moveCount = 0;

					// 更新选项图标、文字颜色
					iconView.setBackgroundResource(bgResIds[1]);
					textView.setTextColor(textColors[1]);

					break;
				case MotionEvent.ACTION_MOVE:
					moveCount++;
					// This counts move events, not distance. The ninth ACTION_MOVE after a press
					// marks the gesture cancelled, so DOWN, nine MOVEs, UP restores the colors but
					// fires no click, while DOWN, five MOVEs, UP does fire it.
					if (moveCount > 8) {
						cancelled = true;
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					// 恢复选项图标、文字颜色
					iconView.setBackgroundResource(bgResIds[0]);
					textView.setTextColor(textColors[0]);
					break;

				}
				// Consuming every event keeps the later MOVE and UP events of the gesture coming
				// to this listener.
				return true;
			}
		});
	}

	/**
	 * 设置选项点击监听器
	 */
	public void setOnClick(OnValueClickListener onClick) {
		this.onClickListener = onClick;
	}

	/**
	 * item选中事件监听器
	 */
	public interface OnValueClickListener {
		public void onValueClick(View v, int position);
	}

	/**
	 * 设置选中指定的值
	 */
	public void setValue(int value) {
		this.value = value;
		// 修改图标文字颜色
		textView.setTextColor(textColors[value]);
		iconView.setBackgroundResource(bgResIds[this.value]);
	}

	/**
	 * 设置item选中的位置
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public int moveCount;
	public boolean cancelled;

	/**
	 * 是否显示类似微信绿点的小红点
	 */
	public void setShowRightTopRedTip(boolean show) {
		// redTipView is assigned only in onFinishInflate, so before that the call does nothing.
		if (redTipView != null) {
			redTipView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
