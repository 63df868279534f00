package com.lorvatix.mobile.keyboard2;

import android.view.View;

/**
 * The listener for keyboard events
 */
public interface KeyboardListener {
    /**
     * Click on a key other than those defined below
     *
     * @param view the clicked key
     */
    void onKeyClick(View view);

    /**
     * Click on Backspace key
     */
    void onBackspace();

    /**
     * Click on ABC/123 key
     */
    void onChangeNumber();

    /**
     * Click on Done key
     */
    void done();

    void onSpace();

    void onCancel();

}
