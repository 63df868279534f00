/*
 * Shows the phone's photo albums in a grid and opens the picture grid for the album the user taps.
 * The albums are loaded through AlbumHelper. The "max_size" and "from" extras this screen receives
 * are passed on unchanged to ImageGridActivity, together with the tapped album's image list. The
 * activity adds itself to CacheActivity when it is created and removes itself by class when it is
 * destroyed. It also decodes a placeholder bitmap into the static bimap field.
 */
package com.bribetor.icity.ui.picselected;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 功能: 显示手机所有相册已经相册内容的类 
 */
public class PicListActivity extends BaseActivity {
	
	/**
	 * Stays -1 when the starting Intent has no "max_size" extra; it is forwarded as is to the
	 * picture grid.
	 */
	private int maxSize = -1;
	private String from = "";
	
	private TextView centerTitle;
	private TextView shareButton;
	
	AlbumHelper helper;
	/** 装平台数据list */
	List<ImageBucket> dataList;
	/** gridview请求adapter */
	ImageBucketAdapter adapter;
	/** gridview */
	GridView gridView;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static Bitmap bimap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity
		CacheActivity.addActivity(this);
		setContentView(R.layout.activity_image_bucket);
		
		maxSize = getIntent().getIntExtra("max_size", -1);
		from = getIntent().getStringExtra("from");

		// 初始化类
		helper = AlbumHelper.getHelper();
		// Must run before initData, because initData asks the helper for the album list.
		helper.init(getApplicationContext());
		
		// initData has to come first, since initView builds the adapter from dataList.
		initData();
		initView();
	}
	
	/** 初始化平台调用接口无参 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
	}
	
	/** 初始化视图gridview */
	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle.setText("相册");
		shareButton.setVisibility(View.GONE);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(PicListActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(PicListActivity.this, ImageGridActivity.class);
				intent.putExtra("max_size", maxSize);
				// The position indexes dataList directly, because the adapter was built from that
				// same list.
				intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
				// "from" is null when the extra was absent; it is forwarded only when it is not
				// blank.
				if (StringHelper.isNotBlank(from)) {
					intent.putExtra("from", from);
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheActivity.finishSingleActivityByClass(PicListActivity.class);
	}

}
