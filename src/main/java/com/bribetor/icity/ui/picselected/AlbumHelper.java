/*
 * Reads every image on external storage through MediaStore and groups the images into albums by
 * bucket id, keeping the result in one shared instance. init must be called with a Context before
 * the first getImagesBucketList, because both queries use the ContentResolver it stores.
 * buildImagesBucketList first loads a map from image id to thumbnail path. It then walks the
 * images newest-modified first, creating an ImageBucket the first time each bucket id appears and
 * appending an ImageItem with its path and thumbnail. getImagesBucketList returns a fresh list of
 * the buckets.
 */
package com.bribetor.icity.ui.picselected;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bribetor.icity.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册：经 MediaStore 查询全部图片，按所在相册（bucket）分组。
 */
public class AlbumHelper {
	private static final String TAG = "AlbumHelper";
	/**
	 * Created lazily by the first getHelper call and shared by every later caller.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	/** 相册名 -> 相册，按最近修改排序 */
	private Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set only after a full pass with no exception, so a failed build is retried on the next call
	 * even when refresh is false.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context's resolver is kept; later init calls change nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 相册列表。refresh 为 false 时沿用已读取的结果。
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// The list is new on each call, but the ImageBucket objects inside it are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/** 图片ID -> 缩略图路径 */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Keys are string forms of the image ids, so they match the String.valueOf(_ID)
				// lookups in buildImagesBucketList. If one image has several thumbnail rows, the
				// last one read wins.
				thumbnails.put(String.valueOf(cursor.getLong(0)), cursor.getString(1));
			}
		} catch (Exception e) {
			Log.e(TAG, "thumbnails: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		// Cleared first so a refresh does not append duplicates. An exception part way through
		// leaves only the buckets built so far.
		bucketList.clear();
		Map<String, String> thumbnails = getThumbnails();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String id = String.valueOf(cursor.getLong(0));
				String bucketId = cursor.getString(1);
				String bucketName = cursor.getString(2);
				String path = cursor.getString(3);
				// Rows with no file path are skipped and are counted in no album.
				if (path == null) {
					continue;
				}
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				// 没有缩略图时用原图
				String thumbnail = thumbnails.get(id);
				item.thumbnailPath = thumbnail != null ? thumbnail : path;
				bucket.imageList.add(item);
				// Incremented alongside each add, so count always equals the size of imageList for
				// buckets built here.
				bucket.count++;
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			Log.e(TAG, "images: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
