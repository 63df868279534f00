/*
 * Lets the user pick a start and end day for a wallet earnings query, checks the range, and then
 * opens WalletProfitDetailsActivity with both days as yyyyMMdd strings. onCreate builds the views.
 * initView then wires two date-picker rows and a query button, and fills the defaults: start
 * thirty days back, end today. The six int fields hold the picked year, zero-based month and day,
 * with -1 meaning none picked; picker callbacks write them and the query click reads them. The end
 * label shows the day before today, and the click moves an end date equal to today back one day to
 * match.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 钱包收益明细查询时间选择
 */
public class WalletProfitDetailsTimeActivity extends BaseActivity {

    /**
     * 当前窗体
     */
    private BaseActivity context;
    /**
     * 页面标题
     */
    private TextView centerTitle;
    /**
     * 开始日期控件
     */
    private RelativeLayout startDateRl;
    /**
     * 结束日期控件
     */
    private RelativeLayout endDateRl;
    /**
     * 开始日期显示控件
     */
    private TextView startDateTv;
    /**
     * 结束日期显示控件
     */
    private TextView endDateTv;

    /**
     * 查询收益明细
     */
    private TextView nextTv;

    /**
     * 开始年份
     */
    int startYear = -1;
    /**
     * 开始月份
     */
    int startMonty = -1;
    /**
     * 开始日期
     */
    int startDay = -1;
    /**
     * 结束年份
     */
    int endYear = -1;
    /**
     * 结束月份
     */
    int endMonty = -1;
    /**
     * 结束日期
     */
    int endDay = -1;

    /**
     * 是否第一次加载
     */
    Boolean first = true;
    /**
     * 存储的日期
     */
    String data;

    /**
     * 临时日期
     */
    String temp;

    /**
     * 生成中间变量
     */
    private String tempData;
    /**
     * 结束时间
     */
    String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details_time);//配置布局
        context = this;
        // initTopView and initView look views up by id, so they must run after setContentView.
        initTopView();
        initView();
    }

    /**
     * 初始化头部视图
     */
    private void initTopView() {
        centerTitle = (TextView) this.findViewById(R.id.center_title);
        centerTitle.setText("钱包收益明细");
    }
    /**
     * 初始化界面
     */
    private void initView() {
        startDateRl = (RelativeLayout) this.findViewById(R.id.start_date_rl);
        endDateRl = (RelativeLayout) this.findViewById(R.id.end_date_rl);
        startDateTv = (TextView) this.findViewById(R.id.start_tv);
        endDateTv = (TextView) this.findViewById(R.id.end_tv);
        nextTv = (TextView) this.findViewById(R.id.next_tv);

        startDateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePicker();
            }
        });
        endDateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker();
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the unset marker for each date part; initView fills both dates with
                // defaults during onCreate, before any click can arrive.
                if (startYear == -1||startMonty==-1||startDay==-1) {
                    Toast.makeText(context,"请选择开始日期",Toast.LENGTH_LONG ).show();
                } else if (endYear == -1||endMonty==-1||endDay==-1) {
                    Toast.makeText(context,"请选择结束日期",Toast.LENGTH_LONG ).show();
                } else {
                    // Builds yyyyMMdd. Month is zero-based from Calendar and DatePicker, so 1 is
                    // added, and a month or day below 10 gets a leading zero; month index 2 with
                    // day 5 ends in "0305".
                    String startDate = String.valueOf(startYear)+(startMonty+1<10?"0"+String.valueOf(startMonty+1):String.valueOf(startMonty+1))+(startDay<10?"0"+String.valueOf(startDay):String.valueOf(startDay));
                    endDate = String.valueOf(endYear)+(endMonty+1<10?"0"+String.valueOf(endMonty+1):String.valueOf(endMonty+1))+(endDay<10?"0"+String.valueOf(endDay):String.valueOf(endDay));
                    // computerDataSimples ignores its argument and returns today's date as
                    // yyyyMMdd, which is only used to detect an end date of today.
                    temp = computerDataSimples(tempData);

                    // 结束日期为今天时改为前一天
                    if(endDate.equals(temp)){
                        // The end fields default to today while the label shows yesterday;
                        // shifting here makes the sent end date match the label. An end of today
                        // chosen in the picker is shifted the same way.
                        endDate = computerDataSimple(endDate);
                    }
                    // Each check parses yyyyMMdd strings through TimeHelper. Start plus 24 months
                    // must land after now, so a start more than two years back is refused.
                    if(!TimeHelper.parseDate1(TimeHelper.addMonth1(startDate,24)).after(new Date())){
                        Toast.makeText(context, "最早查询时间不能超过2年", Toast.LENGTH_LONG).show();
                    }else if(TimeHelper.parseDate1(endDate).before(TimeHelper.parseDate1(startDate))){
                        Toast.makeText(context, "结束日期不能在开始日期之前", Toast.LENGTH_LONG).show();
                    }else if(!TimeHelper.parseDate1(TimeHelper.addMonth1(startDate,3)).after(TimeHelper.parseDate1(endDate))){
                        Toast.makeText(context, "日期间隔不能大于三个月", Toast.LENGTH_LONG).show();
                    }else{
                        Intent intent = new Intent(context, WalletProfitDetailsActivity.class);
                        intent.putExtra("startDate",startDate);
                        intent.putExtra("endDate",endDate);
                        startActivity(intent);
                    }

                }
            }
        });
        // Default start is the current date moved back 30 days by TimeHelper, then split into
        // Calendar fields so the picker opens on it.
        if(startYear==-1||startMonty==-1||startDay==-1){
            String agoDate = TimeHelper.addDay(TimeHelper.getCurrentDate(),-30);
            Calendar cal = Calendar.getInstance();
            cal.setTime(TimeHelper.parseDate(agoDate));
            startYear = cal.get(Calendar.YEAR);
            startMonty = cal.get(Calendar.MONTH);
            startDay = cal.get(Calendar.DATE);
            startDateTv.setText(startYear + "年" + (startMonty + 1) + "月" + startDay + "日");
        }
        // Default end stores today's fields, but the label gets the previous day from
        // computerData.
        if(endYear==-1||endMonty==-1||endDay==-1){

            Calendar cal = Calendar.getInstance();
            endYear = cal.get(Calendar.YEAR);
            endMonty = cal.get(Calendar.MONTH);
            endDay = cal.get(Calendar.DATE);
            // tempData keeps today in the label format that computerData parses.
            tempData=endYear + "年" + (endMonty + 1) + "月" + endDay + "日";
            data = computerData(tempData);
            endDateTv.setText(data);
        }

    }

    /**
     * Returns the day before s, where s uses the yyyy年M月d日 label format. Calendar.add rolls across
     * month and year ends, so day 1 of month index 0 becomes day 31 of month index 11 in the prior
     * year. On a parse failure it prints the trace and returns an empty string.
     */
    private String computerData(String s) {
        SimpleDateFormat sj = new SimpleDateFormat("yyyy年M月d日");

        String str ="";
        String today = s;

        try {

            Date d = sj.parse(today);

            Calendar calendar = Calendar.getInstance();

            //把当前日期赋给日历

            calendar.setTime(d);

            //设置为前一天

            calendar.add(Calendar.DATE, -1);

            //格式化后的 字符形式 的 前一天：
            str =  sj.format(calendar.getTime());
            System.out.println("前天："+ sj.format(calendar.getTime()));

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return str;


    }
    /**
     * Same one-day step back as computerData, but on yyyyMMdd strings such as the query end date;
     * returns an empty string if s does not parse.
     */
    private String computerDataSimple(String s) {
        SimpleDateFormat sj = new SimpleDateFormat("yyyyMMdd");

        String str ="";
        String today = s;

        try {

            Date d = sj.parse(today);

            Calendar calendar = Calendar.getInstance();

            //把当前日期赋给日历

            calendar.setTime(d);

            //设置为前一天

            calendar.add(Calendar.DATE, -1);

            //格式化后的 字符形式 的 前一天：
            str =  sj.format(calendar.getTime());
            System.out.println("前天："+ sj.format(calendar.getTime()));

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return str;


    }
    /**
     * The parameter is not read; the result is always the current system date formatted as
     * yyyyMMdd.
     */
    private String computerDataSimples(String s) {
        SimpleDateFormat sj = new SimpleDateFormat("yyyyMMdd");

        //获取当前日期
        Date date = new Date(System.currentTimeMillis());
        // 执行格式化, 获得今日的 字符形式 的日期,

        return sj.format(date);


    }
    /**
     * 显示开始日期选择器
     */
    private void showStartDatePicker() {
        // The picker opens on the stored start fields, which initView has already filled; the
        // listener stores the zero-based month as given and adds 1 only for the label.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monty, int day) {

                        startYear = year;
                        startMonty = monty;
                        startDay = day;
                        startDateTv.setText(year + "年" + (monty + 1) + "月" + day + "日");

                    }
                }, startYear, startMonty, startDay);
        DatePicker dp = datePickerDialog.getDatePicker();
        // Days after the current moment cannot be chosen.
        dp.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * 显示结束日期选择器
     */
    private void showEndDatePicker() {
        // Opens on the stored end fields, which hold today by default even though the label shows
        // yesterday.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monty, int day) {

                        endYear = year;
                        endMonty = monty;
                        endDay = day;
                        endDateTv.setText(year + "年" + (monty + 1) + "月" + day + "日");

                    }
                }, endYear, endMonty, endDay);
        DatePicker dp = datePickerDialog.getDatePicker();
        dp.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
}
