/*
 * Shows a wrap-content message box with an optional title, a message and a single button. The
 * caller fills the texts through setValue, and the button is the only view wired to onClick.
 * Touches outside the box dismiss it, as the button does.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class H5Popup extends PopupWindow implements View.OnClickListener {

	private View mContentView;
	private Context context;
	private LayoutInflater inflater;
	private TextView txt_title;
	private TextView txt_content;
	private TextView btn_ok;

	public H5Popup(Context context) {

		super(context);

		this.context = context;

		inflater = LayoutInflater.from(context);

		// Kept in a field because setValue later looks up the title divider line from this view.
		mContentView = inflater.inflate(R.layout.dialog_h5, null);

		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		txt_title = (TextView) mContentView.findViewById(R.id.txt_title);
		txt_content = (TextView) mContentView.findViewById(R.id.txt_content);

		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.transparent);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		setOutsideTouchable(true);

	}

	/**
	 * Parameters arrive in the order message, button text, title. An empty or null button text
	 * leaves the label from the layout in place. An empty or null title hides both the title and
	 * its divider. A non-empty title shows them again, so one instance can be reused with and
	 * without a title.
	 */
	public void setValue(String message, String cancelTitle, String title) {

		txt_title.setText(title);
		txt_content.setText(message);

		if (!TextUtils.isEmpty(cancelTitle)) {
			btn_ok.setText(cancelTitle);
		}

		if (TextUtils.isEmpty(title)) {
			txt_title.setVisibility(View.GONE);
			mContentView.findViewById(R.id.txt_title_line).setVisibility(
					View.GONE);
		} else {
			txt_title.setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.txt_title_line).setVisibility(
					View.VISIBLE);
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// The OK button only closes the box and reports nothing back to the caller.
		case R.id.btn_ok:
			dismiss();
			break;

		default:
			break;
		}
	}

}
