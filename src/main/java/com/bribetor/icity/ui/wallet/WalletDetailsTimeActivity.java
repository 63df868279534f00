/*
 * Lets the user pick a start and end date, which default to 30 days before today and today, checks
 * the range, and opens WalletDetailsActivity with both dates as yyyyMMdd strings. The six int
 * fields hold the chosen year, zero-based month and day, with -1 meaning unset; the two date
 * pickers write them and the next button reads them. The next button's listener checks, in order,
 * for unset dates, a start that fails the 24-month check, an end before the start, and a range
 * that fails the 3-month check. At the first failure it shows a toast and returns.
 */
package com.bribetor.icity.ui.wallet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.TimeHelper;

import java.util.Calendar;
import java.util.Date;

public class WalletDetailsTimeActivity extends BaseActivity {
    private BaseActivity context;
    private TextView centerTitle;
    private RelativeLayout startDateRl;
    private RelativeLayout endDateRl;
    private TextView startDateTv;
    private TextView endDateTv;
    private TextView nextTv;

    /**
     * -1 marks a value as not yet chosen; initView replaces all six with defaults, and the months
     * use Calendar's zero-based numbering.
     */
    int startYear = -1;
    int startMonty = -1;
    int startDay = -1;
    int endYear = -1;
    int endMonty = -1;
    int endDay = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details_time);
        context = this;

        initTopView();
        initView();
    }

    /**
     * 顶部设置
     */
    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("钱包交易明细");
    }

    private void initView() {
        startDateRl = (RelativeLayout) findViewById(R.id.start_date_rl);
        endDateRl = (RelativeLayout) findViewById(R.id.end_date_rl);
        startDateTv = (TextView) findViewById(R.id.start_tv);
        endDateTv = (TextView) findViewById(R.id.end_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);

        startDateRl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStartDatePicker();
            }
        });
        endDateRl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showEndDatePicker();
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Month and day are checked as well as the year, since any one of them left at -1
                // means the date is unset.
                if (startYear == -1 || startMonty == -1 || startDay == -1) {
                    Toast.makeText(context, "请选择开始日期", Toast.LENGTH_LONG).show();
                    return;
                }
                if (endYear == -1 || endMonty == -1 || endDay == -1) {
                    Toast.makeText(context, "请选择结束日期", Toast.LENGTH_LONG).show();
                    return;
                }
                //修正格式数据
                String beginDate = new StringBuilder().append(String.valueOf(startYear))
                        .append((startMonty + 1) < 10 ? "0" + String.valueOf(startMonty + 1)
                                : String.valueOf(startMonty + 1))
                        .append((startDay < 10) ? ("0" + String.valueOf(startDay))
                                : String.valueOf(startDay))
                        .toString();
                String endDate = new StringBuilder().append(String.valueOf(endYear))
                        .append((endMonty + 1) < 10 ? "0" + String.valueOf(endMonty + 1)
                                : String.valueOf(endMonty + 1))
                        .append((endDay < 10) ? ("0" + String.valueOf(endDay))
                                : String.valueOf(endDay))
                        .toString();

                //最早开始时间
                Date firstStartDate = TimeHelper.parseDate1(TimeHelper.addMonth1(beginDate, 24));
                // The start date shifted by TimeHelper.addMonth1 with 24 and parsed by parseDate1
                // must lie strictly after the current moment, otherwise the start date is
                // rejected.
                if (!firstStartDate.after(new Date())) {
                    Toast.makeText(context, "最早查询时间不能超过2年", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                Date beginDate1 = TimeHelper.parseDate1(beginDate);
                Date endDate1 = TimeHelper.parseDate1(endDate);
                // An end date equal to the start passes; only a strictly earlier end date is
                // rejected.
                if (endDate1.before(beginDate1)) {
                    Toast.makeText(context, "结束日期不能在开始日期之前", Toast.LENGTH_LONG).show();
                    return;
                }

                // The start date is shifted by addMonth1 with 3, and the range passes only if that
                // result is strictly after the end date, so an end date exactly on the shifted
                // date is rejected.
                Date date = TimeHelper.parseDate1(TimeHelper.addMonth1(beginDate, 3));
                if (!date.after(endDate1)) {
                    Toast.makeText(context, "日期间隔不能大于三个月", Toast.LENGTH_LONG).show();
                    return;
                }

                // These keys must match the ones WalletDetailsActivity.onCreate reads.
                Intent intent = new Intent(context, WalletDetailsActivity.class);
                intent.putExtra("startDate", beginDate);
                intent.putExtra("endDate", endDate);
                startActivity(intent);
            }
        });

        // True on first creation because the fields start at -1; the start date becomes the result
        // of TimeHelper.addDay on the current date with -30, read back through parseDate and a
        // Calendar.
        if (startYear == -1 || startMonty == -1 || startDay == -1) {
            //默认时间-当前日期前30天
            String startDate = TimeHelper.getCurrentDate();
            String agoDate = TimeHelper.addDay(startDate, -30);
            Calendar cal = Calendar.getInstance();
            Date date = TimeHelper.parseDate(agoDate);
            cal.setTime(date);
            startYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 in the displayed text, the same
            // convention the picker's monthOfYear uses.
            startMonty = cal.get(Calendar.MONTH);
            startDay = cal.get(Calendar.DAY_OF_MONTH);
            startDateTv.setText((startYear)
                    + "年" + (startMonty + 1) + "月" + startDay + "日");
        }
        if (endYear == -1 || endMonty == -1 || endDay == -1) {
            // The end date defaults to the device's current date.
            Calendar calendar = Calendar.getInstance();
            endYear = calendar.get(Calendar.YEAR);
            endMonty = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);

            String dateString = (endYear)
                    + "年" + (endMonty + 1) + "月" + endDay + "日";
            endDateTv.setText(dateString);
        }
    }

    private void showStartDatePicker() {
        // The dialog opens on the stored values, which initView has already filled with defaults
        // before any click can arrive.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so the next button's +1
                        // is correct whichever of the two set the value.
                        startYear = year;
                        startMonty = monthOfYear;
                        startDay = dayOfMonth;
                        startDateTv.setText((year)
                                + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }, startYear, startMonty, startDay);
        // Dates after the current moment cannot be picked, here or in the end-date picker.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void showEndDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endYear = year;
                        endMonty = monthOfYear;
                        endDay = dayOfMonth;
                        endDateTv.setText((year)
                                + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }, endYear, endMonty, endDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
}
