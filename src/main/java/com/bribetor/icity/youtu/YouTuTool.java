/*
 * Static helpers for ID-photo recognition: one reads a photo file into Base64 text, the other
 * picks the message shown on failure.
 */
package com.bribetor.icity.youtu;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 证件照片识别的辅助方法：照片转 Base64，识别错误码转提示文字
 */
public class YouTuTool {

	/**
	 * 把文件内容以 Base64（不换行）追加到 out 中；读取失败时抛出，out 不变
	 */
	public static void getBase64FromFile(String filePath, StringBuffer out) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			// The whole file is buffered in memory before encoding, in 4096-byte reads.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			out.append(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} finally {
			// Runs even when a read fails, so the stream is always closed.
			in.close();
		}
	}

	/**
	 * 识别失败时给用户的提示：识别服务给出的说明优先，没有时按错误码给出通用提示
	 */
	public static String getErrorMsg(int errorCode, String errorMsg) {
		// A null, empty or whitespace-only message falls back to the generic text, for example
		// code 5 gives "识别失败（5）…".
		if (errorMsg != null && errorMsg.trim().length() > 0) {
			return errorMsg;
		}
		return "识别失败（" + errorCode + "），请重新拍照或手动填写";
	}
}
