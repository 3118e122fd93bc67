/*
 * Shows a full-screen popup that holds one image over a colored background. Tapping the image
 * calls the listener passed to the constructor and then closes the popup. Tapping the surrounding
 * layout only closes it. The caller supplies the picture through setImage and then shows the popup
 * with the usual PopupWindow calls.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.smart.gome.R;

public class EventPopup extends PopupWindow implements View.OnClickListener {

	private OnEventClickListener onEventClickListener;
	private ImageView imageView;
	
	public EventPopup(Context mContext, OnEventClickListener onEventClickListener) {
		
		super(mContext);

		// The view is inflated with a null parent, so the root's layout params are not applied.
		// The MATCH_PARENT width and height set below decide the popup's size.
		View mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_event, null);
		this.onEventClickListener =onEventClickListener;
		
		RelativeLayout relativeLayout = (RelativeLayout) mContentView.findViewById(R.id.layout);
		relativeLayout.setOnClickListener(this);
		
		// Kept in a field so that setImage can replace the picture after construction.
		imageView = (ImageView) mContentView.findViewById(R.id.imageview);
		imageView.setOnClickListener(this);
		

		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		int color = mContext.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();
		
		// Touches outside the content do not dismiss the popup. Because the content fills the
		// screen, the layout's own click case is what closes it.
		setOutsideTouchable(false);

	}
	
	public void setImage(Bitmap bitmap){
		
		imageView.setImageBitmap(bitmap);
		
	}
	
	public interface OnEventClickListener {

		public void onEventClick();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.imageview:
			// The listener runs before dismiss, so the popup is still showing while the callback
			// executes.
			onEventClickListener.onEventClick();
			dismiss();
			break;
		case R.id.layout:
			dismiss();
			break;
			
		default:
			break;
		}

	}

}
