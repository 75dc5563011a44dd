/*
 * The constructor builds a header row of week names and six rows of seven clickable cells once,
 * and every later change only refills them. fill() walks 42 consecutive days from the Sunday on or
 * before the first of the shown month, tagging each cell with its Date and colouring it by
 * selection, month and today. A click reads the tag, updates the selection in onDayClick, refills
 * the grid and notifies the listener. setOnItemClickListener must therefore be called before the
 * user can tap a day.
 */
package com.ht.client.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.client.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid, weeks from Sunday, six rows with the neighbouring months' days in grey. A tapped
 * day is marked and handed to the listener; with select-more on, two taps mark a range.
 */
public class CalendarView extends LinearLayout {
	/**
	 * Always kept at the first day of the shown month at midnight; the constructor and
	 * setCalendarData reset it that way.
	 */
	private Calendar month = Calendar.getInstance();
	private Date today;
	/**
	 * Six rows of seven days are enough to cover any month's span.
	 */
	private TextView[] cells = new TextView[42];
	private boolean selectMore;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		LinearLayout week = new LinearLayout(context);
		for (String name : getResources().getStringArray(R.array.view_week_names)) {
			// Header cells get no click listener, so only day cells react to taps.
			week.addView(newCell(name), new LayoutParams(0, height, 1));
		}
		addView(week);
		OnClickListener dayClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// fill() sets the tag, so it always holds the date the cell currently shows.
				onDayClick((Date) v.getTag());
			}
		};
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView cell = newCell("");
				cell.setOnClickListener(dayClick);
				cells[r * 7 + c] = cell;
				row.addView(cell, new LayoutParams(0, height, 1));
			}
			addView(row);
		}
		Calendar now = Calendar.getInstance();
		// Set to midnight so that equals() against each cell's date, which is also at midnight,
		// can match.
		clearTime(now);
		today = now.getTime();
		clearTime(month);
		month.set(Calendar.DAY_OF_MONTH, 1);
		fill();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Shows the month of the given date.
	 */
	public void setCalendarData(Date date) {
		month.setTime(date);
		clearTime(month);
		month.set(Calendar.DAY_OF_MONTH, 1);
		fill();
	}

	/**
	 * @return the month shown, as "yyyy-MM"
	 */
	public String getYearAndmonth() {
		// Formatted with the default locale.
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		// Day 1 is valid in every month, so stepping never skips or clamps a month.
		month.add(Calendar.MONTH, -1);
		fill();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		fill();
		return getYearAndmonth();
	}

	private TextView newCell(String text) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		cell.setTextColor(getResources().getColor(R.color.view_calendar_text));
		return cell;
	}

	private void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private void onDayClick(Date downDate) {
		// In single mode every tap is a one-day range.
		if (!selectMore) {
			selectedStartDate = downDate;
			selectedEndDate = downDate;
		} else if (selectedStartDate == null || selectedEndDate != null) {
			// The first tap of a range.
			selectedStartDate = downDate;
			selectedEndDate = null;
		} else if (downDate.before(selectedStartDate)) {
			// A second tap before the start swaps the two, so the start is never after the end.
			selectedEndDate = selectedStartDate;
			selectedStartDate = downDate;
		} else {
			selectedEndDate = downDate;
		}
		fill();
		// Called without a null check; in range mode the end is null after the first tap.
		onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
	}

	private void fill() {
		Calendar day = (Calendar) month.clone();
		// SUNDAY is 1, so when the first of the month is a Wednesday (DAY_OF_WEEK 4) this goes
		// back 3 days to the Sunday before.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (TextView cell : cells) {
			Date date = day.getTime();
			cell.setTag(date);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// The range test is inclusive; while only the start is picked, the range is that one
			// day.
			boolean selected = selectedStartDate != null && !date.before(selectedStartDate)
					&& !date.after(selectedEndDate == null ? selectedStartDate : selectedEndDate);
			int color;
			// The selection colour wins over the other-month grey and the today colour.
			if (selected) {
				color = R.color.view_calendar_selected_text;
			} else if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
				color = R.color.view_calendar_other;
			} else if (date.equals(today)) {
				color = R.color.view_calendar_today;
			} else {
				color = R.color.view_calendar_text;
			}
			cell.setTextColor(getResources().getColor(color));
			// A background of 0 is fully transparent, which clears a highlight left by an earlier
			// fill.
			cell.setBackgroundColor(selected ? getResources().getColor(R.color.view_calendar_selected)
					: 0);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
