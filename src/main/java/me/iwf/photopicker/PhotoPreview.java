/*
 * Opens PhotoPreviewActivity with a Bundle of options filled by the builder: the path list, the
 * start index, whether a save button shows and whether a tap closes the screen. Both start methods
 * build the same Intent through getIntent; startForAnamition also passes scale-up options. Neither
 * waits for a result.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import java.util.ArrayList;

/**
 * 打开大图预览页（PhotoPreviewActivity），可从被点击的图片处放大进入。
 */
public class PhotoPreview {

	public static final String EXTRA_PHOTOS = "photos";
	public static final String EXTRA_CURRENT_ITEM = "current_item";
	public static final String EXTRA_CAN_DOWNLOAD = "can_download";
	public static final String EXTRA_CANCELABLE = "cancelable";

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private Bundle options = new Bundle();

		public Builder setPhotoPaths(ArrayList<String> photoPaths) {
			// The list is stored in the Bundle as is; a builder with no paths sends no list at
			// all.
			options.putStringArrayList(EXTRA_PHOTOS, photoPaths);
			return this;
		}

		public Builder setCurrentItem(int currentItem) {
			options.putInt(EXTRA_CURRENT_ITEM, currentItem);
			return this;
		}

		/** 显示保存按钮 */
		public Builder setCanDownload(boolean canDownload) {
			options.putBoolean(EXTRA_CAN_DOWNLOAD, canDownload);
			return this;
		}

		/** 点击图片关闭预览 */
		public Builder setCancelable(boolean cancelable) {
			options.putBoolean(EXTRA_CANCELABLE, cancelable);
			return this;
		}

		public void start(Activity activity) {
			activity.startActivity(getIntent(activity));
		}

		/** 从 view 所在位置放大打开 */
		public void startForAnamition(Activity activity, View view) {
			// The offsets 0, 0 and the view's full width and height make the new screen grow out
			// of the whole tapped view, using its current size.
			ActivityOptionsCompat compat = ActivityOptionsCompat.makeScaleUpAnimation(view,
					0, 0, view.getWidth(), view.getHeight());
			ActivityCompat.startActivity(activity, getIntent(activity), compat.toBundle());
		}

		private Intent getIntent(Activity activity) {
			Intent intent = new Intent(activity, PhotoPreviewActivity.class);
			intent.putExtras(options);
			return intent;
		}
	}
}
