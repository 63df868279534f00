/*
 * Shows a popup with four NumberPicker wheels whose lower levels cascade: moving level two
 * rebuilds level three, and moving level three rebuilds level four. Levels one and two come from
 * flat lists turned into arrays in the constructor, while levels three and four are read from
 * nested lists indexed by the current level-two and level-three positions. twoIndex carries the
 * level-two position between callbacks so level-four lookups stay aligned. Any null or empty list,
 * or an out-of-range position, shows one placeholder row. OK sends the level-two to level-four
 * strings and indices to the listener, and Cancel calls cancle().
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
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 弹出四级下拉菜单
 * 
 * @param <T>
 */
public class SpinerFourPopWindow<T> extends PopupWindow {
	// 上下文
	private Context context;
	// 布局
	private LayoutInflater inflater;
	// 对话框布局
	private View view;
	private Button btnCancle;
	private Button btnOk;
	// 一级数据源
	private MyNumberPicker oneNumPicker;
	// 二级数据源
	private MyNumberPicker twoNumPicker;
	// 三级数据源
	private MyNumberPicker threeNumPicker;

	// 四级数据源
	private MyNumberPicker fourNumPicker;

	/**
	 * Set to the level-three position each time showFourPick runs.
	 */
	private int threeIndex;

	/**
	 * Level-two position of the last showThreePick call; the level-three listener passes it to
	 * showFourPick so the matching level-four sublist is read.
	 */
	private int twoIndex;

	private TextView tv_top_background;
	// 一级数据源资源
	List<String> oneAddressList;

	// 一级数据源
	private String[] oneArray;

	// 二级数据源资源
	List<String> twoAddressList;
	// 二级数据源
	private String[] twoArray;

	// 三级数据源资源
	List<List<String>> threeAddressList;

	/**
	 * Rebuilt by showThreePick from the sublist at the current level-two position, or a single
	 * placeholder row.
	 */
	private String[] threeArray;

	// 四级数据源资源
	List<List<List<String>>> fourAddressList;
	// 四级数据源
	private String[] fourArray;

	/**
	 * Both button handlers call this listener, so it has to be set before Cancel or OK is tapped.
	 */
	private DealPopWindowListion dealPopWindowListion;

	/**
	 * 设置底部按钮，的监听
	 * 
	 * @param dealPopWindowListion
	 */
	public void setOnDealPopWindowListion(DealPopWindowListion dealPopWindowListion) {
		this.dealPopWindowListion = dealPopWindowListion;
	}

	/**
	 * @param context
	 * @param oneList
	 *            一级数据源
	 * @param twoList
	 *            二级数据源
	 * @param threeAddrlist
	 *            二级数据源对应的三级数据源
	 * @param fourAddrlist
	 *            三级数据源对应的四级数据源
	 */
	public SpinerFourPopWindow(Context context, List<String> oneList, List<String> twoList,
			List<List<String>> threeAddrlist, List<List<List<String>>> fourAddrlist) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.oneAddressList = oneList;
		this.twoAddressList = twoList;
		this.threeAddressList = threeAddrlist;
		this.fourAddressList = fourAddrlist;
		// Only levels one and two are converted here; levels three and four are rebuilt from the
		// nested lists on each selection.
		if (oneAddressList == null || oneAddressList.size() == 0) {
			oneArray = new String[] { "没有数据" };
		} else {
			oneArray = new String[oneAddressList.size()];
			oneAddressList.toArray(oneArray);
		}
		if (twoAddressList == null || twoAddressList.size() == 0) {
			twoArray = new String[] { "没有数据" };
		} else {
			twoArray = new String[twoAddressList.size()];
			twoAddressList.toArray(twoArray);
		}

		init();
	}

	private void init() {
		view = inflater.inflate(R.layout.spinner_define_list_item_layout, null);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The background is transparent. The background drawable also lets outside touches and the
		// back key close the window.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// Tapping this top area closes the popup without calling the listener.
		tv_top_background = (TextView) view.findViewById(R.id.tv_top_background);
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
				// 当数据为0的时候的数据返回
				if (oneAddressList == null || oneAddressList.size() == 0) {
					dealPopWindowListion.deal(null, null, null, 0, 0, 0);
				} else {
					// Level one is not part of the result. Each value is read from the array
					// currently behind its picker, so a level showing the placeholder row reports
					// the placeholder text with index 0.
					dealPopWindowListion.deal(twoArray[twoNumPicker.getValue()],
							threeArray[threeNumPicker.getValue()], fourArray[fourNumPicker.getValue()],
							twoNumPicker.getValue(), threeNumPicker.getValue(), fourNumPicker.getValue());
				}

			}
		});

		tv_top_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The picker fields stay null until initAllPicker runs, so it must come after the layout
		// is inflated.
		initAllPicker();
	}

	/**
	 * 完成四级联动，数据加载
	 */
	private void initAllPicker() {
		// All four pickers are looked up before any show call, because showThreePick calls
		// showFourPick and needs fourNumPicker.
		oneNumPicker = (MyNumberPicker) view.findViewById(R.id.one_picker_data);
		twoNumPicker = (MyNumberPicker) view.findViewById(R.id.two_picker_data);
		threeNumPicker = (MyNumberPicker) view.findViewById(R.id.three_picker_data);
		fourNumPicker = (MyNumberPicker) view.findViewById(R.id.four_picker_data);
		// 一级
		setNumberPickerDividerColor(oneNumPicker);
		oneNumPicker.setWrapSelectorWheel(false);
		oneNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Level one's listener does nothing, so its selection does not change the other levels.
		oneNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});

		// 二级
		setNumberPickerDividerColor(twoNumPicker);
		twoNumPicker.setMinValue(0);
		twoNumPicker.setWrapSelectorWheel(false);
		twoNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Changing level two rebuilds level three for the new position, which in turn resets level
		// four to row 0.
		twoNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				showThreePick(newVal);
			}
		});
		// 三级
		setNumberPickerDividerColor(threeNumPicker);
		threeNumPicker.setMinValue(0);
		threeNumPicker.setWrapSelectorWheel(false);
		threeNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The stored twoIndex is used because this callback only receives level three's own new
		// value.
		threeNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showFourPick(twoIndex, newVal);
			}
		});
		// 四级
		setNumberPickerDividerColor(fourNumPicker);
		fourNumPicker.setMinValue(0);
		fourNumPicker.setWrapSelectorWheel(false);
		fourNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		fourNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});

		// The first state shows row 0 at every level; showThreePick(0) already fills level four,
		// so the following showFourPick(0, 0) gives the same result again.
		showOnePick();
		showTwoPick();
		showThreePick(0);
		showFourPick(0, 0);
	}

	/**
	 * 显示一级的数据源
	 */
	private void showOnePick() {
		oneNumPicker.setDisplayedValues(oneArray);
		oneNumPicker.setMinValue(0);
		oneNumPicker.setMaxValue(oneArray.length - 1);
	}

	/**
	 * 显示二级的数据源
	 * 
	 */
	private void showTwoPick() {
		twoNumPicker.setDisplayedValues(twoArray);
		twoNumPicker.setMinValue(0);
		twoNumPicker.setMaxValue(twoArray.length - 1);
	}

	/**
	 * 显示三级的数据源
	 * 
	 */
	private void showThreePick(int twoPos) {
		twoIndex = twoPos;
		// A null or too-short outer list, or an empty inner one, gives the placeholder row, so the
		// max value is never -1.
		if (!(threeAddressList == null || threeAddressList.size() <= twoPos || threeAddressList.get(twoPos).isEmpty())) {
			// Example: with threeAddressList [[a1, a2], []], position 0 gives rows a1, a2 with max
			// 1, and position 1 gives the placeholder with max 0.
			threeArray = new String[threeAddressList.get(twoPos).size()];
			threeAddressList.get(twoPos).toArray(threeArray);

		} else {
			threeArray = new String[] { "没有数据" };
		}
		// Displayed values are cleared before the max changes so the picker never indexes the old
		// array past its end while the range is resized.
		threeNumPicker.setDisplayedValues(null);
		threeNumPicker.setMinValue(0);
		threeNumPicker.setMaxValue(threeArray.length - 1);
		threeNumPicker.setDisplayedValues(threeArray);
		// The selection returns to row 0 and level four is rebuilt for it, so a level-four list
		// for a different level-three row never stays on screen.
		threeNumPicker.setValue(0);
		showFourPick(twoPos, 0);
	}

	/**
	 * 显示四级的数据源
	 * 
	 */
	private void showFourPick(int twoPos, int threePos) {
		threeIndex = threePos;
		// Both positions are range-checked, and either one out of range, or an empty innermost
		// list, gives the placeholder.
		if (!(fourAddressList == null || fourAddressList.size() <= twoPos)) {
			// Example: with fourAddressList [[[x1], []]], positions (0, 0) give row x1, while (0,
			// 1) reach the empty innermost list and give the placeholder.
			if (!(fourAddressList.get(twoPos).size() <= threePos || fourAddressList.get(twoPos).get(threePos).isEmpty())) {
				fourArray = new String[fourAddressList.get(twoPos).get(threePos).size()];
				fourAddressList.get(twoPos).get(threePos).toArray(fourArray);
			} else {
				fourArray = new String[] { "没有数据" };
			}

		} else {
			fourArray = new String[] { "没有数据" };
		}
		// Cleared first for the same reason as in showThreePick: the old labels could be shorter
		// than the new range.
		fourNumPicker.setDisplayedValues(null);
		fourNumPicker.setMinValue(0);
		fourNumPicker.setMaxValue(fourArray.length - 1);
		fourNumPicker.setDisplayedValues(fourArray);
		fourNumPicker.setValue(0);
	}

	// 通过反射修改分割线的颜色
	private void setNumberPickerDividerColor(NumberPicker numberPicker) {
		// Looks up NumberPicker's private divider fields by name; a missing name leaves the
		// default, and reflection errors are only printed.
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

	/**
	 * Receives the button results: deal after OK and cancle after Cancel, each called once the
	 * window is already dismissed.
	 */
	public interface DealPopWindowListion {
		/**
		 * @param twoValue
		 *            二级数据
		 * @param threeValue
		 *            三级数据
		 * @param fourValue
		 *            四级数据
		 * @param twoIndex
		 *            二级下标位置
		 * @param threeIndex
		 *            三级下标位置
		 * @param fourIndex
		 *            四级下标位置
		 */
		public void deal(String twoValue, String threeValue, String fourValue, int twoIndex, int threeIndex,
				int fourIndex);

		public void cancle();
	}
}
