/*
 * Shows a pop-up with four linked scroll wheels built from caller-supplied string lists, and
 * reports the combined choice through DealPopWindowListion. The first and second wheels are filled
 * once from fixed lists. Each second-wheel position selects a group of third-wheel entries from
 * threeAddrlist. The fourth wheel shows the fourAddrlist group found by adding a running offset to
 * the third wheel's position, so fourAddrlist is read as one flat list with one group per
 * third-wheel entry across all second-wheel groups. Changes flow one way, second to third to
 * fourth, through value-change listeners that share temp, threeArray and fourArray.
 */
package com.bribetor.icity.widget.definescrollselectstringpicker;

import android.content.Context;
import android.content.res.Resources;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow {

    private Context context;
    private List<T> oneList = new ArrayList<T>();
    private List<T> twoList = new ArrayList<T>();
    private List<T> threeList = new ArrayList<T>();
    private List<T> fourList = new ArrayList<T>();
    private List<T> tempList = new ArrayList<T>();
    private List<List<String>> fiveList = new ArrayList<List<String>>();
    private List<List<String>> threeAddrlist;
    private List<List<String>> fourAddrlist;
    private ListView mListView;
    private LayoutInflater inflater;
    private View view;
    private DealPopWindowListion dealPopWindowListion;
    private TextView tv_top_background;
    private MyNumberPicker oneNumPicker;
    private MyNumberPicker twoNumPicker;
    private MyNumberPicker threeNumPicker;
    private MyNumberPicker fourNumPicker;
    private Button btnOk;
    private Button btnCancle;
    private String[] oneArray;
    private String[] twoArray;
    private String[] threeArray;
    private String[] fourArray;
    private String[] tempArray;
    private List<String> requestlist = new ArrayList<String>();
    private int stateNewVal = 0;
    private int twoNewVal;
    private int twoOldVal;
    private int threeNewVal;
    /**
     * Offset into fourAddrlist of the first group for the current second-wheel position;
     * showTwowByThree moves it on each second-wheel change, and showThreeByFour is called with it
     * plus the third wheel's position.
     */
    private int temp = 0;
    /**
     * Only a step in computing temp; after each update it holds the same value as temp.
     */
    private int count = 0;

    /**
     * Keeps references to the caller's lists, not copies, then builds the whole view through init,
     * so all lists must be ready before construction.
     */
    public SpinerPopWindow(Context context, final List<T> oneList, List<T> twoList, List<List<String>> threeAddrlist, List<List<String>> fourAddrlist) {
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
        this.twoList = twoList;
        if (this.threeAddrlist != null) {
            this.threeAddrlist.clear();
        } else {
            this.threeAddrlist = new ArrayList<List<String>>();
        }
        this.threeAddrlist = threeAddrlist;
        if (this.fourAddrlist != null) {
            this.fourAddrlist.clear();
        } else {
            this.fourAddrlist = new ArrayList<List<String>>();
        }
        this.fourAddrlist = fourAddrlist;
        init();
    }

    /**
     * Must be called before OK or Cancel is pressed, because both handlers call the listener
     * directly.
     */
    public void setOnDealPopWindowListion(DealPopWindowListion dealPopWindowListion) {
        this.dealPopWindowListion = dealPopWindowListion;
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        //下面的layout可以自定义
        view = inflater.inflate(R.layout.spinner_define_list_item_layout, null);
        oneNumPicker = (MyNumberPicker) view.findViewById(R.id.one_picker_data);
        twoNumPicker = (MyNumberPicker) view.findViewById(R.id.two_picker_data);
        threeNumPicker = (MyNumberPicker) view.findViewById(R.id.three_picker_data);
        fourNumPicker = (MyNumberPicker) view.findViewById(R.id.four_picker_data);
        tv_top_background = (TextView) view.findViewById(R.id.tv_top_background);

        // An empty list becomes a single placeholder entry, so the wheel has at least one value
        // and setMaxValue gets 0 rather than -1.
        if (oneList.size() != 0) {
            // toArray into a String[] needs every element to be a String at runtime; any other
            // element type throws ArrayStoreException.
            oneArray = new String[oneList.size()];
            oneList.toArray(oneArray);
        } else {
            oneArray = new String[]{"没有数据"};
        }
        // Displayed values are set before the range here because the range is still the default
        // single value, which any non-empty array covers.
        oneNumPicker.setDisplayedValues(oneArray);
        setNumberPickerDividerColor(oneNumPicker);
        oneNumPicker.setMinValue(0);
        oneNumPicker.setMaxValue(oneArray.length - 1);
        oneNumPicker.setWrapSelectorWheel(false);
        oneNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Fills the second wheel and, through it, the third and fourth, so all four wheels are
        // populated before the window can be shown.
        showOnewByTwo();

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        this.setBackgroundDrawable(dw);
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
                // Only the first list's emptiness decides the null result. Otherwise the four
                // displayed strings are joined in wheel order, and the first wheel's index is
                // passed as the position; for example, texts A, B, C, D with the first wheel at
                // index 2 give deal("ABCD", 2).
                if (oneList.size() == 0) {
                    dealPopWindowListion.deal(null, 0);
                } else {
                    dealPopWindowListion.deal(oneArray[oneNumPicker.getValue()] + twoArray[twoNumPicker.getValue()] + threeArray[threeNumPicker.getValue()] + fourArray[fourNumPicker.getValue()], oneNumPicker.getValue());
                }
            }
        });
        // Tapping the area around the wheels closes the pop-up without notifying the listener,
        // unlike Cancel.
        tv_top_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * The second wheel's entries come from twoList alone and do not depend on the first wheel's
     * position.
     */
    private void showOnewByTwo() {
        if (twoList.size() != 0) {
            twoArray = new String[twoList.size()];
            twoList.toArray(twoArray);
        } else {
            twoArray = new String[]{"没有数据"};
        }
        // Displayed values are cleared before the range changes and the new array is set
        // afterwards, so NumberPicker never checks a shorter new array against the old range.
        twoNumPicker.setDisplayedValues(null);
        setNumberPickerDividerColor(twoNumPicker);
        twoNumPicker.setMinValue(0);
        twoNumPicker.setMaxValue(twoArray.length - 1);
        twoNumPicker.setDisplayedValues(twoArray);
        twoNumPicker.setWrapSelectorWheel(false);
        twoNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Starts the third wheel on group 0 and the fourth wheel on fourAddrlist group 0; the
        // second call sets the fourth wheel to group 0 again after showTwowByThree has run.
        showTwowByThree(0, 0);
        showThreeByFour(0);
        twoNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                showTwowByThree(oldVal, newVal);
            }
        });
    }


    /**
     * Called once with (0, 0) at setup, then from the second wheel's listener with its old and new
     * positions. It refills the third wheel, moves the offset temp and refills the fourth wheel to
     * match.
     */
    private void showTwowByThree(int oldVal, int newVal) {
        twoOldVal = oldVal;
        twoNewVal = newVal;
        // newVal must be a valid index into threeAddrlist, so that list needs at least as many
        // groups as the second wheel has entries.
        threeList = (List<T>) threeAddrlist.get(newVal);
        if (threeList.size() != 0) {
            threeArray = new String[threeList.size()];
            threeList.toArray(threeArray);
        } else {
            threeArray = new String[]{"没有数据"};
        }
        threeNumPicker.setDisplayedValues(null);
        setNumberPickerDividerColor(threeNumPicker);
        threeNumPicker.setMinValue(0);
        threeNumPicker.setMaxValue(threeArray.length - 1);
        threeNumPicker.setDisplayedValues(threeArray);
        threeNumPicker.setWrapSelectorWheel(false);
        threeNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Read after the range change, so it is the third wheel's position within the new group.
        threeNewVal = threeNumPicker.getValue();

        // Position 0 resets the offset to 0. Otherwise a forward move adds the size of the group
        // just left, and a backward move subtracts the size of the group entered. With group sizes
        // 3, 2, 4, moving 0 to 1 gives temp 3, 1 to 2 gives 5, and 2 to 1 gives 3, so after
        // single-step moves temp counts the third-wheel entries in all earlier groups.
        if (twoNewVal == 0) {
            // newVal is 0 on this branch, so the fourth-wheel index is just the third wheel's
            // position.
            showThreeByFour(threeNewVal + newVal);
            temp = 0;
            count = 0;
        } else {
            if (twoOldVal>twoNewVal) {
                count = temp - threeAddrlist.get(twoNewVal).size();
                temp = count;
            } else {
                count = temp + threeAddrlist.get(twoOldVal).size();
                temp = count;
            }
            showThreeByFour(temp + threeNewVal);
        }
        // Registered again on each second-wheel change; it reads temp when it fires, so the fourth
        // wheel follows the offset of the current second-wheel position.
        threeNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                threeNewVal = newVal;
                showThreeByFour(temp + newVal);
            }
        });
    }

    /**
     * Shows fourAddrlist group newVal in the fourth wheel; an index past the end is pinned to the
     * last group, so index 7 with 5 groups shows group 4.
     */
    private void showThreeByFour(int newVal) {
        if (newVal >= fourAddrlist.size()) {
            newVal = fourAddrlist.size() - 1;
        }
        fourList = (List<T>) fourAddrlist.get(newVal);
        if (fourList.size() != 0) {
            fourArray = new String[fourList.size()];
            fourList.toArray(fourArray);
        } else {
            fourArray = new String[]{"没有数据"};
        }
        fourNumPicker.setDisplayedValues(null);
        setNumberPickerDividerColor(fourNumPicker);
        fourNumPicker.setMinValue(0);
        fourNumPicker.setMaxValue(fourArray.length - 1);
        fourNumPicker.setDisplayedValues(fourArray);
        fourNumPicker.setWrapSelectorWheel(false);
        fourNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 设置分割线的颜色值
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Writes NumberPicker's private fields by name through reflection: mSelectionDivider gets
        // a darker_gray ColorDrawable and mSelectionDividerHeight the raw value 5. If a platform
        // lacks either field, its loop finds no match and that part is left unchanged; other
        // failures are only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(context.getResources().getColor(android.R.color.darker_gray)));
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
     * deal receives the joined wheel texts and the first wheel's index, or null and 0 when the
     * first list is empty; cancle is called only from the Cancel button.
     */
    public interface DealPopWindowListion {
        void deal(String string, int position);

        void cancle();
    }

}
