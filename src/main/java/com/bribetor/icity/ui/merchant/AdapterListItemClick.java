/*
 * Callback pair for taps on a main item or on a second-level item.
 */
package com.bribetor.icity.ui.merchant;

public interface AdapterListItemClick {
    void mainitemClick(int position, String key);
    void seconditemClick(int position, String key);
}
