/*
 * Builds a settings-style list row from one fixed layout: a left toggle image, a title with an
 * optional tip, a right text, and either a right toggle image or a caller-supplied right view. It
 * can also show a top or bottom divider and an optional seekbar or roller panel. The constructors
 * inflate the layout and read the styled attributes into public fields, and onFinishInflate then
 * finds the child views and applies those fields, so the fields take effect only if set before it
 * runs. One imageIndex drives both toggle images and is the value getRightValue reports. Clicks
 * flip that index, swap backgrounds, show or hide the extra panel and notify the listeners.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taba.cctvpro.R;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;

import util.DensityUtil;

/**
 * 列表项 左边可选中  右边有多个增强型控件.可以自由设置各个控件的颜色文字大小等.
 */

public class ListSelectItem<T extends View> extends LinearLayout {
    /**
     * Two drawable ids per side, chosen by imageIndex (0 or 1); a missing attribute leaves the id
     * at 0.
     */
    public int leftImageResIds[] = new int[2];
    public int rightImageResIds[] = new int[2];
    /**
     * Shared by the left and right images: toggling one side flips the index the other side uses
     * next, and any value outside 0..1 throws when it indexes these two-element arrays.
     */
    public int imageIndex;
    /**
     * 左边图片显示的切换 两个图片 可以分别显示在全选和不全选状态时的图片
     */
    public ImageView leftImage = null;
    public OnLeftClickListener leftClickListener;

    /**
     * 右边图片显示的切换 两个图片 可以分别显示在全选和不全选状态时的图片
     */
    public ImageView rightImage = null;
    public OnRightClickListener rightClickListener;
    /**
     * 右边图片是否响应点击事件
     */
    public boolean rightImageClickable;

    /**
     * 第一行标题和Hint 添加颜色和大小 和左边边距设置
     */
    public String titleText;
    public int titleColor;
    public float titleSize;
    public String tipText;
    public int tipColor;
    public float tipSize;
    public float contentLeftMargin;

    /**
     * 右边Text 添加颜色和大小
     */
    public String rightText;
    public int rightTextColor;
    public float rightTextSize;

    /**
     * 顶部和底部启用
     */
    public boolean showTopLine;
    public boolean showBottomLine;

    /**
     * 顶部和底部线设置
     */
    public int lineColor;
    public float lineMarginStart;
    public float lineMarginLeft;
    public float lineMarginRight;

    public ViewStub inflateStub;
    public View topLine;
    public View bottomLine;
    public LinearLayout contentLayout;

    /**
     * 控件是否可以点击
     */
    public Boolean checkBoxEnabled = true;

    /**
     * 扩展布局Mode = 0 不选 ; 1 选取 seekbar; 2 选择 Roller
     */
    public int extraMode = 0;

    /**
     * 扩展布局
     */
    public FrameLayout extraContainer;

    /**
     * 第一个扩展控件进度条
     */
    public SeekBar extraSeekbar;

    /**
     * 第二个扩展控件 Roller
     */
    public RollerRadioGroup extraRoller;

    /**
     * 右边继承扩展布局 以及对子类的引用
     */
    public int extraLayoutRes;
    /**
     * Set only when extraLayoutRes is non-zero: the first child inflated into rightExtraContainer,
     * cast unchecked to T.
     */
    public T rightExtraView;
    public FrameLayout rightExtraContainer;

    /**
     * 构造函数
     */
    public ListSelectItem(Context context) {
        this(context, null);
        // Built in code, not inflated, so onFinishInflate would never run.
        onFinishInflate();
    }

    /**
     * Inflation path; the framework calls onFinishInflate after inflation, so this constructor
     * does not call it.
     */
    public ListSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The row layout is inflated before the attributes are read, so the findViewById calls
        // below can use the layout's own text colors as defaults.
        LayoutInflater.from(context).inflate(R.layout.list_select_item, this, true);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.listSelectItem);
        leftImageResIds[0] = mTypedArray.getResourceId(R.styleable.listSelectItem_leftImage0, 0);
        leftImageResIds[1] = mTypedArray.getResourceId(R.styleable.listSelectItem_leftImage1, 0);
        rightImageResIds[0] = mTypedArray.getResourceId(R.styleable.listSelectItem_rightImage0, 0);
        rightImageResIds[1] = mTypedArray.getResourceId(R.styleable.listSelectItem_rightImage1, 0);
        imageIndex = mTypedArray.getInt(R.styleable.listSelectItem_imageIndex, 0);

        titleText = mTypedArray.getString(R.styleable.listSelectItem_itemTitle);
        titleColor = mTypedArray.getColor(R.styleable.listSelectItem_titleColor, ((TextView) findViewById(R.id.lsi_title)).getCurrentTextColor());
        // Sizes come back in pixels, with defaults of 14sp for title and right text and 12sp for
        // the tip; onFinishInflate applies them with COMPLEX_UNIT_PX so they are not scaled a
        // second time.
        titleSize = mTypedArray.getDimension(R.styleable.listSelectItem_titleSize, DensityUtil.spToPx(context, 14.0F));

        tipColor = mTypedArray.getColor(R.styleable.listSelectItem_tipColor, ((TextView) findViewById(R.id.lsi_tip)).getCurrentTextColor());
        tipText = mTypedArray.getString(R.styleable.listSelectItem_tip);
        tipSize = mTypedArray.getDimension(R.styleable.listSelectItem_tipSize, DensityUtil.spToPx(context, 12.0F));

        rightText = mTypedArray.getString(R.styleable.listSelectItem_rightText);
        rightTextColor = mTypedArray.getColor(R.styleable.listSelectItem_rightTextColor, ((TextView) findViewById(R.id.lsi_right_text)).getCurrentTextColor());
        rightTextSize = mTypedArray.getDimension(R.styleable.listSelectItem_rightTextSize, DensityUtil.spToPx(context, 14.0F));

        // Zero for the color or any margin means unset: the line-margin methods skip zero values,
        // so a margin of exactly 0 cannot be requested through these attributes.
        lineColor = mTypedArray.getColor(R.styleable.listSelectItem_lineColor, 0);
        lineMarginStart = mTypedArray.getDimension(R.styleable.listSelectItem_lineMargin, 0);
        lineMarginLeft = mTypedArray.getDimension(R.styleable.listSelectItem_lineMarginLeft, 0);
        lineMarginRight = mTypedArray.getDimension(R.styleable.listSelectItem_lineMarginRight, 0);

        extraMode = mTypedArray.getInt(R.styleable.listSelectItem_extraMode, 0);

        // Falls back to 8dp through dpToPx; onFinishInflate casts the value to int for the
        // content's left margin.
        contentLeftMargin = mTypedArray.getDimension(R.styleable.listSelectItem_contentMarginLeft, dpToPx(8));

        extraLayoutRes = mTypedArray.getResourceId(R.styleable.listSelectItem_rightExtraLayout, 0);

        rightImageClickable = mTypedArray.getBoolean(R.styleable.listSelectItem_rightClickable, true);

        showTopLine = mTypedArray.getBoolean(R.styleable.listSelectItem_showTopLine, false);
        showBottomLine = mTypedArray.getBoolean(R.styleable.listSelectItem_showBottomLine, false);

        mTypedArray.recycle();
    }

    /**
     * dp 转化为 px
     */
    public final int dpToPx(int dp) {
        // Truncates toward zero instead of rounding, e.g. 8dp at density 1.33 is 10.64 and returns
        // 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 扩展控件变化时 同步更新右边文字
     */
    public final void setupExtraListener() {
        // Relies on onFinishInflate having inflated the stub and looked up extraSeekbar and
        // extraRoller first; in mode 0 neither branch runs.
        if (extraMode == 1) {
            extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView rightText = findViewById(R.id.lsi_right_text);
                    if (rightText != null) {
                        // Mirrors the progress as plain text, e.g. progress 35 shows "35",
                        // replacing the right text from the attributes.
                        rightText.setText(progress + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (extraMode == 2) {
            extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onRollerChanged(RollerRadioGroup rollerRadioGroup, int i, int scroll) {
                    // Reads the roller's data item at index i and casts it to String, so the
                    // roller's data must hold strings or the cast throws ClassCastException.
                    String s = (String) rollerRadioGroup.getData().get(i);
                    TextView rightText = findViewById(R.id.lsi_right_text);
                    if (rightText != null) {
                        rightText.setText(s + "");
                    }
                }
            });
        }
    }

    /**
     * 根据选中状态显示或隐藏扩展布局 并切换右边图片
     */
    public void applyCheckedState(boolean checked) {
        // Only rows with a seekbar or roller react: checked=true hides the panel and selects image
        // 0, and checked=false shows it and selects image 1.
        if (extraMode == 1 || extraMode == 2) {
            extraContainer.setVisibility(checked ? View.GONE : View.VISIBLE);
            imageIndex = checked ? 0 : 1;
            rightImage.setBackgroundResource(rightImageResIds[imageIndex]);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The ViewStub is inflated only for modes 1 and 2; in mode 0 extraContainer, extraSeekbar
        // and extraRoller stay null, which is why applyCheckedState and the getters test extraMode
        // first.
        if (extraMode == 1 || extraMode == 2) {
            inflateStub = findViewById(R.id.lsi_extra_stub);
            inflateStub.inflate();
            extraContainer = findViewById(R.id.lsi_extra_container);
            extraSeekbar = findViewById(R.id.lsi_extra_seekbar);
            extraRoller = findViewById(R.id.lsi_extra_roller);

            // Both controls come from the stub layout; the mode decides which one is shown.
            extraSeekbar.setVisibility(extraMode == 1 ? View.VISIBLE : View.GONE);
            extraRoller.setVisibility(extraMode == 2 ? View.VISIBLE : View.GONE);
            setupExtraListener();
        }

        contentLayout = findViewById(R.id.lsi_content);
        MarginLayoutParams paramsA = (MarginLayoutParams) contentLayout.getLayoutParams();
        // Writes the margin straight into the content's existing layout params, truncated to whole
        // pixels.
        paramsA.leftMargin = (int) contentLeftMargin;

        leftImage = findViewById(R.id.lsi_left_image);
        // The starting image on each side comes from the imageIndex attribute (default 0).
        if (leftImage != null) leftImage.setBackgroundResource(leftImageResIds[imageIndex]);

        rightImage = findViewById(R.id.lsi_right_image);
        if (rightImage != null) rightImage.setBackgroundResource(rightImageResIds[imageIndex]);
        rightImage.setClickable(rightImageClickable);

        rightExtraContainer = findViewById(R.id.lsi_right_extra);
        // A custom right view replaces the right image: it is inflated into rightExtraContainer,
        // which is made visible, and the image is hidden.
        if (extraLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(extraLayoutRes, rightExtraContainer, true);
            rightExtraView = (T) rightExtraContainer.getChildAt(0);
            rightExtraContainer.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
        }

        TextView titleTextView = findViewById(R.id.lsi_title);
        // Color and size are applied only when a title attribute is present; without one, the
        // layout's own text and style stay.
        if (titleText != null && titleTextView != null) {
            titleTextView.setText(titleText);
            titleTextView.setTextColor(titleColor);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        TextView tipTextView = findViewById(R.id.lsi_tip);
        // The tip is shown only when its attribute is present.
        if (tipText != null && tipTextView != null) {
            tipTextView.setVisibility(VISIBLE);
            tipTextView.setText(tipText);
            tipTextView.setTextColor(tipColor);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
        }

        TextView extraTextView = findViewById(R.id.lsi_right_text);
        // Without a rightText attribute the right text view is hidden; setRightText later changes
        // its text but not its visibility.
        if (rightText != null && extraTextView != null) {
            extraTextView.setText(rightText);
            extraTextView.setTextColor(rightTextColor);
            extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        } else {
            extraTextView.setVisibility(GONE);
        }

        topLine = findViewById(R.id.lsi_top_line);
        bottomLine = findViewById(R.id.lsi_bottom_line);

        // Only one divider ends up visible: showTopLine shows the top and hides the bottom, and
        // showBottomLine, checked second, wins when both are true.
        if (showTopLine) {
            topLine.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            setTopLineMargin();
        }

        if (showBottomLine) {
            topLine.setVisibility(GONE);
            bottomLine.setVisibility(VISIBLE);
            setBottomLineMargin();
        }

        // A left click flips the shared imageIndex (0 to 1 or 1 to 0), swaps the left background,
        // then notifies; with checkBoxEnabled false the click is swallowed, with no toggle and no
        // callback.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxEnabled) {
                    imageIndex = (imageIndex == 0) ? 1 : 0;
                    leftImage.setBackgroundResource(leftImageResIds[imageIndex]);
                    if (leftClickListener != null)
                        leftClickListener.onItemClick(ListSelectItem.this, v);
                }
            }
        });

        // With rightClickable false no listener is attached, and onInterceptTouchEvent takes the
        // presses that land on the right image.
        if (rightImageClickable) {
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxEnabled) {
                        imageIndex = (imageIndex == 0) ? 1 : 0;
                        rightImage.setBackgroundResource(rightImageResIds[imageIndex]);
                        // Passes checked=true when the new index is 0, which hides the extra
                        // panel; applyCheckedState writes the same index and background again, so
                        // the outcome matches the two lines above.
                        applyCheckedState(imageIndex == 0);
                        if (rightClickListener != null)
                            rightClickListener.onItemClick(ListSelectItem.this, v);
                    }
                }
            });
        }
    }

    /**
     * 右边图片不响应点击时 拦截落在右边图片上的按下事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested; returning true makes this layout take the gesture, so the
        // right image and the other children do not receive it.
        if (!rightImageClickable && event.getAction() == MotionEvent.ACTION_DOWN) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int[] location = new int[2];
            // Compares raw screen coordinates with the image's on-screen box, edges included, e.g.
            // an image at (900,200) sized 48×48 catches x 900..948 and y 200..248.
            rightImage.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = rightImage.getMeasuredWidth() + left;
            int bottom = rightImage.getMeasuredHeight() + top;
            if (rawX >= left && rawX <= right && rawY >= top && rawY <= bottom) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 底部和顶部线可以设置颜色和边距
     */
    public void setTopLineMargin() {
        // Each step needs a non-zero value and an existing topLine; lineMargin sets both sides
        // first, then lineMarginLeft and lineMarginRight override one side each, e.g. lineMargin
        // 16 with lineMarginLeft 4 gives left 4 and right 16.
        if (lineColor != 0 && topLine != null) topLine.setBackgroundColor(lineColor);
        if (lineMarginStart != 0 && topLine != null) {
            MarginLayoutParams paramsStart = (MarginLayoutParams) topLine.getLayoutParams();
            paramsStart.leftMargin = (int) lineMarginStart;
            paramsStart.rightMargin = (int) lineMarginStart;
        }
        if (lineMarginLeft != 0 && topLine != null) {
            MarginLayoutParams paramsLeft = (MarginLayoutParams) topLine.getLayoutParams();
            paramsLeft.leftMargin = (int) lineMarginLeft;
        }
        if (lineMarginRight != 0 && topLine != null) {
            MarginLayoutParams paramsLeft = (MarginLayoutParams) topLine.getLayoutParams();
            paramsLeft.rightMargin = (int) lineMarginRight;
        }
    }

    /**
     * Same rules as setTopLineMargin, applied to bottomLine.
     */
    public void setBottomLineMargin() {
        if (lineColor != 0 && bottomLine != null) bottomLine.setBackgroundColor(lineColor);
        if (lineMarginStart != 0 && bottomLine != null) {
            MarginLayoutParams paramsStart = (MarginLayoutParams) bottomLine.getLayoutParams();
            paramsStart.leftMargin = (int) lineMarginStart;
            paramsStart.rightMargin = (int) lineMarginStart;
        }
        if (lineMarginLeft != 0 && bottomLine != null) {
            MarginLayoutParams paramsLeft = (MarginLayoutParams) bottomLine.getLayoutParams();
            paramsLeft.leftMargin = (int) lineMarginLeft;
        }
        if (lineMarginRight != 0 && bottomLine != null) {
            MarginLayoutParams paramsLeft = (MarginLayoutParams) bottomLine.getLayoutParams();
            paramsLeft.rightMargin = (int) lineMarginRight;
        }
    }

    /**
     * 可以获得选中状态 然后固定设置 使其不可响应按钮
     */
    public void setCheckBoxEnable(Boolean checkBoxEnabled) {
        // False makes both image click handlers ignore clicks; the images keep their current
        // index.
        this.checkBoxEnabled = checkBoxEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        rightImage = findViewById(R.id.lsi_right_image);
        rightImage.setEnabled(enabled);
        leftImage = findViewById(R.id.lsi_left_image);
        leftImage.setEnabled(enabled);

        TextView titleTextView = findViewById(R.id.lsi_title);
        titleTextView.setEnabled(enabled);
        // Disabling paints the texts with R.color.gray; enabling restores the colors read from the
        // attributes, so colors set later through setTitleColor or setRightTextColor are replaced.
        titleTextView.setTextColor(enabled ? titleColor : getResources().getColor(R.color.gray));

        TextView tipTextView = findViewById(R.id.lsi_tip);
        tipTextView.setEnabled(enabled);
        tipTextView.setTextColor(enabled ? tipColor : getResources().getColor(R.color.gray));

        TextView extraTextView = findViewById(R.id.lsi_right_text);
        extraTextView.setEnabled(enabled);
        extraTextView.setTextColor(enabled ? rightTextColor : getResources().getColor(R.color.gray));

        // rightExtraView exists only when a rightExtraLayout was given.
        if (rightExtraView != null) {
            rightExtraView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public RollerRadioGroup getExtraRoller() {
        // Any mode other than 2 throws, because extraRoller is only looked up after the stub is
        // inflated.
        if (extraMode != 2) {
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraRoller");
        } else {
            return extraRoller;
        }
    }

    public SeekBar getExtraSeekbar() {
        // Valid only in mode 1, for the same reason as getExtraRoller.
        if (extraMode != 1) {
            throw new RuntimeException("extraMode = " + extraMode + " ，不应该获取ExtraSeekbar");
        } else {
            return extraSeekbar;
        }
    }

    public ImageView getImageLeft() {
        return leftImage;
    }

    /**
     * 预设了相关点击事件(自动切换图片)
     */
    public interface OnLeftClickListener {
        void onItemClick(ListSelectItem listSelectItem, View view);
    }

    public void setOnLeftClick(OnLeftClickListener leftClick) {
        leftClickListener = leftClick;
    }

    public T getRightExtraView() {
        return rightExtraView;
    }

    public String getRightText() {
        // Returns the displayed text, which in modes 1 and 2 the seekbar or roller listener keeps
        // updating.
        TextView textView = findViewById(R.id.lsi_right_text);
        if (textView != null) {
            return textView.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Returns the shared imageIndex, so it reflects the last toggle on either side.
     */
    public int getRightValue() {
        return imageIndex;
    }

    public View getRightView() {
        return findViewById(R.id.lsi_right_text);
    }

    /**
     * index must be 0 or 1; it also becomes the shared imageIndex that the next click toggles
     * from.
     */
    public void setLeftImage(int index) {
        imageIndex = index;
        leftImage.setBackgroundResource(leftImageResIds[index]);
    }

    /**
     * Same rules as setLeftImage; unlike a right click, it does not call applyCheckedState, so the
     * extra panel keeps its visibility.
     */
    public void setRightImage(int index) {
        imageIndex = index;
        rightImage.setBackgroundResource(rightImageResIds[index]);
    }

    /**
     * Sets the image content, drawn above the background that the index-based setters change;
     * imageIndex is untouched.
     */
    public void setRightImage(Bitmap bitmap) {
        rightImage.setImageBitmap(bitmap);
    }

    public void setRightViewPaddings(int left, int top, int right, int bottom) {
        if (rightImage != null) rightImage.setPadding(left, top, right, bottom);
    }

    public void setOnRightClick(OnRightClickListener rightClick) {
        rightClickListener = rightClick;
    }

    public interface OnRightClickListener {
        void onItemClick(ListSelectItem listSelectItem, View view);
    }

    public void setTitle(String titleText) {
        // A null title is ignored instead of clearing the text.
        if (titleText != null) {
            TextView titleTextView = findViewById(R.id.lsi_title);
            titleTextView.setText(titleText);
        }
    }

    public void setTip(String tipText) {
        TextView tipTextView = findViewById(R.id.lsi_tip);

        // A non-null tip also reapplies the attribute color and size; null hides the tip.
        if (tipText != null) {
            tipTextView.setVisibility(VISIBLE);
            tipTextView.setTextColor(tipColor);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
            tipTextView.setText(tipText);
        } else {
            tipTextView.setVisibility(GONE);
        }
    }

    public void setRightText(String extraText) {
        TextView textView = findViewById(R.id.lsi_right_text);
        // Null text is ignored.
        if (extraText != null && textView != null) textView.setText(extraText);
    }

    public void setRightTextColor(int color) {
        TextView textView = findViewById(R.id.lsi_right_text);
        textView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        TextView titleTextView = findViewById(R.id.lsi_title);
        titleTextView.setTextColor(color);
    }
}
