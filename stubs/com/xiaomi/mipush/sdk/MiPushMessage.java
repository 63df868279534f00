// Plain stand-in for Xiaomi push's MiPushMessage (a push service): a message's content, the
// payload the app's server sends with it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
