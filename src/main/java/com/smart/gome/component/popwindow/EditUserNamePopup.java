/*
 * A bottom-width popup for editing a user name. Save passes the current text of the field to
 * OnEditUserNamePopup, and cancel dismisses. Saving does not close the popup, so the listener has
 * to dismiss it.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;

public class EditUserNamePopup extends PopupWindow implements OnClickListener {

	 private LayoutInflater inflater;
	 private TextView mSave;
	 private EditText meditUserName;
	 private TextView mtxt_cancle;
	 private Context context;
	 private OnEditUserNamePopup mListener;

	 public EditUserNamePopup(Context context) {
		 super(context);
		 this.context = context;
		 this.inflater = LayoutInflater.from(context);
		 View mContentView = inflater.inflate(R.layout.dialog_edit_user_name, null);
		 setContentView(mContentView);
		 setWidth(LayoutParams.MATCH_PARENT);
		 setHeight(LayoutParams.WRAP_CONTENT);
		 setFocusable(true);
		 setAnimationStyle(R.style.PopupAnimation);
		 setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 mSave = (TextView)mContentView.findViewById(R.id.txt_save);
		 mSave.setOnClickListener(this);
		 meditUserName = (EditText)mContentView.findViewById(R.id.edit_user_name);
		 // The edit field is also given this click listener, but its ID has no case in onClick, so
		 // taps on it do nothing extra.
		 meditUserName.setOnClickListener(this);
		 mtxt_cancle = (TextView)mContentView.findViewById(R.id.txt_cancle);
		 mtxt_cancle.setOnClickListener(this);
		 int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		 ColorDrawable dw = new ColorDrawable(color);
		 setBackgroundDrawable(dw);
		 update();
		 setOutsideTouchable(true);
	 }
	
	public void setOnEditUserNamePopup(OnEditUserNamePopup listener){
		mListener = listener;
	}
	
	public interface OnEditUserNamePopup{
		public void onSaveName(String userName);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.txt_save:
			//保存名称
			if(mListener!= null){
				mListener.onSaveName(meditUserName.getText().toString());
			}
			break;
		case R.id.txt_cancle:
			dismiss();
			break;
		default:
			break;
		}
		
	}

}
