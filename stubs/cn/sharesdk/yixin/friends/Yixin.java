// Plain stand-in for ShareSDK's Yixin platform: its name for ShareSDK.getPlatform.
package cn.sharesdk.yixin.friends;

public class Yixin {

	public static final String NAME = "Yixin";

	private Yixin() {
	}
}
