/*
 * Pages through the selected photos received in the intent and lets the user rotate or remove the
 * current one. The photos list is shared by the pager adapter, the title and the buttons, and
 * currentPosition follows the page shown. Each edit changes the list and then notifies the
 * adapter, which rebuilds every page. Rotation writes a new JPEG to the temp directory and points
 * the photo's filterPath at it, leaving the earlier file in place. Back finishes with no result
 * set; done, or deleting the last photo, returns RESULT_OK with SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.entity.PhotoSelectedResult;

/**
 * 图片编辑页：逐张查看已选图片，可旋转（另存为新文件并记入 filterPath）或删除；
 * “完成”以 RESULT_OK 返回编辑后的整个列表 SELECTED_PHOTOS。由 PhotoEditor.builder() 打开。
 */
public class PhotoEditActivity extends AppCompatActivity {

	/** 旋转时解码的最大边长 */
	private static final int MAX_SIZE = 2048;

	private ArrayList<PhotoSelectedResult> photos;
	private int currentPosition;

	private TextView titleTv;
	private ViewPager photosVp;
	private EditPagerAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__picker_activity_photo_edit);
		// A missing extra gives an empty list, so the pager is empty and the title gets 0 and 0.
		photos = (ArrayList<PhotoSelectedResult>) getIntent().getSerializableExtra(PhotoEditor.EXTRA_PHOTOS);
		if (photos == null) {
			photos = new ArrayList<PhotoSelectedResult>();
		}
		currentPosition = getIntent().getIntExtra(PhotoEditor.EXTRA_CURRENT_ITEM, 0);
		initView();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.picker_title_tv);
		photosVp = (ViewPager) findViewById(R.id.picker_edit_vp);
		adapter = new EditPagerAdapter();
		photosVp.setAdapter(adapter);
		// Only an index inside the list is applied to the pager.
		if (currentPosition >= 0 && currentPosition < photos.size()) {
			photosVp.setCurrentItem(currentPosition);
		}
		photosVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Kept in step with the pager so rotate and delete act on the page shown.
				currentPosition = position;
				refreshTitle();
			}
		});
		findViewById(R.id.picker_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.picker_done_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		findViewById(R.id.picker_rotate_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateCurrent();
			}
		});
		findViewById(R.id.picker_delete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		refreshTitle();
	}

	private void refreshTitle() {
		titleTv.setText(getString(R.string.__picker_image_index, photos.isEmpty() ? 0 : currentPosition + 1, photos.size()));
	}

	/** 当前图片顺时针旋转 90 度 */
	private void rotateCurrent() {
		if (photos.isEmpty()) {
			return;
		}
		PhotoSelectedResult photo = photos.get(currentPosition);
		// Rotates the latest version: a second rotate reads the file the first one wrote, so four
		// rotations return to the starting orientation.
		String path = photo.getFilterPath();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// For 4000x3000, 4000/1 > 2048 but 4000/2 = 2000 ≤ 2048, so the sample is 2 and about
			// 2000x1500 is decoded.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap source = BitmapFactory.decodeFile(path, options);
			// decodeFile returns null for a missing or unreadable image.
			if (source == null) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			File target = new File(PhotoPicker.getTempDirPath(), "EDIT_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(target);
			// Saves as JPEG at quality 90, so each rotation re-encodes the image.
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			source.recycle();
			rotated.recycle();
			// Set only after the file is written. On any exception before this line the photo
			// keeps its old path.
			photo.setFilterPath(target.getAbsolutePath());
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 移除当前图片，删完即返回 */
	private void deleteCurrent() {
		if (photos.isEmpty()) {
			return;
		}
		photos.remove(currentPosition);
		if (photos.isEmpty()) {
			returnResult();
			return;
		}
		// Deleting the last page moves back one. For example, 3 photos at index 2 leave 2 photos
		// at index 1.
		if (currentPosition >= photos.size()) {
			currentPosition = photos.size() - 1;
		}
		adapter.notifyDataSetChanged();
		photosVp.setCurrentItem(currentPosition);
		refreshTitle();
	}

	private void returnResult() {
		Intent intent = new Intent();
		// The whole edited list goes back, not just the changes.
		intent.putExtra("SELECTED_PHOTOS", photos);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class EditPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoEditActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loads the filterPath, so a rotated photo shows its new file once the pages are
			// rebuilt.
			Glide.with(PhotoEditActivity.this).load(photos.get(position).getFilterPath()).into(imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** 旋转、删除后重建全部页面 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so rotated
			// images and shifted positions appear.
			return POSITION_NONE;
		}
	}
}
