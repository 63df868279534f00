/*
 * Full-screen popup offering two circle actions, creating a new circle or viewing all circles,
 * which it forwards to a PopClickListener. Everything is built in the constructor through
 * onCreate. The action buttons do not dismiss the popup, so the listener decides whether to close
 * it. Tapping the noVisitRl area closes it. showAsDropDown trims the height on Android 7.0 so the
 * window covers only the screen area below its anchor.
 */
package com.bribetor.icity.ui.circle.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

/**
 * ClassName: AddPopuWin <br/>
 * Function: 社区圈子添加框 <br/>
 */
@SuppressLint("ViewConstructor")
public class AddPopuWin extends PopupWindow {
	/**
	 * Activity used to get the layout inflater service.
	 */
	private BaseActivity context;
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private TextView noVisitRl;
	private RelativeLayout new_circle_btn, all_circle_btn;
	private PopClickListener listener;

	public AddPopuWin(BaseActivity context2, View v) {
		super();
		this.context = context2;
		this.view = v;
		this.onCreate();
	}

	public void onCreate() {

		// Focusable so the popup takes key and touch focus while shown.
		this.setFocusable(true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.circle_add_popu_win, null);
		this.setContentView(layout);
		layout.setFocusableInTouchMode(true);

		new_circle_btn = (RelativeLayout) layout
				.findViewById(R.id.new_circle_btn);
		all_circle_btn = (RelativeLayout) layout
				.findViewById(R.id.all_circle_btn);

		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		new_circle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until setListener has been called.
				if (listener != null) {
					listener.addClick();
				}
			}
		});
		all_circle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.allClick();
				}
			}
		});
		// FILL_PARENT on both axes makes the window cover the whole screen; it is the deprecated
		// alias of MATCH_PARENT.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.update();
		this.setOutsideTouchable(false);
	}

	public void setListener(PopClickListener l) {
		this.listener = l;
	}

	public static interface PopClickListener {
		public void addClick();

		public void allClick();
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Only API 24 exactly (not 7.1, API 25) gets an explicit height: the distance from the
		// anchor's bottom edge to the screen bottom.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			// Example: a screen 1920 px high with the anchor's visible bottom at 300 gives a popup
			// 1620 px high.
			int h = anchor.getResources().getDisplayMetrics().heightPixels
					- rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(anchor);
	}
}
