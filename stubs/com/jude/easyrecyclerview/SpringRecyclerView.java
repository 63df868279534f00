// Small working replacement for EasyRecyclerView's SpringRecyclerView: a RecyclerView in a
// SpringView (pull-to-refresh with a header), with progress, empty and error views (see
// RecyclerStateLayout).
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

public class SpringRecyclerView extends RecyclerStateLayout {

	private final SpringView springView;

	public SpringRecyclerView(Context context) {
		this(context, null);
	}

	public SpringRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		springView = new SpringView(context);
		attachList(springView);
	}

	public void setRefreshHeader(DefaultHeader header) {
		springView.setHeader(header);
	}

	public void setRefreshListener(SpringView.OnFreshListener listener) {
		springView.setListener(listener);
	}

	@Override
	void stopRefreshing() {
		springView.onFinishFreshAndLoad();
	}
}
