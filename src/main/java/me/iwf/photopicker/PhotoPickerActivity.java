/*
 * Shows the device's pictures, and videos if asked, in a grid and returns either a list of picked
 * photos or a single video. onCreate reads the options with defaults, loads the media
 * synchronously, then builds the views. When the camera cell is shown, grid position 0 is that
 * cell and every other position is one past its index in medias. selectedPaths is the shared
 * state: its order sets the number on each badge and the order of the returned list. Every exit
 * goes through returnPhotos or returnVideo, which set RESULT_OK and finish.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.entity.PhotoSelectedResult;
import me.iwf.photopicker.utils.UIUtil;

/**
 * 选图页：按时间倒序列出手机中的图片（可含视频），可勾选多张图片，或选一个视频，或拍照。
 * 由 PhotoPicker.builder() 打开，结果的 extras 见 PhotoPicker。
 */
public class PhotoPickerActivity extends AppCompatActivity {

	private int columnCount;
	private int maxCount;
	private boolean showCamera;
	private boolean previewEnabled;
	private boolean showGif;
	private boolean showVideo;
	private boolean canEdit;
	private boolean canRecord;

	private TextView doneTv;
	private GridView photosGv;
	private PhotoGridAdapter adapter;

	private List<Media> medias = new ArrayList<Media>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__picker_activity_photo_picker);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Defaults when a key is absent: 4 columns, at most 9 photos, camera and preview on, GIFs
		// and videos off, editable results, recording allowed.
		columnCount = bundle.getInt(PhotoPicker.EXTRA_GRID_COLUMN, 4);
		maxCount = bundle.getInt(PhotoPicker.EXTRA_MAX_COUNT, 9);
		showCamera = bundle.getBoolean(PhotoPicker.EXTRA_SHOW_CAMERA, true);
		previewEnabled = bundle.getBoolean(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
		showGif = bundle.getBoolean(PhotoPicker.EXTRA_SHOW_GIF, false);
		showVideo = bundle.getBoolean(PhotoPicker.EXTRA_SHOW_VIDEO, false);
		canEdit = bundle.getBoolean(PhotoPicker.EXTRA_CAN_EDIT, true);
		canRecord = bundle.getBoolean(PhotoPicker.EXTRA_CAN_RECORD, true);
		// Queries the media store on the main thread before the grid is built.
		loadMedias();
		initView();
	}

	private void initView() {
		findViewById(R.id.picker_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneTv = (TextView) findViewById(R.id.picker_done_tv);
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done with nothing selected only shows a toast; the screen stays open.
				if (selectedPaths.size() == 0) {
					Toast.makeText(PhotoPickerActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				returnPhotos();
			}
		});
		photosGv = (GridView) findViewById(R.id.picker_photos_gv);
		photosGv.setNumColumns(columnCount);
		adapter = new PhotoGridAdapter();
		photosGv.setAdapter(adapter);
		photosGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCellClick(position);
			}
		});
		// Sets the initial "selected / max" text before anything is picked.
		refreshDone();
	}

	/** 读取图片与视频，按修改时间倒序 */
	private void loadMedias() {
		List<Media> images = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
		List<Media> videos = showVideo ? query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true) : new ArrayList<Media>();
		int i = 0;
		int j = 0;
		// Merges two lists already sorted newest first; on equal dates the image goes first.
		// Example: image dates [30, 10] and a video at 20 give image 30, video 20, image 10.
		while (i < images.size() || j < videos.size()) {
			// Checking j first keeps videos.get(j) from running past the end once the videos run
			// out.
			if (j >= videos.size() || (i < images.size() && images.get(i).date >= videos.get(j).date)) {
				medias.add(images.get(i++));
			} else {
				medias.add(videos.get(j++));
			}
		}
	}

	private List<Media> query(android.net.Uri uri, boolean video) {
		List<Media> list = new ArrayList<Media>();
		// Column 2 differs by kind: MIME type for images, duration for videos; columns 0 and 1 are
		// always path and modification date.
		String[] projection = video
				? new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION }
				: new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE };
		Cursor cursor = null;
		try {
			// Sorting by DATE_MODIFIED on both queries gives the merge in loadMedias two
			// comparable, descending lists.
			cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a file path are skipped.
				if (path == null) {
					continue;
				}
				// GIFs are dropped unless showGif is set; the check runs only for images, by exact
				// MIME type.
				if (!video && !showGif && "image/gif".equals(cursor.getString(2))) {
					continue;
				}
				Media media = new Media();
				media.path = path;
				media.date = cursor.getLong(1);
				media.video = video;
				// Duration is kept in milliseconds; images get 0.
				media.duration = video ? cursor.getLong(2) : 0;
				list.add(media);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void onCellClick(int position) {
		// Position 0 is the camera cell only when showCamera is set; otherwise it is the first
		// media item.
		if (showCamera && position == 0) {
			// 已选图片时不能再录视频
			CameraOpener.builder().setCanRecode(canRecord && showVideo && selectedPaths.size() == 0).start(this);
			return;
		}
		// With the camera cell shown, grid position 3 maps to medias index 2.
		Media media = medias.get(showCamera ? position - 1 : position);
		if (media.video) {
			// A video is refused while any photo is selected; otherwise tapping it returns it at
			// once.
			if (selectedPaths.size() > 0) {
				Toast.makeText(this, "图片和视频不能同时选择", Toast.LENGTH_SHORT).show();
				return;
			}
			returnVideo(media.path);
		} else if (previewEnabled) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(media.path);
			PhotoPreview.builder().setPhotoPaths(paths).setCurrentItem(0).setCanDownload(false).setCancelable(true).start(this);
		} else {
			toggle(media.path);
		}
	}

	private void toggle(String path) {
		// Removing is always allowed, even at the limit. Later entries shift down one place:
		// removing b from [a, b, c] renumbers c's badge from 3 to 2.
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
		} else if (selectedPaths.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selectedPaths.add(path);
		}
		// Redraws every cell, because one removal changes the numbers on several badges.
		adapter.notifyDataSetChanged();
		refreshDone();
	}

	private void refreshDone() {
		doneTv.setText(getString(R.string.__picker_done_with_count, selectedPaths.size(), maxCount));
	}

	private void returnPhotos() {
		Intent intent = new Intent();
		intent.putExtra(PhotoPicker.KEY_SELECTED_TYPE, PhotoPicker.TYPE_PHOTO);
		// The list type depends on canEdit: PhotoSelectedResult objects or plain path strings,
		// both under the same key, so the caller must read it back with the matching type.
		if (canEdit) {
			ArrayList<PhotoSelectedResult> results = new ArrayList<PhotoSelectedResult>();
			for (String path : selectedPaths) {
				results.add(new PhotoSelectedResult(path));
			}
			intent.putExtra(PhotoPicker.KEY_SELECTED_PHOTOS, results);
		} else {
			intent.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selectedPaths);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	private void returnVideo(String path) {
		Intent intent = new Intent();
		intent.putExtra(PhotoPicker.KEY_SELECTED_TYPE, PhotoPicker.TYPE_VIDEO);
		intent.putExtra(PhotoPicker.KEY_SELECTED_VIDEO, path);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照后连同已选图片一起返回；录像直接返回视频
		if (requestCode == CameraOpener.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			// Only a RESULT_OK with data gets here; a cancelled capture leaves the picker open
			// with its selection as it was.
			String type = data.getStringExtra(CameraViewActivity.OUTPUT_TYPE);
			if (CameraViewActivity.EXTRA_OUTPUT_PIC.equals(type)) {
				// At the limit the new picture is not added, a toast is shown and the picker stays
				// open.
				if (selectedPaths.size() >= maxCount) {
					Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// The new picture is added after the earlier picks and everything is returned at
				// once.
				selectedPaths.add(data.getStringExtra(CameraViewActivity.EXTRA_OUTPUT_PIC));
				returnPhotos();
			} else if (CameraViewActivity.EXTRA_OUTPUT_VIDEO.equals(type)) {
				returnVideo(data.getStringExtra(CameraViewActivity.EXTRA_OUTPUT_VIDEO));
			}
		}
	}

	/**
	 * date comes from DATE_MODIFIED, the value the merge compares; duration, in milliseconds, is
	 * set only for videos.
	 */
	private static class Media {
		String path;
		long date;
		boolean video;
		long duration;
	}

	private class PhotoGridAdapter extends BaseAdapter {
		private int cellSize;

		PhotoGridAdapter() {
			int spacing = UIUtil.dp2px(PhotoPickerActivity.this, 2);
			// Square cells fill the screen width minus the gaps between columns. Example: 1080 px
			// wide at density 3 gives a spacing of 6 and, with 4 columns, (1080 − 18) / 4 = 265
			// px.
			cellSize = (UIUtil.getScreenWidth(PhotoPickerActivity.this) - spacing * (columnCount - 1)) / columnCount;
		}

		@Override
		public int getCount() {
			// One extra cell in front for the camera.
			return medias.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so each branch below sets the visibility of every overlay
			// instead of relying on the inflated state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.__picker_item_photo, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			}
			ImageView photoIv = (ImageView) convertView.findViewById(R.id.picker_item_iv);
			TextView cameraTv = (TextView) convertView.findViewById(R.id.picker_item_camera_tv);
			TextView videoTv = (TextView) convertView.findViewById(R.id.picker_item_video_tv);
			TextView checkTv = (TextView) convertView.findViewById(R.id.picker_item_check_tv);
			if (showCamera && position == 0) {
				// Cancels any image load still pending from this view's earlier use, so no photo
				// lands on the camera cell.
				Glide.clear(photoIv);
				photoIv.setImageDrawable(null);
				cameraTv.setVisibility(View.VISIBLE);
				videoTv.setVisibility(View.GONE);
				checkTv.setVisibility(View.GONE);
				return convertView;
			}
			final Media media = medias.get(showCamera ? position - 1 : position);
			cameraTv.setVisibility(View.GONE);
			// Decodes at cell size rather than full resolution.
			Glide.with(PhotoPickerActivity.this).load(media.path).centerCrop().override(cellSize, cellSize).into(photoIv);
			if (media.video) {
				long second = media.duration / 1000;
				// Example: 125000 ms gives 125 s, shown as "2:05".
				videoTv.setText(String.format("%d:%02d", second / 60, second % 60));
				videoTv.setVisibility(View.VISIBLE);
				checkTv.setVisibility(View.GONE);
			} else {
				videoTv.setVisibility(View.GONE);
				checkTv.setVisibility(View.VISIBLE);
				// The badge shows the photo's place in the selection, counting from 1; an
				// unselected photo shows an empty badge.
				int index = selectedPaths.indexOf(media.path);
				checkTv.setSelected(index >= 0);
				checkTv.setText(index >= 0 ? String.valueOf(index + 1) : "");
				// A new listener on each bind captures this cell's media, so a recycled badge
				// toggles the photo it now shows.
				checkTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(media.path);
					}
				});
			}
			return convertView;
		}
	}
}
