/*
 * Full-screen popup offering actions on another user's comment. It inflates the same layout as the
 * author variant but hides delete and keeps report and cancel. Report and cancel forward to a
 * PopClickListener and leave closing to it; tapping noVisitRl dismisses directly. showLocation
 * shows the popup at the bottom of the view given to the constructor.
 */
package com.bribetor.icity.ui.circle.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

/**
 * ClassName: OperateOtherPopuWin <br/>
 * Function: 他人评论操作提示框 <br/>
 */
@SuppressLint("ViewConstructor")
public class OperateOtherPopuWin extends PopupWindow {
	private BaseActivity  context;
	private LayoutInflater inflater = null;
	/**
	 * Parent view used by showLocation; it needs a window token when shown.
	 */
	private View view = null;
	private View layout = null;
	private TextView noVisitRl;
	private TextView cancleButton,del_btn,jubao_btn;
	private PopClickListener listener;
	
	public OperateOtherPopuWin(BaseActivity context2, View v) {
		super();
		this.context = context2;
		this.view = v;
		this.onCreate();
	}

	public void onCreate() {

		this.setFocusable(true);
		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.operate_popu_win_layout, null);
		this.setContentView(layout);
		layout.setFocusableInTouchMode(true);
		
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		del_btn = (TextView) layout.findViewById(R.id.del_btn);
		jubao_btn = (TextView) layout.findViewById(R.id.jubao_btn);
		// This variant removes the delete button with GONE, the reverse of the author popup.
		del_btn.setVisibility(View.GONE);
				
		// Listener calls are skipped while no PopClickListener is set; the popup stays open either
		// way.
		jubao_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.reportClick();
				}
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.cancleClick();
				}
			}
		});
		noVisitRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});

		// Covers the whole screen, like the other circle popups.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.update();
		this.setOutsideTouchable(false);
	}

	/**
	 * Bottom gravity with zero offsets places the window at the bottom of the parent's window.
	 */
	public void showLocation() {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	public void setListener(PopClickListener l) {
		this.listener = l;
	}
	
	public static interface PopClickListener {
		public void cancleClick();
		public void reportClick();
	}
}
