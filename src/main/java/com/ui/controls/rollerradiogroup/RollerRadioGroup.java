package com.ui.controls.rollerradiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Sideways scrolling row of options of which one is chosen. Each entry of the data list is one
 * option, shown with its toString(); choosing one tells the OnRollerListener its index.
 */
public class RollerRadioGroup extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {
	public RadioGroup group;
	public List<Object> data = new ArrayList<Object>();
	public OnRollerListener rollerListener;

	public RollerRadioGroup(Context context) {
		this(context, null);
	}

	public RollerRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		group.setGravity(Gravity.CENTER_VERTICAL);
		group.setOnCheckedChangeListener(this);
		addView(group);
	}

	public List<Object> getData() {
		return data;
	}

	/** Replaces the options; nothing is chosen afterwards. */
	public void setData(List<?> items) {
		data = new ArrayList<Object>(items);
		group.setOnCheckedChangeListener(null);
		group.clearCheck();
		group.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			RadioButton button = new RadioButton(getContext());
			button.setId(i + 1);
			button.setText(String.valueOf(data.get(i)));
			group.addView(button);
		}
		group.setOnCheckedChangeListener(this);
	}

	/** Chooses the option at index and scrolls it into view. */
	public void setSelection(int index) {
		if (index >= 0 && index < data.size()) {
			group.check(index + 1);
		}
	}

	public void setOnRollerListener(OnRollerListener listener) {
		rollerListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		int index = checkedId - 1;
		if (index < 0 || index >= data.size()) {
			return;
		}
		RadioButton button = (RadioButton) group.getChildAt(index);
		int scroll = Math.max(0, Math.min(button.getLeft() - (getWidth() - button.getWidth()) / 2,
				group.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight())));
		smoothScrollTo(scroll, 0);
		if (rollerListener != null) {
			rollerListener.onRollerChanged(this, index, scroll);
		}
	}

	public interface OnRollerListener {
		/**
		 * @param index  index of the chosen option in getData()
		 * @param scroll horizontal scroll position of the row
		 */
		void onRollerChanged(RollerRadioGroup rollerRadioGroup, int index, int scroll);
	}
}
