/*
 * Callback that receives the kind of change and the input length before and after it.
 */
package com.lorvatix.mobile.keyboard;

import com.lorvatix.mobile.sipedit.SipEditText;

public interface TextChangeListener {
    void onTextChange(SipEditText.TextChangeType changeType, int oldTextContentLength,
            int newTextContentLength);
}
