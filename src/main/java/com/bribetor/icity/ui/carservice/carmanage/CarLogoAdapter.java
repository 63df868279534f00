/*
 * Binds car brands to rows of a pinned-header list, grouping them into sections keyed by the
 * upper-cased first character of PingYinUtil.converter2FirstSpell(brand_name).
 * getSectionForPosition gives a row's section character, and getPositionForSection finds the first
 * row carrying that character. A row shows its header only when it is that first row, so the data
 * must already be sorted for each section to be contiguous. The same two lookups drive
 * getPinnedHeaderState, and configurePinnedHeader writes the section letter into the floating
 * header. onScroll passes the first visible position to the list's configureHeaderView.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.PingYinUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CarLogoAdapter extends SimpleBaseAdapter<CarLogo> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	/**
	 * Starts at -1. getPinnedHeaderState returns 0 when this equals the position asked for, and
	 * otherwise resets it to -1.
	 */
	private int mLocationPosition = -1;
	private Context context;

	public CarLogoAdapter(Context c, List<CarLogo> datas) {
		super(c, datas);
		this.context = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder entityHolder;
		if (convertView == null) {
			// The holder caches the four row views in the tag, so recycled rows skip findViewById.
			entityHolder = new EntityHolder();
			convertView = layoutInflater.inflate(
					R.layout.fragment_find_brand_listview_item, null);
			entityHolder.list_item_header = (LinearLayout) convertView
					.findViewById(R.id.list_item_header);
			entityHolder.list_item_content_text = (TextView) convertView
					.findViewById(R.id.list_item_content_text);
			entityHolder.list_item_header_text = (TextView) convertView
					.findViewById(R.id.list_item_header_text);
			entityHolder.list_item_content_logo = (ImageView) convertView
					.findViewById(R.id.list_item_content_logo);
			convertView.setTag(entityHolder);
		} else {
			entityHolder = (EntityHolder) convertView.getTag();
		}
		int section = getSectionForPosition(position);
		// With brands in sections A, A, B, row 0 has section 'A', the first 'A' row is 0, and the
		// header is shown. Row 1 also has section 'A', but 0 is not 1, so its header is hidden.
		// Each call rescans from the top, so the cost grows with the list size.
		if (getPositionForSection(section) == position) {
			entityHolder.list_item_header.setVisibility(View.VISIBLE);
			Log.e("BBB", datas.get(position).getBrand_name());
			entityHolder.list_item_header_text.setText(PingYinUtil
						.converter2FirstSpell(
								datas.get(position).getBrand_name()).toUpperCase());
			Log.e("uuu", datas.get(position).getBrand_name().toUpperCase(Locale.CHINA).charAt(0)+"");
			Log.e("uuu", PingYinUtil
					.converter2FirstSpell(
							datas.get(position).getBrand_name()).toUpperCase());

		} else {
			entityHolder.list_item_header.setVisibility(View.GONE);
		}

		entityHolder.list_item_content_text.setText(datas.get(position).getBrand_name());
		entityHolder.list_item_content_text.setText(datas.get(position).getBrand_name());
		// Any pending Glide load on the recycled image view is cancelled and the fallback icon is
		// set first. This keeps a reused row from keeping or later receiving another brand's logo.
		Glide.clear(entityHolder.list_item_content_logo);
		entityHolder.list_item_content_logo.setImageResource(R.drawable.mine_unlogin_head_icon);
		//加载品牌图标
		String headImgSrc = datas.get(position).getBrand_img();
		Log.e("myimg",headImgSrc);
		// A blank URL skips loading and keeps the fallback icon. Otherwise the image loads with a
		// placeholder and an error image, is cropped to a circle and fades in over 500 ms.
		if(StringHelper.isNotBlank(headImgSrc)){
			Glide.with(context).load(headImgSrc)
					.placeholder(R.drawable.default_photo)
					.error(R.drawable.default_photo)
					.bitmapTransform(new CropCircleTransformation(context))
					.crossFade(500)
					.into(entityHolder.list_item_content_logo);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied, because sections here are plain character codes.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the first row. It returns the first row whose converted first
		// character, compared as an int, equals section, or -1 if no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = PingYinUtil
							.converter2FirstSpell(
									datas.get(i).getBrand_name()).toUpperCase();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The char widens to int, so section numbers are character codes; for example, 'B' is 66.
		return PingYinUtil
				.converter2FirstSpell(
						datas.get(position).getBrand_name()).toUpperCase().charAt(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header reconfigured. Other list types are ignored.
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

	// 0: 隐藏, 1: 显示, 2: 被下一分区顶起
	@Override
	public int getPinnedHeaderState(int position) {
		// With sections A, A, B at rows 0 to 2, position 1 looks at row 2's section 'B', whose
		// first row is 2. Since 1 equals 2 minus 1, it returns 2 and the header is pushed up.
		// Position 0 returns 1.
		int realPosition = position;
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;
		}
		mLocationPosition = -1;
		if (datas.size() > 1) {
			int section = getSectionForPosition(realPosition + 1); // 拿到下一项的Section
			// The unary plus leaves section unchanged.
			int nextSecPosition = getPositionForSection(+section); // 拿到该分区的第一个position
			if (nextSecPosition != -1
					&& realPosition == nextSecPosition - 1) {

				return 2;
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The header view must contain list_item_header_text. alpha is not used here.
		TextView textView = (TextView) header
				.findViewById(R.id.list_item_header_text);
		textView.setText(PingYinUtil
						.converter2FirstSpell(
								datas.get(position).getBrand_name()).toUpperCase());
	}

}
