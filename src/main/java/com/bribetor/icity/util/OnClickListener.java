/*
 * Click callback that hands over the clicked view together with a data object.
 */
package com.bribetor.icity.util;

import android.view.View;

public interface OnClickListener {
	 public void onClick(View v, Object data);
}
