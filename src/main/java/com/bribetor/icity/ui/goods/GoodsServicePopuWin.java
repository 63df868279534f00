/*
 * Shows a full-screen popup listing a goods item's service tags, one vertical row per tag with an
 * image, a name and a description. The constructor stores the caller's list and activity, then
 * calls onCreate. onCreate inflates the layout, wires the list and the dismissing noVisitRl view,
 * sizes the window and shows it at once. Callers attach back-key and cancel handling afterwards
 * through the two setters, which rely on views found during onCreate.
 */
package com.bribetor.icity.ui.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class GoodsServicePopuWin extends PopupWindow {
	private BaseActivity context;
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private Handler mHandler;
	private TextView cancleButton;
	private RecyclerView service_rv;
	private TagRecyclerAdapter tagRecyclerAdapter;
	private List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
	private TextView noVisitRl;

	/**
	 * The popup is displayed before the constructor returns, and the anchor view gives
	 * showAtLocation its window to attach to.
	 */
	public GoodsServicePopuWin(BaseActivity context,View view,List<Map<String, Object>> tagList) {
		// The reference is kept without copying, so the adapter reads whatever the caller's list
		// holds when rows are bound.
		this.tagList = tagList;
		this.context = context;
		this.view = view;
		onCreate();
	}

	public void onCreate() {
		// Focus, together with focusable-in-touch-mode on the layout, lets key events reach the
		// listener set by setOnBackKeyListener.
		setFocusable(true);
		this.inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		layout = inflater.inflate(R.layout.goods_service_popu_win, null);
		setContentView(layout);
		layout.setFocusableInTouchMode(true);
		initRecycleView();
		initNoVisitRl();
		// Until setCancleListener is called, this button has no click handler and tapping it does
		// nothing.
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		update();
		setOutsideTouchable(false);

		// 显示PopupWindow
		showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
	}

	private void initRecycleView() {
		service_rv = (RecyclerView) layout.findViewById(R.id.service_rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		service_rv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// On the call from onCreate the adapter is still null, so it is created and attached; the
		// else branch only refreshes an adapter that already exists.
		if (tagRecyclerAdapter == null) {
			tagRecyclerAdapter = new TagRecyclerAdapter(context, tagList);
			service_rv.setAdapter(tagRecyclerAdapter);
		} else {
			tagRecyclerAdapter.notifyDataSetChanged();
		}

		
	}

	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Safe to call any time after construction, since the constructor's onCreate has already
	 * assigned layout.
	 */
	public void setOnBackKeyListener(View.OnKeyListener listener) {
		layout.setOnKeyListener(listener);
	}

	public void setCancleListener(View.OnClickListener listener) {
		cancleButton.setOnClickListener(listener);
	}

	public class TagRecyclerAdapter extends
			RecyclerView.Adapter<TagRecyclerAdapter.MyViewHolder> {

		private Context mContext;
		private List<Map<String, Object>> mDatas;
		private LayoutInflater inflater = null;

		public TagRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
			mContext = context;
			mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			Map<String, Object> map = mDatas.get(position);
			// Each tag map is read by these three keys, and convertToString turns the values into
			// strings for the views.
			String imgStr = StringHelper.convertToString(map.get("COMMODITY_LAB_IMG"));
			String nameStr = StringHelper.convertToString(map.get("COMMODITY_LAB_NAME"));
			String descStr = StringHelper.convertToString(map.get("COMMODITY_LAB_CONTENT"));
			// The default image shows while loading and again if the load fails, then fades in
			// over 500 ms.
			Glide.with(context).load(imgStr).placeholder(R.drawable.default_image).error(R.drawable.default_image).crossFade(500).into(holder.img);
			holder.name.setText(nameStr);
			holder.desc_tv.setText(descStr);
			// Only the last row hides its divider: with three tags, positions 0 and 1 show it and
			// position 2 hides it. The else branch is needed because recycled holders may still
			// carry GONE.
			if (position == mDatas.size()-1) {
				holder.div_line.setVisibility(View.GONE);
			} else {
				holder.div_line.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			 View view = inflater.inflate(R.layout.goods_detail_tag_item_layout2, parent, false);
			 MyViewHolder holder = new MyViewHolder(view);
			 return holder;
		}

	/**
	 * Caches the row's views once per holder, so binding does no repeated findViewById lookups.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		LinearLayout tag_frame;
		ImageView img;
		TextView name;
		TextView desc_tv;
		TextView div_line;
		public MyViewHolder(View view) {
			super(view);
			tag_frame = (LinearLayout) view.findViewById(R.id.tag_frame);
			img = (ImageView) view.findViewById(R.id.img);
			name = (TextView) view.findViewById(R.id.name);
			desc_tv = (TextView) view.findViewById(R.id.desc_tv);
			div_line = (TextView) view.findViewById(R.id.div_line);
		}
	}

	}
}
