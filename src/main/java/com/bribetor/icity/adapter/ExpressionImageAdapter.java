/*
 * Supplies one page of the expression panel. Each cell is a square ImageView built in code and
 * filled with the drawable id of the expression at that position.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;

import java.util.List;

/**
 * 表情面板一页的表情图片
 */
public class ExpressionImageAdapter extends BaseAdapter {

	private Context context;

	private List<Expression> expressions;

	public ExpressionImageAdapter(Context context, List<Expression> expressions) {
		this.context = context;
		this.expressions = expressions;
	}

	@Override
	public int getCount() {
		// A null list gives an empty page.
		return expressions == null ? 0 : expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// The cell is built in code rather than inflated; the dimension in pixels is cut to a
			// whole number by the cast, and the view is kept for reuse.
			int wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(expressions.get(position).getDrableId());
		return imageView;
	}
}
