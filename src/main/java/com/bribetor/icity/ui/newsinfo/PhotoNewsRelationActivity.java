/*
 * Shows the related galleries after a photo gallery's last picture, in a grid built from a JSON
 * list, with an optional ad line under it. Choosing an item broadcasts a request for the gallery
 * page to close, opens the chosen news and closes this page. Back, from the button or the key,
 * closes this page with a slide animation so the gallery's last picture reappears. RelationAdapter
 * draws each cell from newsList: the title, plus the first image of LIST_IMG loaded with Glide.
 */
package com.bribetor.icity.ui.newsinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图集新闻翻到最后一张后出现的相关图集：extras "news"（RelationNews 的 JSON 列表）、
 * "newsAd"（News_ad 的 JSON，可为空）。点一条相关新闻时关闭下面的图集页（广播
 * action_finish_photo_activity）并打开它；有广告时底部显示，点击按广告打开。
 */
public class PhotoNewsRelationActivity extends BaseActivity {

	private BaseActivity context;
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> newsAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_news_relation);
		context = this;
		// A null list from the JSON reader leaves newsList empty, so the grid shows nothing.
		List<Map<String, Object>> news = JSONUtil.readJsonListMapObject(getIntent().getStringExtra("news"));
		if (news != null) {
			newsList.addAll(news);
		}
		newsAd = JSONUtil.readJsonMapObject(getIntent().getStringExtra("newsAd"));

		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		GridView grid = (GridView) findViewById(R.id.relation_grid);
		grid.setAdapter(new RelationAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery is asked to close first, then the news opens, and then this page
				// finishes. Backing out of the opened news therefore skips both pages.
				IndexNewsNew news = mapObject2IndexNewsNew(newsList.get(position));
				sendBroadcast(new Intent("action_finish_photo_activity"));
				openNewsDescNew(context, news, "", "");
				finish();
			}
		});
		TextView adTv = (TextView) findViewById(R.id.photo_ad_tv);
		// The ad line is only made visible when the ad map is non-null and non-empty.
		if (newsAd != null && !newsAd.isEmpty()) {
			adTv.setVisibility(View.VISIBLE);
			adTv.setText(getString(R.string.screens_app_ad_label, StringHelper.convertToString(newsAd.get("AD_NAME"))));
			adTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewClick(context, "Event2_AD_News_page_Click");
					openAdDesc(newsAd);
				}
			});
		}
	}

	/**
	 * 返回图集最后一张
	 */
	private void back() {
		finish();
		// The transition is set after finish so this page slides out to the right.
		overridePendingTransition(R.anim.view_flipper_in_left, R.anim.view_flipper_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() for the same animation and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RelationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and its title and image are overwritten below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photo_news_relation, parent, false);
			}
			Map<String, Object> map = newsList.get(position);
			((TextView) convertView.findViewById(R.id.relation_title))
					.setText(StringHelper.convertToString(map.get("NEWS_TITLE")));
			// LIST_IMG 可能是逗号分隔的多张图，取第一张
			String img = StringHelper.convertToString(map.get("LIST_IMG")).split(",")[0];
			// For "a.jpg,b.jpg" the image is "a.jpg". The default picture shows while loading and
			// when loading fails.
			Glide.with(context).load(img).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
					.into((ImageView) convertView.findViewById(R.id.relation_img));
			return convertView;
		}
	}
}
