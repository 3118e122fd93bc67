package com.smart.gome.youku.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A spinner with an optional message, shown while a request runs. The back key closes it and
 * tells the listener, so the caller can drop the reply that comes later.
 */
public class LoadingDialogFragment extends DialogFragment {

	public interface onkeydownListener {
		void onkedown();
	}

	private static final String ARG_TITLE = "title";

	private onkeydownListener listener;

	public LoadingDialogFragment() {
	}

	public LoadingDialogFragment(String title) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		setArguments(args);
	}

	public void setListener(onkeydownListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		if (getArguments() != null) {
			dialog.setMessage(getArguments().getString(ARG_TITLE));
		}
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onkedown();
		}
	}
}
