package com.smart.gome.youku.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

/**
 * A list of choices sliding up from the bottom of the screen. The choice is sent to the handler
 * with what = its position + 1.
 */
public class BottomView {
	private PopupWindow popupWindow;

	/**
	 * @param anchor   any view of the screen to show on
	 * @param items    the choices
	 * @param selected the current choice
	 * @param handler  gets the choice
	 * @param title    shown above the choices, if not null
	 * @param excluded position (as text) of a choice that cannot be taken, or null
	 */
	public void showBottomView(View anchor, String[] items, int selected, final Handler handler,
			String title, String excluded) {
		View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.bottom_view, null);
		TextView titleText = (TextView) view.findViewById(R.id.bottom_view_title);
		if (title != null) {
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
		}

		final String[] choices = items;
		final int excludedPosition = excluded == null ? -1 : Integer.parseInt(excluded);
		ListView list = (ListView) view.findViewById(R.id.bottom_view_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(anchor.getContext(),
				android.R.layout.simple_list_item_single_choice, items) {
			@Override
			public boolean isEnabled(int position) {
				return position != excludedPosition;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setEnabled(isEnabled(position));
				return row;
			}
		});
		int position = positionOf(items, selected);
		if (position >= 0) {
			list.setItemChecked(position, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				popupWindow.dismiss();
				handler.sendMessage(choiceMessage(choices, position));
			}
		});
		view.findViewById(R.id.bottom_view_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Position of the current choice among items.
	 */
	protected int positionOf(String[] items, int selected) {
		return selected;
	}

	/**
	 * The message telling the handler which position was taken.
	 */
	protected Message choiceMessage(String[] items, int position) {
		Message msg = new Message();
		msg.what = position + 1;
		return msg;
	}
}
