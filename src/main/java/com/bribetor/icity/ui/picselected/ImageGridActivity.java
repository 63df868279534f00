/*
 * Shows the pictures of one album in a grid and lets the user tick them. The paths already in
 * Bimp.drr plus the new ticks are capped at maxSize. Ticks live in each ImageItem's isSelected
 * flag and in selectedCount; nothing is written to Bimp.drr until the title-bar done button is
 * tapped. That button appends the ticked paths, closes the album list page through CacheActivity
 * and finishes. The page registers itself with CacheActivity on create and removes every instance
 * of its class on destroy.
 */
package com.bribetor.icity.ui.picselected;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 显示一个相册内的图片，选择后加入 Bimp.drr，并关闭相册列表回到发布页。
 * extra "max_size" 为最多可选张数（没有时为 9，含已选的），PicListActivity.EXTRA_IMAGE_LIST 为相册的图片。
 */
public class ImageGridActivity extends BaseActivity {
	/** 没有 max_size 时最多选 9 张 */
	private static final int DEFAULT_MAX_SIZE = 9;

	private TextView centerTitle;
	private TextView shareButton;
	private GridView gridView;
	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;
	private int maxSize;
	private int selectedCount = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CacheActivity.addActivity(this);
		setContentView(R.layout.activity_image_grid);

		// Both a missing extra (-1) and any value of 0 or less fall back to 9. For example,
		// max_size 3 with one path already in drr leaves room for two more ticks.
		maxSize = getIntent().getIntExtra("max_size", -1);
		if (maxSize <= 0) {
			maxSize = DEFAULT_MAX_SIZE;
		}
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(PicListActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// Ticks are cleared so each visit starts with none selected, which matches selectedCount
		// starting at 0.
		for (ImageItem item : dataList) {
			item.isSelected = false;
		}

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		gridView = (GridView) findViewById(R.id.gridview);
		centerTitle.setText("选择图片");
		updateDoneButton();
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : dataList) {
					// A path already in drr is not added again, though it still counted toward the
					// cap while it was ticked.
					if (item.isSelected && !Bimp.drr.contains(item.imagePath)) {
						Bimp.drr.add(item.imagePath);
					}
				}
				// 回到打开相册的页面
				CacheActivity.finishSingleActivityByClass(PicListActivity.class);
				finish();
			}
		});

		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Unticking is always allowed. A new tick is refused once drr plus ticks reaches
				// maxSize; for example, drr 7 plus 2 ticks with max 9 gives 9 >= 9, so a toast
				// appears and nothing changes.
				if (item.isSelected) {
					item.isSelected = false;
					selectedCount--;
				} else if (Bimp.drr.size() + selectedCount >= maxSize) {
					Toast.makeText(ImageGridActivity.this, "最多选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					item.isSelected = true;
					selectedCount++;
				}
				updateDoneButton();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void updateDoneButton() {
		// Shows the total against the cap; for example, 2 paths in drr and 1 tick reads "完成(3/9)".
		shareButton.setText("完成(" + (Bimp.drr.size() + selectedCount) + "/" + maxSize + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this page out of CacheActivity's static list; any other grid page still registered
		// is finished as well.
		CacheActivity.finishSingleActivityByClass(ImageGridActivity.class);
	}

	/** 图片格子：缩略图和选中标记 */
	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(ImageGridActivity.this, R.layout.item_image_grid, null);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageItem item = dataList.get(position);
			String path = StringHelper.isNotBlank(item.thumbnailPath) ? item.thumbnailPath : item.imagePath;
			// Cleared before Glide loads so a recycled cell does not flash another picture; a
			// blank path leaves the cell empty.
			holder.image.setImageBitmap(null);
			if (StringHelper.isNotBlank(path)) {
				Glide.with(ImageGridActivity.this).load(path).centerCrop().into(holder.image);
			}
			// The mark view's selected state follows the item's tick.
			holder.selected.setSelected(item.isSelected);
			return convertView;
		}

		private class Holder {
			ImageView image;
			ImageView selected;
		}
	}
}
