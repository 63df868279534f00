/*
 * Shows a single-wheel NumberPicker popup for choosing one string, tied to a
 * WalletInPerfectInformationActivity that can push new data into it. The constructor stores the
 * starting list, and init() turns it into a string array, builds the window, wires the buttons and
 * registers the popup with the activity as its refresh listener. notificationPopWindowRefresh
 * later swaps the rows and updates hasData. The OK handler reads hasData to report either the
 * chosen string and index or null and 0. Cancel reports cancle(), and both buttons close the
 * window before calling the listener.
 */
package com.bribetor.icity.widget.definescrollselectstringpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.wallet.WalletInPerfectInformationActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义二级pop
 * 
 * @param <T>
 */
public class NewSpinerTwoPopWindow<T> extends PopupWindow implements
		WalletInPerfectInformationActivity.NotificationPopWindowListion {

	// 上下文
	private Context context;
	// 布局
	private LayoutInflater inflater;
	// 承载activity
	private WalletInPerfectInformationActivity mcontent;
	// 对话框布局
	private View view;
	/**
	 * Tapping this view closes the popup without calling either listener method.
	 */
	private TextView tv_top_background;
	// 一级数据源
	private MyNumberPicker oneNumPicker;
	private ListView mListView;
	private Button btnCancle;
	private Button btnOk;
	// 一级数据源
	private List<T> oneList = new ArrayList<T>();
	// 二级数据源
	private List<T> twoList = new ArrayList<T>();

	private List<List<String>> twoOccupationStringlist;

	private String[] oneArray;
	/**
	 * True when the last data given, by the constructor or by a refresh, had at least one entry;
	 * the OK handler uses it to tell real rows from the placeholder row.
	 */
	private boolean hasData;
	private String[] twoArray;
	/**
	 * Both button handlers call this listener, so it has to be set through
	 * setOnDealPopWindowListion before the user can tap Cancel or OK.
	 */
	private DealPopWindowListion dealPopWindowListion;

	/**
	 * @param context
	 * @param oneList
	 *            一级数据源
	 */
	public NewSpinerTwoPopWindow(Context context, List<T> oneList) {
		super(context);
		this.context = context;
		// The context has to be a WalletInPerfectInformationActivity, or this cast throws
		// ClassCastException; init() then registers this popup with that activity.
		this.mcontent = (WalletInPerfectInformationActivity) context;
		inflater = LayoutInflater.from(context);
		if (this.oneList != null) {
			this.oneList.clear();
		} else {
			this.oneList = new ArrayList<T>();
		}
		this.oneList = oneList;
		init();
	}

	public void setOnDealPopWindowListion(DealPopWindowListion dealPopWindowListion) {
		this.dealPopWindowListion = dealPopWindowListion;
	}

	/**
	 * Called by the activity with a new list; it replaces the picker rows and resets the selection
	 * to row 0, but leaves oneList as it was.
	 */
	@Override
	public void notificationPopWindowRefresh(List<String> list) {
		hasData = list.size() != 0;
		if (list.size() != 0) {
			oneArray = new String[list.size()];
			list.toArray(oneArray);
		} else {
			oneArray = new String[] { "没有数据" };
		}
		// Clearing the displayed values first keeps the picker from indexing the old, possibly
		// shorter array while the max value grows; going from 2 rows to 5 would otherwise look up
		// index 4 in a 2-element array.
		oneNumPicker.setDisplayedValues(null);
		oneNumPicker.setMinValue(0);
		oneNumPicker.setMaxValue(oneArray.length - 1);
		oneNumPicker.setDisplayedValues(oneArray);
		oneNumPicker.setValue(0);
	}

	private void init() {
		// Registering here lets the activity push later lists through
		// notificationPopWindowRefresh.
		mcontent.setNotificationPopWindowListion(this);
		view = inflater.inflate(R.layout.spinner_define_two_list_item_layout, null);
		oneNumPicker = (MyNumberPicker) view.findViewById(R.id.one_picker_data);
		tv_top_background = (TextView) view.findViewById(R.id.tv_top_background);
		hasData = oneList.size() != 0;
		if (oneList.size() != 0) {
			oneArray = new String[oneList.size()];
			oneList.toArray(oneArray);
		} else {
			oneArray = new String[] { "没有数据" };
		}
		// The picker's range is still 0..0 here, so the new array, which always has at least one
		// row, covers it before the max value is raised.
		oneNumPicker.setDisplayedValues(oneArray);
		setNumberPickerDividerColor(oneNumPicker);
		oneNumPicker.setMinValue(0);
		oneNumPicker.setMaxValue(oneArray.length - 1);
		// With wrapping off the wheel stops at the first and last rows; blocking descendant focus
		// keeps the picker's inner edit field from taking focus.
		oneNumPicker.setWrapSelectorWheel(false);
		oneNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The background is transparent. A PopupWindow also needs some background drawable before
		// outside touches and the back key can close it.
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
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// This checks whether the most recent data, from the constructor or a refresh, is empty.
				// It reports null instead of the placeholder text.
				if (!hasData) {
					dealPopWindowListion.deal(null, 0);
				} else {
					// The picker value indexes oneArray directly, since both its range and its
					// labels come from that array; with rows X, Y, Z and the wheel on Y, deal gets
					// (Y, 1).
					dealPopWindowListion.deal(oneArray[oneNumPicker.getValue()], oneNumPicker.getValue());
				}
			}
		});
		tv_top_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 通过反射修改分割线的颜色
	private void setNumberPickerDividerColor(NumberPicker numberPicker) {
		// Finds NumberPicker's private fields by name; if a name is not found the loop changes
		// nothing and the default divider stays, and reflection errors are only printed.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(numberPicker, new ColorDrawable(context.getResources().getColor(
							android.R.color.darker_gray)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		// 更改顶部和底部线的高度
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDividerHeight")) {
				pf.setAccessible(true);
				// The value 5 is written straight into the picker's divider-height field.
				int result = 5;
				try {
					pf.set(numberPicker, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	public interface DealPopWindowListion {
		public void deal(String datas, int index);

		public void cancle();
	}
}
