// Plain stand-in for ShareSDK's ShortMessage platform: its name for ShareSDK.getPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {

	public static final String NAME = "ShortMessage";

	private ShortMessage() {
	}
}
