/*
 * Shows a pop-up with a single scroll wheel of strings and reports the chosen entry through
 * DealPopWindowListion. It must be created with an OpenWalletPerfectInformationActivity as its
 * context. During setup it registers itself with that activity, which can then push a new list
 * through notificationPopWindowRefresh. Setup, refresh and the OK handler share the noData flag
 * and oneArray, so each refresh changes what OK reports.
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
import com.bribetor.icity.ui.wallet.OpenWalletPerfectInformationActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SpinerTwoPopWindow<T> extends PopupWindow implements OpenWalletPerfectInformationActivity.NotificationPopWindowListion {

    private OpenWalletPerfectInformationActivity mcontent;
    private Context context;
    private List<T> oneList = new ArrayList<T>();
    private List<T> twoList = new ArrayList<T>();
    private ListView mListView;
    private LayoutInflater inflater;
    private View view;
    private DealPopWindowListion dealPopWindowListion;
    private TextView tv_top_background;
    private MyNumberPicker oneNumPicker;
    private MyNumberPicker twoNumPicker;
    private Button btnOk;
    private Button btnCancle;
    private String[] oneArray;
    private String[] twoArray;
    private boolean noData;
    private List<List<String>> twoOccupationStringlist;

    public SpinerTwoPopWindow(Context context, final List<T> oneList) {
        super(context);
        this.context = context;
        // The cast requires the context to be that activity; any other Context throws
        // ClassCastException here.
        mcontent = (OpenWalletPerfectInformationActivity) context;
        inflater = LayoutInflater.from(context);
        if (this.oneList != null) {
            this.oneList.clear();
        } else {
            this.oneList = new ArrayList<T>();
        }
        // Stores the caller's list by reference; only init reads it, and later entries arrive
        // through notificationPopWindowRefresh instead.
        this.oneList = oneList;
        init();
    }

    public void setOnDealPopWindowListion(DealPopWindowListion dealPopWindowListion) {
        this.dealPopWindowListion = dealPopWindowListion;
    }

    /**
     * 初始化界面控件
     */
    private void init() {
        // Registering before the view is built lets the activity send refreshes to this window
        // from then on.
        mcontent.setNotificationPopWindowListion(this);
        //下面的layout可以自定义
        view = inflater.inflate(R.layout.spinner_define_two_list_item_layout, null);
        oneNumPicker = (MyNumberPicker) view.findViewById(R.id.one_picker_data);
        tv_top_background = (TextView) view.findViewById(R.id.tv_top_background);

        // Kept as a separate flag because oneArray holds a placeholder entry when there is no
        // data, so its length alone cannot tell the OK handler the list was empty.
        noData = oneList.size() == 0;
        if (oneList.size() != 0) {
            oneArray = new String[oneList.size()];
            // Every element must be a String at runtime, or toArray into a String[] throws
            // ArrayStoreException.
            oneList.toArray(oneArray);
        } else {
            oneArray = new String[]{"没有数据"};
        }
        oneNumPicker.setDisplayedValues(oneArray);
        setNumberPickerDividerColor(oneNumPicker);
        oneNumPicker.setMinValue(0);
        oneNumPicker.setMaxValue(oneArray.length - 1);
        oneNumPicker.setWrapSelectorWheel(false);
        oneNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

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
                // The emptiness check and the returned string both follow the latest entries,
                // which a refresh may have replaced.
                if (noData) {
                    dealPopWindowListion.deal(null, 0);
                } else {
                    dealPopWindowListion.deal(oneArray[oneNumPicker.getValue()], oneNumPicker.getValue());
                }
            }
        });
        // Tapping the area around the wheel closes the pop-up without notifying the listener,
        // unlike Cancel.
        tv_top_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * 设置分割线的颜色值
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Sets the private divider drawable to darker_gray and the divider height to the raw value
        // 5 through reflection; a field that is absent is skipped, and failures are only printed.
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
     * Replaces the wheel's entries, using a placeholder when the list is empty, and moves the
     * selection back to the first entry. Displayed values are cleared before the range changes, so
     * a shorter new array is not checked against the old range.
     */
    @Override
    public void notificationPopWindowRefresh(List<String> list) {
        noData = list.size() == 0;
        if (list.size() != 0) {
            oneArray = new String[list.size()];
            list.toArray(oneArray);
        } else {
            oneArray = new String[]{"没有数据"};
        }
        oneNumPicker.setDisplayedValues(null);
        oneNumPicker.setMinValue(0);
        oneNumPicker.setMaxValue(oneArray.length - 1);
        oneNumPicker.setDisplayedValues(oneArray);
        oneNumPicker.setValue(0);

    }


    /**
     * deal receives the selected text and its index, or null and 0 when there is no data; cancle
     * is called only from the Cancel button.
     */
    public interface DealPopWindowListion {
        void deal(String string, int position);

        void cancle();
    }

}
