package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * One tag of a TagListView: a text that is checked and unchecked by a tap when the list lets it.
 */
public class TagView extends CheckBox {

	private boolean mCheckEnable = true;

	public TagView(Context context) {
		super(context);
		setButtonDrawable(null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
	}

	public void setCheckEnable(boolean checkEnable) {
		mCheckEnable = checkEnable;
		if (!checkEnable) {
			super.setChecked(false);
		}
	}

	@Override
	public void toggle() {
		// a tag that can't be checked only reports the click
		if (mCheckEnable) {
			super.toggle();
		}
	}
}
