package com.common.library.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "get code" button: shows the seconds left while running, then puts the
 * button's own text back and enables it again. The caller disables the button when it starts.
 */
public class TimeCounter extends CountDownTimer {

	private Button button;
	private CharSequence buttonText;

	public TimeCounter(Activity activity, Button button, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.buttonText = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(buttonText);
		button.setEnabled(true);
	}
}
