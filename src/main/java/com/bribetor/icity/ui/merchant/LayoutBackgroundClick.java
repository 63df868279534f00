/*
 * A callback type with one method, layoutClick, taking no arguments and returning nothing.
 */
package com.bribetor.icity.ui.merchant;

public interface LayoutBackgroundClick {
    public void layoutClick();
}
