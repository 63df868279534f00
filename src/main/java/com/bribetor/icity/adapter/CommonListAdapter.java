/*
 * Renders rows of an Android list from a list of string maps, picking one of several row layouts
 * by a style code fixed at construction. getView dispatches on that code to an init method. Each
 * init method inflates a row or reuses one, keeps its widget lookups in an ItemHolder stored as
 * the view's tag, fills text from map keys (URL-decoding some) and loads the thumbnail through
 * Glide or the AsyncImageLoader helper. Row clicks either open the news video detail screen with
 * the row and the whole list sent as JSON, or go through playVideo. Each newly inflated row is
 * recorded in viewList, so the public loadImage() can later request thumbnails again for all of
 * them.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.NewsVideoDetailActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.util.AsyncImageLoader;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommonListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Every row view inflated by any init method, in creation order; loadImage() walks it and
	 * reads each row's ItemHolder and the URL stored as its thumbnail's tag.
	 */
	private List<View> viewList;;
	/**
	 * Compared in getView against "1", "2", "3", "4", "10", "11" and "12"; any other value gives
	 * the plain video row, and a null value throws on the first comparison.
	 */
	private String style;
	/**
	 * The following fields are written by initVideoViewNew and its click listener; the m-prefixed
	 * ones are comma-joined strings that grow by one entry on every bind of a style 11 row.
	 */
	private String location = "";
	private String mLocation = "";
	private String mName = "";
	private String appName = "";
	private String mVideoUrl = "";
	private String mdirection = "";
	private String videoName = "";
	private String direction = "";
	private String imgOclick = "";
	private String appCode;

	/**
	 * The list is kept as the same object the caller passed, so later changes to it show up in
	 * getCount and getView.
	 */
	public CommonListAdapter(Context context, List<Map<String, String>> list, String style, String appCode, String appName) {
		this.style = style;
		this.appCode = appCode;
		this.appName = appName;
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.viewList = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, String> m = list.get(position);
		View view;
		// Styles "1" and "2" share the same layout, but "1" always shows a fixed icon while "2"
		// loads the row's THUMB image.
		if (style.equals("1")) {
			view = initSimpleView(convertView, m);
		} else if (style.equals("2")) {
			view = initSimpleIconView(convertView, m);
		} else if (style.equals("3")) {
			view = initMixHorizontalView(convertView, m);
		} else if (style.equals("4")) {
			view = initMixVerticalView(convertView, m);
		} else if (style.equals("10")) {
			view = initMixNewView(convertView, m);
		} else if (style.equals("11")) {
			view = initVideoViewNew(convertView, m, list);
		} else if (style.equals("12")) {
			view = initVideoViewNewVideoList(convertView, m);// 去新闻栏目视频列表样式
		} else {
			view = initVideoView(convertView, m);
		}
		return view;
	}

	@SuppressWarnings("rawtypes")
	private View initMixVideoNewView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.news_video_list_item, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.news_video_list_title);
			h.time = (TextView) view.findViewById(R.id.news_video_list_time);
			h.thumb = (ImageView) view.findViewById(R.id.news_video_list_image);
			h.duration = (TextView) view.findViewById(R.id.news_video_duration);
			h.newsVideo = (ImageView) view.findViewById(R.id.news_video);
			h.newsViewCount = (TextView) view.findViewById(R.id.news_view_count);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}
		// Shows the loading image first so that a recycled row does not keep the previous row's
		// picture while Glide fetches the new one.
		h.thumb.setImageResource(R.drawable.image_loading);
		if (m.get("NEWS_TITLE") != null && !m.get("NEWS_TITLE").equals("")) {
			h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));
		} else {
			h.title.setText("");
		}

		// isBlank treats null, "" and the text "null" as missing; TIME takes priority over the
		// decoded SUB_TITLE, and with neither the time view is hidden.
		if (!isBlank(m.get("TIME"))) {
			h.time.setText((String) m.get("TIME"));
		} else if (!isBlank(m.get("SUB_TITLE"))) {
			h.time.setText(EncodeUtils.urlDecode((String) m.get("SUB_TITLE")));
		} else {
			h.time.setVisibility(View.GONE);
		}
		h.newsViewCount.setVisibility(View.GONE);
		// IMG can hold several addresses separated by "|"; only the part before the first one is
		// loaded, e.g. "a.jpg|b.jpg" gives "a.jpg".
		String imaUrl = (String) m.get("IMG");
		if (StringUtils.isNotBlank(imaUrl) && imaUrl.contains("|")) {
			imaUrl = imaUrl.substring(0, imaUrl.indexOf("|"));
		}
		Glide.with(context).load(imaUrl).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(h.thumb);
		h.duration.setVisibility(View.VISIBLE);
		// 类型为 3 的条目不显示时长和视频图标，也不可点击
		String tp = m.get("TP") + "";
		if (tp != null && tp.equals("3")) {
			h.duration.setVisibility(View.GONE);
			h.newsVideo.setVisibility(View.GONE);
			view.setClickable(false);
		} else {
			h.duration.setVisibility(View.VISIBLE);
			h.newsVideo.setVisibility(View.VISIBLE);
			view.setClickable(true);
			if (!isBlank(m.get("DURATION"))) {
				String time = (String) m.get("DURATION");
				// DURATION is read as milliseconds, e.g. "125000" is shown as "00:02:05"; text
				// that is not an integer throws NumberFormatException out of getView.
				int temp = Integer.parseInt(time);
				h.duration.setText(getTime(temp));
				// Alpha 120 out of 255 makes the duration badge's background partly see-through.
				h.duration.getBackground().setAlpha(120);
			} else {
				h.duration.setVisibility(View.GONE);
			}

			h.map = m;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 去视频详情
					Intent intent = new Intent();
					intent.setClass(context, NewsVideoDetailActivity.class);
					// DATA is this row's map as JSON and LIST is the adapter's whole current list,
					// so the detail screen can move to other items.
					intent.putExtra("DATA", JSONUtil.writeMapSJSON(m));
					intent.putExtra("LIST", JSONUtil.writeListMapJSON(list));
					intent.putExtra("APPCODE", appCode);
					intent.putExtra("APPNAME", appName);
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

	/**
	 * Style "1": shows the decoded title with a fixed icon and ignores any THUMB value.
	 */
	private View initSimpleView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_simple_icon, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}
		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));
		h.thumb.setImageResource(R.drawable.icon_list_item);

		return view;
	}

	/**
	 * Style "10": title, first IMG address via Glide, a subtitle line and an optional view count.
	 */
	private View initMixNewView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_mix_new, null);
			viewList.add(view);
			h = new ItemHolder();
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
			// 增加观看总量
			h.newsViewCount = (TextView) view.findViewById(R.id.tv_view_count);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}
		h.thumb.setImageResource(R.drawable.image_loading);
		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));
		// 图片 (有带换行的字段故截取部分字段
		String imaUrl = (String) m.get("IMG");
		if (StringUtils.isNotBlank(imaUrl) && imaUrl.contains("|")) {
			imaUrl = imaUrl.substring(0, imaUrl.indexOf("|"));
		}
		Glide.with(context).load(imaUrl).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(h.thumb);

		// 副标题
		if (m.get("SUB_TITLE") != null && !m.get("SUB_TITLE").equals("")) {
			h.subTitle.setText(EncodeUtils.urlDecode((String) m.get("SUB_TITLE")));
		} else {
			if (m.get("TIME") != null && m.get("TIME").equals("")) {
			}
			h.subTitle.setText((String) m.get("TIME"));
		}

		// 增加观看总量
		if (m.get("VIEW_COUNT") != null && !m.get("VIEW_COUNT").equals("")) {
			// The decoded count gets the suffix 阅读 ("reads"); visibility is set in both branches
			// so a recycled row never keeps a stale count.
			h.newsViewCount.setText(EncodeUtils.urlDecode((String) m.get("VIEW_COUNT")) + "阅读");
			h.newsViewCount.setVisibility(View.VISIBLE);
		} else {
			h.newsViewCount.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Style "2": decoded title plus the THUMB image loaded through AsyncImageLoader.
	 */
	private View initSimpleIconView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_simple_icon, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));

		// The tag must be set before loading: the loader's callback only applies an image whose
		// URL equals the view's current tag, so a recycled row ignores late results for its
		// earlier item.
		h.thumb.setTag(m.get("THUMB"));
		loadImage(((String) m.get("THUMB")), h.thumb);

		return view;
	}

	/**
	 * Style "3"; binds exactly like style "4" and differs only in layout. Unlike the title,
	 * SUB_TITLE, TIME and SOURCE are shown without URL-decoding.
	 */
	private View initMixHorizontalView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_mix_horizontal, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
			h.time = (TextView) view.findViewById(R.id.tv_time);
			h.source = (TextView) view.findViewById(R.id.tv_source);
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));

		if (!isBlank(m.get("SUB_TITLE"))) {
			h.subTitle.setText((String) m.get("SUB_TITLE"));
		} else {
			h.subTitle.setText("");
		}

		// TIME and SOURCE set visibility in both branches so that recycled rows show or hide them
		// correctly.
		if (!isBlank(m.get("TIME"))) {
			h.time.setText((String) m.get("TIME"));
			h.time.setVisibility(View.VISIBLE);
		} else {
			h.time.setVisibility(View.GONE);
		}

		if (!isBlank(m.get("SOURCE"))) {
			h.source.setText((String) m.get("SOURCE"));
			h.source.setVisibility(View.VISIBLE);
		} else {
			h.source.setVisibility(View.GONE);
		}

		h.thumb.setTag(m.get("THUMB"));
		loadImage(((String) m.get("THUMB")), h.thumb);

		return view;
	}

	/**
	 * Style "4"; the same fields as style "3" in the vertical layout.
	 */
	private View initMixVerticalView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_mix_vertical, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
			h.time = (TextView) view.findViewById(R.id.tv_time);
			h.source = (TextView) view.findViewById(R.id.tv_source);
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));

		if (!isBlank(m.get("SUB_TITLE"))) {
			h.subTitle.setText((String) m.get("SUB_TITLE"));
		} else {
			h.subTitle.setText("");
		}

		if (!isBlank(m.get("TIME"))) {
			h.time.setText((String) m.get("TIME"));
			h.time.setVisibility(View.VISIBLE);
		} else {
			h.time.setVisibility(View.GONE);
		}

		if (!isBlank(m.get("SOURCE"))) {
			h.source.setText((String) m.get("SOURCE"));
			h.source.setVisibility(View.VISIBLE);
		} else {
			h.source.setVisibility(View.GONE);
		}

		h.thumb.setTag(m.get("THUMB"));
		loadImage(((String) m.get("THUMB")), h.thumb);

		return view;
	}

	/**
	 * Fallback style: both the play area and the whole row play VIDEO, with empty direction and
	 * log id.
	 */
	private View initVideoView(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_vedio, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.time = (TextView) view.findViewById(R.id.tv_time);
			h.source = (TextView) view.findViewById(R.id.tv_source);
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
			h.layout = (RelativeLayout) view.findViewById(R.id.layout_play);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));

		if (!isBlank(m.get("TIME"))) {
			h.time.setText((String) m.get("TIME"));
			h.time.setVisibility(View.VISIBLE);
		} else {
			h.time.setVisibility(View.GONE);
		}

		if (!isBlank(m.get("SOURCE"))) {
			h.source.setText((String) m.get("SOURCE"));
			h.source.setVisibility(View.VISIBLE);
		} else {
			h.source.setVisibility(View.GONE);
		}

		// The play area reads the URL from its own tag, while the row listener reads it from the
		// holder, so both follow the item currently bound.
		h.layout.setTag(m.get("VIDEO"));
		h.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo((String) v.getTag(), "", "");
			}
		});

		h.video = (String) m.get("VIDEO");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemHolder h = (ItemHolder) v.getTag();
				playVideo(h.video, "", "");
			}
		});

		h.thumb.setTag(m.get("THUMB"));
		loadImage(((String) m.get("THUMB")), h.thumb);

		return view;
	}

	/**
	 * Style "12": the news-column video list row, which opens the detail screen instead of playing
	 * directly.
	 */
	private View initVideoViewNewVideoList(View convertView, Map m) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.news_video_list_item, null);
			viewList.add(view);
			h = new ItemHolder();
			h.title = (TextView) view.findViewById(R.id.news_video_list_title);
			h.time = (TextView) view.findViewById(R.id.news_video_list_time);
			h.thumb = (ImageView) view.findViewById(R.id.news_video_list_image);
			h.duration = (TextView) view.findViewById(R.id.news_video_duration);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		if (m.get("NEWS_TITLE") != null && !m.get("NEWS_TITLE").equals("")) {
			h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));
		} else {
			h.title.setText("");
		}
		if (!isBlank(m.get("TIME"))) {
			h.time.setText((String) m.get("TIME"));
			h.time.setVisibility(View.VISIBLE);
		} else {
			h.time.setVisibility(View.GONE);
		}

		// 时长格式转换
		if (!isBlank(m.get("DURATION"))) {
			String time = (String) m.get("DURATION");
			int temp = Integer.parseInt(time);
			h.duration.setText(getTime(temp));
			h.duration.setVisibility(View.VISIBLE);
			h.duration.getBackground().setAlpha(120);// 设置背景透明 范围在0-255
		} else {
			h.duration.setVisibility(View.GONE);
		}

		h.thumb.setTag(m.get("THUMB"));
		loadImage(((String) m.get("THUMB")), h.thumb);

		h.map = m;
		// The listener reads the map from the holder at click time rather than capturing it, so
		// after recycling it opens whichever item the row currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemHolder h = (ItemHolder) v.getTag();
				Map j = h.map;
				Intent intent = new Intent();
				intent.setClass(context, NewsVideoDetailActivity.class);
				intent.putExtra("DATA", JSONUtil.writeMapSJSON(j));
				intent.putExtra("LIST", JSONUtil.writeListMapJSON(list));
				intent.putExtra("APPCODE", appCode);
				intent.putExtra("APPNAME", appName);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * 视频列表条目，点击左侧区域播放视频
	 */
	private View initVideoViewNew(View convertView, Map m, List mlist) {
		View view;
		ItemHolder h;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_vedio_sdhd, null);
			viewList.add(view);
			h = new ItemHolder();
			h.thumb = (ImageView) view.findViewById(R.id.iv_thumbnail);
			h.title = (TextView) view.findViewById(R.id.tv_title);
			h.imgClick = (RelativeLayout) view.findViewById(R.id.layout_left);
			h.location = (ImageView) view.findViewById(R.id.iv_location);
			view.setTag(h);
		} else {
			view = convertView;
			h = (ItemHolder) view.getTag();
		}

		// Unlike the other styles, THUMB is URL-decoded here before it is stored as the tag and
		// loaded.
		String thumbUrl = EncodeUtils.urlDecode((String) m.get("THUMB"));
		h.thumb.setTag(thumbUrl);
		loadImage(thumbUrl, h.thumb);
		h.title.setText(EncodeUtils.urlDecode((String) m.get("NEWS_TITLE")));
		videoName = EncodeUtils.urlDecode((String) m.get("NEWS_TITLE"));
		location = (String) m.get("LOCATION");
		direction = EncodeUtils.urlDecode((String) m.get("DIRECTION"));
		// VIDEO may hold two addresses joined by "|"; the part before the first "|" is used, e.g.
		// "a.m3u8|b.m3u8" gives "a.m3u8", while "|b.m3u8" leaves sdUrl empty and playVideo then
		// shows the invalid-address toast.
		String videoUrl = EncodeUtils.urlDecode((String) m.get("VIDEO"));
		// 截取高清|标清视频
		String sdUrl = "";
		if (videoUrl.contains("|")) {
			String sd = videoUrl.substring(0, videoUrl.indexOf("|"));
			if (!("".equals(sd))) {
				sdUrl = sd;
			}
		} else {
			sdUrl = videoUrl;
		}
		// 标签格式：方向|地址@名称
		h.imgClick.setTag(direction + "|" + sdUrl + "@" + videoName);
		// These are appended on every bind, so a row bound again while scrolling adds another
		// entry.
		mLocation = (mLocation + location + ",");
		mName = (mName + videoName + ",");
		mVideoUrl = (mVideoUrl + sdUrl + ",");
		mdirection = (mdirection + direction + ",");

		h.imgClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared direction and videoName fields are cleared and filled again from this
				// view's tag, e.g. "E|a.m3u8@Gate" gives direction "E", address "a.m3u8" and name
				// "Gate".
				String videoUrl = "";
				direction = "";
				videoName = "";
				if (!"".equals(v.getTag()) && v.getTag() != null) {
					direction = ((String) v.getTag()).substring(0, ((String) v.getTag()).indexOf("|"));
					videoUrl = ((String) v.getTag()).substring(((String) v.getTag()).indexOf("|") + 1, ((String) v.getTag()).indexOf("@"));
					videoName = ((String) v.getTag()).substring(((String) v.getTag()).indexOf("@") + 1, ((String) v.getTag()).length());
				}
				// The same timestamp id goes to the player and to the view log; the log call runs
				// on a new thread so the click returns at once, and its failures are only printed.
				String logId = TimeHelper.getCurrentCompactTimeToMillisecond();
				final String logName = videoName;
				playVideo(videoUrl, direction, logId);
				new Thread() {
					private IcityDataApi api;
					@Override
					public void run() {
						try {
							api = new IcityDataApi();
							api.vedioLog("1", logName, "1", logId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});

		h.location.setTag(m.get("LOCATION"));
		h.location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return view;
	}

	/**
	 * Requests the thumbnail again for every inflated row whose thumbnail tag is non-empty; rows
	 * of styles "1" and "10" never set that tag and are skipped.
	 */
	public void loadImage() {
		for (View view : viewList) {
			ItemHolder h = (ItemHolder) view.getTag();
			String url = (String) h.thumb.getTag();
			if (url != null && !"".equals(url)) {
				loadImage(url, h.thumb);
			}
		}
	}

	private void loadImage(final String url, final ImageView lp) {
		// A drawable returned at once is set right away; otherwise the callback sets the image
		// later, only if the view's tag still equals the URL that was requested.
		Drawable image = AsyncImageLoader.getInstance().loadDrawable(url, lp, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				if (imageDrawable != null) {
					String imgUrl = (String) imageView.getTag();
					if (imgUrl != null && imgUrl.equals(url)) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		if (image != null) {
			lp.setImageDrawable(image);
		}
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	/**
	 * One instance per inflated row, stored as its tag; each style fills only the widgets its
	 * layout has and leaves the rest null.
	 */
	class ItemHolder {
		public String video;
		public RelativeLayout layout;
		public ImageView thumb;
		public TextView title;
		public TextView subTitle;
		public TextView time;
		public TextView source;
		public RelativeLayout imgClick;
		public ImageView location;
		public TextView duration;
		public Map map;
		public TextView newsViewCount;
		public ImageView newsVideo;
	}

	/**
	 * 播放视频
	 * 
	 * @param url
	 */
	private void playVideo(String url, String direction, String logId) {
		// A URL without any "." makes substring throw, which the catch turns into the damaged-link
		// toast, as it also does when no activity can open the link.
		try {
			if (url == null || url.equals("")) {
				Toast.makeText(context, "无效的视频地址!", Toast.LENGTH_SHORT).show();
			} else {
				String ext = url.substring(url.lastIndexOf("."), url.length());
				// Only ".m3u8" addresses, in any letter case, go to the in-app player; everything
				// else is handed to any app that views video.
				if (ext.toLowerCase().equals(".m3u8")) {
					Intent it = new Intent();
					it.putExtra("LiveUrl", url);
					it.putExtra("Direction", direction);
					it.putExtra("LogId", logId);
					it.putExtra("controView", "VISIBLE");
					it.setClass(context, VideoPlayActivity.class);
					context.startActivity(it);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setType("video/*");
					// setType clears the intent's data, so setDataAndType is needed to keep both
					// the URI and the video type.
					intent.setDataAndType(uri, "video/*");
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "视频链接已损坏!", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isBlank(Object obj) {
		// The literal text "null" counts as blank because values that were absent can arrive as
		// that string.
		if (obj == null || obj.equals("") || obj.equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取时间
	 * 
	 * @param t 毫秒数
	 * @return 时:分:秒
	 */
	private String getTime(int t) {
		// Splits milliseconds into zero-padded hours, minutes and seconds, e.g. 3723000 gives
		// "01", then (3723000 - 3600000) / 60000 = 2 gives "02", then 3000 / 1000 = 3 gives "03",
		// so "01:02:03"; parsing the padded strings back gives the same numbers.
		String hour = "" + (t / (60 * 60 * 1000));
		if (Integer.parseInt(hour) < 10) {
			hour = "0" + hour;
		}
		String min = "" + ((t - Integer.parseInt(hour) * (60 * 60 * 1000)) / (60 * 1000));
		if (Integer.parseInt(min) < 10) {
			min = "0" + min;
		}
		String sec = "" + ((t - Integer.parseInt(hour) * (60 * 60 * 1000) - Integer.parseInt(min) * (60 * 1000)) / 1000);
		if (Integer.parseInt(sec) < 10) {
			sec = "0" + sec;
		}
		String timeString = hour + ":" + min + ":" + sec;
		return timeString;
	}
}
