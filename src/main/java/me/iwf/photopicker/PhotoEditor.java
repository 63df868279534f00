/*
 * Opens PhotoEditActivity for a result: the builder holds the photo list and the index to show
 * first, and start packs both into an Intent under EXTRA_PHOTOS and EXTRA_CURRENT_ITEM. The
 * caller's onActivityResult must check REQUEST_CODE to tell this result from others.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import me.iwf.photopicker.entity.PhotoSelectedResult;

/**
 * 打开图片编辑页（PhotoEditActivity），请求码 888；返回编辑后的整个列表 SELECTED_PHOTOS（ArrayList<PhotoSelectedResult>）。
 */
public class PhotoEditor {

	public static final int REQUEST_CODE = 888;

	public static final String EXTRA_PHOTOS = "photos";
	public static final String EXTRA_CURRENT_ITEM = "current_item";

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private int currentItem = 0;
		/**
		 * Starts as an empty list, so start without setPhotos still sends a non-null list;
		 * setPhotos stores the caller's list object itself.
		 */
		private ArrayList<PhotoSelectedResult> photos = new ArrayList<PhotoSelectedResult>();

		public Builder setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
			return this;
		}

		public Builder setPhotos(ArrayList<PhotoSelectedResult> photos) {
			this.photos = photos;
			return this;
		}

		public void start(Activity activity) {
			Intent intent = new Intent(activity, PhotoEditActivity.class);
			// An ArrayList is Serializable, so this uses the Serializable overload; each element
			// must therefore be Serializable too, as PhotoSelectedResult is.
			intent.putExtra(EXTRA_PHOTOS, photos);
			intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}
}
