/*
 * Binds CarLogo rows to a list whose rows carry an inline section header, and also drives the
 * pinned header of PinnedHeaderListView. Sections are runs of adjacent rows with the same
 * brand_father, so datas must already be ordered by that value for each group to appear only once.
 * getView shows the inline header only on the first row of a run. getPinnedHeaderState and
 * configurePinnedHeader tell the list how to draw the floating header, and onScroll, when set as
 * the list's scroll listener, asks the list to reposition that header.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.List;

/**
 * Series list of one brand, grouped under their classify label (kept in brand_father); a tap on a
 * row reports its position through itemClick.
 */
public class CarSeriesAdapter extends SimpleBaseAdapter<CarLogo> implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	/**
	 * Callback for a row tap; it receives the adapter position.
	 */
	public interface itemClick {
		void click(int position);
	}

	private Context context;
	private itemClick itemClick;

	public CarSeriesAdapter(Context c, List<CarLogo> datas, itemClick itemClick) {
		super(c, datas);
		this.context = c;
		this.itemClick = itemClick;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;
		if (convertView == null) {
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(R.layout.fragment_find_brand_listview_item, null);
			entityHolder.list_item_header = (LinearLayout) convertView.findViewById(R.id.list_item_header);
			entityHolder.list_item_header_text = (TextView) convertView.findViewById(R.id.list_item_header_text);
			entityHolder.list_item_content_text = (TextView) convertView.findViewById(R.id.list_item_content_text);
			entityHolder.list_item_content_logo = (ImageView) convertView.findViewById(R.id.list_item_content_logo);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		CarLogo carLogo = datas.get(position);
		// 分组的第一项显示分组名
		if (isSectionStart(position)) {
			entityHolder.list_item_header.setVisibility(View.VISIBLE);
			entityHolder.list_item_header_text.setText(carLogo.getBrand_father());
		} else {
			entityHolder.list_item_header.setVisibility(View.GONE);
		}
		entityHolder.list_item_content_text.setText(carLogo.getBrand_name());
		// Cancels any load still pending for a recycled row and shows the default image first, so
		// a row with a blank image URL never keeps another brand's logo.
		Glide.clear(entityHolder.list_item_content_logo);
		entityHolder.list_item_content_logo.setImageResource(R.drawable.default_photo);
		if (StringHelper.isNotBlank(carLogo.getBrand_img())) {
			Glide.with(context).load(carLogo.getBrand_img())
					.placeholder(R.drawable.default_photo)
					.error(R.drawable.default_photo)
					.into(entityHolder.list_item_content_logo);
		}
		// A new listener is set on each bind so that the captured position matches the row's
		// current data.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.click(position);
				}
			}
		});
		return convertView;
	}

	private boolean isSectionStart(int position) {
		// With fathers [A, A, B], positions 0 and 2 start sections and position 1 does not.
		return position == 0 || !sameSection(position - 1, position);
	}

	private boolean sameSection(int a, int b) {
		String fa = datas.get(a).getBrand_father();
		String fb = datas.get(b).getBrand_father();
		// Two null classify values count as the same section.
		return fa == null ? fb == null : fa.equals(fb);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Positions out of range hide the pinned header.
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		// the next row starts another group: that group's header pushes this one up
		if (position + 1 < getCount() && !sameSection(position, position + 1)) {
			return 2;
		}
		// With fathers [A, A, B], position 0 gives 1, position 1 gives 2, and position 2 is the
		// last row and gives 1.
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header.findViewById(R.id.list_item_header_text);
		// Fills the pinned header with the section name of the first visible row.
		textView.setText(datas.get(position).getBrand_father());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView has a pinned header to move; other lists are left alone.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	private class EntityHolder {
		TextView list_item_header_text;
		TextView list_item_content_text;
		ImageView list_item_content_logo;
		LinearLayout list_item_header;
	}
}
