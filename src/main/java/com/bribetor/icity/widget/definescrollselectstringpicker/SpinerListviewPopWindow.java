/*
 * Builds a popup from a layout with two ListViews, a tappable top area and Cancel and OK buttons.
 * The constructor stores the level-one list and the nested string lists. init() then turns the
 * level-one list into oneArray, sets up the transparent focusable window and wires the buttons.
 * Cancel closes the window and calls the listener's cancle(), while OK and the top area only close
 * it.
 */
package com.bribetor.icity.widget.definescrollselectstringpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义二级pop
 * 
 * @param <T>
 */
public class SpinerListviewPopWindow<T> extends PopupWindow {
	// 上下文
	private Context context;
	// 布局
	private LayoutInflater inflater;

	// 对话框布局
	private View view;
	/**
	 * Tapping this view closes the popup without calling the listener.
	 */
	private TextView tv_top_background;
	// 一级数据源
	private ListView oneNumPicker;
	// 二级数据源
	private ListView twoNumPicker;

	private ListView mListView;
	private Button btnCancle;
	private Button btnOk;
	// 一级数据源
	private List<T> oneList = new ArrayList<T>();
	// 二级数据源
	private List<T> twoList = new ArrayList<T>();
	// 二级数据源对应得到三级数据
	private List<List<String>> twoOccupationStringlist;
	/**
	 * Built by init from oneList, or a single placeholder row when that list is empty.
	 */
	private String[] oneArray;
	/**
	 * Filled only by showOnewByTwo.
	 */
	private String[] twoArray;
	/**
	 * Cancel calls this listener, so it has to be set before Cancel is tapped.
	 */
	private DealPopWindowListion dealPopWindowListion;

	/**
	 * @param context
	 * @param oneList
	 *            一级数据源
	 * @param twoOccupationStringlist
	 *            二级数据源对应的三级数据源
	 */
	public SpinerListviewPopWindow(Context context, List<T> oneList, List<List<String>> twoOccupationStringlist) {
		// oneList must not be null, since init reads its size.
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (this.oneList != null) {
			this.oneList.clear();
		} else {
			this.oneList = new ArrayList<T>();
		}
		if (this.twoList != null) {
			this.twoList.clear();
		} else {
			this.twoList = new ArrayList<T>();
		}
		this.oneList = oneList;
		if (this.twoOccupationStringlist != null) {
			this.twoOccupationStringlist.clear();
		} else {
			this.twoOccupationStringlist = new ArrayList<List<String>>();
		}
		this.twoOccupationStringlist = twoOccupationStringlist;
		init();
	}

	public void setOnDealPopWindowListion(DealPopWindowListion dealPopWindowListion) {
		this.dealPopWindowListion = dealPopWindowListion;
	}

	private void init() {
		view = inflater.inflate(R.layout.spinner_define_listview_list_item_layout, null);
		oneNumPicker = (ListView) view.findViewById(R.id.one_picker_data);
		twoNumPicker = (ListView) view.findViewById(R.id.two_picker_data);
		tv_top_background = (TextView) view.findViewById(R.id.tv_top_background);

		if (oneList.size() != 0) {
			oneArray = new String[oneList.size()];
			oneList.toArray(oneArray);
		} else {
			oneArray = new String[] { "没有数据" };
		}

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The background is transparent. The background drawable also lets outside touches and the
		// back key close the window.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);

		btnCancle = (Button) view.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				dealPopWindowListion.cancle();
			}
		});
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		// OK only closes the window; unlike Cancel it does not call the listener.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_top_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Converts the given list into twoArray, with the placeholder row when it is empty; the list
	 * itself must not be null.
	 */
	private void showOnewByTwo(List<String> twoList) {

		if (twoList.size() != 0) {
			twoArray = new String[twoList.size()];
			twoList.toArray(twoArray);
		} else {
			twoArray = new String[] { "没有数据" };
		}

	}

	/**
	 * Callback for the button results; only cancle() is called here, after Cancel dismisses the
	 * window.
	 */
	public interface DealPopWindowListion {
		public void deal(String datas, int index);

		public void cancle();
	}
}
