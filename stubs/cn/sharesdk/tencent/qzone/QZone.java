// Plain stand-in for ShareSDK's QZone platform: its name for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";

	private QZone() {
	}
}
