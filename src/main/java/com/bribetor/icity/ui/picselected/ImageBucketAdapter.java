/*
 * Adapter for the album list: each row shows an album's name, its picture count and its first
 * picture. The picture is loaded with Glide, using the thumbnail path when it is not blank and the
 * image path otherwise.
 */
package com.bribetor.icity.ui.picselected;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 相册列表: one cell per album, its first picture, its name and its picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
		return dataList == null ? 0 : dataList.size();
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
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.bucket_image);
			holder.name = (TextView) convertView.findViewById(R.id.bucket_name);
			holder.count = (TextView) convertView.findViewById(R.id.bucket_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		// Shows the bucket's count field, not the size of its imageList.
		holder.count.setText(String.valueOf(bucket.count));
		// Cleared before loading so a recycled row does not keep the previous album's picture when
		// this album has no usable path.
		holder.image.setImageBitmap(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// For lists built by AlbumHelper, the first item is the album's most recently modified
			// image.
			ImageItem item = bucket.imageList.get(0);
			String path = StringHelper.isNotBlank(item.thumbnailPath) ? item.thumbnailPath : item.imagePath;
			if (StringHelper.isNotBlank(path)) {
				Glide.with(act).load(path).centerCrop().into(holder.image);
			}
		}
		return convertView;
	}

	private class Holder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
