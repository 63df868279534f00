// Plain stand-in for ShareSDK's OnekeyShare (a share service). It shows no platform list: show()
// shares on the platform given with setPlatform, after the customize callback has seen the
// params, and the callback gets that platform's answer (see Platform). With no platform set,
// nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		params.set("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.set("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.set("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.set("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.set("imagePath", imagePath);
	}

	public void setFilePath(String filePath) {
		params.set("filePath", filePath);
	}

	public void setUrl(String url) {
		params.set("url", url);
	}

	public void setComment(String comment) {
		params.set("comment", comment);
	}

	public void setSite(String site) {
		params.set("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.set("siteUrl", siteUrl);
	}

	public void setAddress(String address) {
		params.set("address", address);
	}

	public void setVenueName(String venueName) {
		params.set("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.set("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.set("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.set("longitude", longitude);
	}

	/**
	 * Ignored in this stub; in ShareSDK, setSilent(true) shares without showing the edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	/**
	 * The theme is ignored here, whereas ShareSDK's OnekeyShare draws its share page in the given
	 * theme.
	 */
	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		if (platform == null) {
			return;
		}
		Platform target = ShareSDK.getPlatform(context, platform);
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
