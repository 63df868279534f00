// Small working replacement for SpringView's DefaultHeader: the pull-to-refresh header, an arrow
// (when a drawable is given), a spinner and a status line.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeader {

	private static final int HEIGHT_DP = 60;

	private final Context context;
	private final int arrowRes;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView title;

	public DefaultHeader(Context context) {
		this(context, 0);
	}

	public DefaultHeader(Context context, int arrowRes) {
		this.context = context;
		this.arrowRes = arrowRes;
	}

	/** Builds the header view, HEIGHT_DP tall, for SpringView to place above its content. */
	public View getView(ViewGroup parent) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		int height = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		if (arrowRes != 0) {
			arrow = new ImageView(context);
			arrow.setImageResource(arrowRes);
			view.addView(arrow);
		}
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		view.addView(progress, new LinearLayout.LayoutParams(height / 2, height / 2));
		title = new TextView(context);
		title.setPadding(height / 4, 0, 0, 0);
		view.addView(title);
		onFinish();
		return view;
	}

	/** While pulled: overLimit says whether letting go now refreshes. */
	public void onPull(boolean overLimit) {
		title.setText(overLimit ? "松开刷新" : "下拉刷新");
		if (arrow != null) {
			arrow.setRotation(overLimit ? 180 : 0);
		}
	}

	public void onRefreshing() {
		if (arrow != null) {
			arrow.setVisibility(View.GONE);
		}
		progress.setVisibility(View.VISIBLE);
		title.setText("正在刷新");
	}

	public void onFinish() {
		if (arrow != null) {
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
		}
		progress.setVisibility(View.GONE);
		title.setText("下拉刷新");
	}
}
