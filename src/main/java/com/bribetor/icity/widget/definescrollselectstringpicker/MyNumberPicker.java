/*
 * Forces the picker's own EditText, the selected-value text, to dark grey at 16sp by styling it
 * when it is added as a child.
 */
package com.bribetor.icity.widget.definescrollselectstringpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 弹窗里的滚动选择器：选中项文字统一为深灰16sp
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the EditText child is restyled; any other child keeps the picker's default look.
		if (child instanceof EditText) {
			((EditText) child).setTextColor(0xFF333333);
			((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}
}
