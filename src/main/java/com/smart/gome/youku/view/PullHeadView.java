package com.smart.gome.youku.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.gome.R;

/**
 * Header of a PullRefreshView: an arrow and a hint while pulling, a spinner while refreshing,
 * and the outcome once done.
 */
public class PullHeadView extends LinearLayout {
	private View mContent;
	private ImageView mArrow;
	private AutoRotateImageView mProgress;
	private TextView mHint;

	public PullHeadView(Context context) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(R.layout.pull_head_view, this, false);
		addView(mContent);
		mArrow = (ImageView) mContent.findViewById(R.id.pull_head_arrow);
		mProgress = (AutoRotateImageView) mContent.findViewById(R.id.pull_head_progress);
		mHint = (TextView) mContent.findViewById(R.id.pull_head_text);
		showInitState();
	}

	public void showInitState() {
		stopProgress();
		mArrow.setVisibility(View.VISIBLE);
		mArrow.setRotation(0);
		mHint.setText("下拉刷新");
	}

	/**
	 * @param fromRelease the finger went back up from the release point: the arrow turns back
	 */
	public void showPullState(boolean fromRelease) {
		stopProgress();
		mArrow.setVisibility(View.VISIBLE);
		if (fromRelease) {
			mArrow.animate().rotation(0).setDuration(200);
		} else {
			mArrow.setRotation(0);
		}
		mHint.setText("下拉刷新");
	}

	public void showReleaseState() {
		mArrow.setVisibility(View.VISIBLE);
		mArrow.animate().rotation(180).setDuration(200);
		mHint.setText("松开刷新");
	}

	public void showRefreshingState() {
		mArrow.clearAnimation();
		mArrow.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mProgress.startRotate();
		mHint.setText("正在刷新...");
	}

	public void showRefreshCompleteState(boolean success) {
		stopProgress();
		mArrow.setVisibility(View.GONE);
		mHint.setText(success ? "刷新成功" : "刷新失败");
	}

	/**
	 * The arrow grows with the pulled distance until the header is fully out.
	 */
	public void setBlowUpProgress(int distance) {
		int height = mContent.getHeight();
		float scale = height > 0 ? Math.max(0f, Math.min(1f, distance / (float) height)) : 1f;
		mArrow.setScaleX(scale);
		mArrow.setScaleY(scale);
	}

	private void stopProgress() {
		mProgress.clearAnimation();
		mProgress.setVisibility(View.GONE);
	}
}
