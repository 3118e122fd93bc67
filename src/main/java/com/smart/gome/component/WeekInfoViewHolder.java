/*
 * Shows seven day-of-week toggle views inside the select_week view and turns their selection into
 * a single string of day values. Each day view is tagged with its WeekEnum value, and both user
 * clicks and initViewState route a tag through changeViewStateByTag, which maps it back to the
 * matching view and toggles it in ContentViewController. The controller reads selection straight
 * from each view's selected state. If select_week is not found, no views, listeners or controller
 * are set up.
 */
package com.smart.gome.component;

import android.view.View;

import com.cyroza.vo.enums.WeekEnum;
import com.smart.gome.R;
import com.smart.gome.common.StringSplitterUtil;
import com.smart.gome.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class WeekInfoViewHolder {

	private static final String DEFAULT_ALLWEEKINFO = "1,2,3,4,5,6,7";

	private View contentView;

	private View sundayV;

	private View mondayV;

	private View tuesdayV;

	private View wednesdayV;

	private View thursdayV;

	private View fridayV;

	private View saturdayV;

	private ContentViewController contentController;

	/**
	 * Order matters: the day views must be found before ContentViewController is built, because
	 * its constructor copies the current view references into its list, and initViewState must run
	 * last since it needs both the controller and the views.
	 */
	public WeekInfoViewHolder(View mContentView, String selectedWeekInfo) {
		this.contentView = mContentView.findViewById(R.id.select_week);

		if (this.contentView != null) {

			sundayV = this.contentView.findViewById(R.id.txt_sunday);
			mondayV = this.contentView.findViewById(R.id.txt_monday);
			tuesdayV = this.contentView.findViewById(R.id.txt_tuesday);
			wednesdayV = this.contentView.findViewById(R.id.txt_wednesday);
			thursdayV = this.contentView.findViewById(R.id.txt_thursday);
			fridayV = this.contentView.findViewById(R.id.txt_friday);
			saturdayV = this.contentView.findViewById(R.id.txt_saturday);
			initClickListener();

			contentController = new ContentViewController();
			initViewState(selectedWeekInfo);
		}

	}

	public void setVisable(int visable) {
		contentView.setVisibility(visable);

	}

	public String getSelectedWeekInfo() {
		return contentController.getSelectedItem();
	}

	private void initClickListener() {

		sundayV.setOnClickListener(clickListener);
		mondayV.setOnClickListener(clickListener);
		tuesdayV.setOnClickListener(clickListener);
		wednesdayV.setOnClickListener(clickListener);
		thursdayV.setOnClickListener(clickListener);
		fridayV.setOnClickListener(clickListener);
		saturdayV.setOnClickListener(clickListener);

	}

	/**
	 * Reads the clicked view's tag and passes it to changeViewStateByTag, which resolves it to
	 * that same day view and toggles it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String tag = view.getTag().toString();
			changeViewStateByTag(tag);
		}
	};

	/**
	 * Tags are set before the selection is parsed because selected() reads each view's tag. When
	 * the parsed list is null the previous selection is kept; otherwise everything is cleared
	 * first and each listed day is toggled on. A day listed twice is toggled on and then off
	 * again.
	 */
	public void initViewState(String selectedWeekInfo) {
		setViewTag(sundayV, "" + WeekEnum.Sunday.getValue());
		setViewTag(mondayV, "" + WeekEnum.Monday.getValue());
		setViewTag(tuesdayV, "" + WeekEnum.Tuesday.getValue());
		setViewTag(wednesdayV, "" + WeekEnum.Wednesday.getValue());
		setViewTag(thursdayV, "" + WeekEnum.Thursday.getValue());
		setViewTag(fridayV, "" + WeekEnum.Friday.getValue());
		setViewTag(saturdayV, "" + WeekEnum.Saturday.getValue());

		List<String> infos = StringSplitterUtil.getSubStrings(selectedWeekInfo);
		if (infos != null) {
			contentController.clearAll();
			for (String info : infos) {
				changeViewStateByTag(info);
			}
		}
	}

	public void clearViewState() {
		contentController.clearAll();
	}

	private void setViewTag(View view, String tag) {
		view.setTag(tag);
	}

	/**
	 * Parses the tag with AppUtil.parseInt and maps the number through WeekEnum.fromValue; a value
	 * that matches none of the seven day cases changes nothing.
	 */
	private void changeViewStateByTag(String viewTag) {
		if (viewTag != null) {
			int value = AppUtil.parseInt(viewTag);
			WeekEnum weekInfo = WeekEnum.fromValue(value);

			switch (weekInfo) {
			case Sunday:
				contentController.selected(sundayV);
				break;
			case Monday:
				contentController.selected(mondayV);
				break;
			case Tuesday:
				contentController.selected(tuesdayV);
				break;
			case Wednesday:
				contentController.selected(wednesdayV);
				break;
			case Thursday:
				contentController.selected(thursdayV);
				break;
			case Friday:
				contentController.selected(fridayV);
				break;
			case Saturday:
				contentController.selected(saturdayV);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Holds the seven day views in Sunday-to-Saturday order. selectedList tracks selected tags,
	 * but getSelectedItem reads the views' own selected flags instead.
	 */
	class ContentViewController {

		private List<View> viewList = new ArrayList<View>();

		private List<String> selectedList = new ArrayList<String>();

		public ContentViewController() {
			viewList.add(sundayV);
			viewList.add(mondayV);
			viewList.add(tuesdayV);
			viewList.add(wednesdayV);
			viewList.add(thursdayV);
			viewList.add(fridayV);
			viewList.add(saturdayV);
		}

		/**
		 * Flips the view's selected flag. A view that was unselected has its tag added once; a
		 * view that was already selected has its tag removed.
		 */
		public void selected(View view) {
			boolean isSelected = view.isSelected();
			view.setSelected(!isSelected);

			String tag = view.getTag().toString();
			if (!isSelected && !selectedList.contains(tag)) {
				selectedList.add(tag);
			} else {
				selectedList.remove(tag);
			}
		}

		public void unselected(View view) {
			view.setSelected(false);
			selectedList.remove(view.getTag().toString());
		}

		/**
		 * Walks the views in Sunday-first order, so the output order is fixed no matter what order
		 * the days were clicked in. For example, clicking Friday and then Monday yields Monday's
		 * tag before Friday's. The list always holds seven views, so the result is an empty
		 * string, not null, when nothing is selected.
		 */
		public String getSelectedItem() {

			String result = null;

			StringBuffer sb = new StringBuffer();

			if (viewList != null && viewList.size() > 0) {
				for (View tempView : viewList) {
					String tag = tempView.getTag().toString();
					if (tempView.isSelected()) {
						sb.append(tag);
						StringSplitterUtil.appendSpliter(sb);
					}

				}
				// Removes the last character, the separator appendSpliter added after the final
				// tag.
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
				result = sb.toString();

			}

			return result;
		}

		public void clearAll() {
			if (viewList != null && viewList.size() > 0) {
				for (View view : viewList) {
					view.setSelected(false);
				}
			}
			selectedList.clear();
		}

		/**
		 * Returns false when no view's tag maps to the given day.
		 */
		public boolean getSelectedStatusByTag(WeekEnum weekInfo) {
			boolean isSelected = false;
			for (View temp : viewList) {
				WeekEnum tempInfo = WeekEnum.fromValue(Integer.parseInt(temp
						.getTag().toString()));

				if (tempInfo.equals(weekInfo)) {
					isSelected = temp.isSelected();
					break;
				}
			}

			return isSelected;
		}
	}
}
