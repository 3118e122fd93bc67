/*
 * Shows a month as a grid of whole weeks with a month title and week-day header, and marks the
 * days listed in a list of "yyyymmdd" strings. setMonth fills the inner adapter with one Date per
 * cell, starting on the Sunday on or before the 1st. The adapter colours each cell by month and
 * today, shows the mark from its day list, and sizes the GridView to its row count once a cell has
 * been measured.
 */
package com.smart.gome.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.gome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The current month is shown on creation; setMonth and setMakeDays redraw it.
 */
public class GomeCalendarView extends LinearLayout {
	private TextView monthView;
	private GridView dayGridView;
	private LinearLayout weekLayout;
	private View rootView;
	private DayAdapter dayGridViewAdapter;

	public GomeCalendarView(Context context) {
		super(context);
		init(null, 0);
	}

	public GomeCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public GomeCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.gome_calendar_view_layout, this,true);
		monthView = (TextView) rootView.findViewById(R.id.gome_calendar_view_month);
		weekLayout = (LinearLayout) rootView.findViewById(R.id.gome_calendar_view_week_layout);
		dayGridView = (GridView) rootView.findViewById(R.id.gome_calendar_view_grid);
		dayGridViewAdapter = new DayAdapter(getContext());
		dayGridView.setAdapter(dayGridViewAdapter);

		// Locale.CANADA fixes the week rules used for the header and grid.
		Calendar calendar = Calendar.getInstance(Locale.CANADA);
		calendar.setTime(new Date());
		setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
	}

	public void setMonth(int year, int month) {
		// Notifications are paused while the adapter is cleared and refilled, and one
		// notifyDataSetChanged redraws the grid.
		dayGridViewAdapter.setNotifyOnChange(false);
		dayGridViewAdapter.setMonth(year, month);
		dayGridViewAdapter.notifyDataSetChanged();
		// month is Calendar's 0-based value, so 0 is shown as "01".
		monthView.setText(year + "年" + String.format("%02d", month + 1) + "月");

		Calendar calendar = Calendar.getInstance(Locale.CANADA);
		calendar.set(year, month, 1);
		// With a Sunday week start the labels begin at index 0 ("日"), otherwise at index 1 and end
		// with the second "日"; the eight-entry array covers seven header cells either way.
		boolean isSunday = calendar.getFirstDayOfWeek() == Calendar.SUNDAY;
		String[] dayLabels = new String[] { "日", "一", "二", "三", "四", "五", "六","日" };
		for (int i = 0; i < weekLayout.getChildCount(); i++) {
			View view = weekLayout.getChildAt(i);
			((TextView) view).setText(dayLabels[(isSunday ? 0 : 1) + i]);
		}
	}

	public List<String> getMakeDays() {
		return dayGridViewAdapter.getMakeDays();
	}

	/**
	 * Replaces the marked days; each entry must be "yyyymmdd" with no separators to match a cell.
	 */
	public void setMakeDays(String[] yyyymmdds) {
		dayGridViewAdapter.getMakeDays().clear();
		Collections.addAll(dayGridViewAdapter.getMakeDays(), yyyymmdds);
		dayGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds one Date per grid cell, always a multiple of seven, and renders each cell with its
	 * colour and mark.
	 */
	private class DayAdapter extends ArrayAdapter<Date> {
		private List<String> makeDays;
		private int year, month;
		private int itemHeight;

		/**
		 * Recomputes the cells for a 0-based month and resets itemHeight so the grid height is
		 * measured again.
		 */
		public void setMonth(int year, int month) {
			this.year = year;
			this.month = month;
			itemHeight = 0;// 重置item高度，需要重新计算

			Calendar calendar = Calendar.getInstance(Locale.CANADA);
			calendar.set(year, month, 1);

			int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int cuerrentMonthWeek = calendar.get(Calendar.DAY_OF_WEEK);

			// DAY_OF_WEEK is 1 for Sunday, so the index is the number of leading cells before the
			// 1st.
			int cuerrentMonthWeekStartIndex = calcCcuerrentMonthWeekStartIndex(cuerrentMonthWeek);

			// Example: a 30-day month starting on Wednesday has DAY_OF_WEEK 4 and index 3, so
			// ceil(33/7) gives 5 rows and 35 cells.
			int maxRow = (int) Math.ceil((maxDay + cuerrentMonthWeekStartIndex) / 7f);
			this.clear();
			// 回退到首行第一天之前一天，再逐日填充
			calendar.add(Calendar.DAY_OF_MONTH, -cuerrentMonthWeek);

			int count = maxRow * 7;

			// Each step adds one day before storing, so after stepping back DAY_OF_WEEK days the
			// first cell is the Sunday on or before the 1st.
			for (int i = 1; i <= count; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				this.add(calendar.getTime());
			}
		}

		private int calcCcuerrentMonthWeekStartIndex(int cuerrentMonthWeek) {
			return cuerrentMonthWeek - 1;
		}

		/**
		 * Resource 0 is passed because getView inflates its own layout.
		 */
		public DayAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Resources resources = getContext().getResources();
			ViewHolder viewHolder;
			// New cells are inflated and keep their child views in a ViewHolder tag; recycled
			// cells reuse it.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.gome_calendar_date_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.dateText = (TextView) view.findViewById(R.id.gome_calendar_date_text);
				viewHolder.dateMake = view.findViewById(R.id.gome_calendar_date_make);
				viewHolder.dateLine = view.findViewById(R.id.gome_calendar_date_line);
				view.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) view.getTag();

			Date itemDate = getItem(position);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(itemDate);

			// Days of the shown month are red for today and text_color_b otherwise; days from the
			// neighbouring months use text_color_d.
			viewHolder.dateText.setText(String.valueOf(itemDate.getDate()));
			if (calendar.get(Calendar.MONTH) == this.month&& calendar.get(Calendar.YEAR) == this.year) {
					Calendar today = Calendar.getInstance();
					if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
							&& calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
							&& calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {// 当天的日期
						viewHolder.dateText.setTextColor(resources.getColor(R.color.text_color_red));
					} else {
						viewHolder.dateText.setTextColor(resources.getColor(R.color.text_color_b));
					}
			} else {
				viewHolder.dateText.setTextColor(resources.getColor(R.color.text_color_d));
			}
			
			// Builds the yyyymmdd key; for example MONTH 2 and day 5 add 305 to year*10000, and it
			// is matched against makeDays as a string.
			int iteDate = calendar.get(Calendar.YEAR) * 10000
					+ (calendar.get(Calendar.MONTH) + 1) * 100
					+ calendar.get(Calendar.DAY_OF_MONTH);
			if (makeDays != null && makeDays.contains(String.valueOf(iteDate))) {
				viewHolder.dateMake.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dateMake.setVisibility(View.INVISIBLE);
			}

			// The first measured cell fixes itemHeight; the grid height becomes rows times that
			// height, the cell count being a multiple of seven.
			if (view.getMeasuredHeight() > 0 && itemHeight == 0) {
				itemHeight = view.getMeasuredHeight();
				// 按行数与item高度设置GridView的高度
				int h = (int) Math.ceil((getCount() / 7 * itemHeight));
				ViewGroup.LayoutParams glp = dayGridView.getLayoutParams();
				if (glp != null) {
					glp.height = h;
					dayGridView.setLayoutParams(glp);
				}
			}
			return view;
		}

		/**
		 * Creates an empty list on first use, so callers can add to the result directly.
		 */
		public List<String> getMakeDays() {
			if (makeDays == null&&!(makeDays instanceof ArrayList)) {
				makeDays = new ArrayList<String>();
			}
			return makeDays;
		}

		public void setMakeDays(List<String> makeDays) {
			this.makeDays = makeDays;
		}

		private class ViewHolder {
			public TextView dateText;
			public View dateMake;
			public View dateLine;
		}
	}
}
