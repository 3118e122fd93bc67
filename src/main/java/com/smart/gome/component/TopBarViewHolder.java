/*
 * Wraps a shared top bar layout, found by a common id in an activity or a content view, and keeps
 * its left image, title, right image, right text and divider line so callers can set their text,
 * images, colors and visibility. Each constructor finds the bar and looks up its children only
 * when the bar exists; otherwise the child fields stay null. Clicks on the left image, right image
 * and right text go through one shared click listener to the OnTopButtonClickedListener given by
 * setOnTopButtonClickedListener.
 */
package com.smart.gome.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.SingleButton;
import com.smart.gome.R;

public class TopBarViewHolder {
    private View topBar;

    // left and right imgs
    private ImageView lineImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private TextView rightTxt;
    // title
    private TextView titleTv;
    /**
     * 文字和图的监听
     */
    private OnTopButtonClickedListener topListener;

    /**
     * Searches the activity's current content, so setContentView must already have run for the bar
     * to be found.
     */
    public TopBarViewHolder(Activity activity) {
        topBar = activity.findViewById(R.id.common_top_layout);
        if (topBar != null) {
            initView();
        }
    }

    /**
     * Same as the activity constructor, but searches an inflated view such as a fragment or dialog
     * layout.
     */
    public TopBarViewHolder(View contentView) {
        topBar = contentView.findViewById(R.id.common_top_layout);
        if (topBar != null) {
            initView();
        }
    }

    /**
     * All five children must exist inside the bar. Only the left image, right image and right text
     * get the click listener; the title and line never report clicks.
     */
    private void initView() {
        leftImg = (ImageView) topBar.findViewById(R.id.img_common_top_leftImg);
        titleTv = (TextView) topBar.findViewById(R.id.txt_common_top_titleTv);
        rightImg = (ImageView) topBar.findViewById(R.id.img_common_top_rightImg);
        rightTxt = (TextView) topBar.findViewById(R.id.txt_common_top_info);
        lineImg = (ImageView) topBar.findViewById(R.id.img_common_top_line);
        leftImg.setOnClickListener(clickListener);
        rightImg.setOnClickListener(clickListener);
        rightTxt.setOnClickListener(clickListener);
    }

    public void hide() {
        this.topBar.setVisibility(View.GONE);
    }

    public void setTitleContent(final String title) {
        titleTv.setText(title);
    }

    public void setTitleContent(final int resid) {
        titleTv.setText(resid);
    }

    /**
     * Returns null only if the TextView reports null text; otherwise it returns a String copy of
     * the current text.
     */
    public String getTitle() {
        CharSequence title = titleTv.getText();
        return title == null ? null : title.toString();
    }

    public void setRightTextContent(final String content) {
        rightTxt.setText(content);
    }

    public void setRightTextContent(final int resid) {
        rightTxt.setText(resid);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; the same applies to the other visibility
     * setters.
     */
    public void setLeftImgVisibility(final int visible) {
        leftImg.setVisibility(visible);
    }

    public void setLeftImg(int drawable) {
        leftImg.setImageResource(drawable);
    }

    public void setLineVisibility(final int visible) {
        lineImg.setVisibility(visible);
    }

    /**
     * The int is applied as an ARGB color value, not as a style or resource id.
     */
    public void changeTopbarBackground(final int topbarStyle) {
        topBar.setBackgroundColor(topbarStyle);
    }

    public void changeLeftImgDrawable(final int leftImAsset) {
        leftImg.setImageResource(leftImAsset);
    }

    public void changeLeftImgDrawable(Bitmap bitmap) {
        leftImg.setImageBitmap(bitmap);
    }

    public void changeRightImgDrawable(final int rightImgAsset) {
        rightImg.setImageResource(rightImgAsset);
    }

    public void changeLineBackground(final int color) {
        lineImg.setBackgroundColor(color);
    }

    public void setRightImgVisibility(final int visible) {
        rightImg.setVisibility(visible);
    }

    public void setRightTxtVisibility(final int visible) {
        rightTxt.setVisibility(visible);
    }


    public void changeTitleColor(int color) {
        titleTv.setTextColor(color);
    }

    public void changeRightTextColor(int color) {
        rightTxt.setTextColor(color);
    }

    /**
     * The listener can be set at any time and replaces the previous one; passing null makes every
     * click do nothing.
     */
    public void setOnTopButtonClickedListener(
            final OnTopButtonClickedListener onTopButtonClickedListener) {
        topListener = onTopButtonClickedListener;
    }

    public View getRightImg() {
        return rightImg;
    }

    /**
     * Field initializers run before constructor bodies, so this listener already exists when
     * initView registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            // When no listener is set, the click is dropped entirely and SingleButton.ondelay is
            // not called either.
            if (topListener != null) {
                switch (id) {
                    case R.id.img_common_top_leftImg:
                        SingleButton.ondelay(v);
                        topListener.onLeftImgClicked();
                        break;
                    case R.id.txt_common_top_info:
                        SingleButton.ondelay(v);
                        topListener.onRightTextClicked();
                        break;
                    case R.id.img_common_top_rightImg:
                        SingleButton.ondelay(v);
                        topListener.onRightImgClicked();
                        break;

                    default:
                        break;
                }
            }


        }
    };

    /**
     * Implementers must handle all three callbacks, one for each clickable view in the bar.
     */
    public static interface OnTopButtonClickedListener {
        void onLeftImgClicked();

        void onRightTextClicked();

        void onRightImgClicked();
    }
}
