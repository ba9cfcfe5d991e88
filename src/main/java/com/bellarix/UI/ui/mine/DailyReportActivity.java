/*
 * Shows a month calendar of one baby's daily reports. onCreate sets the calendar to today's month,
 * then reads the baby from the intent and requests that month's reports. Each response decides
 * which days the calendar marks and refills reportMap, which is keyed by date as yyyyMMdd. Tapping
 * a day that has a report opens DailyReportDetailActivity. The arrows move the calendar one month
 * and request the reports for the new month. A failed request, a missing day array or an absent
 * baby draws an empty month instead.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.mine.DailyReportData;
import com.bellarix.UI.server.bean.mine.ReqDailyReport;
import com.bellarix.UI.server.bean.mine.RspDailyReport;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.CalendarView;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DailyReportActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    /**
     * Extra key for the serialized BaobaoData that start puts in the intent and loadBabyFromIntent
     * reads back.
     */
    private static final String EXTRA_BABY = "key_baby";
    private CalendarView        calendarView;
    private ImageButton         prevButton, nextButton;
    private TextView            titleText;

    private BaobaoData          baby       = null;
    /**
     * Maps a day key to that day's report. The keys are the datetime strings from the response,
     * and the click listener looks them up with the tapped date formatted yyyy-MM-dd with its
     * dashes removed. Both sides must therefore use the dashless yyyyMMdd form.
     */
    private HashMap<String,DailyReportData> reportMap = new HashMap<String,DailyReportData>();
    
    /**
     * Today's date in yyyyMMdd form once initViews has removed the dashes. Tapping today without a
     * report shows a toast, while other days without a report do nothing.
     */
    private String currentDate;
    private SimpleDateFormat dateFormat;
    
    public static void start(Context context,BaobaoData baby){
        Intent intent = new Intent(context,DailyReportActivity.class);
        intent.putExtra(EXTRA_BABY, baby);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_daily_report);
        super.onCreate(savedInstanceState);
        initViews();
        loadBabyFromIntent();
    }

    private void initViews() {
        // A fixed locale keeps the digits and field order the same whatever the device locale, so
        // the generated keys match the server's.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setSelectMore(false);
        prevButton = (ImageButton) findViewById(R.id.calendarLeft);
        titleText = (TextView) findViewById(R.id.calendarCenter);
        nextButton = (ImageButton) findViewById(R.id.calendarRight);
       
        try {
            long time = System.currentTimeMillis();
            // Formatting and then parsing drops the time of day, which leaves the calendar with a
            // Date at midnight today.
            currentDate = dateFormat.format(new Date(time));
            Date currentDate = dateFormat.parse(this.currentDate);
            calendarView.setCalendarData(currentDate);
            // The dashes are removed only after the parse, because the parse needs the dashed
            // form.
            this.currentDate = this.currentDate.replace("-", ""); 
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Assumes getYearAndMonth returns "year-month". The title is built from its two parts.
        String date[] = calendarView.getYearAndMonth().split("-");
        titleText.setText(date[0] + "年" + date[1]+"月");
        
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            
            @Override
            public void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // setSelectMore(false) above puts the calendar in single-date mode, so this branch
                // is taken unless that mode is changed elsewhere.
                if(!calendarView.isSelectMore()){
                    String dateString = dateFormat.format(downDate);
                    dateString = dateString.replace("-", "");
                    if(reportMap!=null&&reportMap.containsKey(dateString)){
                        // A null baby gives an empty name in the detail title.
                        String babyName = baby!=null?baby.realname:"";
                        DailyReportDetailActivity.start(DailyReportActivity.this,reportMap.get(dateString),babyName);
                    }else if(dateString.equals(currentDate)){
                        ToastUtil.makeText(DailyReportActivity.this, "当天数据未录入").show();
                    }
                }
            }
        });
    }    
    
    private void loadBabyFromIntent(){
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra(EXTRA_BABY)){
            baby=(BaobaoData) intent.getSerializableExtra(EXTRA_BABY);
            if(baby!=null){
                // The initial load passes 0, and the previous and next arrows pass 1 and 2. The
                // value is only handed on to showReport or showEmptyReport.
                loadReport(0);
            }
        }
    }
    
    public void loadReport(final int id){
        // A baby with uid 0 or below gets an empty month without any request being sent.
        if(baby!=null&&baby.uid>0){
            // The request uses the year and month the calendar currently shows. onClick therefore
            // moves the calendar before calling this.
            String date[] = calendarView.getYearAndMonth().split("-");
            MineApi.getMonthlyReport(new ReqDailyReport(baby.uid,Integer.parseInt(date[0]), Integer.parseInt(date[1])),
                    new ResponseCallback() {
                        
                        @Override
                        public void onResponse(Object result, ServerError2 error) {
                            handleResponse((RspDailyReport) result, error);
                        }

                        public void handleResponse(RspDailyReport result, ServerError2 error) {
                            if(error == null){
                                // A successful response without a day array is drawn the same way
                                // as a failed request.
                                if(result.arr == null){
                                    showEmptyReport(id);
                                }else{
                                    showReport(result,id);
                                }
                            }else{
                                showEmptyReport(id);
                            }
                        }
                    });   
        }else{
            showEmptyReport(id);
        }
        
    }
    
    private void showEmptyReport(int id){
        RspDailyReport rsp = new RspDailyReport();
        // Thirty-one zeros cover the longest month, so every day of any month gets a zero entry.
        rsp.arr = new int[31];
        for(int i=0;i<31;i++){
            rsp.arr[i] = 0;
        }
        showReport(rsp,id);
    }
    
    private void showReport(RspDailyReport rsp,int id){
        calendarView.setClickable(rsp.arr);
        calendarView.setInvalidate();
        
        // The map is cleared even when the new month has no reports, so days from the month shown
        // before cannot be opened after switching.
        reportMap.clear();
        if(rsp.arrdata!=null&&!rsp.arrdata.isEmpty()){
            for(DailyReportData daily:rsp.arrdata){
                reportMap.put(daily.datetime, daily);
            }
        }
    }
    
    @Override
    protected int getTitleResId() {
    	return R.string.feeds_daily_report;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        String date[] = null;
        int viewId = v.getId();
        if (viewId == R.id.calendarLeft) {
            // previousMonth and nextMonth move the calendar and return the new year-month text,
            // which is split for the title before the reports for that month are requested.
            date = calendarView.previousMonth().split("-");
            titleText.setText(date[0] + "年" + date[1]+"月");
            loadReport(1);
        } else if (viewId == R.id.calendarRight) {
            date = calendarView.nextMonth().split("-");
            titleText.setText(date[0] + "年" + date[1]+"月");
            loadReport(2);
        }
        
    }
}
