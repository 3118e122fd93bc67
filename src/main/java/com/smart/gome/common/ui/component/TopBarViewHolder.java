/*
 * Wraps the shared top bar layout (common_top_layout) of an activity or view, caching its title
 * text, left and right images, right text and divider line so setters can change them directly.
 * Clicks on the left image, right image and right text all go through one internal listener, which
 * calls a delay hook on the clicked view and then forwards to the OnTopButtonClickedListener set
 * by the caller. Widgets are looked up only when the layout is found, so callers must use it only
 * where that layout is present.
 */
package com.smart.gome.common.ui.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.gome.common.ui.R;
import com.smart.gome.common.ui.view.SingleButton;

public class TopBarViewHolder {

    public TopBarViewHolder(Activity activity) {
        // findViewById returns null when the activity has no such view; initView is then skipped
        // and every child field stays null.
        topBar = activity.findViewById(R.id.common_top_layout);
        if (topBar != null) {
            initView();
        }
    }

    public TopBarViewHolder(View contentView) {
        topBar = contentView.findViewById(R.id.common_top_layout);
        if (topBar != null) {
            initView();
        }
    }

    private View topBar;
    private ImageView leftImg;
    private TextView titleTv;
    private ImageView rightImg;
    private TextView rightTxt;
    private ImageView lineImg;
    /**
     * Runs in the constructor after the field initializers, so clickListener is already assigned
     * when it is attached below.
     */
    private void initView() {
        leftImg = (ImageView) topBar.findViewById(R.id.img_common_top_leftImg);
        titleTv = (TextView) topBar.findViewById(R.id.txt_common_top_titleTv);
        rightImg = (ImageView) topBar.findViewById(R.id.img_common_top_rightImg);
        rightTxt = (TextView) topBar.findViewById(R.id.txt_common_top_info);
        lineImg = (ImageView) topBar.findViewById(R.id.img_common_top_line);
        // Only these three views get the listener; the title and divider line are not clickable
        // here.
        leftImg.setOnClickListener(clickListener);
        rightImg.setOnClickListener(clickListener);
        rightTxt.setOnClickListener(clickListener);
    }

    public void hide(){
        topBar.setVisibility(View.GONE);
    }

    public void show(){
        topBar.setVisibility(View.VISIBLE);
    }

    public View getTopBar() {
        return topBar;
    }

    public void setTitleContent(String title) {
        titleTv.setText(title);
    }

    public void setTitleContent(int resid) {
        titleTv.setText(resid);
    }

    public String getTitle(){
        CharSequence title=titleTv.getText();
        // A null text yields null instead of the string "null".
        return title==null?null:title.toString();
    }

    public void setRightTextContent(String content) {
        rightTxt.setText(content);
    }
    public void setRightTextContent(int resid) {
        rightTxt.setText(resid);
    }

    public void setLeftImgVisibility(int visibility) {
        leftImg.setVisibility(visibility);
    }
    public void setLeftImg(int resId) {
        leftImg.setImageResource(resId);
    }

    public void setLineVisibility(int visibility) {
        lineImg.setVisibility(visibility);
    }



    public void changeTopbarBackground(int colorId) {
        // The value goes straight to setBackgroundColor, so it is used as an ARGB color value, not
        // a resource id; the same holds for changeLineBackground and the text color setters.
        topBar.setBackgroundColor(colorId);
    }

    public void changeLeftImgDrawable(int resId) {
        leftImg.setImageResource(resId);
    }

    public void changeLeftImgDrawable(Bitmap bm) {
        leftImg.setImageBitmap(bm);
    }

    public void changeRightImgDrawable(int resId) {
        rightImg.setImageResource(resId);
    }

    public void changeLineBackground(int colorId) {
        lineImg.setBackgroundColor(colorId);
    }

    public void setRightImgVisibility(int visibility){
        rightImg.setVisibility(visibility);
    }

    public void setRightTxtVisibility(int visibility){
        rightTxt.setVisibility(visibility);
    }

    public void changeTitleColor(int colorId) {
        titleTv.setTextColor(colorId);
    }
    public void changeRightTextColor(int colorId) {
        rightTxt.setTextColor(colorId);
    }


    public interface OnTopButtonClickedListener {
        void onLeftImgClicked();

        void onRightImgClicked();

        void onRightTextClicked();
    }

    /**
     * Read at click time, so the listener may be set or replaced after construction; while it is
     * null, clicks do nothing.
     */
    private OnTopButtonClickedListener topListener;

    public void setOnTopButtonClickedListener(OnTopButtonClickedListener listener) {
        this.topListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by id, so these ids must match the ones looked up in initView.
            int viewId = v.getId();
            if (topListener != null) {
                if (viewId == R.id.img_common_top_leftImg) {
                    // The delay hook runs before the callback in each of the three branches.
                    SingleButton.ondelay(v);
                    topListener.onLeftImgClicked();
                } else if (viewId == R.id.img_common_top_rightImg) {
                    SingleButton.ondelay(v);
                    topListener.onRightImgClicked();
                } else if (viewId == R.id.txt_common_top_info) {
                    SingleButton.ondelay(v);
                    topListener.onRightTextClicked();
                }
            }
        }
    };

    public View getRightImg() {
        return rightImg;
    }
}
