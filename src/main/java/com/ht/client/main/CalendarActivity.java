/*
 * Lets the user pick one day and returns it to the caller as a yyyy-MM-dd string under the date
 * extra, with result code 10. Tapping a day in CalendarView returns at once. The title bar's
 * confirm button returns the same value, but only after a day has been tapped, since both paths
 * read curentTime. The front and next buttons page the calendar by month and rebuild the header
 * from the year-month string the view returns.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.calendar.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends BaseTitleActivity implements
        View.OnClickListener {
    private TextView tvDay;
    private ImageButton btnFront, btnNext;
    /**
     * Stays null until a day is tapped; onDefineLisenter checks this to refuse confirming.
     */
    private String curentTime;
    private SimpleDateFormat format;
    private CalendarView calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_calendar);
        bindView();

    }

    private void bindView() {
        setTitle("选择日期");
        setDefineTxt("确定");

        calendar = (CalendarView) findViewById(R.id.calendarview);
        // Single-day mode; the click listener only reads downDate.
        calendar.setSelectMore(false);

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // format is assigned further down in bindView, which works because this callback
                // only fires on a tap after bindView has returned.
                curentTime = format.format(downDate);
                Intent intent = new Intent();
                intent.putExtra("date", curentTime);
                setResult(10, intent);
                finish();
            }
        });
        findViewById(R.id.btn_front).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tvDay = (TextView) findViewById(R.id.tv_day);
        format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        calendar.setCalendarData(date);
        format = new SimpleDateFormat("yyyy-MM-dd");
        // The year-month text is split on the dash: part 0 becomes the year and part 1 the month
        // in the header label.
        String[] ya = calendar.getYearAndmonth().split("-");
        tvDay.setText(ya[0] + "年" + ya[1] + "月");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_front:

                // Paging returns the newly shown year-month in the same dash form, so the header
                // is relabelled the same way as in bindView.
                String[] front = calendar.clickLeftMonth().split("-");
                tvDay.setText(front[0] + "年" + front[1] + "月");
                break;
            case R.id.btn_next:
                String[] next = calendar.clickRightMonth().split("-");
                tvDay.setText(next[0] + "年" + next[1] + "月");
                break;

            default:
                break;
        }

    }

    @Override
    public void onDefineLisenter() {
        super.onDefineLisenter();
        // A null or empty value means no day has been tapped yet, so a toast is shown and the
        // screen stays open.
        if (TextUtils.isEmpty(curentTime)) {
            ToastUtil.show(this, "请先选择日期");
        } else {
            Intent intent = new Intent();
            intent.putExtra("date", curentTime);
            setResult(10, intent);
            finish();
        }
    }
}
