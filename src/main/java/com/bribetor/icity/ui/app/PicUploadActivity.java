/*
 * Collects up to maxSize local photo paths in picList through a photo picker and a full-screen
 * viewer, shows them in a grid with a trailing add cell, and then posts them all in one background
 * request. picList is the shared state: onActivityResult fills or replaces it, PicAdapter reads it
 * on every layout, and UploadTask reads it on a worker thread. upload only starts the task after
 * checking that the URL is not blank and the list is not empty. The loading dialog opens before
 * the request and closes when the result returns on the main thread, which then either shows an
 * error toast or returns to the caller and finishes.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网页发起的拍照上传（H5ViewActivity.icityTakePhoto）：extras "maxSize"（最多张数，文字）、
 * "serverUrl"（上传地址）、"params"（页面给的参数）。选好照片后一次以 multipart 上传：
 * 每张照片一个 "file" 部分，参数放在 "params" 部分；成功时以 UPLOAD_PIC(10005) 返回，
 * "params" 原样交回页面。
 */
public class PicUploadActivity extends BaseActivity {

	/**
	 * Used both as the request code and as the expected result code for the viewer, so
	 * onActivityResult only accepts a viewer reply that reports this same value.
	 */
	private static final int PICS_VIEW_CODE = ImageViewClickActivity.RESULT_PICS_VIEW_CODE;

	private BaseActivity context;
	/**
	 * The fallback of 6 also applies when the extra is missing, not a number, zero or negative;
	 * for example "abc" and "-2" both end as 6.
	 */
	private int maxSize = 6;
	private String serverUrl;
	private String params;
	/**
	 * Holds file paths in the order they were chosen, with no duplicates and never more than
	 * maxSize entries; each photo's grid position equals its index here.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_upload);
		context = this;
		serverUrl = getIntent().getStringExtra("serverUrl");
		params = getIntent().getStringExtra("params");
		try {
			// A null extra makes parseInt throw, which lands in the catch below.
			maxSize = Integer.parseInt(getIntent().getStringExtra("maxSize"));
		} catch (Exception e) {
			maxSize = 6;
		}
		if (maxSize <= 0) {
			maxSize = 6;
		}
		((TextView) findViewById(R.id.pic_upload_tip)).setText(getString(R.string.screens_app_pic_upload_tip, "" + maxSize));
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		GridView grid = (GridView) findViewById(R.id.pic_grid);
		adapter = new PicAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index picList.size() is the add cell, which exists only while the
				// list is below maxSize; any lower position is an existing photo.
				if (position == picList.size()) {
					pickPhotos();
				} else {
					// 查看大图，可删除
					Intent intent = new Intent(context, ImageViewClickActivity.class);
					intent.putStringArrayListExtra("resultList", picList);
					intent.putExtra("currentPosition", "" + position);
					intent.putExtra("from", "send");
					startActivityForResult(intent, PICS_VIEW_CODE);
				}
			}
		});
	}

	private void pickPhotos() {
		// Asks only for the slots still free: with maxSize 6 and 4 chosen, the picker returns at
		// most 2. The add cell is hidden when the list is full, so the count is at least 1 here.
		PhotoPicker.builder().setPhotoCount(maxSize - picList.size()).setShowCamera(true).setCanEdit(false)
				.start(this);
	}

	private void upload() {
		// Both checks run before the task starts, so doInBackground can rely on a non-blank URL
		// and at least one photo.
		if (StringHelper.isBlank(serverUrl)) {
			Toast.makeText(context, "上传地址为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (picList.isEmpty()) {
			Toast.makeText(context, "请先选择照片!", Toast.LENGTH_SHORT).show();
			return;
		}
		new UploadTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker or viewer that returns without an Intent ends here; the extras reads below
		// would otherwise fail on null.
		if (data == null) {
			return;
		}
		if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
			if (photos != null) {
				for (String p : photos) {
					// Keeps the maxSize cap and skips paths already chosen. For example, with 5 of
					// 6 chosen and 3 new paths returned, only the first new one is added.
					if (picList.size() < maxSize && !picList.contains(p)) {
						picList.add(p);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == PICS_VIEW_CODE && resultCode == PICS_VIEW_CODE) {
			ArrayList<String> left = data.getStringArrayListExtra(ImageViewClickActivity.RESULT_PICS_ARRAY);
			// The viewer's list replaces the current one wholesale, since photos may have been
			// deleted there; a missing list empties the grid.
			picList.clear();
			if (left != null) {
				picList.addAll(left);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 未满时最后一格为添加
			return picList.size() < maxSize ? picList.size() + 1 : picList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < picList.size() ? picList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are 100dp squares built fresh on every call; convertView is not reused, so a
			// cell never shows content left over from another position.
			int size = DisplayUtil.dip2px(context, 100);
			if (position == picList.size()) {
				TextView add = new TextView(context);
				add.setLayoutParams(new AbsListView.LayoutParams(size, size));
				add.setGravity(Gravity.CENTER);
				add.setText("+");
				add.setTextSize(36);
				add.setTextColor(getResources().getColor(R.color.screens_app_text_light));
				add.setBackgroundColor(getResources().getColor(R.color.screens_app_line));
				return add;
			}
			ImageView image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Glide loads from the local file path, and the same default image covers both loading
			// and failure.
			Glide.with(context).load(new File(picList.get(position))).placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2).into(image);
			return image;
		}
	}

	private class UploadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "正在上传图片,请稍候...", false);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... args) {
			try {
				MultipartEntity entity = new MultipartEntity();
				for (String path : picList) {
					// Each path becomes its own part named "file", in list order; after them comes
					// one UTF-8 text part "params" holding the page's parameter string.
					entity.addPart("file", new FileBody(new File(path)));
				}
				entity.addPart("params", new StringBody(StringHelper.convertToString(params), Charset.forName("UTF-8")));
				HttpPost post = new HttpPost(serverUrl);
				post.setEntity(entity);
				HttpResponse response = new DefaultHttpClient().execute(post);
				String reply = EntityUtils.toString(response.getEntity());
				Log.e("PicUploadActivity", reply);
				// Only a 200 status counts as success; any other status, or any exception, gives
				// null, which onPostExecute treats as failure.
				return response.getStatusLine().getStatusCode() == 200 ? reply : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String reply) {
			stopLoadingDialog();
			if (reply == null) {
				Toast.makeText(context, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			// The params string received at start goes back unchanged with the UPLOAD_PIC result
			// code.
			data.putExtra("params", params);
			setResult(H5ViewActivity.UPLOAD_PIC, data);
			finish();
		}
	}
}
