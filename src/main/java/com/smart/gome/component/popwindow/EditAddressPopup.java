/*
 * Shows a full-width popup for editing an address, with a text field, a save button and a cancel
 * button. setAddress fills the field, and the popup acts as the click listener for its own views.
 * Saving checks the text and hands it to the listener before closing, while cancelling only
 * closes.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;

/**
 * 编辑地址弹出框
 *
 */
public class EditAddressPopup extends PopupWindow implements OnClickListener {

	 /**
	  * Supplied through the constructor and called without a null check on save, so it must not be
	  * null.
	  */
	 private OnEditAddressListener mListener;

	 private EditText meditUserName;

	 /**
	  * Kept so that save can show its toast when the field is blank.
	  */
	 private Context context;

	public EditAddressPopup(Context context, OnEditAddressListener mListener) {
		 super(context);
		 View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_address, null);
		 this.mListener = mListener;
		 this.context = context;
		 setContentView(mContentView);
		 setWidth(LayoutParams.MATCH_PARENT);
		 setHeight(LayoutParams.WRAP_CONTENT);
		 // Focus lets the text field receive keyboard input inside the popup, and the resize mode
		 // makes the window shrink to make room for the soft keyboard.
		 setFocusable(true);
		 setAnimationStyle(R.style.PopupAnimation);
		 setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 TextView mSave = (TextView)mContentView.findViewById(R.id.txt_save);
		 mSave.setOnClickListener(this);
		 meditUserName = (EditText)mContentView.findViewById(R.id.edit_user_name);
		 meditUserName.setOnClickListener(this);
		 TextView mtxt_cancle = (TextView)mContentView.findViewById(R.id.txt_cancle);
		 mtxt_cancle.setOnClickListener(this);
		 int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		 ColorDrawable dw = new ColorDrawable(color);
		 setBackgroundDrawable(dw);
		 update();
		 setOutsideTouchable(true);
	 }
	
	/**
	 * 设置显示数据
	 */
	public void setAddress(String address){
		// This replaces whatever the field held. A later save reads the field again, so any edits
		// the user makes after this call are what gets passed on.
		meditUserName.setText(address);
	}
	
	public interface OnEditAddressListener{
		public void onSaveAddress(String address);
	}

	@Override
	public void onClick(View view) {
		// Ids other than save and cancel, such as the text field's, match no case, so those clicks
		// do nothing.
		switch(view.getId()){
		case R.id.txt_save:
			// Text that is empty or only whitespace shows a toast and keeps the popup open. Any
			// other text is passed on trimmed, and the popup then closes.
			String address = meditUserName.getText().toString();
			if(TextUtils.isEmpty(address.trim())){
				Toast toast = Toast.makeText(context, R.string.address_empty, Toast.LENGTH_SHORT);
				toast.show();
			}else{
				mListener.onSaveAddress(address.trim());
				dismiss();
			}
			break;
		case R.id.txt_cancle:
			dismiss();
			break;
		}
	}
	
}
