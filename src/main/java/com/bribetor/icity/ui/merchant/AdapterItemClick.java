/*
 * Callback that reports a tapped item's position and its string key.
 */
package com.bribetor.icity.ui.merchant;

public interface AdapterItemClick {
    void itemClick(int position, String key);
}
