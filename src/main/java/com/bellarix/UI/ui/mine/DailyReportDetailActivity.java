/*
 * Shows one daily report, passed as the serialized "daily" extra, with the baby's name passed as
 * "name". onCreate looks up all the text views before bindReport fills them; binding first would
 * find the fields still null. Without a "daily" extra every view keeps the text from its layout.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bellarix.UI.server.bean.mine.DailyReportData;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

public class DailyReportDetailActivity extends BaseFragmentActivity {

    private TextView calendarText;
    private TextView breakfastText;
    private TextView lunchText;
    private TextView siestaText;
    private TextView drinkText;
    private TextView studyText;
    private TextView emotionText;
    private TextView healthText;
    private TextView abnormalText;
    private TextView teacherRemarksText;

    public static void start(Context context, DailyReportData report, String babyName) {
        Intent intent = new Intent(context, DailyReportDetailActivity.class);
        intent.putExtra("daily", report);
        intent.putExtra("name", babyName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feeds_daily_report);
        super.onCreate(savedInstanceState);
        initViews();
        bindReport();
    }

    private void initViews() {
        calendarText = (TextView) findViewById(R.id.tv_calendar);
        breakfastText = (TextView) findViewById(R.id.tv_breakfast);
        lunchText = (TextView) findViewById(R.id.tv_lunch);
        siestaText = (TextView) findViewById(R.id.tv_siesta);
        drinkText = (TextView) findViewById(R.id.tv_drink);
        studyText = (TextView) findViewById(R.id.tv_study);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        healthText = (TextView) findViewById(R.id.tv_health);
        abnormalText = (TextView) findViewById(R.id.tv_abnormal);
        teacherRemarksText = (TextView) findViewById(R.id.tv_teacher_remarks);
    }

    private void bindReport() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("daily") != null) {
            DailyReportData data = (DailyReportData) intent.getSerializableExtra("daily");
            String date = data.datetime;
            // datetime is taken as yyyyMMdd: characters 0 to 3 give the year, 4 to 5 the month and
            // 6 to 7 the day, placed into the titled sentence with the baby's name. The length
            // check protects substring(6, 8). A shorter or null value is shown as it is.
            if (date != null && date.length() > 7) {
                date = String.format("%s的%s年%s月%s日报告", intent.getStringExtra("name"), date.substring(0, 4),
                        date.substring(4, 6), date.substring(6, 8));
            }
            calendarText.setText(date);
            // The remaining fields are shown exactly as the report object holds them, with no
            // formatting.
            breakfastText.setText(data.zaocan);
            lunchText.setText(data.zhongcan);
            siestaText.setText(data.wushui);
            drinkText.setText(data.heshui);
            studyText.setText(data.xxzd);
            emotionText.setText(data.qingxu);
            healthText.setText(data.jkzk);
            abnormalText.setText(data.jkzk);
            teacherRemarksText.setText(data.qt);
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
}
