/*
 * Opens at a validated position and shows a page counter that tracks swipes. In "send" mode the
 * list can be edited through a confirm dialog. The list passed to UrlPagerAdapter is the same list
 * that deletion edits and back returns. Every way out (toolbar back, back key, single tap while
 * browsing, deleting the last image) goes through back.
 */
package com.bribetor.icity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.UrlPagerAdapter;
import com.bribetor.icity.widget.GalleryViewPager;

import java.util.ArrayList;

/**
 * 大图浏览：extras "resultList"（图片地址或本地路径）、"currentPosition"（文字形式的下标）、"from"。
 * from 为 "send" 时是评论里待发送的图片，可以逐张删除，返回时以 RESULT_PICS_VIEW_CODE(203)
 * 把剩下的列表放在 "RESULT_PICS_ARRAY" 里交回；其他来源（"topic" 等）只浏览，单击图片关闭。
 */
public class ImageViewClickActivity extends BaseActivity {

	public static final int RESULT_PICS_VIEW_CODE = 203;
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";

	private GalleryViewPager viewPager;
	private TextView pageNum;
	private UrlPagerAdapter adapter;
	private ArrayList<String> resultList;
	private boolean canDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_click);
		Bundle bundle = getIntent().getExtras();
		// Missing extras or a missing list fall back to an empty list, so size checks below are
		// always safe.
		resultList = bundle == null ? null : bundle.getStringArrayList("resultList");
		if (resultList == null) {
			resultList = new ArrayList<String>();
		}
		canDelete = bundle != null && "send".equals(bundle.getString("from"));
		int current = 0;
		try {
			// A missing or non-numeric "currentPosition" makes parseInt throw, and the index falls
			// back to 0.
			current = Integer.parseInt(bundle == null ? "0" : bundle.getString("currentPosition"));
		} catch (Exception e) {
			current = 0;
		}
		// Example: "5" with 3 images gives 0; an empty list also gives 0.
		if (current < 0 || current >= resultList.size()) {
			current = 0;
		}
		viewPager = (GalleryViewPager) findViewById(R.id.image_view_pager);
		pageNum = (TextView) findViewById(R.id.image_page_num);
		TextView deleteBtn = (TextView) findViewById(R.id.image_delete_btn);
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		if (canDelete) {
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
		}
		adapter = new UrlPagerAdapter(this, resultList, "news", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只浏览时单击图片关闭
				if (!canDelete) {
					back();
				}
			}
		});
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		viewPager.setCurrentItem(current);
		showNum(current);
	}

	private void showNum(int position) {
		// An empty list shows "0/0" instead of "1/0".
		pageNum.setText(resultList.isEmpty() ? "0/0" : (position + 1) + "/" + resultList.size());
	}

	private void confirmDelete() {
		if (resultList.isEmpty()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.screens_app_delete_pic_confirm)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int pos = viewPager.getCurrentItem();
						// Removes the image shown at the moment of confirmation.
						resultList.remove(pos);
						if (resultList.isEmpty()) {
							back();
							return;
						}
						// 重新设置适配器，让删掉的那页不再被复用
						viewPager.setAdapter(adapter);
						// Example: deleting page 2 of 3 leaves 2 images and moves to page 1;
						// deleting the middle image keeps the index, which now shows the next
						// image.
						int next = Math.min(pos, resultList.size() - 1);
						viewPager.setCurrentItem(next);
						showNum(next);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 待发送的图片把剩余列表交回，其余情况直接关闭
	 */
	private void back() {
		// The result code is 203, not RESULT_OK, so the caller has to compare against
		// RESULT_PICS_VIEW_CODE; in browse mode no result is set at all.
		if (canDelete) {
			Intent data = new Intent();
			data.putStringArrayListExtra(RESULT_PICS_ARRAY, resultList);
			setResult(RESULT_PICS_VIEW_CODE, data);
		}
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing the back key through back makes sure the edited list is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
