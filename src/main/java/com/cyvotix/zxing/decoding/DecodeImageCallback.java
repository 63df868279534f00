/*
 * Callback receiving either a decoded ZXing Result or a failure type and reason.
 */
package com.cyvotix.zxing.decoding;

import com.google.zxing.Result;

public interface DecodeImageCallback {
	public void decodeSucceed(Result result);
	public void decodeFail(int type, String reason);
}
