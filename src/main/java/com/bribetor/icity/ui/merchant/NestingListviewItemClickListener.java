/*
 * Declares a callback that hands a listener the position and text of a clicked item.
 */
package com.bribetor.icity.ui.merchant;

public interface NestingListviewItemClickListener {
	void ItemClick(int position, String text);
}
