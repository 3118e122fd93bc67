/*
 * A confirmation dialog that holds a BaseInfoVO and hands it back when the user confirms. Callers
 * set the item with setData and the texts with setUI or setMessage, then listen through
 * OnDeletePopupListener. The popup does not dismiss itself on either button, and it closes on an
 * outside touch.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.vo.base.BaseInfoVO;
import com.smart.gome.R;

public class DeletePopup extends PopupWindow implements OnClickListener {

	private Context context;

	private LayoutInflater inflater;

	private TextView btn_ok; // 确定

	private TextView btn_cancel; // 取消

	private TextView txt_content; // 提示内容

	private BaseInfoVO appliance;

	public DeletePopup(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_delete, null);
		setContentView(mContentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		txt_content = (TextView) mContentView.findViewById(R.id.txt_content);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.transparent);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);

		update();
		setOutsideTouchable(true);
	}

	/**
	 * 设置显示数据
	 * 
	 * @param appliance
	 */
	public void setData(BaseInfoVO appliance) {
		this.appliance = appliance;
	}

	/**
	 * 设置提示内容和确定按钮文字
	 * 
	 * @param msg
	 * @param btnStr
	 */
	public void setUI(String msg, String btnStr) {
		txt_content.setText(msg);
		btn_ok.setText(btnStr);
	}

	/**
	 * 设置提示内容和取消、删除按钮文字
	 * 
	 * @param msg
	 * @param btnCancelStr
	 * @param btnDelStr
	 */
	public void setUI(String msg, String btnCancelStr, String btnDelStr) {
		txt_content.setText(msg);
		btn_cancel.setText(btnCancelStr);
		btn_ok.setText(btnDelStr);
	}

	/**
	 * 设置为字符串显示范围
	 * 
	 * @param msgId
	 */
	public void setMessage(int msgId) {
		txt_content.setText(msgId);
	}

	private OnDeletePopupListener mListener;

	/**
	 * 监听删除按钮
	 * 
	 * @param listener
	 */
	public void setOnDeletePopupListener(OnDeletePopupListener listener) {
		mListener = listener;
	}

	public interface OnDeletePopupListener {
		public void onDelete(BaseInfoVO appliance);

		public void onCancel();
	}

	/**
	 * With no listener set, both buttons do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok: // 确定删除
			if (mListener != null) {
				mListener.onDelete(appliance);
			}
			break;
		case R.id.btn_cancel:
			if (mListener != null) {
				mListener.onCancel();
			}
			break;
		default:
			break;
		}
	}

}
