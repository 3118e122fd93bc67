package com.smart.gome.activity.model.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.smart.gome.R;
import com.smart.gome.webapi.SceneBodyGetApi.Response.SceneBodyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Place control of a scene: the title bar opens a panel with one check box per place of the
 * scene's devices, a "disable" check box and OK. OK reports the checked places and whether their
 * devices are to be disabled, then closes the panel.
 */
public class ModelPlaceControlView extends LinearLayout implements View.OnClickListener {

	private View titleView;
	private View panelView;
	private LinearLayout placeListLayout;
	private CheckBox disableCheckBox;
	private View okView;

	private final List<CheckBox> placeCheckBoxes = new ArrayList<CheckBox>();
	private IModelPlaceControlViewListener mListener;

	public ModelPlaceControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ModelPlaceControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ModelPlaceControlView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_model_place_control, this, true);

		titleView = findViewById(R.id.place_control_title);
		panelView = findViewById(R.id.place_control_panel);
		placeListLayout = (LinearLayout) findViewById(R.id.place_control_list);
		disableCheckBox = (CheckBox) findViewById(R.id.place_control_disable);
		okView = findViewById(R.id.place_control_ok);

		titleView.setOnClickListener(this);
		okView.setOnClickListener(this);
		panelView.setVisibility(View.GONE);
	}

	public void setListener(IModelPlaceControlViewListener listener) {
		this.mListener = listener;
	}

	/**
	 * One check box per distinct, non-empty place, in the order the places first appear. Nothing
	 * is checked.
	 */
	public void setSceneBodyList(List<SceneBodyInfo> sceneBodyList) {
		placeListLayout.removeAllViews();
		placeCheckBoxes.clear();
		disableCheckBox.setChecked(false);

		List<String> places = new ArrayList<String>();
		if (sceneBodyList != null) {
			for (SceneBodyInfo body : sceneBodyList) {
				if (!TextUtils.isEmpty(body.place) && !places.contains(body.place)) {
					places.add(body.place);
				}
			}
		}

		for (String place : places) {
			CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(place);
			placeListLayout.addView(checkBox);
			placeCheckBoxes.add(checkBox);
		}
	}

	/**
	 * Closes the panel; the title bar stays.
	 */
	public void hide() {
		panelView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == titleView) {
			panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == okView) {
			List<String> placeList = new ArrayList<String>();
			for (CheckBox checkBox : placeCheckBoxes) {
				if (checkBox.isChecked()) {
					placeList.add(checkBox.getText().toString());
				}
			}
			if (mListener != null) {
				mListener.onOk(disableCheckBox.isChecked(), placeList);
			}
			hide();
		}
	}

	public interface IModelPlaceControlViewListener {
		void onOk(boolean disable, List<String> placeList);
	}
}
